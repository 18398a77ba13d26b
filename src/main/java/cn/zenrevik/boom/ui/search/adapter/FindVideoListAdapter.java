/*
 * Binds one video clip per cell of a topic's horizontal strip. Each cell shows a thumbnail, or a
 * fixed image when the clip is deleted, and a like counter whose content depends on the intimate
 * flag.
 */
package cn.zenrevik.boom.ui.search.adapter;

import android.support.annotation.Nullable;

import cn.zenrevik.boom.R;
import cn.zenrevik.common.ui.GlideImageLoader;
import cn.zenrevik.common.view.TextViewUtils;
import cn.zenrevik.player.bean.PhraseBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class FindVideoListAdapter extends BaseQuickAdapter<PhraseBean, BaseViewHolder> {
    public FindVideoListAdapter(int layoutResId, @Nullable List<PhraseBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PhraseBean item) {
        convertVideo(helper, item);
    }

    protected void convertVideo(BaseViewHolder holder, PhraseBean item) {
        // A null clip returns before touching the views, so a recycled cell keeps whatever it last
        // showed.
        if(item == null){
            return;
        }
        GifImageView ivImage = holder.getView(R.id.iv_image);
        if(item.isDelete()){
            ivImage.setImageResource(R.drawable.video_delete_image);
        }else {
            GlideImageLoader.showImageWithPlaceholder(ivImage, item.getThumbImg(), R.drawable.find_item_ver_def);
        }

        // Only an intimate value of 0 shows the like icon and count, so 42 likes displays "42";
        // any other value shows a lock icon with empty text.
        if(item.getIntimate() == 0){
            if (item.isLike()) {
                TextViewUtils.setLeftDrawable(holder.getView(R.id.tv_like), R.drawable.boom_search_topic_liked_normal);
            } else {
                TextViewUtils.setLeftDrawable(holder.getView(R.id.tv_like), R.drawable.boom_search_topic_like_normal);
            }
            holder.setText(R.id.tv_like, String.valueOf(item.getLike()));
        }else {
            TextViewUtils.setLeftDrawable(holder.getView(R.id.tv_like), R.drawable.word_lock_icon);
            holder.setText(R.id.tv_like,"");
        }

    }
}
