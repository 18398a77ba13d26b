/*
 * Lists topics to pick from, with each title shown between hash marks.
 */
package cn.zenrevik.boom.ui.card.adapter

import cn.zenrevik.boom.R
import cn.zenrevik.boom.http.bean.card.Topic

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SelectTopicAdapter(list: List<Topic>?) :
    BaseQuickAdapter<Topic, BaseViewHolder>(R.layout.select_topic_item, list) {
    override fun convert(holder: BaseViewHolder, item: Topic) {
        bindTopic(holder, item)
    }

    protected fun bindTopic(helper: BaseViewHolder, item: Topic) {
        // For example, the title "music" is shown as "#music#".
        helper.setText(R.id.tv_topic_title, "#" + item.title + "#")
    }
}
