/*
 * ListView adapter that shows one row per photo folder, with its cover image, folder name and
 * photo count. Rows are recycled through a ViewHolder kept in each view's tag, and every bind sets
 * all three fields again. The adapter keeps the caller's own list rather than a copy, so after the
 * caller changes it the adapter needs notifyDataSetChanged.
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
import cn.zenrevik.boom.ui.make.model.PhotoFolderInfo;
import cn.zenrevik.common.util.ImageLoader;

import java.util.ArrayList;

public class FolderListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PhotoFolderInfo> folders;

    private boolean useGivenContext = true;

    @Override
    public int getCount() {
        // The whole list counts as empty when there are no folders or the first folder has no
        // photos; for example, folders with 0 and 12 photos give 0 rows, not 2.
        if(folders.size() == 0){
            return 0;
        }
        if(folders.get(0).getPhotos() == null || folders.get(0).getPhotos().size() == 0){
            return 0;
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
        ViewHolder holder = null;
        if(convertView == null){
            if (useGivenContext) {
                // Inflating against parent with attachToRoot false keeps the layout params from
                // the XML without adding the row to the parent here.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_folder, parent, false);
            } else {
                convertView = LayoutInflater.from(BoomApp.getInstance().getApplicationContext()).
                        inflate(R.layout.item_photo_folder, parent, false);
            }
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.cover = (ImageView)convertView.findViewById(R.id.iv_folder_cover);
            holder.name = (TextView)convertView.findViewById(R.id.tv_folder_name);
            holder.size = (TextView)convertView.findViewById(R.id.tv_folder_size);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // Each folder shown needs a non-null cover and photo list, since both are dereferenced
        // below.
        PhotoFolderInfo info = folders.get(position);

        ImageLoader.loadImageSimple(holder.cover, "file://" + info.getCover().getPath());
        holder.name.setText(info.getName());
        int size = info.getPhotos().size();
        // Built as a String because TextView.setText(int) would treat a bare int as a string
        // resource id.
        holder.size.setText("" + size + "");

        return convertView;
    }

    public FolderListAdapter(Context context, ArrayList<PhotoFolderInfo> folders){
        this.context = context;
        this.folders = folders;
    }

    /**
     * Child views of one row, looked up once when the row is inflated.
     */
    private static class ViewHolder{
        public ImageView cover;
        public TextView name;
        public TextView size;
    }
}
