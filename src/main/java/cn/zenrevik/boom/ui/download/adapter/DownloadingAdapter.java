/*
 * Shows download tasks as a list, one row per task with a position number, song name, artist and
 * progress bar. convert fills rows as they are bound, while updateProgress sets only the bar of an
 * existing row without binding the whole row again.
 */
package cn.zenrevik.boom.ui.download.adapter;

import android.util.Log;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.ui.widget.HorizontalProgressBar;
import cn.zenrevik.player.modulemgr.download.DownloadState;
import cn.zenrevik.player.modulemgr.download.DownloadTask;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class DownloadingAdapter extends BaseQuickAdapter<DownloadTask, BaseViewHolder> {


    public DownloadingAdapter(List data) {
        super(R.layout.item_download_music, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DownloadTask item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, DownloadTask item) {
        if (item == null || item.music == null) return;
        // The position label counts from 1 and excludes header rows; adapter position 3 with one
        // header shows "3".
        helper.setText(R.id.tv_position, (helper.getAdapterPosition() + 1 - getHeaderLayoutCount()) + "");
        helper.setText(R.id.tv_music_name, item.music.getName());
        helper.setText(R.id.tv_artist_name, item.music.getArtist());
        HorizontalProgressBar progressBar = helper.getView(R.id.bufferingView);
        // Only a downloading task shows progress, scaled by 100, so progress 0.42 gives 42; every
        // other state resets the bar to 0.
        if (item.state == DownloadState.Downloading) {
            Log.d("xiaz", item.music.getName() + "-->" + (int) (item.progress * 100.0F));
            progressBar.setProgress((long) (item.progress * 100.0F));
        } else {
            progressBar.setProgress(0L);
        }
    }

    public void updateProgress(DownloadTask item) {
        // The row position is the item's data index plus the header count; when no view is found
        // there, nothing is updated.
        HorizontalProgressBar view = (HorizontalProgressBar) getViewByPosition(indexOfItem(item) + getHeaderLayoutCount(), R.id.bufferingView);
        if (view != null) {
            view.setProgress((long) (item.progress * 100.0F));
        }

    }

    private int indexOfItem(DownloadTask item) {
        List<DownloadTask> list = getData();
        // List.indexOf finds the task by equals; -1 means it is not in the data.
        if (null != list && list.size() > 0) {
            return list.indexOf(item);
        }
        return -1;
    }


}
