/*
 * Passes a topic tapped in a card's intro text to EventBus subscribers; every card shares this one
 * instance.
 */
package cn.zenrevik.boom.ui.square.adapter

import cn.zenrevik.boom.event.CardTopicClickEvent
import com.koudai.styletextview.BaseRichTextStyle.OnTagContentClickListenter
import org.greenrobot.eventbus.EventBus

internal object TopicClickListener : OnTagContentClickListenter {
    override fun onClick(index: Int, topic: String?) {
        EventBus.getDefault().post(CardTopicClickEvent(topic))
    }
}
