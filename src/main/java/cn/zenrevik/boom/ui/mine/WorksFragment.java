/*
 * Shows one user's works as a paged three-column grid: uploaded works when tabType is 0 and liked
 * works when it is 1, fetched 20 per page from the API. The liked list of the user's own profile
 * is read from local storage instead when no user is logged in. loadPage picks the source, and the
 * request observers fill the adapter and report totals to the parent fragment, which several paths
 * cast to MineCallback without checking. updateQuery lets a parent change the uid and keyword.
 * EventBus handlers keep the items and counts in step with like, upload, follow and delete events
 * sent from elsewhere.
 */
package cn.zenrevik.boom.ui.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import cn.zenrevik.boom.event.ChangeMainTabEvent;
import cn.zenrevik.boom.event.CollectVideoEvent;
import cn.zenrevik.boom.event.FocusChangeEvent;
import cn.zenrevik.boom.event.UploadEvent;
import cn.zenrevik.boom.event.VideoDeleteEvent;
import cn.zenrevik.boom.http.ApiObserver;
import cn.zenrevik.boom.http.HttpManager;
import cn.zenrevik.boom.http.bean.BasePagingListData;
import cn.zenrevik.boom.http.exception.ApiException;
import cn.zenrevik.boom.ui.adapter.VideoListAdapter;
import cn.zenrevik.boom.ui.musicclips.MusicClipsFragment;
import cn.zenrevik.boom.ui.widget.NoUnderlineSpan;
import cn.zenrevik.boom.user.UserManager;
import cn.zenrevik.common.ui.SpanStringBuilder;
import cn.zenrevik.common.base.BasePagingFragment;
import cn.zenrevik.common.dialog.ConfirmDialog;
import cn.zenrevik.player.bean.PhraseBean;
import cn.zenrevik.player.database.DatabaseManager;
import cn.zenrevik.player.database.entity.ResourceEntity;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 作品列表
 */
public class WorksFragment extends BasePagingFragment implements QueryUpdater {
    /** 当前展示的用户ID */
    private String uid;
    /**
     * Query passed to the clip player when an item is opened; onCreate and updateQuery append '['
     * and the uid when it has no bracket yet.
     */
    private String keyword;
    /** 当前显示的界面：0：作品列表；1：喜欢的作品列表 */
    private int tabType;
    /**
     * Last page that loaded successfully; only onNext sets it, so if page 3 fails after page 2
     * loaded, the next loadMore asks for page 3 again.
     */
    private int page;
    /** 用户发布的作品数 */
    private int worksTotal;
    /** 用户喜欢的作品数 */
    private int collectTotal;
    /**
     * In-flight paged request; each new load disposes it first so a late response for an older
     * query cannot overwrite page or the list.
     */
    private Disposable requestDisposable;

    /** 是否是我的作品列表 */
    private boolean isMine;

    /**
     * Arguments are read back by onCreate under the same keys; index becomes tabType and must be 0
     * or 1, because loadPage fetches nothing for any other value.
     */
    public static WorksFragment newInstance(String uid, int index, boolean isMine, String keyword) {
        Bundle args = new Bundle();
        args.putString("uid", uid);
        args.putString("", keyword);
        args.putInt("type", index);
        args.putBoolean("isMine", isMine);

        WorksFragment fragment = new WorksFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance, since getArguments is dereferenced
        // without a null check.
        uid = getArguments().getString("uid");
        keyword = getArguments().getString("");
        // Turns a missing keyword into a non-null value so the contains check and the
        // concatenation below cannot hit null.
        if (TextUtils.isEmpty(keyword)) {
            keyword = "";
        }
        tabType = getArguments().getInt("type");
        isMine = getArguments().getBoolean("isMine");

        // 初始化时初始化Query
        if (!TextUtils.isEmpty(uid) && (keyword != null && !keyword.contains("["))) {
            // Example: keyword "abc" with uid "42" becomes "abc[42".
            keyword += "[" + uid + "";
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the toolbar inherited from BasePagingFragment and offsets the status view from the
        // top.
        toolbar.setVisibility(View.GONE);
        statusView.setPaddingTop(100, true);

        // Copies the whole current list into the full-screen clip player together with the tapped
        // position and the current keyword, so playback can move through the same items.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            MusicClipsFragment fragment = MusicClipsFragment.Companion.newInstance(
                    new ArrayList<PhraseBean>(adapter.getData()),
                    position,
                    false,
                    false,
                    keyword,
                    false);
            postStartFullFragment(fragment);
        });

        // 长按删除作品
        adapter.setOnItemLongClickListener((adapter, view, position) -> {
            // Deletion is offered only on the owner's uploads tab; elsewhere false is returned and
            // the long press is not consumed.
            if (isMine && tabType == 0) {
                ConfirmDialog.showConfirm(
                        activity,
                        "",
                        "",
                        (dialog, which) -> deleteVideo(getVideoAdapter().getItem(position).getId()))
                        .show();
                return true;
            }
            return false;
        });
    }

    @Override
    public void onShow() {
        super.onShow();
        // The parent's empty placeholder follows this list only while the owner's uploads tab is
        // showing, and onHide clears it so other tabs do not inherit it.
        if (tabType == 0 && isMine && getParentFragment() instanceof MineCallback) {
            ((MineCallback) getParentFragment()).setEmptyVisibility(ObjectUtils.isEmpty(adapter.getData()) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        if (tabType == 0 && isMine && getParentFragment() instanceof MineCallback) {
            ((MineCallback) getParentFragment()).setEmptyVisibility(View.GONE);
        }
    }

    @Override
    protected String getPageName() {
        if (tabType == 0) {
            return "上传的作品列表";
        } else {
            return "喜欢的作品列表";
        }
    }

    @Override
    protected void initLayoutManager() {
        super.initLayoutManager();
        // Three columns, with 12dp horizontal padding on the grid.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        recyclerView.setPadding(SizeUtils.dp2px(12), 0, SizeUtils.dp2px(12), 0);
    }

    /**
     * Besides forwarding to the parent, which must implement MineCallback, this restarts loading
     * from page 1.
     */
    @Override
    protected void toggleBackNavigation(boolean show) {
        ((MineCallback) getParentFragment()).toggleBackNavigation(show);

        page = 1;
        loadPage(page);
    }

    @Override
    protected void loadMore() {
        // Requests the page after the last successful one.
        loadPage(page + 1);
    }

    /**
     * 接收筛选事件发送来的uid和Query信息
     * 1. 新uid和旧uid一样，判断adapter还需不需要重新请求
     * 2. 新uid和旧uid不一样，重新请求
     *
     * @param uid  新uid
     */
    @Override
    public void updateQuery(String uid, String songName, String singerName, String category, String keyword) {
        // An empty keyword keeps the previous one, so only the uid part is rewritten below.
        if (!TextUtils.isEmpty(keyword)) {
            this.keyword = keyword;
        }

        // uid为旧uid，用新uid替换
        if (this.keyword.contains("[")) {
            // Rewrites the old bracketed uid to the new one inside the existing keyword.
            this.keyword = this.keyword.replace("[" + this.uid + "]", "[" + uid + "]");
        } else {
            // 当前入口不包含uid，追加uid
            this.keyword += "[" + uid + "";
        }

        // uid未变且已有数据时不重新请求
        if (TextUtils.equals(this.uid, uid) && ObjectUtils.isNotEmpty(adapter.getData())) {
            // With the same uid and data already shown, no request is made, but the keyword change
            // above still applies to later item clicks.
            return;
        }

        this.uid = uid;
        page = 1;
        // Clears the stale items first so loading starts empty and the failure handlers'
        // empty-list check refers to the new uid.
        adapter.setNewData(null);
        loadPage(page);
    }

    /**
     * Page 1 shows the full loading state and the refresh spinner; later pages load without them.
     */
    private void loadPage(int newPageIndex) {
        if (newPageIndex == 1) {
            statusView.showLoading();
            // Posted so that setRefreshing runs on a later pass of the UI thread's message queue
            // instead of during the current call.
            swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(true));
        }

        if (tabType == 0) {
            loadWorks(newPageIndex);
        } else if (tabType == 1) {
            loadCollectedWorks(newPageIndex);
        }
    }

    private void loadWorks(int newPageIndex) {
        // Cancels an older request, for example when updateQuery reloads page 1 while a previous
        // page is still in flight.
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }
        Observable<BasePagingListData<PhraseBean>> worksObservable = HttpManager.getApiService()
                .getWorksList(uid, newPageIndex, 20, "new")
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW));
        HttpManager.getInstance().subscribe2(worksObservable, new ApiObserver<BasePagingListData<PhraseBean>>() {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                // Kept so the next load can cancel this request.
                requestDisposable = d;
            }

            @Override
            public void onNext(BasePagingListData<PhraseBean> value) {
                page = newPageIndex;
                // Page 1 replaces the list and sends the server's total to the parent as the works
                // count; later pages are appended.
                if (newPageIndex == 1) {
                    worksTotal = value.getTotal();
                    showData(value.getList(), worksTotal);

                    ((MineCallback) getParentFragment()).setWorksCount(worksTotal);

                    // isActive keeps a hidden tab from switching the parent's empty view; onShow
                    // applies it again when the tab becomes visible.
                    if (isActive() && tabType == 0 && isMine && getParentFragment() instanceof MineCallback) {
                        ((MineCallback) getParentFragment()).setEmptyVisibility(ObjectUtils.isEmpty(adapter.getData()) ? View.VISIBLE : View.GONE);
                    }
                } else {
                    appendData(value.getList());
                }
            }

            @Override
            public void onFailure(ApiException e) {
                // With nothing shown, a failure shows the error state and, if the fragment is
                // active, a toast: codes 1002 and 1003 get a network-unavailable text, 1005 a
                // request-failed text, and other codes the exception's message. If items are
                // already listed, only the load-more failure is signalled.
                if (ObjectUtils.isEmpty(adapter.getData())) {
                    showErrorMessage((CharSequence) "");
                    if (isActive()) {
                        if (e.getCode() == 1002 || e.getCode() == 1003) {
                            ToastUtils.showShort("网络连接不可用，请稍后下拉重试");
                        } else if (e.getCode() == 1005) {
                            ToastUtils.showShort("请求失败，请稍后下拉重试");
                        } else {
                            ToastUtils.showShort(e.getMessage());
                        }
                    }
                } else {
                    adapter.loadMoreFail();
                }
            }
        });
    }

    private void loadCollectedWorks(int newPageIndex) {
        // Same cancellation as loadWorks, so the uploads and liked loaders share
        // requestDisposable.
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }

        // 游客模式下，“我喜欢的”从本地读取
        if (isMine && UserManager.getInstance().isLoggedOut()) {
            // Guest mode loads every saved liked entry at once, newest first by descending _id, so
            // there is no paging and collectTotal is simply the number of items.
            List<ResourceEntity> resourceEntities = DatabaseManager.getKVEntityDao().queryRaw("where key = ? ORDER BY _id DESC", "collect_video");
            // Each entry's stored value is parsed into a PhraseBean in map; a parse error reaches
            // the callback as throwable and shows the error state instead of the list.
            disposables.add(Flowable.fromIterable(resourceEntities)
                    .map(resourceEntity -> PhraseBean.fromJson(resourceEntity.getValue()))
                    .toList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((phraseBeans, throwable) -> {
                        if (throwable != null) {
                            showErrorMessage((CharSequence) "");
                            return;
                        }
                        collectTotal = phraseBeans.size();
                        showData(phraseBeans, collectTotal);

                        ((MineCallback) getParentFragment()).setCollectCount(collectTotal);
                    }));
            // Skips the network request entirely in guest mode.
            return;
        }

        // Same request shape as the uploads list, 20 per page, cut off when the view is destroyed.
        Observable<BasePagingListData<PhraseBean>> collectObservable = HttpManager.getApiService()
                .getCollectList(uid, newPageIndex, 20, "new")
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW));
        HttpManager.getInstance().subscribe2(collectObservable, new ApiObserver<BasePagingListData<PhraseBean>>() {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                requestDisposable = d;
            }

            @Override
            public void onNext(BasePagingListData<PhraseBean> value) {
                page = newPageIndex;
                // Page 1 replaces the list and reports the total to the parent as the liked count;
                // later pages are appended.
                if (newPageIndex == 1) {
                    collectTotal = value.getTotal();
                    showData(value.getList(), collectTotal);

                    ((MineCallback) getParentFragment()).setCollectCount(collectTotal);
                } else {
                    appendData(value.getList());
                }
            }

            @Override
            public void onFailure(ApiException e) {
                // Unlike the uploads tab, errors are shown inside the status view rather than as
                // toasts, with tappable retry text for codes 1002/1003 and 1005.
                if (ObjectUtils.isEmpty(adapter.getData())) {
                    if (e.getCode() == 1002 || e.getCode() == 1003) {
                        showErrorMessage(createRetryText("网络连接不可用，请稍后点击重试刷新"));
                    } else if (e.getCode() == 1005) {
                        showErrorMessage(createRetryText(""));
                    } else {
                        showErrorMessage((CharSequence) e.getMessage());
                    }
                } else {
                    adapter.loadMoreFail();
                }
            }
        });
    }

    // 删除作品
    private void deleteVideo(String videoId) {
        // A loading dialog covers the request from subscription until onFinish. On success,
        // VideoDeleteEvent is broadcast so this list and any other subscriber drop or mark the
        // item in onVideoDeleteEvent.
        Observable<Object> deleteObservable = HttpManager.getApiService().deleteWorks(videoId).compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW));
        HttpManager.getInstance().subscribe2(deleteObservable, new ApiObserver<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                showLoadingDialog("");
            }

            @Override
            public void onNext(Object value) {
                ToastUtils.showShort("");
                EventBus.getDefault().post(new VideoDeleteEvent(videoId));
            }

            @Override
            public void onFailure(ApiException e) {
                // Failure codes 200 and -404 are still handled as a completed deletion and
                // broadcast the event; -404 also tells the user the clip was already deleted.
                if (e.getCode() == 200) {
                    EventBus.getDefault().post(new VideoDeleteEvent(videoId));
                    ToastUtils.showShort("");
                } else if (e.getCode() == -404) {
                    EventBus.getDefault().post(new VideoDeleteEvent(videoId));
                    ToastUtils.showShort("该片段已被删除");
                } else {
                    ToastUtils.showShort("");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Appends a clickable span whose click reloads from page 1, so the error text also works as a
     * retry button.
     */
    private CharSequence createRetryText(String errorMsg) {
        SpanStringBuilder ssb = new SpanStringBuilder(errorMsg);
        ssb.appendWithFactory("", () -> new NoUnderlineSpan() {

            @Override
            public void onClick(View widget) {
                page = 1;
                loadPage(page);
            }
        });
        return ssb;
    }

    /**
     * 同步收藏状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollectVideo(CollectVideoEvent event) {
        // 我喜欢的列表：同步增删列表项，更新collectTotal
        if (isMine && tabType == 1) {
            // An unlike removes the first item with the same id and decrements collectTotal; if
            // the id is not listed, the count stays the same. A like inserts the bean at the top
            // and scrolls to it. Example: collectTotal 5 and an unlike of a listed item gives 4,
            // which is sent to the parent.
            if (event.getBean().getIsLike() != 1) {
                for (int i = 0; i < adapter.getData().size(); i++) {
                    PhraseBean bean = (PhraseBean) adapter.getItem(i);
                    if (TextUtils.equals(bean.getId(), event.getBean().getId())) {
                        adapter.remove(i);
                        collectTotal--;
                        break;
                    }
                }
                // Once the last item is gone, the status view switches to the empty hint.
                if (ObjectUtils.isEmpty(adapter.getData())) {
                    statusView.showEmpty(getEmptyHint());
                }
            } else {
                adapter.addData(0, event.getBean());
                recyclerView.scrollToPosition(0);
                collectTotal++;
            }
            // 通知更新收藏数
            ((MineCallback) getParentFragment()).setCollectCount(collectTotal);

        } else {
            // 其他列表：更新喜欢数和是否喜欢状态
            int adapterSize = adapter.getData().size();
            // Other lists only patch the like count and liked flag of the first matching item in
            // place and redraw that row.
            for (int i = 0; i < adapterSize; i++) {
                PhraseBean bean = (PhraseBean) adapter.getItem(i);
                if (TextUtils.equals(bean.getId(), event.getBean().getId())) {
                    bean.setLike(event.getBean().getLike());
                    bean.setIsLike(event.getBean().getIsLike());
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * 上传作品
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadVideo(UploadEvent event) {
        // 更新当前用户上传的作品
        if (UserManager.getInstance().isCurrentUser(uid) && tabType == 0) {
            // Only the current user's own uploads tab adds the new item at the top and raises
            // worksTotal for the parent.
            adapter.addData(0, event.getInfo());
            worksTotal++;
            ((MineCallback) getParentFragment()).setWorksCount(worksTotal);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void focusChangeEvent(FocusChangeEvent event) {
        // Sets the relationship on every item by that author; this changes the data only and does
        // not notify the adapter.
        if (ObjectUtils.isEmpty(getVideoAdapter().getData())) {
            return;
        }
        for (PhraseBean bean : getVideoAdapter().getData()) {
            if (TextUtils.equals(bean.getUid(), event.getUid())) {
                bean.setRelationship(event.getRelationship());
            }
        }
    }

    /**
     * 作品删除
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoDeleteEvent(VideoDeleteEvent event) {
        List<PhraseBean> data = getVideoAdapter().getData();
        if (ObjectUtils.isEmpty(data)) {
            return;
        }

        // 删除我的作品
        if (isMine && tabType == 0) {
            // On the owner's uploads tab, the first matching item is removed and worksTotal goes
            // down by one; the null check skips the parent update after the fragment is detached.
            for (int i = 0; i < data.size(); i++) {
                if (TextUtils.equals(data.get(i).getId(), event.getVideoId())) {
                    getVideoAdapter().remove(i);
                    if (ObjectUtils.isEmpty(adapter.getData())) {
                        statusView.showEmpty(getEmptyHint());
                    }
                    worksTotal--;
                    if (getParentFragment() != null)
                        ((MineCallback) getParentFragment()).setWorksCount(worksTotal);
                    return;
                }
            }
        } else if (tabType == 1) {
            // 喜欢列表中标记为已删除
            for (int i = 0; i < data.size(); i++) {
                // Keeps the row so the list length and the liked count are unchanged; sets status
                // 2 and redraws only that row.
                PhraseBean bean = data.get(i);
                if (TextUtils.equals(bean.getId(), event.getVideoId())) {
                    bean.setStatus(2);
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @NonNull
    @Override
    protected BaseQuickAdapter createAdapter() {
        // Starts with no data; items arrive through showData and appendData.
        return new VideoListAdapter(null);
    }

    protected VideoListAdapter getVideoAdapter() {
        // Relies on createAdapter having supplied a VideoListAdapter.
        return (VideoListAdapter) adapter;
    }

    @Override
    protected CharSequence getEmptyHint() {
        if (tabType == 0) {
            return isMine ? "您还没有上传作品～" : "该用户还没有上传作品～";
        } else if (tabType == 1) {
            // For the owner, the liked-tab hint ends with a coloured, underlined link whose click
            // posts ChangeMainTabEvent(0) to switch the main tab.
            if (isMine) {
                SpanStringBuilder ssb = new SpanStringBuilder();
                ssb.append("没发现喜欢的？来这找找\n").
                        appendWithSpans("", new UnderlineSpan(), new ForegroundColorSpan(Color.parseColor("#FFFF1F70")), new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                EventBus.getDefault().post(new ChangeMainTabEvent(0));
                            }
                        });
                return ssb;
            } else {
                return "该用户还没有喜欢的作品～";
            }
        }
        // Any other tabType falls back to the base class hint.
        return super.getEmptyHint();
    }
}
