/*
 * Binds topics into a layout the caller supplies. Each row shows an icon (or a default background
 * picture), the name, an optional description and a participant count line.
 */
package cn.zenrevik.boom.ui.make.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.http.bean.video.TopicBean;
import cn.zenrevik.common.ui.GlideImageLoader;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * description: 话题适配器
 */
public class TopicSelectAdapter extends BaseQuickAdapter<TopicBean, BaseViewHolder> {

    public TopicSelectAdapter(@LayoutRes int layoutResId, @Nullable List<TopicBean> data) {
        super(layoutResId, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, TopicBean item) {
        // An empty icon URL sets the default picture directly rather than starting an image load.
        if (TextUtils.isEmpty(item.getIcon())) {
            helper.setImageResource(R.id.multi_item_pic, R.drawable.music_play_bg);
        } else {
            GlideImageLoader.showImageWithPlaceholder(helper.<ImageView>getView(R.id.multi_item_pic), item.getIcon(),
                    R.drawable.music_play_bg);
        }
        helper.setText(R.id.multi_item_title, item.getName());
        // The description view is removed when the topic has no info, so the row collapses instead
        // of leaving a blank line.
        if (TextUtils.isEmpty(item.getInfo())) {
            helper.setGone(R.id.multi_item_desc, false);
        } else {
            helper.setText(R.id.multi_item_desc, item.getInfo());
            helper.setGone(R.id.multi_item_desc, true);
        }
        // The suffix reads "people taking part", so a topic with 25 participants shows 25 followed
        // by it.
        helper.setText(R.id.multi_item_play_num, item.getNumber() + "人参与");
    }
}
