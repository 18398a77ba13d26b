/*
 * Shows a discovery screen: a vertical list of topics whose scrolling header holds a second list
 * of sections, with a search bar and pull-to-refresh. onViewCreated builds both adapters, wires
 * the click listeners and creates the presenter. The presenter calls back through showTopicResult,
 * showSections and the status methods to fill the lists or switch the status view. Most taps check
 * connectivity, log a behavior event and open a full-screen fragment, passing sourcePrefix along.
 * onDestroyView nulls mSwipeRefreshLayout, and each callback that touches the status view checks
 * it first, so callbacks arriving after the view is gone do nothing.
 */
package cn.zenrevik.boom.ui.search;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.stat.BehaviorLogger;
import cn.zenrevik.boom.event.CollectVideoEvent;
import cn.zenrevik.boom.http.bean.FindTopicResult;
import cn.zenrevik.boom.http.bean.find.BannerHeaderChild;
import cn.zenrevik.boom.http.bean.find.BaseHeaderChild;
import cn.zenrevik.boom.http.bean.find.FindSection;
import cn.zenrevik.boom.http.bean.find.TagHeaderChild;
import cn.zenrevik.boom.http.bean.video.TopicBean;
import cn.zenrevik.boom.ui.main.FindView;
import cn.zenrevik.boom.ui.mine.UserCenterFragment;
import cn.zenrevik.boom.ui.musicclips.MusicClipsFragment;
import cn.zenrevik.boom.ui.musicplay.MusicPlayFragment;
import cn.zenrevik.boom.ui.search.presenter.FindPresenter;
import cn.zenrevik.boom.ui.search.presenter.impl.FindPresenterImpl;
import cn.zenrevik.boom.ui.search.adapter.FindHeaderAdapter;
import cn.zenrevik.boom.ui.search.adapter.FindTopicListAdapter;
import cn.zenrevik.boom.ui.search.view.SearchFindView;
import cn.zenrevik.boom.ui.web.WebFragment;
import cn.zenrevik.boom.ui.widget.ballview.BallInfo;
import cn.zenrevik.player.config.ConfigFacade;
import cn.zenrevik.common.base.BaseFragment;
import cn.zenrevik.common.ui.CenterSnapHelper;
import cn.zenrevik.common.view.MultipleStatusView;
import cn.zenrevik.player.bean.ListType;
import cn.zenrevik.player.bean.PhraseBean;
import cn.zenrevik.player.modulemgr.temporary.TemporaryPlayList;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FindFragment extends BaseFragment implements FindView, SearchFindView {

    @BindView(R.id.find_list)
    RecyclerView mRecyclerView;

    @BindView(R.id.find_searchbar_search)
    TextView mSearchView;

    /**
     * Bound by id from the R class of another module; onDestroyView sets it to null, and the
     * presenter callbacks treat that null as the sign that the view is gone.
     */
    @BindView(cn.zenrevik.video.R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Stays null until onViewCreated creates it, so reloadData checks it before use.
     */
    private FindPresenter presenter;
    /**
     * Set in onViewCreated and passed to every fragment this screen opens; still null before then.
     */
    private String sourcePrefix;
    /**
     * Built by createHeaderView; its items are FindSection rows shown inside the header of the
     * topic list.
     */
    private FindHeaderAdapter headerAdapter;
    private RecyclerView headerRecyclerView;
    private FindTopicListAdapter topicAdapter;
    private MultipleStatusView statusView;

    /**
     * Handles taps on the "more" child view of a section by opening the full list for that
     * section's name and type; other child ids are ignored, and this handler makes no connectivity
     * check.
     */
    private BaseQuickAdapter.OnItemChildClickListener headerChildClickListener = (adapter, view, position) -> {
        if (view.getId() == R.id.item_find_header_title_more) {
            FindSection bean = (FindSection) adapter.getItem(position);
            if (bean == null) {
                return;
            }

            BehaviorLogger.sendTagOpt("FIND_RECOMMEND_MORE",
                    bean.getType() + "", bean.getName());

            postStartFullFragment(FindSectionFragment.Factory.newInstance(bean.getName(), bean.getType(), sourcePrefix));
        }
    };

    /**
     * Row tap on a section: after the connectivity check, playback starts only for sections whose
     * item type is 5; rows of any other type do nothing.
     */
    private BaseQuickAdapter.OnItemClickListener headerItemClickListener = (adapter, view, position) -> {
        if (!NetworkUtils.isConnected()){
            ToastUtils.showShort("暂无网络，请稍后重试");
            return;
        }
        if (headerAdapter == null){
            return ;
        }

        FindSection section = (FindSection) headerAdapter.getItem(position);
        if (section != null && section.getItemType() == 5) {
            playSection(section);
        }
    };

    /**
     * Receives taps from inside the header's section rows (balls, audio clips, tags, banners);
     * each handler returns after a toast when offline, before logging or navigating.
     */
    private FindHeaderAdapter.FindClickListener headerChildListener = new FindHeaderAdapter.FindClickListener() {

        @Override
        public void onBallClick(BallInfo info) {
            if (!NetworkUtils.isConnected()){
                ToastUtils.showShort("暂无网络，请稍后重试");
                return;
            }
            // Only TagHeaderChild balls navigate, opening clips by their tag id; other BallInfo
            // types are ignored.
            if (info instanceof TagHeaderChild) {
                BehaviorLogger.sendTagOpt("FIND_MINI_MUSIC",
                        info.getBallInfoId(), info.getBallName());
                postStartFullFragment(MusicClipsFragment.Companion.newInstance(((TagHeaderChild)info).getTagId() + "",
                        "", false, sourcePrefix));
            }
        }

        @Override
        public void onAudioClick(PhraseBean bean) {
            if (!NetworkUtils.isConnected()){
                ToastUtils.showShort("暂无网络，请稍后重试");
                return;
            }

            BehaviorLogger.sendVideoOpt("FIND_RECOMMEND_HOT",
                    bean.getId(), bean.getInfo());

            // Wraps the single clip in a one-element list so MusicClipsFragment opens it at index
            // 0.
            ArrayList<PhraseBean> beans = new ArrayList<PhraseBean>(1);
            beans.add(bean);
            postStartFullFragment(MusicClipsFragment.Companion.newInstance(beans, 0, false, false,
                    sourcePrefix, true));
        }

        @Override
        public void onTagClick(String logTag, BaseHeaderChild child) {
            if (!NetworkUtils.isConnected()){
                ToastUtils.showShort("暂无网络，请稍后重试");
                return;
            }
            if (child instanceof TagHeaderChild){
                TagHeaderChild tagHeaderChild = (TagHeaderChild) child;
                BehaviorLogger.sendTagOpt(logTag, tagHeaderChild.getTagId()+"", child.getName());
                postStartFullFragment(MusicClipsFragment.Companion.newInstance(tagHeaderChild.getTagId()+"",
                        "", false, sourcePrefix));
            }
        }

        @Override
        public void onBannerClick(BannerHeaderChild child) {
            if (!NetworkUtils.isConnected()){
                ToastUtils.showShort("暂无网络，请稍后重试");
                return;
            }

            // Logs the source as the label and sourceId and audioId joined by an underscore as the
            // value; for example, sourceId 12 and audioId 7 log "12_7".
            BehaviorLogger.sendTagOpt("FIND_RECOMMEND_BANNER",
                    child.getSource() + "", child.getSourceId()+ "_" + child.getAudioId());
            // Source picks the destination: 1 opens a user center, 2 a topic detail, 4 and 5 both
            // open clips with the same sourceId and audioId arguments, and 6 a web page; any other
            // value shows a toast instead.
            switch (child.getSource()){
                case 1:
                    postStartFullFragment(UserCenterFragment.newInstance(child.getSourceId()
                            , sourcePrefix));
                    break;
                case 2:
                    postStartFullFragment(TopicDetailFragment.newInstance(child.getSourceId(), null,
                            sourcePrefix));
                    break;
                case 4:

                    postStartFullFragment(MusicClipsFragment.Companion.newInstance(child.getSourceId(),
                            child.getAudioId(), false, sourcePrefix));
                    break;
                case 5:

                    postStartFullFragment(MusicClipsFragment.Companion.newInstance(child.getSourceId(), child.getAudioId(),
                            false, sourcePrefix));
                    break;
                case 6:
                   postStartFullFragment(WebFragment.newInstance(child.getSourceId(), sourcePrefix));
                    break;
                default:
                    ToastUtils.showShort("请升级最新app进行查看");
                    break;
            }
        }
    };



    /**
     * Loads the section's music list into a radio-type temporary play list and opens the player at
     * its first track.
     */
    private void playSection(FindSection section) {
        BehaviorLogger.sendTagOpt("FIND_RECOMMEND_MUSIC",
                section.getType()+"", section.getName());
        TemporaryPlayList temporaryPlayList = new TemporaryPlayList(ListType.LIST_RADIO);
        temporaryPlayList.allInsert(section.getMusicList());
        postStartFullFragment(MusicPlayFragment.newInstanceAt(temporaryPlayList, 0
                        ,null, sourcePrefix));
    }

    /**
     * Tap on a clip inside a topic: copies the topic's whole clip list into a new ArrayList and
     * opens it at the tapped position.
     */
    private FindTopicListAdapter.OnPhraseClickListener topicClickListener = (phrase, topic, position) -> {
        if (!NetworkUtils.isConnected()){
            ToastUtils.showShort("暂无网络，请稍后重试");
            return;
        }
        BehaviorLogger.sendRecommendTopicChild(topic.getId(), phrase.getId());
        postStartFullFragment(MusicClipsFragment.Companion.newInstance(new ArrayList<PhraseBean>(topic.getList()),
                position, true,false, sourcePrefix, true));
    };

    public static FindFragment newInstance() {
        // Attaches an empty argument Bundle.
        Bundle args = new Bundle();
        FindFragment fragment = new FindFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @OnClick(R.id.find_searchbar_search)
    public void onSearchViewClick(View view) {
        // Searches the typed text, but when the box is empty and the hint is not the default
        // placeholder, the hint is searched instead. For example, empty text with hint "jazz"
        // searches "jazz", while empty text with the placeholder hint searches the empty string.
        String searchWord = mSearchView.getText().toString();
        postStartFullFragment(FindResultFragment.newInstance(TextUtils.isEmpty(searchWord)
                && !"请输入热门关键字...".equals(mSearchView.getHint()) ?
                mSearchView.getHint().toString() : searchWord, sourcePrefix));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without a parent; ButterKnife then fills the @BindView fields and the search
        // click handler, and its Unbinder is stored in unbinder.
        View rootView = inflater.inflate(R.layout.fragment_search, null);
        unbinder = ButterKnife.bind(this, rootView);

        return rootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // reloadData ignores the refresh while presenter is still null.
        mSwipeRefreshLayout.setOnRefreshListener(() -> reloadData());
        setupToolbar(R.id.toolbar, R.string.find_title, false);
        sourcePrefix = "发现->";
        // The configured default search word becomes the hint, falling back to the same
        // placeholder that onSearchViewClick compares against.
        mSearchView.setHint(ConfigFacade.getGlobalString("default_search_word", "请输入热门关键字..."));
        topicAdapter = new FindTopicListAdapter(R.layout.item_findtopic, null);
        // The section header is built before the adapter is attached; header-and-empty stays off,
        // so only the empty view shows until the first topic result turns it on.
        topicAdapter.setHeaderView(createHeaderView());
        topicAdapter.setHeaderAndEmpty(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(topicAdapter);
        // The empty view is inflated into the RecyclerView, and statusView below is looked up
        // inside it, so this call must come first.
        topicAdapter.setEmptyView(R.layout.multiple_status_view, mRecyclerView);

        topicAdapter.setOnItemClickListener(topicItemClickListener);
        topicAdapter.setOnPhraseClickListener(topicClickListener);

        statusView = (MultipleStatusView) topicAdapter.getEmptyView().findViewById(R.id.multiple_status_view);
        statusView.setCenterInParent();
        // Retry reloads all data and switches the status view back to loading.
        statusView.setOnRetryClickListener(v -> {
            reloadData();
            statusView.showLoading();
        });

        // The presenter reports back through the FindView and SearchFindView methods of this
        // fragment; topics and sections are requested here and again in onLazyLoad.
        presenter = new FindPresenterImpl(this);
        presenter.subscribe();

        presenter.loadFindTopics();
        presenter.loadFindSections();
    }

    @Override
    protected String getPageName() {
        return "FindFragment";
    }

    @Override
    public void onLazyLoad(@Nullable Bundle savedInstanceState) {
        super.onLazyLoad(savedInstanceState);

        statusView.showLoading();

        reloadData();
    }

    /**
     * Calls refresh before reloading topics and sections; does nothing while presenter is null.
     */
    private void reloadData(){
        if (presenter != null){
            presenter.refresh();
            presenter.loadFindTopics();
            presenter.loadFindSections();
        }
    }

    @Override
    public void onDestroyView() {
        // Unsubscribes the presenter and nulls mSwipeRefreshLayout before the base teardown, so
        // later callbacks skip their view updates.
        presenter.unsubscribe();
        mSwipeRefreshLayout = null;
        super.onDestroyView();
    }

    /**
     * Builds the header of the topic list: a vertical RecyclerView of sections with a
     * CenterSnapHelper, wired to the three section listeners. It assigns headerAdapter, which
     * onPageShow and onPageHide use without a null check.
     */
    private View createHeaderView() {
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_topic_search, null);
        headerRecyclerView = (RecyclerView) headerView.findViewById(R.id.header_topic_grid);
        headerAdapter = new FindHeaderAdapter<>(null);
        headerAdapter.setOnItemClickListener(headerItemClickListener);
        headerAdapter.setOnItemChildClickListener(headerChildClickListener);
        headerAdapter.setListener(headerChildListener);
        headerRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        new CenterSnapHelper().attachToRecyclerView(headerRecyclerView);
        headerRecyclerView.setAdapter(headerAdapter);
        return headerView;
    }

    @Override
    public void showTopicResult(FindTopicResult result) {
        if (mSwipeRefreshLayout != null) {
            topicAdapter.setHeaderAndEmpty(true);
            mSwipeRefreshLayout.setRefreshing(false);
            topicAdapter.setNewData(result.getList());
            topicAdapter.notifyDataSetChanged();
            if (ObjectUtils.isNotEmpty(result.getList())){
                statusView.showContent();
            } else {
                statusView.showEmpty();
            }
        }
    }

    @Override
    public void showLoading() {
        // Ends the refresh spinner and shows the error message of the status view.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            statusView.showErrorMessage("服务器开小差了，请稍后重试");
        }
    }

    @Override
    public void hideLoading() {
        // Ends the refresh spinner and shows the no-network state.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            statusView.showNoNetwork();
        }
    }

    @Override
    public void showEmpty() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            statusView.showError();
        }
    }


    @Override
    public void showSections(List<FindSection> data) {
        // Ignored until createHeaderView has built the header adapter.
        if (headerAdapter != null){
            headerAdapter.setNewData(data);
        }
    }

    @Override
    public void setSectionCount(int count) {

    }


    @Override
    public void onPageShow() {
        super.onPageShow();

        headerAdapter.startAnimations();
    }

    @Override
    public void onPageHide() {
        super.onPageHide();

        // Stops the header animations, then runs onHideCleanup.
        headerAdapter.stopAnimations();
        onHideCleanup();
    }

    @Override
    public void onEmptyCallback() {
    }

    /**
     * Tap on a topic row: after the connectivity check, opens that topic's detail page; a null
     * item at the position is ignored.
     */
    private BaseQuickAdapter.OnItemClickListener topicItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            if (!NetworkUtils.isConnected()){
                ToastUtils.showShort("暂无网络，请稍后重试");
                return;
            }
            TopicBean bean = topicAdapter.getItem(position);
            if (bean == null)
                return;

            BehaviorLogger.sendFindRecommendTopic(bean.getId(), bean.getName());

            postStartFullFragment(TopicDetailFragment.newInstance(bean.getId(), null,
                    sourcePrefix));
        }
    };

    /**
     * Delivered on the main thread; passes the event's bean to the topic adapter to update its
     * like state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollectVideo(CollectVideoEvent event) {
        topicAdapter.updatePhraseLike(event.getBean());
    }

}
