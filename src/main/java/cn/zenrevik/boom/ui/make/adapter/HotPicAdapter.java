/*
 * Binds hot-picture entries to grid cells. An entry whose id is "-1" and that has no thumbnail is
 * drawn as a fixed local-picture tile with both badges hidden. Every other entry loads its
 * thumbnail with rounded corners and shows the select and download badges from its own flags.
 * refreshItem lets a caller redraw one entry after changing those flags without rebinding the
 * whole list.
 */
package cn.zenrevik.boom.ui.make.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.http.bean.HotPicBean;
import cn.zenrevik.common.ui.GlideImageLoader;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * description: 图片选择适配器
 */
public class HotPicAdapter extends BaseQuickAdapter<HotPicBean, BaseViewHolder> {
    public HotPicAdapter(@Nullable List<HotPicBean> data) {
        super(R.layout.item_hot_pic, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HotPicBean item) {
        // Both tests must hold, so an entry with id "-1" that does carry a thumbnail is bound as
        // an ordinary picture.
        if (TextUtils.equals("-1", item.getId()) && TextUtils.isEmpty(item.getThumb())) {
            helper.setImageResource(R.id.item_hot_pic_image, R.drawable.clips_hot_pic_local_icon);
            helper.setVisible(R.id.item_hot_pic_down_icon, false);
            helper.setVisible(R.id.item_hot_pic_select_icon, false);
        } else {
            GlideImageLoader.showRoundedImage(helper.<ImageView>getView(R.id.item_hot_pic_image), item.getThumb(),
                    R.drawable.find_item_ver_def);
            helper.setVisible(R.id.item_hot_pic_select_icon, item.isSelected);
            // The download badge shows while the picture is not yet downloaded and hides once
            // isDownloaded is true.
            helper.setVisible(R.id.item_hot_pic_down_icon, !item.isDownloaded);
        }
    }


    /**
     * Finds the entry with indexOf, so it must be the same object or an equal one. An entry that
     * is not in the list triggers no redraw.
     */
    public void refreshItem(HotPicBean item){
        if (getData() != null) {
            int pos = getData().indexOf(item);
            if(pos >= 0 ){
                notifyItemChanged(pos);
            }
        }
    }
}
