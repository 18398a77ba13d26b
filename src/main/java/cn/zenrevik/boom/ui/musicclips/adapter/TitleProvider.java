/*
 * Provides the feed's title row: it binds no item data and only tags the row view with
 * video_snap_ignore set to 1, marking it for code that reads that tag.
 */
package cn.zenrevik.boom.ui.musicclips.adapter;

import cn.zenrevik.boom.R;
import cn.zenrevik.player.bean.PhraseBean;

import com.chad.library.adapter.base.BaseViewHolder;

public class TitleProvider extends BaseClipsProvider {

    @Override
    public void convert(BaseViewHolder helper, PhraseBean data, int position) {
        bindTitle(helper, data, position);
    }

    @Override
    public int layout() {
        return R.layout.fragment_image_play_title_item;
    }

    @Override
    public int viewType() {
        return 3;
    }

    public void bindTitle(BaseViewHolder helper, PhraseBean item, int position) {
        helper.itemView.setTag(R.id.video_snap_ignore,1);
    }
}
