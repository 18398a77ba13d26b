/*
 * Binds phrase items to item_findresult_clips rows, showing the phrase info text, the uploader
 * name, an animated thumbnail and the uploader's round avatar. Both images load through
 * GlideImageLoader with a default drawable as placeholder.
 */
package cn.zenrevik.boom.ui.search.adapter;

import android.support.annotation.Nullable;

import cn.zenrevik.boom.R;
import cn.zenrevik.common.ui.GlideImageLoader;
import cn.zenrevik.player.bean.PhraseBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class FindResultClipsAdapter extends BaseQuickAdapter<PhraseBean, BaseViewHolder> {
    public FindResultClipsAdapter(@Nullable List<PhraseBean> data) {
        super(R.layout.item_findresult_clips, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PhraseBean item) {
        convertClip(helper, item);
    }


    protected void convertClip(BaseViewHolder holder, PhraseBean item) {
        holder.setText(R.id.findresult_clips_name, item.getInfo());
        holder.setText(R.id.findresult_clips_artist, item.getUname());

        // The thumbnail uses the GIF loader, with find_item_ver_def as its placeholder, while the
        // avatar uses the circular avatar loader with icon_circle_def.
        GlideImageLoader.showGifImage(holder.getView(R.id.findresult_clips_icon), item.getThumbImg(),R.drawable.find_item_ver_def);
        GlideImageLoader.showAvatarWithPlaceholder(holder.getView(R.id.findresult_clips_artist_icon), item.getPic(), R.drawable.icon_circle_def);
    }
}
