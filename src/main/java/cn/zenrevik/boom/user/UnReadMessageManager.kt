package cn.zenrevik.boom.user

import cn.zenrevik.boom.event.MessageEvent
import cn.zenrevik.boom.http.ApiObserver
import cn.zenrevik.boom.http.HttpManager
import cn.zenrevik.boom.http.bean.message.UnReadMessageResult
import org.greenrobot.eventbus.EventBus

/**
 * Holds the user's unread-message counts as the server last answered them, for the whole process:
 * load() asks the server and stores the result here, the user centre shows its badge from the total,
 * and a message list clears its type's count once opened (then posts a MessageEvent). Null until a
 * result was loaded.
 */
class UnReadMessageManager {

    companion object {
        @Volatile
        var unReadResult: UnReadMessageResult? = null

        /** Asks the server for the counts, keeps them and posts a MessageEvent so badges redraw. */
        fun load() {
            HttpManager.getInstance().subscribe2(HttpManager.getApiService().unReadMessage,
                object : ApiObserver<UnReadMessageResult>() {
                    override fun onSuccess(result: UnReadMessageResult?) {
                        unReadResult = result
                        EventBus.getDefault().post(MessageEvent())
                    }
                })
        }
    }
}
