package cn.zenrevik.boom.ui.musictab.adapter;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.util.MultiSelectAdapter;
import cn.zenrevik.boom.util.MusicStateUtils;
import cn.zenrevik.player.bean.Music;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class CollectMusicAdapter extends MultiSelectAdapter {

    public CollectMusicAdapter(List<Music> musics) {
        super(R.layout.fragment_collect_music_item, musics);
    }

    /**
     * The row id is the track's mid rather than its position in the list.
     */
    @Override
    public long getItemId(int position) {
        Music music = (Music) super.getItem(position);
        return music.getMid();
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindMusicItem(helper, (Music) item);
    }

    protected void bindMusicItem(BaseViewHolder helper, Music item) {
        super.convert(helper, item);
        helper.setTextColor(R.id.tv_music_name, MusicStateUtils.getCopyRightColor(item));
        helper.setText(R.id.tv_music_name, item.getName());
        helper.setText(R.id.tv_artist_name, item.getArtist());
        //编辑模式下不显示更多按钮和序号
        helper.setGone(R.id.iv_more, !getSelectMode());
        helper.setGone(R.id.tv_index, !getSelectMode());
        // Layout position starts at 0, so the first row shows "1".
        helper.setText(R.id.tv_index, String.valueOf(helper.getLayoutPosition() + 1));
        helper.addOnClickListener(R.id.iv_more);
    }

}
