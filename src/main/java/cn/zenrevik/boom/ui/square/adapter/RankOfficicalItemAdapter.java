/*
 * Binds one official chart card: its update hint, a cover loaded with a placeholder and corner
 * values, an optional hint image, a mark whose background is tinted with the chart's layer colour,
 * and the names and artists of up to three of its tracks.
 */
package cn.zenrevik.boom.ui.square.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.http.bean.find.RankItemBean;
import cn.zenrevik.boom.util.DrawableTintUtils;
import cn.zenrevik.common.image.ImageLoader2;
import cn.zenrevik.player.bean.Music;

import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 官方排行榜条目适配器
 */
public class RankOfficicalItemAdapter extends BaseQuickAdapter {

    public RankOfficicalItemAdapter(List<RankItemBean<Music>> ranks) {
        super(R.layout.item_rank_officical, ranks);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindOfficialRank(helper, (RankItemBean<Music>) item);
    }

    protected void bindOfficialRank(BaseViewHolder helper, RankItemBean<Music> item) {
        helper.setText(R.id.item_rank_officical_update, item.getUpdate_hint());
        ImageLoader2.loadImageWithCorners(helper.getView(R.id.item_rank_officical_icon), item.getImg(), R.drawable.image_placeholder_square, 8, 8, 0, 0);
        if (!TextUtils.isEmpty(item.getIcon())) {
            ImageLoader2.loadImageResized(helper.getView(R.id.item_rank_officical_hint), item.getIcon(), 0, SizeUtils.dp2px(76), SizeUtils.dp2px(42));
        }

        View mark = helper.getView(R.id.item_rank_officical_mark);
        // The mark's tag records the colour it was tinted with, and once a tag is set the
        // background is not tinted again on later binds of that view. The hex string gets a "#"
        // prefix, so "FF5500" becomes "#FF5500"; Color.parseColor throws IllegalArgumentException
        // for a string it cannot parse.
        if (mark.getTag() == null && !TextUtils.isEmpty(item.getLayer_color())) {
            Drawable drawable = DrawableTintUtils.tint(mark.getBackground(), Color.parseColor("#" + item.getLayer_color()));
            mark.setBackground(drawable);
            mark.setTag(item.getLayer_color());
        }
        // Track slots are filled in order only as far as the list reaches: with two tracks, slots
        // one and two get a name and " - artist" while slot three is left as it was, and a null
        // list leaves all three slots untouched.
        List<Music> musicList = item.getMusicList();
        if (musicList != null) {
            if (musicList.size() > 0) {
                helper.setText(R.id.item_rank_officical_music_name1, musicList.get(0).getName());
                helper.setText(R.id.item_rank_officical_music_desc1, " - " + musicList.get(0).getArtist());
            }
            if (musicList.size() > 1) {
                helper.setText(R.id.item_rank_officical_music_name2, musicList.get(1).getName());
                helper.setText(R.id.item_rank_officical_music_desc2, " - " + musicList.get(1).getArtist());
            }
            if (musicList.size() > 2) {
                helper.setText(R.id.item_rank_officical_music_name3, musicList.get(2).getName());
                helper.setText(R.id.item_rank_officical_music_desc3, " - " + musicList.get(2).getArtist());
            }
        }
    }
}
