/*
 * Shows topic rows, each with a name, a new or hot tag and a horizontal strip of video clips held
 * in a nested RecyclerView. On bind, each inner RecyclerView gets its FindVideoListAdapter created
 * once and later reused with new data. A click on a clip is forwarded, together with its topic, to
 * the OnPhraseClickListener set by the caller. updatePhraseLike copies a phrase's like state into
 * the matching clip in whichever topic holds it and refreshes that topic row.
 */
package cn.zenrevik.boom.ui.search.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.bases.BoomApp;
import cn.zenrevik.boom.http.bean.video.TopicBean;
import cn.zenrevik.common.ui.CenterSnapHelper;
import cn.zenrevik.player.bean.PhraseBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.util.List;

public class FindTopicListAdapter extends BaseQuickAdapter<TopicBean, BaseViewHolder> {
    /**
     * One divider instance, built from the application context, is shared by every inner list. It
     * is added only when a list's adapter is first created, so recycled rows never stack extra
     * spacing.
     */
    private final VerticalDividerItemDecoration divider = new VerticalDividerItemDecoration.Builder(BoomApp.getInstance())
            .colorResId(R.color.transparent)
            .sizeResId(R.dimen.find_gird_divider_height)
            .build();

    private OnPhraseClickListener onPhraseClickListener;

    public FindTopicListAdapter(int layoutResId, @Nullable List<TopicBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TopicBean item) {
        convertTopic(helper, item);
    }

    protected void convertTopic(BaseViewHolder holder, TopicBean item) {
        holder.setText(R.id.findtopic_name, item.getName());
        // New takes priority over hot: a topic flagged as both shows only the new icon.
        if (item.isNew()) {
            holder.setImageResource(R.id.findtopic_tag_icon, R.drawable.find_topic_icon_new);
            holder.setVisible(R.id.findtopic_tag_icon, true);
        } else if (item.isHot()) {
            holder.setImageResource(R.id.findtopic_tag_icon, R.drawable.find_topic_icon_hot);
            holder.setVisible(R.id.findtopic_tag_icon, true);
        } else {
            holder.setVisible(R.id.findtopic_tag_icon, false);
        }

        View rv = holder.getView(R.id.findtopic_grid);
        if (rv instanceof RecyclerView) {
            bindVideoList(item, (RecyclerView) rv);
        }
    }

    private void bindVideoList(final TopicBean item, RecyclerView recyclerView) {
        // A recycled row already has its snap helper installed as the fling listener, so a new
        // helper is attached only when no fling listener is set.
        if (recyclerView.getOnFlingListener() == null) {
            CenterSnapHelper mSnapHelper = new CenterSnapHelper();
            mSnapHelper.attachToRecyclerView(recyclerView);
        }

        FindVideoListAdapter adapter =
                (FindVideoListAdapter) recyclerView.getAdapter();
        if (adapter == null) {
            adapter = new FindVideoListAdapter(R.layout.item_finddetail_list, item.getList());
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.addItemDecoration(divider);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setNewData(item.getList());
        }
        // The listener is set again on every bind because the lambda captures this row's topic;
        // keeping the first one would report a stale topic after the row is recycled.
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            if (onPhraseClickListener != null) {
                // position is the clip's index in the inner list, not in this adapter.
                Object phraseBean = adapter1.getItem(position);
                if (phraseBean != null && phraseBean instanceof PhraseBean) {
                    onPhraseClickListener.onItemClick((PhraseBean) phraseBean, item, position);
                }
            }
        });
    }

    public void setOnPhraseClickListener(OnPhraseClickListener onPhraseClickListener) {
        this.onPhraseClickListener = onPhraseClickListener;
    }

    public void updatePhraseLike(PhraseBean phraseBean) {
        if (phraseBean == null || getData() == null) {
            return;
        }
        // Scans topics in order and stops at the first clip whose id matches; topics with a null
        // list are skipped.
        for (int i = 0; i < getData().size(); i++) {
            TopicBean item = getData().get(i);
            if (item != null && item.getList() != null) {
                for (int j = 0; j < item.getList().size(); j++) {
                    PhraseBean bean = item.getChildItem(j);
                    if (TextUtils.equals(bean.getId(), phraseBean.getId())) {
                        bean.setIsLike(phraseBean.getIsLike());
                        bean.setLike(phraseBean.getLike());
                        // The outer row is refreshed at its adapter position, which is the data
                        // index plus the header count: topic 2 with one header refreshes position
                        // 3, which rebinds its inner list.
                        notifyItemChanged(i + getHeaderLayoutCount());
                        return;
                    }
                }
            }
        }
    }


    public interface OnPhraseClickListener {
        void onItemClick(PhraseBean phrase, TopicBean topicBean, int position);
    }
}
