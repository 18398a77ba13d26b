/*
 * Binds artist search results into the album-result row layout. Each row shows the artist name,
 * the artist picture with the default album icon as placeholder, and one line giving the artist's
 * single count and album count.
 */
package cn.zenrevik.boom.ui.make.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.http.bean.music.SearchArtistBean;
import cn.zenrevik.common.ui.GlideImageLoader;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class MusicResultArtistAdapter extends BaseQuickAdapter<SearchArtistBean, BaseViewHolder> {
    public MusicResultArtistAdapter(@Nullable List<SearchArtistBean> data) {
        super(R.layout.item_music_result_album, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchArtistBean item) {
        helper.setText(R.id.item_music_result_name, item.getArtist_name());
        helper.setText(R.id.item_music_result_num,"");

        GlideImageLoader.showImageWithPlaceholder(helper.<ImageView>getView(R.id.item_music_result_icon),item.getArtist_pic(),
                R.drawable.album_icon_def_50);
        // The labels read "single count:" and "album count:". An artist with 12 songs and 3 albums
        // shows 12 after the first label and 3 after the second, with four spaces between them.
        helper.setText(R.id.item_music_result_desc,"单曲数目："+item.getMusic_num()+"    "+"专辑数目："+item.getAlbum_num());
    }
}
