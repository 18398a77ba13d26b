/*
 * Binds a list of PhotoFolder entries to rows that show each folder's cover image, name and photo
 * count. The constructor keeps the caller's list by reference, so later changes to it appear on
 * the next getCount or getView. Each inflated row stores a FolderViewHolder as its tag, so
 * recycled rows reuse their child views and findViewById runs only once per row.
 */
package cn.zenrevik.boom.ui.make.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.bases.BoomApp;
import cn.zenrevik.common.ui.GlideImageLoader;
import cn.zenrevik.boom.ui.make.model.PhotoFolder;
import cn.zenrevik.boom.ui.make.model.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends BaseAdapter {
    /**
     * When true, rows are inflated with the constructor's context; when false, the application
     * context from BoomApp is used instead. Nothing in this class changes the flag.
     */
    private boolean useAppContext = true;
    private Context context;
    private ArrayList<PhotoFolder> folders;

    public FolderAdapter(Context context, ArrayList<PhotoFolder> folders) {
        this.context = context;
        this.folders = folders;
    }

    @Override
    public int getCount() {
        // 为了显示用，有图片才显示出来
        if (folders.size() == 0) {
            return 0;
        } else {
            // Only the first folder's photo list is checked. If it is null or empty, the whole
            // list reports zero rows: for example, folders [A(0 photos), B(5 photos)] give a count
            // of 0, while [A(3), B(0)] give 2.
            List<PhotoInfo> photos = folders.get(0).getPhotos();
            if (photos == null || photos.size() == 0) {
                return 0;
            }
        }
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;
        if (convertView == null) {

            if (useAppContext) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_folder, parent, false);
            } else {
                convertView = LayoutInflater.from(BoomApp.getInstance().getApplicationContext()).inflate(R.layout.item_photo_folder, parent, false);
            }
            // The holder is set as the tag before its fields are filled; the tag refers to the
            // same object, so later getTag calls see the filled fields.
            holder = new FolderViewHolder();
            convertView.setTag(holder);
            holder.cover = (ImageView) convertView.findViewById(R.id.iv_folder_cover);
            holder.name = (TextView) convertView.findViewById(R.id.tv_folder_name);
            holder.size = (TextView) convertView.findViewById(R.id.tv_folder_size);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }

        PhotoFolder folder = folders.get(position);
        GlideImageLoader.showImage(holder.cover, "file://" + folder.getCover().getPath());
        holder.name.setText(folder.getName());

        List<PhotoInfo> photos = folder.getPhotos();
        int size = photos.size();
        // The photo count is wrapped in full-width parentheses, so a folder of 12 photos shows
        // （12）.
        holder.size.setText("（" + size + "）");
        return convertView;
    }

    /**
     * Caches one row's three child views, so a recycled row skips the view lookups.
     */
    private static class FolderViewHolder {
        public ImageView cover;
        public TextView name;
        public TextView size;
    }
}
