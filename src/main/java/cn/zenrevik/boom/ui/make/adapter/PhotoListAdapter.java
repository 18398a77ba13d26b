/*
 * Adapter for local photos, where each cell shows the image, a selection checkbox and GIF markers.
 * Selection is not stored here: a cell is checked when selectedPhotos contains its PhotoInfo, so
 * the caller updates that list and refreshes the adapter. Cells are recycled through the
 * ViewHolder kept in each view's tag, so every bind sets each state again.
 */
package cn.zenrevik.boom.ui.make.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.ui.make.model.PhotoInfo;
import cn.zenrevik.common.util.ImageLoader;

import java.util.ArrayList;

public class PhotoListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PhotoInfo> photos;
    /**
     * Caller-owned list of chosen photos; its contains() test, and so PhotoInfo's equals, decides
     * each checkbox state.
     */
    private ArrayList<PhotoInfo> selectedPhotos;

    private boolean checkable = true;
    private boolean editMode;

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
        ViewHolder holder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_pic, parent, false);

            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.cover = (ImageView)convertView.findViewById(R.id.iv_photo_image);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.cb_photo_check_status);
            holder.gifTag = (TextView)convertView.findViewById(R.id.tv_photo_gif);
            holder.gifDuration = (TextView)convertView.findViewById(R.id.tv_photo_gifdur);

            // Visibility is set only on newly inflated cells, so a recycled cell keeps the
            // visibility it was made with even if setCheckable changes later; call setCheckable
            // before the list first draws.
            if(!checkable){
                holder.checkBox.setVisibility(View.GONE);
            }else{
                holder.checkBox.setVisibility(View.VISIBLE);
            }
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        PhotoInfo photo = photos.get(position);
        ImageLoader.loadImage(holder.cover, "file://" + photo.getPath());
        // Set on every bind because a recycled cell still holds the checked state of its previous
        // photo.
        if(checkable)
            holder.checkBox.setChecked(selectedPhotos.contains(photo));

        // Both markers are set in every branch so a recycled cell never keeps a GIF badge from its
        // previous photo; the duration label shows only for a GIF whose duration is above 0.
        if(photo.isGif()){
            holder.gifTag.setVisibility(View.VISIBLE);

            if(photo.getDuration() > 0){
                holder.gifDuration.setVisibility(View.VISIBLE);
            }else{
                holder.gifDuration.setVisibility(View.INVISIBLE);
            }
        }else{
            holder.gifTag.setVisibility(View.INVISIBLE);
            holder.gifDuration.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public PhotoListAdapter(Context context, ArrayList<PhotoInfo> photos,
                            ArrayList<PhotoInfo> selectedPhotos){
        this.context = context;
        this.photos = photos;
        this.selectedPhotos = selectedPhotos;
    }

    public void setCheckable(boolean checkable){
        this.checkable = checkable;
    }

    public static class ViewHolder{
        public ImageView cover;
        public CheckBox checkBox;
        public TextView gifTag;
        public TextView gifDuration;
    }
}
