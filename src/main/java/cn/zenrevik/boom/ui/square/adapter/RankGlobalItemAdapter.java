/*
 * Binds one cell of a global chart grid: the title, a cover image, an optional update hint and an
 * optional hint image taken from the item's icon URL.
 */
package cn.zenrevik.boom.ui.square.adapter;

import android.text.TextUtils;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.http.bean.find.RankItemBean;
import cn.zenrevik.common.image.ImageLoader2;
import cn.zenrevik.player.bean.Music;

import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class RankGlobalItemAdapter extends BaseQuickAdapter {

    public RankGlobalItemAdapter(List<RankItemBean<Music>> ranks) {
        super(R.layout.item_rank_global, ranks);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindGlobalRank(helper, (RankItemBean<Music>) item);
    }

    protected void bindGlobalRank(BaseViewHolder helper, RankItemBean<Music> item) {
        // An empty update hint hides the label without clearing its text, and setVisible keeps the
        // label's space in the cell.
        if (TextUtils.isEmpty(item.getUpdate_hint())) {
            helper.setVisible(R.id.item_rank_global_update, false);
        } else {
            helper.setText(R.id.item_rank_global_update, item.getUpdate_hint());
            helper.setVisible(R.id.item_rank_global_update, true);
        }
        helper.setText(R.id.item_rank_global_title, item.getName());
        ImageLoader2.loadImage(helper.getView(R.id.item_rank_global_icon), item.getImg());
        // The hint image is requested only when an icon URL is present, at 86 by 44 dp converted
        // to pixels for the screen density.
        if (!TextUtils.isEmpty(item.getIcon())) {
            ImageLoader2.loadImageResized(helper.getView(R.id.item_rank_global_hint), item.getIcon(), 0, SizeUtils.dp2px(86), SizeUtils.dp2px(44));
        }
    }
}
