/*
 * Binds each row of the play list: the song title, an optional recommend flag and a delete button.
 * The row for the song the player is on also gets a highlighted title and a playing or paused
 * icon. The current song is found by comparing each row's mid with the play control's current
 * music, and refreshItem rebinds a single row after its state changes.
 */
package cn.zenrevik.boom.ui.musicplay.adapter;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.util.MusicStateUtils;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.modulemgr.ModuleManager;
import cn.zenrevik.service.PlayProxy;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class PlayListAdapter extends BaseQuickAdapter {

    private int highlightColor = Color.parseColor("#FF4D6A");

    public PlayListAdapter(@Nullable List data) {
        super(R.layout.item_play_page_list, data);
    }


    protected void bindMusic(BaseViewHolder holder, Music item) {
        holder.setTextColor(R.id.item_play_page_list_title, MusicStateUtils.getCopyRightColor(item));
        if (!TextUtils.isEmpty(item.extRecommend)) {
            holder.setText(R.id.item_play_music_recommend_flag, item.extRecommend);
        }
        holder.setText(R.id.item_play_page_list_title, item.getName());
        // Rows whose mid matches the current music get the highlight colour; PLAYING and BUFFERING
        // both show the playing icon, and any other status shows the paused one.
        Music currentMusic = ModuleManager.getPlayControl().getCurrentMusic();
        if (currentMusic != null && currentMusic.getMid() == item.getMid()) {
            PlayProxy.Status status = ModuleManager.getPlayControl().getStatus();
            ImageView icon = holder.getView(R.id.item_play_page_list_icon);
            if (icon != null && icon.getColorFilter() == null) {
                icon.setColorFilter(highlightColor);
            }
            if (status == PlayProxy.Status.PLAYING || status == PlayProxy.Status.BUFFERING) {
                holder.setImageResource(R.id.item_play_page_list_icon, R.drawable.play_music_list_playing);
            } else {
                holder.setImageResource(R.id.item_play_page_list_icon, R.drawable.play_music_list_pause);
            }
            // setGone with true shows the icon. The other branch clears the image, hides the icon
            // and sets the title back to white, since a recycled row may have been highlighted.
            holder.setGone(R.id.item_play_page_list_icon, true);
            holder.setTextColor(R.id.item_play_page_list_title, highlightColor);
        } else {
            holder.setImageResource(R.id.item_play_page_list_icon, 0);
            holder.setGone(R.id.item_play_page_list_icon, false);
            holder.setTextColor(R.id.item_play_page_list_title, Color.WHITE);
        }


        holder.addOnClickListener(R.id.item_play_page_list_del);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        bindMusic(holder, (Music) item);
    }

    /**
     * Finds the row by equals and rebinds only the first match; a song not in the list is ignored.
     */
    public void refreshItem(Music music) {
        if (getData() != null) {
            int index = getData().indexOf(music);
            if (index >= 0) {
                notifyItemChanged(index);
            }
        }
    }
}
