/*
 * Fills each cell for a newly released album with the album name, the artist, an optional genre
 * tag and the cover image loaded from the album's picture URL.
 */
package cn.zenrevik.boom.ui.square.adapter;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.http.bean.album.AlbumInfoBean;
import cn.zenrevik.common.image.ImageLoader2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class FindNewAlbumAdapter extends BaseQuickAdapter {

    public FindNewAlbumAdapter(List<AlbumInfoBean> albums) {
        super(R.layout.item_find_new_album, albums);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindAlbum(helper, (AlbumInfoBean) item);
    }

    protected void bindAlbum(BaseViewHolder helper, AlbumInfoBean item) {
        helper.setText(R.id.item_new_album_name, item.getAlbumname());
        helper.setText(R.id.item_new_album_artist, item.getArtist());
        // The tag is shown only for albums that have a genre, with a "#" prefix, so genre "Jazz"
        // reads "#Jazz"; otherwise setVisible hides it but keeps its space.
        if (item.hasGenre()) {
            helper.setText(R.id.item_new_album_tag, "#" + item.getGenreName());
            helper.setVisible(R.id.item_new_album_tag, true);
        } else {
            helper.setVisible(R.id.item_new_album_tag, false);
        }
        ImageLoader2.loadImage(helper.getView(R.id.item_new_ablum_icon), item.getAlbumpic());
    }
}
