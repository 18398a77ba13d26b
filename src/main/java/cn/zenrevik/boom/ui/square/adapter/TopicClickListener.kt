package cn.zenrevik.boom.ui.square.adapter

import cn.zenrevik.boom.event.CardTopicClickEvent
import com.koudai.styletextview.a_2.a_3
import org.greenrobot.eventbus.EventBus

/**
 * Forwards topic taps in card text onto the event bus as CardTopicClickEvent.
 */
internal object TopicClickListener : a_3 {
    override fun a(index: Int, topic: String?) {
        EventBus.getDefault().post(CardTopicClickEvent(topic))
    }
}
