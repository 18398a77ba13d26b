package cn.zenrevik.boom.user

import cn.zenrevik.boom.http.bean.message.UnReadMessageResult

/**
 * Holds the user's unread-message counts as the server last answered them, for the whole process:
 * the message centre stores the result here, the user centre shows its badge from the total, and a
 * message list clears its type's count once opened (then posts a MessageEvent). Null until a
 * result was loaded.
 */
class UnReadMessageManager {

    companion object {
        @Volatile
        var unReadResult: UnReadMessageResult? = null
    }
}
