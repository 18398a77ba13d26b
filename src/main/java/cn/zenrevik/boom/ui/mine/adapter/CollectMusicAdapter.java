/*
 * Adapter for a list of saved songs that can switch into an edit mode where rows show a checkbox
 * and can be selected, selected all, cleared or deleted. Selection is kept as a set of song mids
 * rather than row positions, so it stays correct when rows are rebound or removed. Callers toggle
 * edit mode and selection, then read the ids (or a comma-joined string of them) or call
 * deleteSelected to drop the chosen rows from the backing list.
 */
package cn.zenrevik.boom.ui.mine.adapter;

import android.support.annotation.Nullable;
import android.widget.CheckBox;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.util.MusicStateUtils;
import cn.zenrevik.player.bean.Music;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CollectMusicAdapter extends BaseQuickAdapter {

    private boolean editMode;
    /**
     * Holds song mids (see getItemId), not positions; a set, so selecting the same song twice
     * keeps one entry.
     */
    private Set<Long> selectedIds = new HashSet<>();

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindMusic(helper, (Music) item);
    }

    public CollectMusicAdapter(@Nullable List data) {
        super(R.layout.fragment_collect_music_item, data);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Any mode switch discards the current selection and rebinds every row so checkbox and
        // more-icon visibility follow the new mode.
        selectedIds.clear();
        notifyDataSetChanged();
    }


    public Set<Long> getSelectedIds() {
        return selectedIds;

    }

    /**
     * Joins the selected mids with commas, e.g. {3, 7} gives "3,7" or "7,3", because HashSet order
     * is not defined; an empty selection gives "".
     */
    public String getSelectedIdString() {
        if (selectedIds.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Long selectedId : selectedIds) {
            sb.append(selectedId);
            sb.append(",");
        }
        // Drops the trailing comma left by the loop; safe because the empty case returned above.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }


    public boolean isEditMode() {
        return editMode;
    }

    public void toggleSelection(int position) {
        long itemId = getItemId(position);
        if (selectedIds.contains(itemId)) {
            selectedIds.remove(itemId);
        } else {
            selectedIds.add(itemId);
        }
        // position indexes the data list, so header rows are added to reach the adapter position
        // that must be redrawn.
        notifyItemChanged(position + getHeaderLayoutCount());
    }

    /**
     * Adds without refreshing the row; the caller must notify if the checkbox should update now.
     */
    public void select(int position) {
        long itemId = getItemId(position);
        if (!selectedIds.contains(itemId)) {
            selectedIds.add(itemId);
        }
    }

    @Override
    public long getItemId(int position) {
        // Uses the song's mid as the item id, which is what every selection method stores and
        // compares.
        Music item = (Music) super.getItem(position);
        return item.getMid();
    }

    public void selectAll() {
        for (int i = 0; i < mData.size(); i++) {
            selectedIds.add(getItemId(i));
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedIds.clear();
        notifyDataSetChanged();
    }

    public void deleteSelected() {

        // Removes through the iterator so the list can shrink while being walked; rows whose mid
        // is selected are dropped, then the selection is emptied.
        Iterator<Music> iterator = mData.iterator();
        while (iterator.hasNext()) {
            if (selectedIds.contains(iterator.next().getMid())) {
                iterator.remove();
            }
        }
        selectedIds.clear();
        notifyDataSetChanged();
    }


    protected void bindMusic(BaseViewHolder helper, Music music) {
        helper.setTextColor(R.id.tv_music_name, MusicStateUtils.getCopyRightColor(music));
        helper.setText(R.id.tv_music_name, music.getName());
        helper.setText(R.id.tv_artist_name, music.getArtist());
        // The library's setGone shows the view when the flag is true and hides it otherwise, so
        // edit mode shows the checkbox and hides the more icon.
        helper.setGone(R.id.radio_btn, editMode);
        helper.setGone(R.id.iv_more, !editMode);
        CheckBox checkBox = helper.getView(R.id.radio_btn);
        // Set on every bind because row views are reused; without this a recycled row could keep
        // another song's checked state.
        checkBox.setChecked(selectedIds.contains(music.getMid()));
        // Routes clicks on the more icon to the adapter's child-click listener.
        helper.addOnClickListener(R.id.iv_more);
    }

}
