/*
 * Renders the chart screen as a list of sections, each holding a nested RecyclerView of rank
 * items: type 1 sections get a vertical list through RankOfficicalItemAdapter, type 2 a
 * three-column grid through RankGlobalItemAdapter, and type 3 an empty layout with nothing bound.
 * Clicks inside either nested list reach one of two listener fields and are forwarded as the
 * tapped RankItemBean to the single callback from setRankItemClickCallback; the listeners read
 * that field on each click, so it may be set before or after binding.
 */
package cn.zenrevik.boom.ui.square.adapter;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.http.bean.find.RankItemBean;
import cn.zenrevik.boom.http.bean.find.SectionBean;
import cn.zenrevik.boom.ui.widget.GridSpacingItemDecoration;
import cn.zenrevik.player.bean.Music;

import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 排行榜列表适配器
 */
public class RankListAdapter extends BaseMultiItemQuickAdapter {

    /**
     * Receives clicks from both kinds of nested list; while it is null, clicks on rank items are
     * dropped.
     */
    private OnRankItemClickListener rankItemClickCallback;

    /**
     * Shared by every global grid; the instanceof check ignores clicks from any other adapter type
     * before casting.
     */
    private BaseQuickAdapter.OnItemClickListener globalItemClickListener = new BaseQuickAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            if (adapter instanceof RankGlobalItemAdapter) {
                RankItemBean<Music> item = (RankItemBean<Music>) ((RankGlobalItemAdapter) adapter).getItem(position);
                if (rankItemClickCallback != null) {
                    rankItemClickCallback.onRankItemClick(item);
                }
            }
        }
    };

    private BaseQuickAdapter.OnItemClickListener officialItemClickListener = new BaseQuickAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            if (adapter instanceof RankOfficicalItemAdapter) {
                RankItemBean<Music> item = (RankItemBean<Music>) ((RankOfficicalItemAdapter) adapter).getItem(position);
                if (rankItemClickCallback != null) {
                    rankItemClickCallback.onRankItemClick(item);
                }
            }
        }
    };

    public interface OnRankItemClickListener {
        void onRankItemClick(RankItemBean<Music> rankItem);
    }

    /**
     * Types 1 and 2 share one layout but stay separate view types, so RecyclerView pools them
     * apart and a recycled holder's nested list only ever gets the adapter kind it was first
     * given.
     */
    public RankListAdapter(List data) {
        super(data);
        addItemType(1, R.layout.item_rank_multi);
        addItemType(2, R.layout.item_rank_multi);
        addItemType(3, R.layout.item_rank_empty);
    }

    public void setRankItemClickCallback(OnRankItemClickListener callback) {
        this.rankItemClickCallback = callback;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindSection(helper, (SectionBean<RankItemBean<Music>>) item);
    }

    protected void bindSection(BaseViewHolder helper, SectionBean<RankItemBean<Music>> item) {
        // The type comes from the holder, so it matches the layout that was inflated; type 3 and
        // any unknown type bind nothing.
        switch (helper.getItemViewType()) {
            case 1:
                bindOfficialSection(helper, item);
                break;
            case 2:
                bindGlobalSection(helper, item);
            default:
                break;
        }
    }

    private void bindGlobalSection(BaseViewHolder helper, SectionBean<RankItemBean<Music>> item) {
        helper.setText(R.id.item_rank_multi_title, item.getName());
        RecyclerView recyclerView = helper.getView(R.id.item_rank_multi_list);
        // A missing layout manager marks the first bind of this view, so the 15 dp grid spacing is
        // added once and recycled holders don't stack decorations.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(SizeUtils.dp2px(15), 0));
        }
        BaseQuickAdapter itemAdapter = null;
        if (recyclerView.getAdapter() != null) {
            itemAdapter = (BaseQuickAdapter) recyclerView.getAdapter();
        }
        // An existing nested adapter is reused and only its data is replaced with setNewData; a
        // new one is built only on the first bind.
        if (itemAdapter == null) {
            itemAdapter = new RankGlobalItemAdapter(item.getList());
        }
        itemAdapter.setOnItemClickListener(globalItemClickListener);
        itemAdapter.setNewData(item.getList());
        recyclerView.setAdapter(itemAdapter);
    }

    private void bindOfficialSection(BaseViewHolder helper, SectionBean<RankItemBean<Music>> item) {
        helper.setText(R.id.item_rank_multi_title, item.getName());
        RecyclerView recyclerView = helper.getView(R.id.item_rank_multi_list);
        // As in the global section, the 22 dp divider is added only while no layout manager
        // exists, so re-binding never adds a second divider.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration.Builder divider = new com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration.Builder(mContext);
            recyclerView.addItemDecoration(divider.size(SizeUtils.dp2px(22)).build());
        }
        BaseQuickAdapter itemAdapter = null;
        if (recyclerView.getAdapter() != null) {
            itemAdapter = (BaseQuickAdapter) recyclerView.getAdapter();
        }
        if (itemAdapter == null) {
            itemAdapter = new RankOfficicalItemAdapter(item.getList());
        }
        itemAdapter.setOnItemClickListener(officialItemClickListener);
        itemAdapter.setNewData(item.getList());
        recyclerView.setAdapter(itemAdapter);
    }

}
