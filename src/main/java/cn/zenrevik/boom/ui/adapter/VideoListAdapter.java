/*
 * Binds grid items for a list of PhraseBean videos. Each item shows a thumbnail, or a deleted
 * placeholder, and a hot counter. The counter shows the like icon and like count, or a lock icon
 * with no text when getIntimate is non-zero. updatePhrase copies the like state from a changed
 * bean into the item with the same id and redraws only that position.
 */
package cn.zenrevik.boom.ui.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.zenrevik.boom.R;
import cn.zenrevik.common.ui.GlideImageLoader;
import cn.zenrevik.common.view.TextViewUtils;
import cn.zenrevik.player.bean.PhraseBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class VideoListAdapter extends BaseQuickAdapter<PhraseBean, BaseViewHolder> {
    @Override
    protected void convert(BaseViewHolder helper, PhraseBean item) {
        bindVideoItem(helper, item);
    }

    public VideoListAdapter(@Nullable List<PhraseBean> data) {
        super(R.layout.fragment_works_item, data);
    }

    protected void bindVideoItem(BaseViewHolder helper, PhraseBean item) {
        // A null item is skipped, which leaves the recycled view showing whatever it last
        // displayed.
        if (item == null) {
            return;
        }
        ImageView imageView = helper.getView(R.id.iv_image);
        // A deleted video shows a fixed drawable instead of loading its thumbnail.
        if (item.isDelete()) {
            imageView.setImageResource(R.drawable.video_delete_image);
        } else {
            GlideImageLoader.showRoundedImage(imageView, item.getThumbImg(), R.drawable.find_item_ver_def);
        }
        // Any non-zero getIntimate value hides the like count and shows the lock icon. Only 0
        // shows likes.
        if (item.getIntimate() == 0) {
            if (item.isLike()) {
                TextViewUtils.setLeftDrawable(helper.getView(R.id.tv_hot), R.drawable.boom_search_topic_liked_normal);
            } else {
                TextViewUtils.setLeftDrawable(helper.getView(R.id.tv_hot), R.drawable.boom_search_topic_like_normal);
            }
            helper.setText(R.id.tv_hot, String.valueOf(item.getLike()));
        } else {
            TextViewUtils.setLeftDrawable(helper.getView(R.id.tv_hot), R.drawable.word_lock_icon);
            helper.setText(R.id.tv_hot, "");
        }
    }

    public void updatePhrase(PhraseBean phraseBean) {
        if (getData() != null) {
            for (int i = 0; i < getData().size(); i++) {
                PhraseBean item = getData().get(i);
                // Items are matched by id. Only the first matching position is updated and
                // notified.
                if (TextUtils.equals(item.getId(), phraseBean.getId())) {
                    item.setIsLike(phraseBean.getIsLike());
                    item.setLike(phraseBean.getLike());
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }
}
