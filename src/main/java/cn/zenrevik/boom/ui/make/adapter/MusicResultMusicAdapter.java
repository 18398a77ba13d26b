/*
 * Lists song search results. Each row has a use button that is shown only on the one chosen row
 * and also serves as a progress bar. The chosen row is kept in selectedPosition as an adapter
 * position that includes headers, or -2 when there is none. selectMusic or setSelectedPosition
 * sets it, updateProgress pushes a percentage into that row's button, and clearSelectionIfMatches
 * or new data resets it.
 */
package cn.zenrevik.boom.ui.make.adapter;

import android.support.annotation.Nullable;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.util.MusicStateUtils;
import cn.zenrevik.boom.http.bean.music.SearchMusicBean;
import cn.zenrevik.boom.ui.widget.ProgressTextView;
import cn.zenrevik.player.bean.Music;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class MusicResultMusicAdapter extends BaseQuickAdapter<SearchMusicBean, BaseViewHolder> {
    public MusicResultMusicAdapter(@Nullable List<SearchMusicBean> data) {
        super(R.layout.item_music_result_music, data);
    }

    @Override
    public void setNewData(@Nullable List<SearchMusicBean> data) {
        // Replacing the list drops the stored row, which would otherwise point at an unrelated
        // song.
        super.setNewData(data);
        selectedPosition = -2 ;
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchMusicBean music) {
        helper.setTextColor(R.id.item_search_music_title, MusicStateUtils.getFreePlayColor(music));
        helper.setText(R.id.item_search_music_title,music.getMusic_name());
        helper.setText(R.id.item_search_music_artist,music.getArtist_name());
        helper.addOnClickListener(R.id.item_search_music_more);
        helper.addOnClickListener(R.id.item_search_music_usebtn);
        // Progress is reset to 0 on every bind, so any redraw of the chosen row discards the
        // progress it was showing.
        ProgressTextView progressTextView = helper.getView(R.id.item_search_music_usebtn);
        if(progressTextView != null){
            progressTextView.setProgress(0);
        }
        if (selectedPosition == helper.getAdapterPosition()) {
            helper.setGone(R.id.item_search_music_usebtn, true);
        } else {
            helper.setGone(R.id.item_search_music_usebtn, false);
        }
    }




    private int  selectedPosition = -2;
    /**
     * Stores the position plus the header count. The old row is redrawn only when it is 0 or
     * greater.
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
     * Clears the selection only when the chosen row's song has the given mid, then redraws that
     * row so it hides its button. The data index is the stored position minus the header count:
     * selectedPosition 3 with one header checks index 2. The result's music_id string is parsed as
     * a long, so a non-numeric id throws NumberFormatException.
     */
    public void  clearSelectionIfMatches(Music music){
        if (getData() != null && selectedPosition > -1 && selectedPosition <= getData().size()) {
            SearchMusicBean item = getData().get(selectedPosition - getHeaderLayoutCount());
            if (item != null && music != null && music.getMid() == Long.parseLong(item.getMusic_id())) {
                int oldPos = selectedPosition;
                selectedPosition = -2;
                notifyItemChanged(oldPos);
            }
        }
    }
    /**
     * Selects the first row whose song has this mid, unless it is selected already (a redraw would
     * reset its progress); nothing changes when no row has it.
     */
    public void selectMusic(Music music) {
        if (getData() == null || music == null) {
            return;
        }
        for (int i = 0; i < getData().size(); i++) {
            if (getData().get(i).getMid() == music.getMid()) {
                if (selectedPosition != i + getHeaderLayoutCount()) {
                    setSelectedPosition(i);
                }
                return;
            }
        }
    }
    /**
     * Draws only when getViewByPosition finds a view for the chosen row. When it returns null, for
     * example because the row is scrolled off, the percentage is dropped.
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
}
