/*
 * Binds a list of PhotoInfo items (still images, GIFs or VideoInfo videos) to grid cells, each
 * with a thumbnail, a selection checkbox and GIF or duration badges. The photos and selected lists
 * are held by reference, so a checkbox reflects whatever the caller keeps in selected at bind
 * time. getView first picks a thumbnail path. It decodes HEIC/HEIF files itself and passes other
 * files to GlideImageLoader, then sets badge visibility by media type. Each cell keeps its views
 * in a PhotoViewHolder tag.
 */
package cn.zenrevik.boom.ui.make.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.ui.make.model.PhotoInfo;
import cn.zenrevik.boom.ui.make.model.VideoInfo;
import cn.zenrevik.boom.ui.make.utils.DurationUtils;
import cn.zenrevik.boom.ui.make.utils.MediaLoader;
import cn.zenrevik.common.ui.GlideImageLoader;

import java.util.ArrayList;

public class PhotoAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PhotoInfo> photos;
    /**
     * Membership is tested with contains(), so the checked state depends on PhotoInfo equality.
     */
    private ArrayList<PhotoInfo> selected;
    /**
     * Read when a cell is inflated, to show or hide its checkbox, and on every bind, to decide
     * whether to refresh the checked state.
     */
    private boolean checkBoxVisible = true;
    private boolean photoMode;

    public PhotoAdapter(Context context, ArrayList<PhotoInfo> photos, ArrayList<PhotoInfo> selected) {
        this.context = context;
        this.photos = photos;
        this.selected = selected;
    }

    /**
     * Only cells inflated after this call get the new checkbox visibility. Recycled cells keep the
     * visibility set when they were created, but their checked state is no longer refreshed while
     * this is false.
     */
    public void setCheckBoxVisible(boolean checkBoxVisible) {
        this.checkBoxVisible = checkBoxVisible;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_pic, parent, false);
            holder = new PhotoViewHolder();
            convertView.setTag(holder);
            holder.image = (ImageView) convertView.findViewById(R.id.iv_photo_image);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_photo_check_status);
            holder.gifLabel = (TextView) convertView.findViewById(R.id.tv_photo_gif);
            holder.durationLabel = (TextView) convertView.findViewById(R.id.tv_photo_gifdur);
            holder.durationBg = (ImageView) convertView.findViewById(R.id.iv_duration_bg);
            if (checkBoxVisible == false) {
                holder.checkBox.setVisibility(View.GONE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
            }
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }

        PhotoInfo info = photos.get(position);
        boolean isVideo = MediaLoader.isVideoInfo(info);
        String path;
        // For a video, the data path is preferred, and the item's own path is used when the data
        // path is empty; every other item uses getPath().
        if (isVideo && info instanceof VideoInfo) {
            VideoInfo videoInfo = (VideoInfo) info;
            path = videoInfo.getDataPath();
            if (TextUtils.isEmpty(path)) {
                path = info.getPath();
            }
        } else {
            path = info.getPath();
        }
        // HEIC/HEIF files are decoded directly into a bitmap
        if (!TextUtils.isEmpty(path) && (path.endsWith("heic") || path.endsWith("heif"))) {
            // The suffix test is case-sensitive, so photo.heic is decoded here while photo.HEIC
            // goes to the image loader. Any Throwable raised while decoding or setting the bitmap,
            // including OutOfMemoryError, shows the default icon instead.
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                holder.image.setImageBitmap(bitmap);
            } catch (Throwable none) {
                holder.image.setImageResource(R.drawable.es_icon_default);
            }
        } else {
            GlideImageLoader.showImage(holder.image, "file://" + info.getPath());
        }

        if (checkBoxVisible) {
            // Checked when the selected list contains this item. Cells are recycled, so the state
            // is set on every bind, not only when the cell is inflated.
            holder.checkBox.setChecked(selected.contains(info));
        }
        // Each branch sets every badge explicitly, because a recycled cell may still show the
        // badges of the item it last displayed.
        if (isVideo) {
            VideoInfo videoInfo = (VideoInfo) info;
            holder.gifLabel.setVisibility(View.INVISIBLE);
            // A positive duration is cast to int and formatted by DurationUtils for the label;
            // zero or a negative value hides both the label and its background.
            if (videoInfo.getDuration() > 0) {
                holder.durationLabel.setText(DurationUtils.formatDuration((int) videoInfo.getDuration()));
                holder.durationLabel.setVisibility(View.VISIBLE);
                holder.setDurationVisible(true);
            } else {
                holder.durationLabel.setVisibility(View.INVISIBLE);
                holder.setDurationVisible(false);
            }
        } else if (info.isGif()) {
            holder.gifLabel.setVisibility(View.VISIBLE);
            // For a GIF, the duration label and its background are shown only when
            // getOrientation() is positive.
            if (info.getOrientation() > 0) {
                holder.durationLabel.setVisibility(View.VISIBLE);
                holder.setDurationVisible(true);
            } else {
                holder.durationLabel.setVisibility(View.INVISIBLE);
                holder.setDurationVisible(false);
            }
        } else {
            holder.gifLabel.setVisibility(View.INVISIBLE);
            holder.durationLabel.setVisibility(View.INVISIBLE);
            holder.setDurationVisible(false);
        }
        return convertView;
    }

    public void setPhotoMode(boolean photoMode) {
        this.photoMode = photoMode;
    }

    /**
     * Holds one cell's child views. durationBg is null if findViewById found no such view, and
     * setDurationVisible skips it in that case.
     */
    public static class PhotoViewHolder {
        public ImageView image;
        public CheckBox checkBox;
        public ImageView durationBg;
        public TextView gifLabel;
        public TextView durationLabel;

        private void setDurationVisible(boolean visible) {
            if (durationBg == null) {
                return;
            }
            durationBg.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
