/*
 * Drives a draggable strip of photo thumbnails with one highlighted entry and an optional add-more
 * tile at the end. The tile is a PhotoInfo with index -99, kept in addMoreItem and recognised in
 * convert by reference. setShowAddMore and removeAddMore put it into the data or take it out.
 * setSelectedPosition updates selectedPosition and each PhotoInfo's selected flag together, and
 * onItemMoved keeps that position on the right photo during drags.
 */
package cn.zenrevik.boom.ui.make.adapter;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.ui.make.model.PhotoInfo;
import cn.zenrevik.common.ui.GlideImageLoader;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class PhotoInfoAdapter extends BaseItemDraggableAdapter<PhotoInfo, BaseViewHolder> {

    /**
     * The same object that sits in the data as the add-more tile; null while the tile is hidden.
     */
    private PhotoInfo addMoreItem;
    private boolean showAddMore = false;
    /**
     * Data index of the highlighted photo, or -1 for none. The item at this index has selected set
     * to true.
     */
    private int selectedPosition = -1;

    public PhotoInfoAdapter( @Nullable List<PhotoInfo> data) {
        super(R.layout.item_crop_preview_icon, data);
    }

    /**
     * Finds the photo with indexOf, so equal objects match. Returns -1 when the photo is absent or
     * there is no data.
     */
    public int indexOfInfo(PhotoInfo photoInfo){
        if (getData() != null) {
            return  getData().indexOf(photoInfo);
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

    }

    @Override
    protected void convert(BaseViewHolder helper, PhotoInfo item) {
        // Compared by reference, so only the stored tile object is drawn as the add-more icon.
        if (item == addMoreItem) {
            helper.setImageResource(R.id.as_crop_preview_image, R.drawable.make_crop_add_more);
        } else {
            if(TextUtils.isEmpty(item.getPath())){
                helper.setImageResource(R.id.as_crop_preview_image,R.drawable.ic_launcher_background);
            }else {
                // Paths are local files, so the file scheme is added in front for the image
                // loader.
                GlideImageLoader.showImage(helper.<ImageView>getView(R.id.as_crop_preview_image), "file://" + item.getPath());
            }
            // A grey background marks the highlighted photo, and a transparent one every other
            // photo.
            if(item.selected){
                helper.setBackgroundColor(R.id.as_crop_preview_image, Color.GRAY);
            }else {
                helper.setBackgroundColor(R.id.as_crop_preview_image, Color.TRANSPARENT);
            }
        }
    }

    /**
     * Showing appends the tile at the end. An existing tile is first taken out of the list, so
     * calling this twice does not add it twice. Hiding removes the tile without notifying the
     * adapter and forgets it, so the next show builds a new one.
     */
    public void setShowAddMore(boolean showAddMore) {
        this.showAddMore = showAddMore;
        if (this.showAddMore) {
            if (addMoreItem == null) {
                addMoreItem = new PhotoInfo();
                addMoreItem.setIndex(-99);
            }else if(getData().contains(addMoreItem)){
                    getData().remove(addMoreItem );
            }
            addData(addMoreItem);
        } else {
            if (addMoreItem != null && getData() != null) {
                getData().remove(addMoreItem);
            }
            addMoreItem = null;
        }
    }

    /**
     * Returns true only for -99, the index value set on the tile.
     */
    public boolean isAddMorePosition(int position){
        return  position == -99;
    }

    /**
     * 选中条目
     * @param pos
     */
    public void setSelectedPosition(int pos) {
        // Positions outside the data are ignored, and the current highlight stays.
        if ( pos < 0 || pos >= getData().size() ) {
            return;
        }

        // The old photo's flag is cleared before the new one is set, so only one photo is marked
        // at a time.
        if ( selectedPosition > -1 ) {
            PhotoInfo oldInfo = getItem( selectedPosition );
            oldInfo.selected = false;
            notifyItemChanged( selectedPosition );
        }

        selectedPosition = pos;
        PhotoInfo newInfo = getItem( pos );
        newInfo.selected = true;
        notifyItemChanged( pos );
    }

    /**
     * Follows the highlight through a drag. The dragged photo takes toPosition, and a highlight
     * sitting exactly at toPosition moves one step back toward fromPosition. Example: moving 4 to
     * 1 while photo 1 is highlighted makes the highlight 2.
     */
    public void onItemMoved(int fromPosition, int toPosition) {
        this.notifyItemMoved(fromPosition, toPosition);

        if ( fromPosition > toPosition ) { // 上移
            if ( selectedPosition == fromPosition ) { // 选中的上移了
                selectedPosition = toPosition;
            }else if ( selectedPosition == toPosition ) { // 位置被占之前的位置也要上移了
                selectedPosition++;
            }
        }else
        {
            if ( selectedPosition == fromPosition ) { //选中的下移了
                selectedPosition = toPosition;
            }else if ( selectedPosition == toPosition ) { // 位置被占之前的位置也要下移了
                selectedPosition--;
            }
        }
    }

    /**
     * Takes the tile out of the data without notifying the adapter, so the caller must refresh the
     * list.
     */
    public void removeAddMore() {
        if (addMoreItem != null) {
            getData().remove(addMoreItem);
            addMoreItem = null;
        }
    }
}
