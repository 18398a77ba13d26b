/*
 * Shows paged search results for one category (clips, users or topics), chosen by the result_type
 * argument. A new keyword arrives as a SearchEvent, which resets the list; reloadData then calls
 * loadPage, which sends the request to the presenter method for that category. The presenter
 * answers through showPhrasePage, showUserPage or showTopicPage, or through showError. When a
 * response carries a recommendation list, the adapter's empty view is switched off and a footer of
 * recommended items is attached. One click listener serves the main list and every footer list,
 * and it opens a detail screen chosen by adapter class. pageIndex is shared by loadMore,
 * reloadData, showError and the show callbacks.
 */
package cn.zenrevik.boom.ui.search;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.stat.BehaviorLogger;
import cn.zenrevik.boom.event.FocusChangeEvent;
import cn.zenrevik.boom.event.SearchEvent;
import cn.zenrevik.boom.http.bean.BasePagingListData;
import cn.zenrevik.boom.http.bean.user.UserInfo;
import cn.zenrevik.boom.http.bean.video.TopicBean;
import cn.zenrevik.boom.http.exception.ApiException;
import cn.zenrevik.boom.ui.make.adapter.TopicSelectAdapter;
import cn.zenrevik.boom.ui.mine.UserCenterFragment;
import cn.zenrevik.boom.ui.musicclips.MusicClipsFragment;
import cn.zenrevik.boom.ui.search.presenter.SearchMorePresenter;
import cn.zenrevik.boom.ui.search.presenter.impl.SearchMorePresenterImpl;
import cn.zenrevik.boom.ui.search.adapter.FindResultClipsAdapter;
import cn.zenrevik.boom.ui.search.adapter.FindResultUserAdapter;
import cn.zenrevik.boom.ui.search.view.SearchResultView;
import cn.zenrevik.common.base.BaseFragment;
import cn.zenrevik.common.base.BasePagingFragment;
import cn.zenrevik.player.bean.PhraseBean;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//某一类别下的搜索结果页
public class FindResultPageFragment extends BasePagingFragment implements SearchResultView {

    /**
     * 页面来源
     */
    private String pageSource;
    /**
     * 搜索结果页分类类型：0 片段，1 用户，2 话题
     */
    private int resultType;
    /**
     * 当前搜索关键字
     */
    private String searchKey;
    //推荐列表
    private RecyclerView recommendRecycler;

    /**
     * Page numbers start at 1. reloadData resets this to 1, loadMore increments it before the
     * request, and showError rolls it back. The show callbacks replace the list while it is below
     * 2 and append from 2 on.
     */
    private int pageIndex;
    private SearchMorePresenter presenter;

    /**
     * Keyword for which show analytics were last sent. onPageShow compares it with searchKey so
     * that revisiting the page with the same keyword logs nothing.
     */
    private String lastSearchKey;

    /**
     * The bundle keys here must match the ones readArguments reads back.
     */
    public static BaseFragment newInstance(String pageSource, int type) {
        Bundle args = new Bundle();
        args.putString("psrc", pageSource);
        args.putInt("result_type", type);
        BaseFragment fragment = new FindResultPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SearchMorePresenterImpl(this);
        // Paired with presenter.unsubscribe in onDestroyView.
        presenter.subscribe();
        // createAdapter, initLayoutManager and loadPage all switch on resultType, so it must be
        // read from the arguments before any of them runs.
        readArguments();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setVisibility(View.GONE);//关闭顶栏
        swipeRefreshLayout.setEnabled(false);//禁止刷新
        statusView.setCenterInParent();
        statusView.showLoading();
        // The main list uses the same listener as the footer lists, so clicks from both are routed
        // by adapter class.
        adapter.setOnItemClickListener(itemClickListener);
    }

    /**
     * Each call replaces the recommendRecycler field with the new footer's list. It defaults to a
     * vertical linear layout, and createClipsFooter overrides that.
     */
    private View createFooterView() {
        View footerView = getLayoutInflater().inflate(R.layout.search_recommend_footer_view, null);
        recommendRecycler = (RecyclerView) footerView.findViewById(R.id.item_foot_find_result_recommend);
        recommendRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recommendRecycler.setHasFixedSize(true);
        return footerView;
    }

    private View createTopicFooter(List<TopicBean> dataList) {
        View footerView = createFooterView();
        TextView hintTv = footerView.findViewById(R.id.item_foot_find_result_hint);
        hintTv.setText("没有搜索结果， 为您推荐热门话题");
        TextView moreTv = footerView.findViewById(R.id.item_foot_find_result_title);
        moreTv.setText("推荐话题");

        // The adapter is built with no data and then filled, bound to the footer list and given
        // the shared click listener.
        TopicSelectAdapter adapter = new TopicSelectAdapter(R.layout.item_make_topicselect, null);
        adapter.setNewData(dataList);
        adapter.bindToRecyclerView(recommendRecycler);
        adapter.setOnItemClickListener(itemClickListener);
        recommendRecycler.setAdapter(adapter);
        return footerView;
    }

    private View createClipsFooter(List<PhraseBean> dataList) {
        View footerView = createFooterView();
        // Recommended clips use a two-column grid, like the main list on the clips page.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recommendRecycler.setLayoutManager(layoutManager);
        TextView hintTv = footerView.findViewById(R.id.item_foot_find_result_hint);
        hintTv.setText("没有搜索结果，为您推荐热门片段");
        TextView moreTv = footerView.findViewById(R.id.item_foot_find_result_title);
        moreTv.setText("推荐片段");

        FindResultClipsAdapter adapter = new FindResultClipsAdapter(dataList);
        adapter.bindToRecyclerView(recommendRecycler);
        adapter.setOnItemClickListener(itemClickListener);
        recommendRecycler.setAdapter(adapter);
        return footerView;
    }

    private View createUserFooter(List<UserInfo> dataList) {
        View footerView = createFooterView();
        TextView hintTv = footerView.findViewById(R.id.item_foot_find_result_hint);
        hintTv.setText("没有搜索结果，为您推荐热门用户");
        TextView moreTv = footerView.findViewById(R.id.item_foot_find_result_title);
        moreTv.setText("推荐用户");

        FindResultUserAdapter adapter = new FindResultUserAdapter(dataList);
        adapter.bindToRecyclerView(recommendRecycler);
        adapter.setOnItemClickListener(itemClickListener);
        recommendRecycler.setAdapter(adapter);
        return footerView;
    }

    /**
     * The network check comes before any routing, so nothing is logged or opened while offline.
     * The logged category is always this page's resultType, even for a click on a footer item.
     */
    private BaseQuickAdapter.OnItemClickListener itemClickListener = (adapter, view, position) -> {
        if (!NetworkUtils.isConnected()){
            ToastUtils.showShort("暂无网络，请稍后重试");
            return;
        }
        if (adapter == null)
            return;
        if (adapter instanceof TopicSelectAdapter) {
            TopicBean item = ((TopicSelectAdapter) adapter).getItem(position);
            BehaviorLogger.sendSearchResultClick(resultType + "", item.getId(), item.getName());
            postStartFullFragment(TopicDetailFragment.newInstance(item.getId(), null,pageSource + "话题->"));
        } else if (adapter instanceof FindResultClipsAdapter) {
            // The full list of loaded clips is copied and passed with the clicked position, so the
            // clips screen receives every loaded clip and not just the one tapped. The bounds
            // check guards only the analytics call.
            ArrayList<PhraseBean> dataList = new ArrayList<PhraseBean>(adapter.getItemCount());
            dataList.addAll(((FindResultClipsAdapter) adapter).getData());
            if (dataList != null && position < dataList.size()) {
                PhraseBean phrase = dataList.get(position);
                BehaviorLogger.sendSearchResultClick(resultType + "", phrase.getId(), phrase.getInfo());
            }
            postStartFullFragment(MusicClipsFragment.Companion.newInstance(dataList, position, true, false, pageSource + "片段->", true));
        } else if (adapter instanceof FindResultUserAdapter) {
            UserInfo userInfo = ((FindResultUserAdapter) adapter).getItem(position);
            // uid + "" turns the uid into a string for both logging and the user screen.
            String uid = userInfo.getUid();
            BehaviorLogger.sendSearchResultClick(resultType + "", uid + "", userInfo.getUname());
            postStartFullFragment(UserCenterFragment.newInstance(uid + "",pageSource + "用户->"));
        }
    };

    @Override
    public void onPageShow() {
        super.onPageShow();
        // Logs once per distinct keyword. An empty keyword returns early without updating
        // lastSearchKey. Example: search "cat" and the page logs; leave and return and nothing is
        // logged; search "dog" and it logs again.
        if (lastSearchKey == null || !lastSearchKey.equals(searchKey)) {
            if (TextUtils.isEmpty(searchKey))
                return;
            lastSearchKey = searchKey;
            BehaviorLogger.sendSearchResultShow(resultType + "", lastSearchKey);
            String event = "SEARCH_VIDEO";
            // Falls back to SEARCH_VIDEO for any type other than 0, 1 or 2.
            switch (resultType) {
                case 0:
                    event = "SEARCH_VIDEO";
                    break;
                case 1:
                    event = "SEARCH_USER";
                    break;
                case 2:
                    event = "SEARCH_TOPIC";
                    break;
            }
            MobclickAgent.onEvent(getActivity(), event, searchKey);
        }
    }

    @Override
    protected void initLayoutManager() {
        super.initLayoutManager();
        // Only the clips page (type 0) swaps in a two-column grid; the other types keep the base
        // layout manager.
        if (resultType == 0)
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
    }

    @Override
    public void onDestroyView() {
        presenter.unsubscribe();
        super.onDestroyView();
    }

    @Override
    protected void toggleBackNavigation(boolean enable) {
        // Any call here, whatever the flag, reloads the current keyword from page 1.
        reloadData();
    }

    @Override
    protected void loadMore() {
        // Example: pageIndex 1 requests page 2. If that request fails, showError sets it back to
        // 1, so the next loadMore asks for page 2 again.
        loadPage(++pageIndex);
    }

    @NonNull
    @Override
    protected BaseQuickAdapter createAdapter() {
        // 0 gives clips, 1 users and 2 topics. The click listener and focusChangeEvent depend on
        // these adapter classes.
        switch (resultType) {
            case 0:
                return new FindResultClipsAdapter(null);
            case 1:
                return new FindResultUserAdapter(null);
            case 2:
                return new TopicSelectAdapter(R.layout.item_make_topicselect, null);
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void readArguments() {
        Bundle args = getArguments();
        // With no arguments, pageSource stays null and resultType stays 0 (clips).
        if (args != null) {
            pageSource = args.getString("psrc");
            resultType = args.getInt("result_type");
        }
    }

    @Subscribe
    public void onSearchKeyChange(SearchEvent event) {
        Log.d("PageFrag", this + "-onSearchKeyChange->" + event.getKeyWord());
        String keyWord = event.getKeyWord();
        // An empty keyword is stored and shows the empty state, without clearing the list or
        // starting a request.
        if (TextUtils.isEmpty(keyWord)) {
            this.searchKey = keyWord;
            statusView.showEmpty();
        } else if (!keyWord.equals(this.searchKey)) {
            if (!TextUtils.isEmpty(pageSource)) {
                // The source tag holds the keyword in brackets and is updated to the new one.
                // Example: "search[cat]" becomes "search[dog]". When no keyword was set before,
                // the text searched for is "[null]".
                pageSource = pageSource.replace("[" + this.searchKey + "]", "[" + keyWord + "]");
            }
            this.searchKey = keyWord;
            // Drops the old recommendation footer and turns the empty view back on, because the
            // show callbacks turn it off whenever they attach a footer.
            adapter.removeAllFooterView();
            adapter.isUseEmpty(true);
            reloadData();
        }
    }

    private void reloadData() {
        // Clears the list and shows loading before the request. An empty keyword starts no
        // request.
        adapter.setNewData(null);
        statusView.showLoading();
        this.pageIndex = 1;
        if (!TextUtils.isEmpty(this.searchKey))
            loadPage(pageIndex);
    }

    private void loadPage(int page) {
        // A type other than 0, 1 or 2 starts no request.
        switch (resultType) {
            case 0:
                presenter.loadPhrases(searchKey, page);
                break;
            case 1:
                presenter.loadUsers(searchKey, page);
                break;
            case 2:
                presenter.loadTopics(searchKey, page);
                break;
        }
    }

    @Override
    public void showTopicPage(BasePagingListData<TopicBean> data) {
        // A pageIndex below 2 means the first page: its items replace the list together with the
        // total. Later pages are appended.
        if (pageIndex < 2) {
            showData(data.getList(), data.getTotal());
        } else
            appendData(data.getList());
        // A non-empty recommendation list turns off the empty view and sets a footer of
        // recommended topics in its place. setFooterView replaces any footer set before.
        if (data.getSearchRcmList() != null && data.getSearchRcmList().size() > 0) {
            adapter.isUseEmpty(false);
            adapter.setFooterView(createTopicFooter(data.getSearchRcmList()));
        }
    }

    @Override
    public void showPhrasePage(BasePagingListData<PhraseBean> data) {
        if (pageIndex < 2) {
            showData(data.getList(), data.getTotal());
        } else
            appendData(data.getList());
        // Same as the topic page, but the footer shows recommended clips in a grid.
        if (data.getSearchRcmList() != null && data.getSearchRcmList().size() > 0) {
            adapter.isUseEmpty(false);
            adapter.setFooterView(createClipsFooter(data.getSearchRcmList()));
        }
    }

    @Override
    public void showError(ApiException e) {
        // Undoes the increment from loadMore so the next attempt asks for the same page. Page 1 is
        // never lowered.
        if (pageIndex > 1)
            pageIndex--;
        onRequestError(e.getCode(), e.getMessage());
    }

    @Override
    public void showUserPage(BasePagingListData<UserInfo> data) {
        if (pageIndex < 2) {
            showData(data.getList(), data.getTotal());
        } else
            appendData(data.getList());
        // Same as the topic page, but the footer shows recommended users.
        if (data.getSearchRcmList() != null && data.getSearchRcmList().size() > 0) {
            adapter.isUseEmpty(false);
            adapter.setFooterView(createUserFooter(data.getSearchRcmList()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void focusChangeEvent(FocusChangeEvent event) {
        // Only the user page holds UserInfo rows, so the cast below is valid only here.
        if (resultType != 1)//只更新该页面用户数据
            return;
        for (int i = 0; i < adapter.getData().size(); i++) {
            UserInfo userInfo = ((FindResultUserAdapter) adapter).getItem(i);
            // Both uids are compared as strings. Every matching row is updated and redrawn, not
            // only the first.
            if (TextUtils.equals(event.getUid(), String.valueOf(userInfo.getUid()))) {
                userInfo.setRelationship(event.getRelationship());
                adapter.notifyItemChanged(i);
            }
        }
    }
}
