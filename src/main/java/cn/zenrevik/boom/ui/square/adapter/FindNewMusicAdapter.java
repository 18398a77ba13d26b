package cn.zenrevik.boom.ui.square.adapter;

import android.text.TextUtils;
import android.widget.TextView;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.util.MultiSelectAdapter;
import cn.zenrevik.boom.util.MusicStateUtils;
import cn.zenrevik.common.image.ImageLoader2;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.modulemgr.ModuleManager;

import com.chad.library.adapter.base.BaseViewHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class FindNewMusicAdapter extends MultiSelectAdapter {

    private static final DateFormat TIME_FORMAT = new SimpleDateFormat("mm:ss");

    private int selectedPosition = -2;

    public FindNewMusicAdapter(List<Music> musicInfos) {
        super(R.layout.item_find_new_music, musicInfos);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindMusic(helper, (Music) item);
    }

    protected void bindMusic(BaseViewHolder helper, Music item) {
        super.convert(helper, item);
        helper.setTextColor(R.id.item_search_music_name, MusicStateUtils.getCopyRightColor(item));
        helper.setText(R.id.item_search_music_name, item.getName());
        TextView artistView = helper.getView(R.id.item_search_music_artist);
        artistView.setText(item.getArtist());
        // Both branches set the artist's left drawable, because a recycled row that showed the
        // downloaded icon must have it cleared for a track that is not downloaded.
        if (ModuleManager.getDownloadMgr().isDownloaded(item)) {
            artistView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_music_downed, 0, 0, 0);
        } else {
            artistView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // An empty cover URL sets the placeholder resource directly without calling the loader; a
        // non-empty one is loaded with the same placeholder passed along.
        if (TextUtils.isEmpty(item.getAlbumPic())) {
            helper.setImageResource(R.id.item_search_music_icon, R.drawable.image_placeholder_square);
        } else {
            ImageLoader2.loadImageWithPlaceholder(helper.getView(R.id.item_search_music_icon), item.getAlbumPic(), R.drawable.image_placeholder_square);
        }
        helper.addOnClickListener(R.id.item_search_music_more);
    }

}
