/*
 * Shows a user's favourite songs in a list, fetched from the server through HttpManager or, for
 * the viewer's own page while logged out, read from the local favourites table. A successful
 * server load stores the full result in musicList, displays it, reports the count to the parent
 * fragment and rebuilds tagFilters. Tag filtering and deletion then work on musicList and push the
 * result back through showData. Manage mode turns on adapter selection so several songs can be
 * cancelled at once, and each deletion request goes through deleteMusic, which calls removeMusics
 * on success. Login, logout, query changes and collect events trigger reloads, the last one
 * deferred until the page is visible.
 */
package cn.zenrevik.boom.ui.mine;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.event.CollectMusicEvent;
import cn.zenrevik.boom.http.ApiObserver;
import cn.zenrevik.boom.http.HttpManager;
import cn.zenrevik.boom.http.bean.BaseListData;
import cn.zenrevik.boom.http.bean.music.FavDataBean;
import cn.zenrevik.boom.http.exception.ApiException;
import cn.zenrevik.boom.stat.BehaviorLogger;
import cn.zenrevik.boom.ui.make.ClipsLyricFragment;
import cn.zenrevik.boom.ui.mine.adapter.CollectMusicAdapter;
import cn.zenrevik.boom.ui.mine.adapter.MusicTagBean;
import cn.zenrevik.boom.ui.mine.view.FilterPopWidow;
import cn.zenrevik.boom.ui.musicplay.MusicPlayFragment;
import cn.zenrevik.boom.ui.musicplay.ShareMusicDialog;
import cn.zenrevik.boom.ui.musictab.MusicTabFragment;
import cn.zenrevik.boom.ui.web.WebFragment;
import cn.zenrevik.boom.ui.widget.NoUnderlineSpan;
import cn.zenrevik.boom.user.UserManager;
import cn.zenrevik.boom.util.MusicStateUtils;
import cn.zenrevik.common.base.BasePagingFragment;
import cn.zenrevik.common.dialog.BaseOptionDialog;
import cn.zenrevik.common.dialog.OptionItem;
import cn.zenrevik.common.ui.SpanStringBuilder;
import cn.zenrevik.common.ui.ViewStateUtils;
import cn.zenrevik.common.view.TextViewUtils;
import cn.zenrevik.player.bean.CollectMusic;
import cn.zenrevik.player.bean.ListType;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.database.DatabaseManager;
import cn.zenrevik.player.database.entity.LocalMusicEntity;
import cn.zenrevik.player.database.entity.MusicEntityDao;
import cn.zenrevik.player.database.entity.MusicEntityMapper;
import cn.zenrevik.player.database.entity.MusicListType;
import cn.zenrevik.player.modulemgr.temporary.TemporaryPlayList;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jakewharton.rxbinding2.view.RxView;
import com.rey.material.widget.Button;
import com.tencent.mmkv.MMKV;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Publisher;

/**
 * 个人主页：收藏作品
 */
public class CollectMusicFragment extends BasePagingFragment implements QueryUpdater {
  @BindView(R.id.btn_play_all)
  Button mTvPlayAll;
  @BindView(R.id.rb_select_all)
  CheckBox mRbSelectAll;
  @BindView(R.id.btn_manage)
  Button mBtnManager;
  @BindView(R.id.btn_finish)
  Button mBtnFinish;
  @BindView(R.id.btn_delete)
  Button mBtnDelete;
  @BindView(R.id.btn_filter)
  Button mBtnFilter;
  @BindView(R.id.btn_import_other_list)
  Button mBtnImportOtherList;


  /**
   * Read from the arguments in onCreate; decides whether the manage, filter and import controls
   * are shown, whether the cancel option is offered, and whether a logged-out load reads the local
   * database.
   */
  private boolean isMine;
  private String userId;
  /**
   * Set by a collect event and consumed by onPageVisible, so a change made elsewhere reloads the
   * list once the page is shown rather than immediately.
   */
  private boolean needReload = false;
  /**
   * Subscription of the latest server list request; loadData disposes it before starting another
   * so an older response cannot overwrite a newer one.
   */
  private Disposable disposable;
  /**
   * Unfiltered list from the last successful server load; filters and deletions read from it while
   * the adapter may hold a filtered subset. Local-favourite loads leave it untouched.
   */
  private List<CollectMusic> musicList;
  /**
   * Per-tag counts built from musicList by updateTagFilters and handed to the filter pop-up.
   */
  private List<MusicTagBean> tagFilters = new ArrayList<>();
  /**
   * Analytics source path; onViewCreated appends the viewed user, e.g. "Home->" with uid 42
   * becomes "Home->[42]主页->".
   */
  private String pageSource;

  @NonNull
  @Override
  protected BaseQuickAdapter createAdapter() {
    return createAdapter2();
  }

  /**
   * Arguments are read back under the same keys: "uid" and "isMine" in onCreate, "psrc" in
   * onViewCreated.
   */
  public static CollectMusicFragment newInstance(String userId, boolean isMine, String src) {

    Bundle args = new Bundle();
    args.putString("uid", userId);
    args.putBoolean("isMine", isMine);
    args.putString("psrc", src);
    CollectMusicFragment fragment = new CollectMusicFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    isMine = getArguments().getBoolean("isMine");
    userId = getArguments().getString("uid");
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // Inflated without a parent; ButterKnife fills the @BindView fields and the returned Unbinder
    // is stored in the inherited unbinder field.
    View view = inflater.inflate(R.layout.fragment_collect_music, null);
    unbinder = ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The own page centres the status view; another user's page pads it down by 46 instead.
    if (isMine) {
      statusView.setCenterInParent();
    } else {
      statusView.setPaddingTop(46, true);
    }
    mBtnManager.setVisibility(isMine ? View.VISIBLE : View.GONE);
    mBtnFilter.setVisibility(isMine ? View.VISIBLE : View.GONE);
    mBtnImportOtherList.setVisibility(isMine ? View.VISIBLE : View.GONE);
    pageSource = getArguments().getString("psrc");
    if (!TextUtils.isEmpty(userId)) {
      pageSource += "[" + userId + "]主页->";
    }
    setupListeners();
  }

  @Override
  public void onPageVisible() {
    super.onPageVisible();
    // A reload deferred by onCollectMusicChange happens here, once, and then the flag is cleared.
    if (needReload) {
      loadData();
      needReload = false;
    }
  }

  private void setupListeners() {
    //选择所有
    mRbSelectAll.setOnClickListener(v -> {
      // The checkbox's new checked state decides whether every adapter row is selected or the
      // selection is cleared.
      if (mRbSelectAll.isChecked()) {
        ((CollectMusicAdapter) adapter).selectAll();
      } else {
        ((CollectMusicAdapter) adapter).clearSelection();
      }
    });
    //点击ItemView
    adapter.setOnItemClickListener((adapter, v1, position) -> {
      CollectMusicAdapter adapter1 = (CollectMusicAdapter) this.adapter;
      // In edit mode a tap toggles selection and keeps the select-all box in step: with 3 rows and
      // 3 selected it becomes checked, with 2 of 3 it is unchecked.
      if (adapter1.isEditMode()) {
        adapter1.toggleSelection(position);
        mRbSelectAll.setChecked(adapter1.getSelectedIds().size() == adapter1.getData().size());
      } else {
        Music music = (Music) ((CollectMusicAdapter) this.adapter).getItem(position);
        // Outside edit mode the whole adapter list becomes a temporary favourites playlist started
        // at the tapped position, provided the song passes the playability check.
        if (MusicStateUtils.checkMusicPlayable(music)) {
          TemporaryPlayList list = new TemporaryPlayList(ListType.LIST_MY_FAVORITE);
          list.allInsert(this.adapter.getData());
          MusicPlayFragment fragment = MusicPlayFragment
              .newInstanceAt(list, position, null, pageSource);
          postStartFullFragment(fragment);
        }
      }
    });
    //编辑
    disposables.add(RxView.clicks(mBtnManager).throttleFirst(500,
        TimeUnit.MILLISECONDS).subscribe(o -> {
      setManageMode(!((CollectMusicAdapter) adapter).isEditMode());
    }));
    //完成
    disposables.add(RxView.clicks(mBtnFinish).throttleFirst(500,
        TimeUnit.MILLISECONDS).subscribe(o -> {
      setManageMode(!((CollectMusicAdapter) adapter).isEditMode());
    }));
    // 音乐Item更多操作
    adapter.setOnItemChildClickListener((adapter1, v1, position) -> {
      // Option indexes follow the order of items: 0 makes a clip, 1 shares, 2 cancels the collect,
      // and index 2 exists only on the user's own page.
      List<OptionItem> items = new ArrayList<>();
      items.add(new OptionItem("制作音乐片段"));
      items.add(new OptionItem("分享"));
      if (isMine) {
        items.add(new OptionItem("取消收藏"));
      }
      BaseOptionDialog dialog = BaseOptionDialog.Companion.newInstance(items);
      dialog.setOnItemClickListener((w, p) -> {
        Music music = (Music) adapter.getItem(position);
        if (p == 0) { //制作音乐片段
          if (MusicStateUtils.checkMusicPlayable(music)) {
            BehaviorLogger.sendMakeMusicUse("99", "" + music.getMid(), music.getName(), pageSource);
            postStartFullFragment(ClipsLyricFragment.newInstance(music, 0, pageSource));
          }
        } else if (p == 1) { //分享
          if (MusicStateUtils.checkMusicPlayable(music)) {
            ShareMusicDialog.newInstance(music, null).show(getFragmentManager());
          }
        } else if (p == 2) { //删除音乐
          ((CollectMusicAdapter) adapter).select(position);
          BehaviorLogger.sendCancelCollect(String.valueOf(music.getMid()), music.getName());
          deleteMusic(String.valueOf(music.getMid()));
        }

        return null;
      });
      dialog.show(getFragmentManager());
    });
  }

  @OnClick({R.id.btn_play_all, R.id.btn_delete, R.id.btn_filter, R.id.btn_import_other_list})
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.btn_play_all: {
        if (ObjectUtils.isEmpty(adapter.getData())) {
          ToastUtils.showShort("收藏列表为空");
          return;
        }
        // Play-all starts at the index stored under "play_index" in the default MMKV store, or 0
        // when none is stored.
        int lastIndex = MMKV.defaultMMKV().getInt("play_index", 0);
        TemporaryPlayList list = new TemporaryPlayList(ListType.LIST_MY_FAVORITE);
        list.allInsert(adapter.getData());
        MusicPlayFragment fragment = MusicPlayFragment.newInstanceAt(list, lastIndex, null, pageSource);
        postStartFullFragment(fragment);
        break;
      }

      case R.id.btn_delete: {
        // Selected ids arrive as one comma-separated string, the format that deleteMusic and
        // removeMusics split on.
        String selectedIds = ((CollectMusicAdapter) adapter).getSelectedIdString();
        if (TextUtils.isEmpty(selectedIds)) {
          ToastUtils.showShort("请选择要删除的音乐");
          return;
        } else {
          deleteMusic(selectedIds);
        }
        break;
      }
      case R.id.btn_filter: {
        // The check is on musicList rather than the adapter, so filtering is offered only after a
        // server load has filled the full list.
        if (ObjectUtils.isEmpty(musicList)) {
          ToastUtils.showShort("收藏列表为空");
          return;
        }
        FilterPopWidow filterPopWidow = new FilterPopWidow(context);
        filterPopWidow.updateTags(tagFilters);
        filterPopWidow.setOnConfirmListener(tags -> {
          filterMusic(tags);
          return null;
        });
        filterPopWidow.showAsDropDown(view);
        break;
      }
      case R.id.btn_import_other_list: {
        BehaviorLogger.sendMakeImport("collect");
        postStartFullFragment(WebFragment.newInstance("http://m.musicapp.example/static/page/importSheet/import.html", "导入歌单", pageSource));
        break;
      }
      default:
        break;
    }
  }

  /**
   * A song matches when any of its tags is in the chosen set; e.g. choosing {rock} keeps [rock,
   * pop] and drops [jazz] and untagged songs. An empty choice restores the full list and the
   * normal filter icon.
   */
  private void filterMusic(Collection tagFilters) {
    if (ObjectUtils.isEmpty(musicList)) {
      return;
    }
    if (ObjectUtils.isEmpty(tagFilters)) {
      showData(musicList, musicList.size());
      TextViewUtils
          .setLeftDrawable(mBtnFilter, R.drawable.collect_music_filter_icon_normal);
      return;
    }
    TextViewUtils
        .setLeftDrawable(mBtnFilter, R.drawable.collect_music_filter_icon_checked);
    // No scheduler is given, so the filter runs synchronously on the calling thread before
    // showData updates the list.
    disposables.add(
        Flowable.fromIterable(musicList).filter((Predicate<CollectMusic>) item -> {
          if (ObjectUtils.isEmpty(item.getTags())) {
            return false;
          }
          boolean valid = false;
          for (String tag : item.getTags()) {
            if (tagFilters.contains(tag)) {
              valid = true;
              break;
            }
          }
          return valid;
        }).toList().subscribe((list, throwable) -> {
          showData(list, list.size());
        }));
  }

  /**
   * Switching manage mode always resets the select-all box, and the same seven views get opposite
   * first flags in the two branches, so the normal controls and the edit controls swap state.
   */
  private void setManageMode(boolean manageMode) {
    CollectMusicAdapter adapter = (CollectMusicAdapter) this.adapter;
    adapter.setEditMode(manageMode);
    mRbSelectAll.setChecked(false);
    if (manageMode) {
      ViewStateUtils.setViewState(mTvPlayAll, true, false);
      ViewStateUtils.setViewState(mBtnFilter, true, false);
      ViewStateUtils.setViewState(mBtnManager, true, false);
      ViewStateUtils.setViewState(mBtnImportOtherList, true, false);
      ViewStateUtils.setViewState(mBtnFinish, false, false);
      ViewStateUtils.setViewState(mRbSelectAll, false, false);
      ViewStateUtils.setViewState(mBtnDelete, false, false);
    } else {
      ViewStateUtils.setViewState(mTvPlayAll, false, false);
      ViewStateUtils.setViewState(mBtnFilter, false, false);
      ViewStateUtils.setViewState(mBtnManager, false, false);
      ViewStateUtils.setViewState(mBtnImportOtherList, false, false);
      ViewStateUtils.setViewState(mBtnFinish, true, false);
      ViewStateUtils.setViewState(mRbSelectAll, true, false);
      ViewStateUtils.setViewState(mBtnDelete, true, false);
    }
  }

  @Override
  protected void initLayoutManager() {
    super.initLayoutManager();
  }

  @Override
  protected void toggleBackNavigation(boolean back) {
    // Besides forwarding to a MineCallback parent, this always reloads the list; the retry link
    // built in buildRetryMessage relies on that.
    if (getParentFragment() != null && getParentFragment() instanceof MineCallback) {
      ((MineCallback) getParentFragment()).toggleBackNavigation(back);
    }
    loadData();
  }

  /**
   * The whole favourites list arrives in one request, so paging has nothing more to load.
   */
  @Override
  protected void loadMore() {
    // do nothing
  }

  @Override
  public void updateQuery(String userId, String nickname, String signature, String gender,
      String pageSource) {
    // Empty ids are ignored. The bracketed uid in pageSource is swapped for the new one, e.g.
    // "src[7]主页->" with uid 9 becomes "src[9]主页->"; without brackets the user part is appended.
    if (TextUtils.isEmpty(userId)) {
      return;
    }
    if (!TextUtils.isEmpty(pageSource)) {
      this.pageSource = pageSource;
    }
    if (this.pageSource.contains("[")) {
      this.pageSource = this.pageSource.replace("[" + this.userId + "]", "[" + userId + "]");
    } else {
      this.pageSource += "[" + userId + "]" + "主页->";
    }
    // The same user with data already shown skips the reload; otherwise the list is cleared and
    // fetched for the new user.
    if (TextUtils.equals(this.userId, userId) && ObjectUtils.isNotEmpty(adapter.getData())) {
      return;
    }
    this.userId = userId;
    adapter.setNewData(null);
    loadData();
  }

  @Override
  protected void onLogin() {
    super.onLogin();
    if (isMine) {
      // The own page switches to the current account's uid and empties the old full list before
      // reloading, since login state decides between the server and the local source.
      userId = UserManager.getInstance().getUid2();
      if (musicList != null) {
        musicList.clear();
      }
      loadData();
    }
  }

  @Override
  protected void onLogout() {
    super.onLogout();
    if (isMine) {
      userId = UserManager.getInstance().getUid2();
      if (musicList != null) {
        musicList.clear();
      }
      loadData();
    }
  }

  private void loadData() {
    // A logged-out owner reads local favourites instead of calling the server.
    if (isMine && UserManager.getInstance().isLoggedOut()) {
      loadLocalFavorites();
      return;
    }
    statusView.hide();
    swipeRefreshLayout.post(() -> {
      swipeRefreshLayout.setRefreshing(true);
    });
    if (disposable != null && !disposable.isDisposed()) {
      disposable.dispose();
    }
    // The request is bound to DESTROY_VIEW so it stops together with the view.
    Observable musicsObservable = HttpManager.getApiService().getCollectMusicList(userId)
        .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW));
    HttpManager.getInstance().subscribe2(musicsObservable, new ApiObserver<BaseListData<CollectMusic>>() {
      @Override
      public void onSubscribe(Disposable d) {
        super.onSubscribe(d);
        disposable = d;
      }

      @Override
      public void onSuccess(BaseListData<CollectMusic> musicBaseListData) {
        TextViewUtils
            .setLeftDrawable(mBtnFilter, R.drawable.collect_music_filter_icon_normal);
        // The server list becomes the new full list; the filter icon is reset because the list now
        // shown is unfiltered.
        musicList = musicBaseListData.getList();
        showData(musicList, musicList.size());
        // The count goes to whichever parent type is present: a MineCallback gets it as a message
        // count, a MusicTabFragment as the count of tab 0.
        if (getParentFragment() != null && getParentFragment() instanceof MineCallback) {
          ((MineCallback) getParentFragment()).setMessageCount(musicBaseListData.getList().size());
        } else if (getParentFragment() != null && getParentFragment() instanceof MusicTabFragment) {
          ((MusicTabFragment) getParentFragment()).updateTabCount(0, musicList.size());
        }
        updateTagFilters();
      }

      @Override
      public void onError(ApiException e) {
        // Error code 200 is shown as an empty list; 1002 and 1003 get the network retry text, 1005
        // the request-failed retry text, and any other code the exception's message.
        if (e.getCode() == 200) {
          showData(null, 0);
        } else if (e.getCode() != 1002 && e.getCode() != 1003) {
          if (e.getCode() == 1005) {
            showErrorMessage(buildRetryMessage("请求失败，请稍后点击重试刷新"));
          } else {
            showErrorMessage(e.getMessage());
          }
        } else {
          showErrorMessage(buildRetryMessage("网络连接不可用，请稍后点击重试刷新"));
        }
      }
    });
  }

  private void loadLocalFavorites() {
    // The DAO query runs on the io scheduler, newest id first, and each row is mapped to a Music
    // before display on the main thread. musicList is not set here.
    disposables.add(
        Flowable.fromCallable((Callable<List<LocalMusicEntity>>) () ->
            DatabaseManager.getMusicEntityDao()
                .queryBuilder().where(MusicEntityDao.Properties.listid.eq(
                    MusicListType.LOCAL_FAV_LIST.getListid())).orderDesc(
                    MusicEntityDao.Properties.id).list()).subscribeOn(Schedulers.io())
            .flatMap((Function<List<LocalMusicEntity>, Publisher<LocalMusicEntity>>) list -> Flowable.fromIterable(list))
            .map(entity -> MusicEntityMapper.toMusicFromLocal(entity))
            .toList()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((list, throwable) -> {
              showData(list, list.size());
              if (getParentFragment() != null && getParentFragment() instanceof MineCallback) {
                ((MineCallback) getParentFragment()).setMessageCount(list.size());
              } else if (getParentFragment() != null && getParentFragment() instanceof MusicTabFragment) {
                ((MusicTabFragment) getParentFragment()).updateTabCount(0, list.size());
              }
            }));
  }

  private void updateTagFilters() {
    tagFilters.clear();
    if (ObjectUtils.isEmpty(musicList)) {
      return;
    }

    // count how many collected songs carry each tag
    Map<String, Integer> tempTags = new HashMap<>();
    // No scheduler is given, so counting runs synchronously and tempTags is complete before the
    // next chain reads it; e.g. tag lists [a, b] and [a] give a=2 and b=1.
    disposables.add(Flowable.fromIterable(musicList).filter((Predicate<CollectMusic>) item ->
        ObjectUtils.isNotEmpty(item.getTags())).flatMap((Function<CollectMusic, Publisher<String>>) item ->
        Flowable.fromIterable(item.getTags())).subscribe(tag -> {
      int count = 1;
      if (tempTags.get(tag) != null) {
        count = 1 + tempTags.get(tag);
      }
      tempTags.put(tag, count);
    }));
    disposables.add(
        Flowable.fromArray(tempTags.entrySet().toArray()).map(item -> {
          Map.Entry<String, Integer> tms = (Map.Entry<String, Integer>) item;
          return new MusicTagBean(tms.getKey(), tms.getValue(), false);
        }).toSortedList().subscribe((list, throwable) ->
            tagFilters.addAll(list)));
  }

  @Override
  protected CharSequence getEmptyHint() {
    if (isMine) {
      return "暂时没有收藏的歌曲";
    } else {
      return "该用户还没有喜欢的音乐～";
    }
  }

  private CharSequence buildRetryMessage(String start) {
    SpanStringBuilder sb = new SpanStringBuilder(start);
    // The appended 重试 link calls toggleBackNavigation(true), which reloads the list.
    sb.appendWithFactory("重试", () -> new NoUnderlineSpan() {
      @Override
      public void onClick(View widget) {
        toggleBackNavigation(true);
      }
    });
    return sb;
  }

  /**
   * Ids are comma-separated mids. When logged out they are parsed to longs and the local rows with
   * matching rid are deleted in one transaction off the main thread; when logged in the server
   * cancel call is made. Either way removeMusics runs only after success, and a server error shows
   * its message.
   */
  private void deleteMusic(String ids) {
    if (TextUtils.isEmpty(ids)) {
      return;
    }
    if (UserManager.getInstance().isLoggedOut()) {
      disposables.add(Flowable.fromCallable((Callable<Integer>) () -> {
        String[] ridArray = ids.split(",");
        Long[] ridList = new Long[ridArray.length];
        for (int i = 0; i < ridArray.length; i++) {
          ridList[i] = Long.parseLong(ridArray[i]);
        }

        List<LocalMusicEntity> list = DatabaseManager.getMusicEntityDao().queryBuilder().where(
            MusicEntityDao.Properties.rid.in(ridList)).list();
        DatabaseManager.getMusicEntityDao().deleteInTx(list);
        return 0;
      }).subscribeOn(Schedulers.io()).observeOn(
          AndroidSchedulers.mainThread()).subscribe(integer -> removeMusics(ids)));
      return;
    }
    Observable o = HttpManager.getApiService().cancelCollect(ids).compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW));
    HttpManager.getInstance().subscribe2(o, new ApiObserver<FavDataBean>() {
      @Override
      public void onSuccess(FavDataBean data) {
        removeMusics(ids);
      }

      @Override
      public void onError(ApiException e) {
        ToastUtils.showShort(e.getMessage());
      }
    });
  }

  /**
   * Removes entries with matching mids from musicList, rebuilds the tags and drops the adapter's
   * selected rows, so callers must have selected those rows first.
   */
  private void removeMusics(String ids) {
    CollectMusicAdapter adapter = (CollectMusicAdapter) this.adapter;
    List<String> idList = Arrays.asList(ids.split(","));
    if (ObjectUtils.isNotEmpty(musicList)) {
      Iterator<CollectMusic> removeMusics = musicList.iterator();
      while (removeMusics.hasNext()) {
        CollectMusic music = removeMusics.next();
        if (idList.contains(String.valueOf(music.getMid()))) {
          removeMusics.remove();
        }
      }
    }
    updateTagFilters();
    adapter.deleteSelected();
    // musicList stays empty after a local-only load, so the count falls back to the adapter; e.g.
    // 5 local rows with 1 deleted report 4.
    int musicNumber = ObjectUtils.isEmpty(musicList) ? adapter.getData().size()
        : musicList.size();
    if (getParentFragment() != null && getParentFragment() instanceof MineCallback) {
      ((MineCallback) getParentFragment()).setMessageCount(musicNumber);
    } else if (getParentFragment() != null && getParentFragment() instanceof MusicTabFragment) {
      ((MusicTabFragment) getParentFragment()).updateTabCount(0, musicNumber);
    }
    // Once the adapter has no rows, the filter icon resets and showData is given musicList, with a
    // count of 0 when it is null.
    if (ObjectUtils.isEmpty(CollectMusicFragment.this.adapter.getData())) {
      TextViewUtils
          .setLeftDrawable(mBtnFilter, R.drawable.collect_music_filter_icon_normal);
      showData(musicList, musicList == null ? 0 : musicList.size());
      mRbSelectAll.setChecked(false);
    }
  }

  @NonNull
  protected CollectMusicAdapter createAdapter2() {
    return new CollectMusicAdapter(null);
  }

  @Override
  protected boolean useToolbar() {
    return false;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onCollectMusicChange(CollectMusicEvent event) {
    // Collect changes made elsewhere only mark the list as stale; onPageVisible performs the
    // reload.
    needReload = true;
  }

  @Override
  public void showErrorMessage(CharSequence message) {
    super.showErrorMessage(message);
    // The error text is shown in the status view next to the collect-music empty icon.
    statusView.showMessage(R.drawable.empty_icon_collect_music, message);
  }
}
