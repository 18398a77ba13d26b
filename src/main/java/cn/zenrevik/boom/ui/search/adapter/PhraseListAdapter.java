/*
 * Binds phrase items to item_phrase_list rows with an animated thumbnail, a like icon and count, a
 * title and the author name. The author view is registered as a child click target, so taps on it
 * go to the adapter's item-child click listener rather than the row click. updateLike lets a
 * caller push a changed like state into the matching row.
 */
package cn.zenrevik.boom.ui.search.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.zenrevik.boom.R;
import cn.zenrevik.common.ui.GlideImageLoader;
import cn.zenrevik.common.view.TextViewUtils;
import cn.zenrevik.player.bean.PhraseBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class PhraseListAdapter extends BaseQuickAdapter<PhraseBean, BaseViewHolder> {
    public PhraseListAdapter(@Nullable List<PhraseBean> data) {
        super(R.layout.item_phrase_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PhraseBean item) {
        convertPhrase(helper, item);
    }

    protected void convertPhrase(BaseViewHolder holder, PhraseBean item) {
        GifImageView image = holder.getView(R.id.item_phrase_image);
        GlideImageLoader.showGifImage(image, item.getThumbImg(), R.drawable.find_item_ver_def);

        // The icon chosen by isLike and the like count share one text view, with the icon drawn as
        // a left drawable beside the number.
        if (item.isLike()) {
            TextViewUtils
                    .setLeftDrawable(holder.getView(R.id.item_phrase_favcount),
                            R.drawable.boom_search_topic_liked_normal);
        } else {
            TextViewUtils
                    .setLeftDrawable(holder.getView(R.id.item_phrase_favcount),
                            R.drawable.boom_search_topic_like_normal);
        }
        holder.setText(R.id.item_phrase_favcount, String.valueOf(item.getLike()));
        holder.setText(R.id.item_phrase_title, item.getInfo());
        holder.setText(R.id.item_phrase_author, "@" + item.getUname());
        holder.addOnClickListener(R.id.item_phrase_author);
    }

    /**
     * Finds the first item with the same id, copies its like flag and count, and refreshes only
     * that row at its data index; when no id matches, nothing changes.
     */
    public void updateLike(PhraseBean bean) {
        if (getData() != null) {
            for (int i = 0; i < getData().size(); i++) {
                PhraseBean item = getData().get(i);
                if (TextUtils.equals(item.getId(), bean.getId())) {
                    item.setIsLike(bean.getIsLike());
                    item.setLike(bean.getLike());
                    notifyItemChanged(i);
                    return;
                }
            }
        }
    }
}
