/*
 * Lists songs in a search view whose layout the caller supplies. The chosen row shows a pause icon
 * and its use button, and every other row shows a play icon with no button. selectedPosition holds
 * the chosen adapter position including headers, or -2 when none. Removing a song above it shifts
 * it up, clearSelectionIfMatches and setMusics reset it, and updateProgress reads it to drive the
 * chosen button's progress. Songs are matched by mid throughout.
 */
package cn.zenrevik.boom.ui.make.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.util.MusicStateUtils;
import cn.zenrevik.boom.ui.widget.ProgressTextView;
import cn.zenrevik.common.ui.GlideImageLoader;
import cn.zenrevik.player.bean.Music;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class MusicSearchAdapter extends BaseQuickAdapter<Music,BaseViewHolder> {

    private static final DateFormat timeFormat = new SimpleDateFormat("mm:ss");
    public MusicSearchAdapter(int layoutResId, @Nullable List<Music> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Music music) {
        helper.setTextColor(R.id.item_search_music_name, MusicStateUtils.getCopyRightColor(music));
        helper.setText(R.id.item_search_music_name,music.getName());
        helper.setText(R.id.item_search_music_artist,music.getArtist());
        // An empty picture URL sets the default icon directly instead of starting an image load.
        if(TextUtils.isEmpty(music.getAlbumPic())){
            helper.setImageResource(R.id.item_search_music_icon,R.drawable.album_icon_def_50);
        }else
        {
            GlideImageLoader.showImageWithPlaceholder(helper.<ImageView>getView(R.id.item_search_music_icon),music.getAlbumPic() ,
                    R.drawable.album_icon_def_50 );
        }
        // The state icon follows the selection: pause on the chosen row and play on every other
        // row.
        if(selectedPosition == helper.getAdapterPosition()){
            helper.setGone(R.id.item_search_music_usebtn, true);
            helper.setImageResource(R.id.item_search_music_state,R.drawable.video_pause);
        }else
        {
            helper.setImageResource(R.id.item_search_music_state,R.drawable.video_play);
            helper.setGone(R.id.item_search_music_usebtn,false);
        }
        helper.addOnClickListener(R.id.item_search_music_usebtn);
        helper.addOnClickListener(R.id.item_search_music_more);
    }




    private int  selectedPosition = -2;
    /**
     * Stores the position plus the header count. The old row is redrawn only when it is not
     * negative.
     */
    public void setSelectedPosition(int selectedPosition) {
        if(this.selectedPosition >= 0){// 之前有选中
            notifyItemChanged(this.selectedPosition);
        }
        if(selectedPosition >= 0){// 要选中
            this.selectedPosition = selectedPosition+getHeaderLayoutCount();;
            notifyItemChanged(this.selectedPosition );
        }
    }
    /**
     * Clears the selection only when the chosen row's song has the same mid, then redraws that row
     * so it drops its button and pause icon. The data index is the stored position minus the
     * header count.
     */
    public void  clearSelectionIfMatches(Music music){
        if (getData() != null && selectedPosition > -1 && selectedPosition <= getData().size()) {
            Music item = getData().get(selectedPosition - getHeaderLayoutCount());
            if (item != null && music != null && music.getMid() == item.getMid()) {
                int oldPos = selectedPosition;
                selectedPosition = -2;
                notifyItemChanged(oldPos);
            }
        }
    }
    /**
     * Acts only when a row is chosen and getViewByPosition returns its button. Otherwise the
     * percentage is dropped.
     */
    public void updateProgress(float percent)
    {
        if ( selectedPosition > -1 && getData() != null && selectedPosition < getData().size() ) {
            ProgressTextView usebtn = (ProgressTextView) getViewByPosition(selectedPosition,R.id.item_search_music_usebtn);
            if (usebtn != null) {
                usebtn.setProgress(percent);
            }
        }
    }

    //根据mid选中音乐
    public void selectMusic(Music music){
        // Selects the first song with this mid and redraws it even when it is already chosen. When
        // no song matches, the selection stays as it was. Both the data and music must be non-null
        // here.
        int pos = -1;
        for (int i = 0; i < getData().size(); i++) {
            if(getData().get(i).getMid() == music.getMid()){
                pos = i;
                break;
            }
        }
        if(pos>=0){
            setSelectedPosition(pos);
        }
    }

    /**
     * Removes the first song with this mid. A chosen row below it moves up by one so the selection
     * stays on the same song: with no headers, removing index 1 while row 3 is chosen leaves row 2
     * chosen.
     */
    public void removeMusic(Music music) {
        if(getData() != null){
            for (int i = 0; i < getData().size(); i++) {
                if(getData().get(i).getMid() == music.getMid()){
                    remove(i );
                    if(selectedPosition > i + getHeaderLayoutCount()){
                        selectedPosition--;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Scans the list by mid, and returns false when there is no data.
     */
    public boolean containsMid(long mid) {
        if(getData() != null){
            for (int i = 0; i < getData().size(); i++) {
                if(getData().get(i).getMid() == mid){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The selection is reset before the list is swapped, so the old position cannot point at an
     * unrelated song.
     */
    public void setMusics(List<Music> musicList) {
        selectedPosition = -2 ;
        setNewData(musicList);
    }
}
