/*
 * Binds card comments to list rows. Each row shows the comment's text, author, relative time, like
 * count, like state and avatar. Taps on the like icon, avatar and like count are registered as
 * child clicks, so the adapter's child-click listener handles them.
 */
package cn.zenrevik.boom.ui.card.adapter

import android.widget.ImageView

import cn.zenrevik.boom.R
import cn.zenrevik.boom.http.bean.comment.CardComment
import cn.zenrevik.common.image.ImageLoader2

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CardCommentAdapter(list: List<CardComment>?) :
    BaseQuickAdapter<CardComment, BaseViewHolder>(R.layout.card_comment_item, list) {

    override fun convert(holder: BaseViewHolder, item: CardComment) {
        bindComment(holder, item)
    }

    protected fun bindComment(helper: BaseViewHolder, item: CardComment) {
        helper.setText(R.id.tv_comment_content, item.content)
        helper.setText(R.id.tv_comment_username, item.user.name)
        // TimeUtils turns the comment time into a span relative to now rather than a fixed
        // timestamp.
        helper.setText(R.id.tv_comment_time, TimeUtils.getFriendlyTimeSpanByNow(item.time))
        helper.setText(R.id.tv_like_count, item.like_count.toString())
        // The like toggle is checked only when is_like equals 1; any other value leaves it
        // unchecked.
        helper.setChecked(R.id.iv_like_comment, item.is_like==1)

        ImageLoader2.loadAvatar(helper.getView<ImageView>(R.id.iv_comment_head), item.user.head)
        // These views only report taps to the adapter's child-click listener; the like logic is
        // handled there.
        helper.addOnClickListener(R.id.iv_like_comment)
        helper.addOnClickListener(R.id.iv_comment_head)
        helper.addOnClickListener(R.id.tv_like_count)

    }
}
