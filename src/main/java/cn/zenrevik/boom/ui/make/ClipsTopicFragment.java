/*
 * Shows the topic picker. onViewCreated sets up the toolbar and list, then creates TopicPresenter
 * and asks it for the topics. The topics arrive through the TopicView callbacks, and each delivery
 * replaces the adapter's data. A tapped row goes to the presenter's selectTopic before pop closes
 * this page.
 */
package cn.zenrevik.boom.ui.make;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.http.bean.BasePagingListData;
import cn.zenrevik.boom.http.bean.video.TopicBean;
import cn.zenrevik.boom.ui.make.adapter.TopicSelectAdapter;
import cn.zenrevik.boom.ui.make.clip.presenter.TopicPresenter;
import cn.zenrevik.boom.ui.make.view2.TopicView;
import cn.zenrevik.common.base.BaseFragment;

import java.util.List;

/**
 * Pick a topic for the clip being published (started by ClipsPublicFragment): lists the topics;
 * a tap hands the topic to the publish page (TopicPresenter posts it on the event bus, which
 * ClipsPublicFragment hears) and goes back.
 */
public class ClipsTopicFragment extends BaseFragment implements TopicView {

    private TopicPresenter presenter;
    private TopicSelectAdapter adapter;

    public static ClipsTopicFragment newInstance() {
        return new ClipsTopicFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clips_topic, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar(R.id.toolbar, "选择话题", true);
        RecyclerView list = view.findViewById(R.id.topic_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts empty; rows come only from showTopics or showTopicPage.
        adapter = new TopicSelectAdapter(R.layout.item_make_topicselect, null);
        adapter.setOnItemClickListener((a, v, position) -> {
            TopicBean topic = adapter.getItem(position);
            // getItem returns null for a position outside the data, for example a tap racing a
            // data reset, and such taps are ignored.
            if (topic != null) {
                // The topic is handed on first; the page closes only after a real topic was
                // picked.
                presenter.selectTopic(topic);
                pop();
            }
        });
        list.setAdapter(adapter);
        // Created after the adapter exists, so results the presenter delivers, even at once, find
        // the list ready.
        presenter = new TopicPresenter(this);
        presenter.showTopicList();
    }

    @Override
    public void showTopics(List<TopicBean> topicList) {
        // Results that arrive before onViewCreated has set the adapter are dropped.
        if (adapter != null) {
            adapter.setNewData(topicList);
        }
    }

    @Override
    public void showTopicPage(BasePagingListData<TopicBean> page) {
        // A null page is ignored; a page's list replaces the rows instead of appending, so only
        // one page shows at a time.
        if (adapter != null && page != null) {
            adapter.setNewData(page.getList());
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns false, leaving Back to the default handling.
        return false;
    }
}
