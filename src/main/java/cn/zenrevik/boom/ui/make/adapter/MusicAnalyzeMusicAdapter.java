/*
 * Shows analysed song recommendations with a checkbox on each row for multi-select and a use
 * button shown only on one chosen row. The checkbox state lives on each Music object. Every bind
 * stores the Music in the checkbox tag, and the shared listener writes the box's new state back
 * into that Music, then reports the selected and total counts. The bulk methods walk the same data
 * to select all, count, join mids, mark favourites or return the chosen songs.
 */
package cn.zenrevik.boom.ui.make.adapter;

import android.support.annotation.Nullable;
import android.widget.CompoundButton;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.util.MusicStateUtils;
import cn.zenrevik.player.bean.Music;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 分析曲库推荐结果/歌曲列表
 */
public class MusicAnalyzeMusicAdapter extends BaseQuickAdapter<Music, BaseViewHolder> {
    public MusicAnalyzeMusicAdapter(@Nullable ArrayList<Music> data) {
        super(R.layout.item_music_analyze_result_music, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Music item) {
        helper.setTextColor(R.id.item_search_music_title, MusicStateUtils.getCopyRightColor(item));
        helper.setText(R.id.item_search_music_title, item.getName());
        helper.setText(R.id.item_search_music_artist, item.getArtist());
        // The listener is detached before setChecked, so restoring a recycled row's state does not
        // fire it and write into the Music left in the tag from the previous bind.
        helper.setOnCheckedChangeListener(R.id.item_search_music_chkbox, null);
        helper.setTag(R.id.item_search_music_chkbox, item);
        helper.setChecked(R.id.item_search_music_chkbox, item.isSelected());
        helper.setOnCheckedChangeListener(R.id.item_search_music_chkbox, checkedListener);
        helper.addOnClickListener(R.id.item_search_music_more);
        helper.addOnClickListener(R.id.item_search_music_usebtn);
        // selectedPosition holds an adapter position that includes headers, so it is compared with
        // getAdapterPosition rather than the data index. setGone with true shows the use button,
        // and with false removes it.
        if (selectedPosition == helper.getAdapterPosition()) {
            helper.setGone(R.id.item_search_music_usebtn, true);
        } else {
            helper.setGone(R.id.item_search_music_usebtn, false);
        }

    }


    /*********************************** 选中状态保持 单选状态保持 **********************************/


    private int  selectedPosition = -2;
    /**
     * -2 means no row is chosen. The previous row is redrawn so it drops its button. A negative
     * argument leaves the stored value as it was, so this method cannot clear a selection.
     * Example: with one header, setSelectedPosition(3) stores 4 and redraws adapter row 4.
     */
    public void setSelectedPosition(int selectedPosition) {
        if(this.selectedPosition > -1){ // 之前有选中
            notifyItemChanged(this.selectedPosition);
        }
        if(selectedPosition >= 0){ // 要选中
            this.selectedPosition = selectedPosition+getHeaderLayoutCount();
            notifyItemChanged(this.selectedPosition);
        }
    }



    /*********************************** 多选状态保持 **********************************/

    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        // The Music comes from the tag set in convert, so the change lands on the object currently
        // bound to that row. getItemCount is the adapter's row count, which in this library can
        // include header and footer rows.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView != null) {
                Object object = buttonView.getTag();
                if (object != null) {
                    ((Music) object).setSelected(isChecked);
                    if (selectionListener != null) {
                        selectionListener.onSelectionChanged(getSelectedCount(), getItemCount());

                    }
                }

            }
        }
    };

    /**
     * Called after each checkbox change with the number of checked songs and the adapter row
     * count.
     */
    public interface OnSelectionChangeListener {
        void onSelectionChanged(int selectedCount, int totalCount);
    }

    /**
     * Counts by scanning every item, and returns 0 when the data is absent or empty.
     */
    public int getSelectedCount(){
        if ( getData() == null || getData().size() <= 0) {
            return 0;
        }else {
            int selectedCount = 0 ;
            for (int i = 0; i < getData().size() ; i++) {
                if(getData().get(i).isSelected()){
                    selectedCount++;
                }
            }
            return selectedCount;
        }
    }

    /**
     * Writes the flag into every Music and redraws all rows. The selection listener is not called
     * here.
     */
    public void selectAll(boolean selected) {
        if (getData() != null && getData().size() > 0) {
            for (Music music : getData()) {
                music.setSelected(selected);
            }
            notifyDataSetChanged();
        }

    }
    /**
     * Joins the mids of the selected songs with commas, then deletes the trailing comma, so mids 7
     * and 9 give "7,9". With nothing selected the result is an empty string, and with no data it
     * is null.
     */
    public String getSelectedMids(){
        if(getData() != null && getData().size() >0){
           StringBuffer buffer = new StringBuffer(1024);
            for (int i = 0 ; i < getData().size() ; i++){
                if(getData().get(i).isSelected()){
                    buffer.append(getData().get(i).getMid());
                    buffer.append(",");
                }
            }
            int index =  buffer.lastIndexOf(",");
            if(index > 0){
                buffer.delete(index,index+1);
            }
            return buffer.toString();
        }
        return null;
    }



    /**
     * Copies each song's selection flag into its favourite flag, so unselected songs are marked
     * not favourite, then redraws every row.
     */
    public void  favoriteSelected(){
        if (getData() != null && getData().size() > 0) {
            for (Music music : getData()) {
                music.setFaved(music.isSelected());
            }
            notifyDataSetChanged();
        }
    }


    /**
     * Returns the selected Music objects themselves in list order, sized by a prior counting pass.
     * The result is null when there is no data and an empty list when nothing is selected.
     */
    public List<Music> getSelectedMusics() {

        if (getData() != null && getData().size() > 0) {
            List<Music> musicList = new ArrayList<Music>(getSelectedCount());
            for (int i = 0; i< getData().size() ;i++) {
                if(getData().get(i).isSelected()){
                    musicList.add(getData().get(i));
                }
            }
            return musicList;
        }
        return null;

    }

    /**
     * Optional. While it is null, checkbox changes still update the Music but report nothing.
     */
    private OnSelectionChangeListener selectionListener;

    public void setSelectionListener(OnSelectionChangeListener listener){
        selectionListener = listener;
    }

}
