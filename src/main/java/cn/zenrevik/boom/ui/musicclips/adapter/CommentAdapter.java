/*
 * Binds one row of the comment list: the body text, author, relative time, like count and state,
 * avatar, pendant image and an optional quoted reply. The raw-typed adapter casts each item to
 * CommentInfo in convert, so its data list must hold only CommentInfo objects.
 */
package cn.zenrevik.boom.ui.musicclips.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.ui.widget.VerticalImageSpan;
import cn.zenrevik.common.ui.GlideImageLoader;
import cn.zenrevik.common.ui.SpanStringBuilder;
import cn.zenrevik.player.bean.CommentInfo;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class CommentAdapter extends BaseQuickAdapter {

    public CommentAdapter(@Nullable List data) {
        super(R.layout.dialog_comment_list_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindComment(helper, (CommentInfo) item);
    }

    /**
     * A null comment leaves the recycled row as it was, with the previous item's contents still
     * shown.
     */
    protected void bindComment(BaseViewHolder itemView, CommentInfo commentInfo) {
        if (commentInfo == null) {
            return;
        }
        if (commentInfo.isNormal()) {
            itemView.setText(R.id.tv_comment_content, commentInfo.getMsg());
        } else {
            // Comments that are not normal get a badge: an icon span on empty text, then a
            // coloured label, then the message.
            SpanStringBuilder ssb = new SpanStringBuilder();
            ssb.appendWithSpan("", new VerticalImageSpan(Utils.getApp(), R.drawable.hot_comment_icon, 2));
            // Only the exact type "hot" gets the 热评 label; every other type is labelled 神评.
            ssb.appendWithSpan(TextUtils.equals("hot", commentInfo.getComment_type()) ? " 热评 " : " 神评 ",
                    new ForegroundColorSpan(Utils.getApp().getResources().getColor(R.color.colorAccent)));

            ssb.append(commentInfo.getMsg());
            itemView.setText(R.id.tv_comment_content, ssb);
        }

        itemView.setText(R.id.tv_comment_username, commentInfo.getU_name());
        // The timestamp is shown relative to now rather than as a date.
        itemView.setText(R.id.tv_time, TimeUtils.getFriendlyTimeSpanByNow(commentInfo.getTimeMillis()));
        itemView.setText(R.id.tv_like_count, commentInfo.getLike_num());
        // The like icon is given both selected and checked from the same flag, so either state
        // drives its drawable.
        itemView.getView(R.id.iv_like_comment).setSelected(commentInfo.isLike());
        itemView.setChecked(R.id.iv_like_comment, commentInfo.isLike());
        GlideImageLoader.showAvatar(itemView.getView(R.id.iv_comment_avatar), commentInfo.getU_pic());
        GlideImageLoader.showImageCrossFade(itemView.getView(R.id.iv_pendant), commentInfo.getPendant(), 0, null);
        // The three reply views are shown only when a reply exists; setGone's second argument is
        // the visibility, so false hides them.
        if (commentInfo.getReply() == null) {
            itemView.setGone(R.id.tv_reply_username, false);
            itemView.setGone(R.id.tv_reply_content, false);
            itemView.setGone(R.id.comment_list_item_reply_icon, false);
        } else {
            itemView.setGone(R.id.tv_reply_username, true);
            itemView.setGone(R.id.tv_reply_content, true);
            itemView.setGone(R.id.comment_list_item_reply_icon, true);
            itemView.setText(R.id.tv_reply_username, commentInfo.getReply().getU_name());
            itemView.setText(R.id.tv_reply_content, commentInfo.getReply().getMsg());
        }

        // These clicks reach the adapter's child-click listener, which handles the like toggle and
        // the avatar tap.
        itemView.addOnClickListener(R.id.iv_like_comment);
        itemView.addOnClickListener(R.id.iv_comment_avatar);
    }


}
