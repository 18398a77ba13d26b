/*
 * Posts a CardTopicClickEvent that carries the tapped topic text to the default EventBus and
 * ignores the tag's position.
 */
package cn.zenrevik.boom.ui.square.adapter

import cn.zenrevik.boom.event.CardTopicClickEvent
import org.greenrobot.eventbus.EventBus

internal object TopicTagClickListener : com.koudai.styletextview.BaseRichTextStyle.OnTagContentClickListenter {
    override fun onClick(position: Int, topic: String) {
        EventBus.getDefault().post(CardTopicClickEvent(topic))
    }
}
