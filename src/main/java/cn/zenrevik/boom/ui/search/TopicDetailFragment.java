/*
 * Shows a topic or music detail screen: a header filled from a TopicBean and a paged list of
 * PhraseBean items, sortable by hot or new and switchable between a three-column grid and a
 * single-column list. The arguments supply a topic id or a music id, and onViewCreated prefers the
 * topic id when it asks the SearchPresenter for the header. The presenter's callbacks bind the
 * header and then request hot items at the current page. Tab changes, load-more and layout toggles
 * all share the page counter, the sort flag and one adapter field, which is replaced on every
 * toggle, so each result lands in whichever adapter is current.
 */
package cn.zenrevik.boom.ui.search;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.event.CollectVideoEvent;
import cn.zenrevik.boom.http.bean.BasePagingListData;
import cn.zenrevik.boom.http.bean.video.TopicBean;
import cn.zenrevik.boom.stat.BehaviorLogger;
import cn.zenrevik.boom.ui.adapter.VideoListAdapter;
import cn.zenrevik.boom.ui.mine.UserCenterFragment;
import cn.zenrevik.boom.ui.musicclips.MusicClipsFragment;
import cn.zenrevik.boom.ui.search.adapter.PhraseListAdapter;
import cn.zenrevik.boom.ui.search.presenter.SearchPresenter;
import cn.zenrevik.boom.ui.search.presenter.impl.SearchPresenterImpl;
import cn.zenrevik.boom.ui.search.view.SearchSuggestView;
import cn.zenrevik.boom.ui.widget.NoUnderlineSpan;
import cn.zenrevik.common.base.BaseFragment;
import cn.zenrevik.common.ui.GlideImageLoader;
import cn.zenrevik.common.ui.HistoryLoadMoreView;
import cn.zenrevik.boom.ui.widget.GridDividerDecoration;
import cn.zenrevik.player.bean.PhraseBean;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.ISupportFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopicDetailFragment extends BaseFragment implements SearchSuggestView {
    @BindView(R.id.find_detail_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.find_detail_icon)
    android.widget.ImageView imgTopicIcon;
    @BindView(R.id.find_detail_authorinfo)
    TextView tvTopicUserName;
    @BindView(R.id.find_detail_desc)
    TextView tvTopicDesc;
    @BindView(R.id.find_detail_num)
    TextView tvNumInfo;

    @BindView(R.id.tab_layout)
    TabLayout mTitleLayout;
    @BindView(R.id.find_detail_list_state_change)
    com.rey.material.widget.ImageView imgChangeList;

    /**
     * One of these ids drives the requests; when both are set, onViewCreated and loadPage use
     * topicId.
     */
    private String topicId;
    private String musicId;
    private String pageSource;
    /**
     * 1-based number of the page last requested; load-more raises it before the request, a tab
     * change resets it to 1, and a failed later page lowers it again.
     */
    private int page;

    /**
     * Mirrors the selected tab, where position 0 is hot and position 1 is new; item clicks and
     * load-more read it.
     */
    private boolean isHotSelected = true;//判定是否是热门title，false为最新

    /**
     * Replaced by a new VideoListAdapter or PhraseListAdapter on every layout toggle, so the
     * listeners read this field when they run rather than keeping an earlier adapter.
     */
    BaseQuickAdapter adapter;

    private SearchPresenter presenter;
    private TopicBean topicBean; // 当前话题详情数据
    /**
     * False while the three-column VideoListAdapter grid is shown and true while the linear
     * PhraseListAdapter list is shown; it starts false because setupViews shows the grid.
     */
    private boolean gridMode = false;
    private GridDividerDecoration dividerDecoration;

    private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            boolean hot = true;//判定是否是热门title，false为最新
            // Any position other than 0 or 1 keeps the hot default.
            if (tab.getPosition() == 0) {
                hot = true;
            } else if (tab.getPosition() == 1) {
                hot = false;
            }
            // Only a real change of order reloads: the old items are cleared and page 1 of the new
            // order is requested, and selecting the current order again does nothing.
            if (hot != isHotSelected) {
                //重新排序以新排序方式获取列表数据
                page = 1;
                adapter.setNewData(null);
                loadPage(hot);
                isHotSelected = hot;
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Opening clips needs the network, so when offline the tap is dropped with a toast.
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showShort("暂无网络，请稍后重试");
                return;
            }
            // Reads the fragment's current adapter field rather than the listener's parameter and
            // skips positions at or past its item count.
            if(TopicDetailFragment.this.adapter != null && position < TopicDetailFragment.this.adapter.getItemCount()){
                PhraseBean phraseBean = (PhraseBean) TopicDetailFragment.this.adapter.getItem(position);
                // Logs the click with the topic id, the item id and the current order as "hot" or
                // "new", then opens the clip player on the whole loaded list, starting at the
                // tapped position and passing the extended page source.
                BehaviorLogger.sendTopicItemClick(topicId, phraseBean.getId(), isHotSelected ? "hot" : "new");
                start(MusicClipsFragment.Companion.newInstance((ArrayList<PhraseBean>) TopicDetailFragment.this.adapter.getData(), position, true, false, pageSource, true));
            }
        }
    };

    /**
     * Requests the next page in the order currently shown.
     */
    private BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            // From page 2 this asks for page 3; if that request fails, addHistory puts the counter
            // back to 2, so the next load-more asks for page 3 again.
            page++;
            loadPage(isHotSelected);
        }
    };

    /**
     * Requests the current page in the hot or the new order. Topic id wins over music id, in the
     * same order used when the fragment first loads.
     */
    private void loadPage(boolean hot) {
        // With both ids empty nothing is requested.
        if (hot) {
            if (!TextUtils.isEmpty(topicId)) {
                presenter.loadHotPhrases(topicId, page);
            } else if (!TextUtils.isEmpty(musicId)) {
                presenter.loadHotItems(musicId, page);
            }
        } else {
            if (!TextUtils.isEmpty(topicId)) {
                presenter.loadNewPhrases(topicId, page);
            } else if (!TextUtils.isEmpty(musicId)) {
                presenter.loadNewItems(musicId, page);
            }
        }
    }

    @OnClick({R.id.find_detail_icon})
    public void onHeaderIconClick(View view) {
        // Ignores taps until bindTopic has stored the topic; after that, opens the creator's user
        // center by uid.
        if (topicBean != null) {
            start(UserCenterFragment.newInstance(topicBean.getUid(), pageSource));
        }
    }

    @OnClick({R.id.find_detail_list_state_change})
    public void onChangeListState(View view) {
        if (gridMode) {
            // The items already loaded are handed to the new adapter, so switching layouts keeps
            // them without a reload.
            showVideoList(adapter.getData());
            imgChangeList.setImageResource(R.drawable.find_detail_list_ver_normal);
        } else {
            showPhraseList(adapter.getData());
            imgChangeList.setImageResource(R.drawable.find_detail_list_icon_normal);
        }
        // Flipped after the switch, so gridMode ends true exactly when the linear phrase list is
        // on screen.
        gridMode = !gridMode;
    }

    /**
     * Stores the ids and the page source under the keys that readArguments reads back; any of them
     * may be null.
     */
    public static ISupportFragment newInstance(String topicId, String musicId, String pageSource) {
        Bundle args = new Bundle();
        args.putString("key_topic_id", topicId);
        args.putString("key_music_id", musicId);
        args.putString("key_psrc", pageSource);
        TopicDetailFragment fragment = new TopicDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, then bound, so the view fields are set before initContentView
        // receives the view.
        View view = inflater.inflate(R.layout.fragment_search_detail, null);
        unbinder = ButterKnife.bind(this, view);
        return initContentView(view);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read first because the loads below and the page source used by the click
        // handlers depend on them.
        readArguments();
        setupToolbar(R.id.toolbar, R.string.title_topic);
        page = 1;
        // The presenter is created and subscribed before any request goes out; onDestroyView
        // unsubscribes it.
        presenter = new SearchPresenterImpl(this);
        presenter.subscribe();
        setupViews();
        // Topic id wins over music id; with neither, no header or list request is made.
        if (!TextUtils.isEmpty(topicId)) {
            presenter.loadTopicPreview(topicId);
        } else if (!TextUtils.isEmpty(musicId)) {
            presenter.loadTopicDetail(musicId);
        }
    }

    /**
     * Stores the topic for the header icon click, logs the page view, then fills each header part,
     * hiding any text row whose source field is empty so that no blank row is left.
     */
    private void bindTopic(TopicBean topic) {
        topicBean = topic;
        BehaviorLogger.sendTopicPageShow(topic.getId(), topic.getName());
        if (topic != null) {
            //标题
            if (!TextUtils.isEmpty(topic.getName())) {
                toolbar.setTitle("#" + topic.getName());
            }

            //头像
            if (!TextUtils.isEmpty(topic.getIcon())) {
                GlideImageLoader.showAvatarWithPlaceholder(imgTopicIcon, topic.getIcon(), R.drawable.find_detail_header_def_icon);
            } else {
                imgTopicIcon.setImageResource(R.drawable.find_detail_header_def_icon);
            }

            //用户名
            if (!TextUtils.isEmpty(topic.getUname())) {
                // The @name part is a click span that opens the creator's user center; it reacts
                // to taps only because setupViews gives this TextView a LinkMovementMethod.
                tvTopicUserName.setText(new SpanUtils().append("由")
                        .append("@" + topic.getUname())
                        .setClickSpan(new NoUnderlineSpan() {
                            @Override
                            public void onClick(View view) {
                                TopicDetailFragment.this.start(UserCenterFragment.newInstance(topic.getUid(), pageSource));
                            }
                        })
                        .append("发起的话题")
                        .create());
                tvTopicUserName.setVisibility(View.VISIBLE);
            } else {
                tvTopicUserName.setText("");
                tvTopicUserName.setVisibility(View.GONE);
            }

            //简介
            if (!TextUtils.isEmpty(topic.getInfo())) {
                tvTopicDesc.setText(topic.getInfo());
                tvTopicDesc.setVisibility(View.VISIBLE);
            } else {
                tvTopicDesc.setText("");
                tvTopicDesc.setVisibility(View.GONE);
            }

            //数量信息
            if (topic.getNumber() >= 1) {
                tvNumInfo.setText(new SpanUtils().append("-共有")
                        .append(String.valueOf(topic.getNumber())).setForegroundColor(getContext().getResources().getColor(R.color.colorAccent))
                        .append("人参加-").create());
                tvNumInfo.setVisibility(View.VISIBLE);
            } else {
                tvNumInfo.setText("");
                tvNumInfo.setVisibility(View.GONE);
            }
        }
    }

    private void readArguments() {
        Bundle arg = getArguments();
        // Without arguments, all three fields stay null and onViewCreated requests nothing.
        if (arg != null) {
            topicId = arg.getString("key_topic_id");
            musicId = arg.getString("key_music_id");
            pageSource = arg.getString("key_psrc");
            // The page source is a trail: this screen's fixed suffix is appended to an incoming
            // value, and an empty or missing value becomes the suffix alone.
            if (TextUtils.isEmpty(pageSource)) {
                pageSource = "话题详情->";
            } else {
                pageSource = pageSource + "话题详情->";
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The presenter is unsubscribed before the base class tears down the view.
        presenter.unsubscribe();
        super.onDestroyView();
    }

    private void setupViews() {
        // Lets the click span set in bindTopic receive taps.
        tvTopicUserName.setMovementMethod(LinkMovementMethod.getInstance());
        // Tabs are added hot first, then new, to match the positions that tabListener maps to the
        // sort order.
        TabLayout.Tab mTabAllApps = mTitleLayout.newTab();
        mTabAllApps.setText("最热");
        mTitleLayout.addTab(mTabAllApps);
        TabLayout.Tab mTabMyApps = mTitleLayout.newTab();
        mTabMyApps.setText("最新");
        mTitleLayout.addTab(mTabMyApps);
        mTitleLayout.addOnTabSelectedListener(tabListener);
        tuneTabPadding(mTitleLayout);

        dividerDecoration = new GridDividerDecoration(getContext(), R.dimen.gird_divider_height);
        // Starts with an empty three-column grid; rows arrive through showPagingData.
        showVideoList(null);
    }

    private void showVideoList(List<PhraseBean> beans) {
        // A fresh adapter is built around the given items, and the click and load-more listeners
        // are attached to it again because they belong to the adapter; showPhraseList repeats
        // these steps with a linear layout manager.
        adapter = new VideoListAdapter(beans);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setLoadMoreView(new HistoryLoadMoreView());
        adapter.setOnLoadMoreListener(loadMoreListener, mRecyclerView);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // The grid gets 12dp of horizontal padding, and the list gets 15dp.
        mRecyclerView.setPadding(SizeUtils.dp2px(12f), 0, SizeUtils.dp2px(12f), 0);
        mRecyclerView.setAdapter(adapter);
    }

    private void showPhraseList(List<PhraseBean> beans) {
        adapter = new PhraseListAdapter(beans);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setLoadMoreView(new HistoryLoadMoreView());
        adapter.setOnLoadMoreListener(loadMoreListener, mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setPadding(SizeUtils.dp2px(15.0f), 0, SizeUtils.dp2px(15.0f), 0);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void showTopic(TopicBean topic) {
        // Binds the header, then requests hot items by music id at the current page.
        bindTopic(topic);
        presenter.loadHotItems(musicId, page);
    }

    @Override
    public void showSuggestion(String suggestion) {
        // Shows the failure toast and hands over to onLoadFailed; the suggestion text is not used.
        ToastUtils.showShort("话题详情获取失败");
        onLoadFailed();
    }

    @Override
    public void removeTopic(TopicBean topic) {
        // Binds the header, then requests hot phrases by the topic's own id at the current page.
        bindTopic(topic);
        presenter.loadHotPhrases(topic.getId(), page);
    }

    @Override
    public void removeSuggestion(String suggestion) {
        ToastUtils.showShort("话题详情获取失败");
        onLoadFailed();
    }

    @Override
    public void showPagingData(BasePagingListData pagingData) {
        // A null, missing or empty list changes nothing. Page 1, taken from the response, replaces
        // the items and later pages are appended. Load-more stays on while fewer items than the
        // total are loaded: with a total of 50 and 20 per page it stays on at 20 and 40, and turns
        // off when a third page of 10 brings the count to 50.
        if (pagingData != null && pagingData.getList() != null && pagingData.getList().size() > 0) {
            if (pagingData.getPn() == 1) {
                adapter.setNewData(pagingData.getList());
            } else {
                adapter.addData(pagingData.getList());
            }
            adapter.loadMoreComplete();
            adapter.setEnableLoadMore(adapter.getData().size() < pagingData.getTotal());
        }
    }

    @Override
    public void addHistory(String sugId) {
        // Shows the message. For a failed later page it lowers the counter and marks load-more
        // failed, so the same page is requested again; a failure on page 1 only shows the message.
        ToastUtils.showShort(sugId);
        if (page > 1 && adapter != null) {
            page--;
            adapter.loadMoreFail();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollectVideo(CollectVideoEvent event) {
        // Passes the collected item to whichever adapter is current, since each adapter type has
        // its own update method.
        if (adapter instanceof VideoListAdapter) {
            ((VideoListAdapter) adapter).updatePhrase(event.getBean());
        } else if (adapter instanceof PhraseListAdapter) {
            ((PhraseListAdapter) adapter).updateLike(event.getBean());
        }
    }

    public void tuneTabPadding(final TabLayout tabs) {
        // Posted so that it runs after the tab strip is laid out. Each tab is sized to its text:
        // padding is removed, the width is set to the text view's width and 20dp margins go on
        // both sides, so a 120px text gives a tab of 120px plus two 20dp margins.
        tabs.post(() -> {
            try {
                int leftMoveMargin = SizeUtils.dp2px(20f);
                // The strip is read as the TabLayout's first child, and each text view through its
                // tab view's declared field "mTextView". If that field is missing or inaccessible,
                // the stack trace is printed and the rest of the tabs stay unchanged.
                LinearLayout tabStrip = (LinearLayout) tabs.getChildAt(0);
                for (int i = 0; i < tabStrip.getChildCount(); i++) {
                    View tabView = tabStrip.getChildAt(i);
                    //因为我们不需要用到TabLayout的padding所以我们将padding设为0
                    //需要反射TextView并且获取他的宽
                    Field textViewField = tabView.getClass().getDeclaredField("mTextView");
                    textViewField.setAccessible(true);
                    TextView mTextView = (TextView) textViewField.get(tabView);
                    tabView.setPadding(0, 0, 0, 0);
                    int width = mTextView.getWidth();
                    //没有设置文本内容文字是不会有宽度的需要我们手动测量一遍拿到宽度
                    if (width == 0) {
                        // measure(0, 0) passes unspecified specs, so the measured width is the
                        // text's natural width.
                        mTextView.measure(0, 0);
                        width = mTextView.getMeasuredWidth();
                    }
                    //设置tab左右间距
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                    params.width = width;
                    params.leftMargin = leftMoveMargin;
                    params.rightMargin = leftMoveMargin;
                    tabView.setLayoutParams(params);
                    tabView.invalidate();
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
