/*
 * Binds album search results to a row with the album name, the cover (with the default album icon
 * as placeholder), and a description of the artist name and the pub field separated by two spaces.
 */
package cn.zenrevik.boom.ui.make.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.http.bean.music.SearchAlbumBean;
import cn.zenrevik.common.ui.GlideImageLoader;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class MusicResultAlbumAdapter extends BaseQuickAdapter<SearchAlbumBean, BaseViewHolder> {
    public MusicResultAlbumAdapter(@Nullable List<SearchAlbumBean> data) {
        super(R.layout.item_music_result_album, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchAlbumBean item) {
        helper.setText(R.id.item_music_result_name, item.getAlbum_name());
        // The count field is cleared on every bind; this layout is also used for the artist
        // results.
        helper.setText(R.id.item_music_result_num,"");
        GlideImageLoader.showImageWithPlaceholder(helper.<ImageView>getView(R.id.item_music_result_icon),item.getPic(),
                R.drawable.album_icon_def_50);
        // Both fields are concatenated as they are, so a missing value appears as the text "null".
        helper.setText(R.id.item_music_result_desc,item.getArtist_name()+"  "+item.getPub());

    }
}
