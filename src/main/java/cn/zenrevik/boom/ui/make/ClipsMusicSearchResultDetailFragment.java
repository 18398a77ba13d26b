/*
 * Shows one detail list of search results for the id passed as key_id, with a count header, and
 * lets the user play a row in place or open it, start making a clip from it, share it, or toggle
 * its favorite. Arguments are read in onCreateView, and the presenter is built and subscribed in
 * onViewCreated. Its callbacks (showSearchMusic, showSearchError and the fav/unfav results) fill
 * the adapter and show toasts. A playback observer is attached in onCreateView and detached in
 * onDestroyView, and it keeps the adapter's selection and progress in step with the shared player.
 * Playback started from this list is stopped when the view is destroyed.
 */
package cn.zenrevik.boom.ui.make;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.event.CollectMusicEvent;
import cn.zenrevik.boom.http.bean.music.BaseSearchHttpResult;
import cn.zenrevik.boom.http.bean.music.FavDataBean;
import cn.zenrevik.boom.http.bean.music.SearchMusicBean;
import cn.zenrevik.boom.stat.BehaviorLogger;
import cn.zenrevik.boom.ui.make.adapter.MusicResultMusicAdapter;
import cn.zenrevik.boom.ui.make.view.EffectView;
import cn.zenrevik.boom.ui.make.clip.presenter.SearchMusicPresenter;
import cn.zenrevik.boom.ui.make.view2.SearchMusicView;
import cn.zenrevik.boom.ui.moredialog.MusicMoreDialog;
import cn.zenrevik.boom.ui.musicplay.MusicPlayFragment;
import cn.zenrevik.boom.ui.musicplay.ShareMusicDialog;
import cn.zenrevik.common.base.BaseFragment;
import cn.zenrevik.common.base.BasePagingFragment;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.callback.PlaybackListener;
import cn.zenrevik.player.callback.impl.PlayControlObserver;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.modulemgr.ModuleManager;
import cn.zenrevik.service.PlayDelegate;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

public class ClipsMusicSearchResultDetailFragment extends BasePagingFragment implements SearchMusicView {

    /**
     * The bean whose favorite state was last toggled from the more dialog. The fav/unfav success
     * callbacks change it only when the returned id matches, so if two toggles overlap only the
     * later bean is updated.
     */
    private SearchMusicBean pendingCollectBean;
    /**
     * Source trail attached to stats calls and passed on to the screens opened from here.
     * readArguments builds it from psrc plus the title.
     */
    private String sourceTag;
    /**
     * Chooses the presenter call in loadPage (1 and 3 versus 2 and 4). It also decides whether a
     * row click plays in place or opens the play screen (3 and 4 open it).
     */
    private int resultType;
    private String title;
    private String songId;
    /**
     * Page index that starts at 0. showSearchMusic treats 0 as a fresh list and anything higher as
     * a page to append.
     */
    private int pageIndex;
    //头部
    private View headerView;
    private TextView hintView;
    /**
     * Set once this fragment has asked the shared player to play, so onDestroyView stops only
     * playback that was started here.
     */
    private boolean hasPlayed;
    /**
     * Declared as EffectView but assigned a SearchMusicPresenter in onViewCreated. Its results
     * come back through the SearchMusicView methods below.
     */
    private EffectView presenter;

    /**
     * Packs the id, title, source trail and result type into the arguments bundle. readArguments
     * reads them back under the same keys, so both must change together.
     */
    public static BaseFragment newInstance(String id, String title, String psrc, int type) {
        Bundle args = new Bundle();
        args.putString("key_id", id);
        args.putString("key_title", title);
        args.putString("psrc", psrc);
        args.putInt("result_type", type);

        ClipsMusicSearchResultDetailFragment fragment = new ClipsMusicSearchResultDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are read before the base view is built, so title, songId and resultType are
        // set by the time onViewCreated and loadPage use them.
        readArguments();
        Log.d("PageFrag", this + "-onCreateView->");
        View root = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, root);
        // Starts receiving shared player events. The matching detach is in onDestroyView; a
        // listener left attached would keep updating this adapter after the view is gone.
        MessageCenter.attachMessage(MsgID.OBSERVER_PLAYCONTROL, playerListener);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The presenter is created before super.onViewCreated, so it already exists during
        // anything that call does.
        presenter = new SearchMusicPresenter(this);
        super.onViewCreated(view, savedInstanceState);
        toolbar.setTitle(title);
        swipeRefreshLayout.setEnabled(false);//禁止下拉刷新
        adapter.setEnableLoadMore(false);//禁止加在更多
        // The header holds the result-count hint that showSearchMusic fills in.
        adapter.addHeaderView(initHeader());
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnItemChildClickListener(itemChildClickListener);
        // Subscribed only after the listeners and header are in place; onDestroyView unsubscribes
        // it.
        presenter.subscribe();
    }

    private View initHeader() {
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_search_music_page_header, null);
        hintView = headerView.findViewById(R.id.search_music_page_hint);
        return headerView;
    }

    @Override
    public void onDestroyView() {
        MessageCenter.detachMessage(MsgID.OBSERVER_PLAYCONTROL, playerListener);
        presenter.unsubscribe();
        // Stops the player only if a row here started it, so music started elsewhere keeps
        // playing.
        if (hasPlayed) {
            ModuleManager.getPlayControl().stop();
        }
        super.onDestroyView();
    }

    @Override
    protected void refresh(boolean force) {
        reloadData();
    }

    @Override
    protected void loadMore() {
        pageIndex++;
        loadPage(pageIndex);
    }

    @NonNull
    @Override
    protected BaseQuickAdapter createAdapter() {
        return new MusicResultMusicAdapter(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void reloadData() {
        // Clears the old rows and shows the loading state before requesting page 0, so
        // showSearchMusic rebuilds both the list and the hint.
        adapter.setNewData(null);
        statusView.showLoading();
        pageIndex = 0;
        loadPage(pageIndex);
    }

    private void loadPage(int page) {
        // A resultType outside 1 to 4 sends no request.
        switch (resultType) {
            case 1:
            case 3:
                presenter.applyEffect(songId, page);
                break;
            case 2:
            case 4:
                presenter.previewEffect(songId, page);
                break;
        }
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            songId = arguments.getString("key_id");
            title = arguments.getString("key_title");
            resultType = arguments.getInt("result_type");
            sourceTag = arguments.getString("psrc");
            // Example: psrc "Home->" and title "Rock" give "Home->[Rock]详情->". With no psrc the
            // trail starts at "[Rock]".
            if (TextUtils.isEmpty(sourceTag)) {
                sourceTag = ("[" + title + "]" + "详情->");
            } else {
                sourceTag = (sourceTag + "[" + title + "]" + "详情->");
            }
        }
    }

    @Override
    protected boolean useToolbar() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void showSearchMusic(BaseSearchHttpResult<SearchMusicBean> result) {
        // First page: a total below 1 falls back to the list size. For example, total 0 with 7
        // rows shows 7 in the hint, and a missing list shows 0.
        if (pageIndex < 1) {
            int total = result.getData().getTotal();
            if (total < 1) {
                if (result.getData().getMusiclist() != null) {
                    total = result.getData().getMusiclist().size();
                } else {
                    total = 0;
                }
            }
            // setForegroundColor applies to the count just appended, so only the number is
            // colored.
            hintView.setText(new SpanUtils().append("为你找到").append(String.valueOf(total)).setForegroundColor(Color.parseColor("#FF1F70"))
                    .append("首相关歌曲").create());
            // showData receives the total as reported in the result, not the fallback count used
            // for the hint.
            showData(result.getData().getMusiclist(), result.getData().getTotal());
        } else {
            // Later pages are appended to the rows already shown.
            appendData(result.getData().getMusiclist());
        }
    }

    @Override
    public void showSearchError() {
        onRequestError(0, "加载失败");
    }

    /**
     * Builds the more dialog for one row; a null item at that position does nothing.
     */
    private void showMoreDialog(MusicResultMusicAdapter adapter, int position) {
        SearchMusicBean bean = adapter.getItem(position);
        if (bean == null)
            return;

        MusicMoreDialog moreDialog = MusicMoreDialog.newInstance(bean);
        moreDialog.setOnItemClickListener((view, index) -> {
            switch (index) {
                case 0:
                    // Making and sharing are allowed only for rows whose isFreePlay is true;
                    // otherwise a toast says the action is blocked.
                    if (bean.isFreePlay()) {
                        //友盟统计
                        MobclickAgent.onEvent(getActivity(), "MUSIC_MAKE_BTN", bean.getMusic_id());
                        BehaviorLogger.sendMakeMusicUse(String.valueOf(resultType), bean.getMusic_id(), bean.getMusic_name(), sourceTag);
                        //官方版权才允许制作
                        postStartFullFragment(ClipsLyricFragment.newInstance(bean.getMusic(), 0, sourceTag));
                    } else {
                        ToastUtils.showShort("该歌曲应版权方要求，暂时无法操作！");
                    }
                    break;
                case 1:
                    if (bean.isFreePlay()) {
                        shareMusic(bean);
                    } else {
                        ToastUtils.showShort("该歌曲应版权方要求，暂时无法操作！");
                    }
                    break;
                case 2:
                    // Remembered before the request so the success callback can flip this bean's
                    // like flag.
                    pendingCollectBean = bean;
                    BehaviorLogger.sendMusicOpt("PRAISE_MUSIC", bean.getMusic_id(), bean.getMusic_name());
                    // A liked song is unfavorited by its id; an unliked one is favorited with its
                    // Music object.
                    if (bean.isIs_like()) {
                        presenter.unfavorite(bean.getMusic_id());
                    } else {
                        presenter.favorite(bean.getMusic());
                    }
                    break;
            }
            return null;
        });
        moreDialog.show(getFragmentManager(), "MusicMoreDialog");
    }

    private void shareMusic(SearchMusicBean music) {
        if (music == null) {
            return;
        }

        ShareMusicDialog dialog = ShareMusicDialog.newInstance(music.getMusic(), null);
        dialog.show(getFragmentManager(), "MusicShareDialog");
    }


    @Override
    public void onFavSuccess(String id, FavDataBean music) {
        if (pendingCollectBean == null) {
            return;
        }

        // Only the pending bean is updated, and only when the callback's id matches it. A
        // CollectMusicEvent is then posted on the default EventBus.
        if (TextUtils.equals(id, pendingCollectBean.getMusic_id())) {
            pendingCollectBean.setIs_like(true);
            ToastUtils.showShort("收藏成功");
            EventBus.getDefault().post(new CollectMusicEvent());
        }
    }

    @Override
    public void onFavFailed(String id) {
        ToastUtils.showShort("收藏失败");
    }

    @Override
    public void onUnfavSuccess(String id, FavDataBean music) {
        if (pendingCollectBean == null) {
            return;
        }

        if (TextUtils.equals(id, pendingCollectBean.getMusic_id())) {
            pendingCollectBean.setIs_like(false);
            ToastUtils.showShort("取消收藏成功");
        }
    }

    @Override
    public void onUnfavFailed(String id) {
        ToastUtils.showShort("取消收藏失败");
    }

    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
            // Checks run in order: network, then isFreePlay, then the resultType choice.
            if (adapter != null) {
                if (!NetworkUtils.isConnected()) {
                    ToastUtils.showShort("暂无网络，请稍后重试");
                    return;
                }
                SearchMusicBean item = (SearchMusicBean) adapter.getItem(position);
                if (!item.isFreePlay()) {
                    ToastUtils.showShort("该歌曲应版权方要求，暂时无法操作！");
                    return;
                }
                // Types 3 and 4 open the full play screen. The others play in place, mark the row
                // selected and tag the music with the source trail first.
                if (resultType != 3 && resultType != 4) {
                    ((MusicResultMusicAdapter) adapter).setSelectedPosition(position);
                    item.getMusic().setPsrc(sourceTag);
                    ModuleManager.getPlayControl().play(item.getMusic());
                    // Lets onDestroyView know it must stop the player.
                    hasPlayed = true;
                } else {
                    postStartFullFragment(MusicPlayFragment.newInstance(item.getMusic(), null, sourceTag));
                }
            }
        }
    };

    private BaseQuickAdapter.OnItemChildClickListener itemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showShort("暂无网络，请稍后重试");
                return;
            }
            // Guards the casts below; only a MusicResultMusicAdapter is handled.
            if (adapter == null || !(adapter instanceof MusicResultMusicAdapter)) {
                return;
            }

            SearchMusicBean item = (SearchMusicBean) adapter.getItem(position);
            if (item == null) {
                return;
            }

            switch (view.getId()) {
                case R.id.item_search_music_usebtn://制作
                    if (!item.isFreePlay()) {
                        ToastUtils.showShort("该歌曲应版权方要求，暂时无法操作！");
                        return;
                    }
                    // If the shared player already holds the clicked song (same mid), the lyric
                    // screen starts at the current play position and uses the player's duration.
                    // For example, that song playing at 42000 gives playPosition 42000; any other
                    // song starts at 0.
                    Music music = ModuleManager.getPlayControl().getCurrentMusic();
                    int playPosition = 0;
                    Music currentClickedMusic = item.getMusic();
                    if (music != null && currentClickedMusic != null && music.getMid() == currentClickedMusic.getMid()) {
                        playPosition = ModuleManager.getPlayControl().getCurrentPos();
                        currentClickedMusic.setDuration(ModuleManager.getPlayControl().getDuration());
                    }
                    //统计
                    BehaviorLogger.sendMakeMusicUse(String.valueOf(resultType), item.getMusic_id(), item.getMusic_name(), sourceTag);
                    startFullFragment(ClipsLyricFragment.newInstance(currentClickedMusic, playPosition, sourceTag));
                    break;
                case R.id.item_search_music_more:
                    showMoreDialog((MusicResultMusicAdapter) baseQuickAdapter, position);
                    break;
            }
        }
    };

    private PlaybackListener playerListener = new PlayControlObserver() {
        @Override
        public void onPlayRange(int startDuration, int endDuration) {
            if (adapter instanceof MusicResultMusicAdapter) {
                // Fraction played: for example, start 30000 of duration 120000 gives 0.25 for the
                // row's progress bar.
                float progress = startDuration * 1.0f / ModuleManager.getPlayControl().getDuration();
                ((MusicResultMusicAdapter) adapter).updateProgress(progress);
            }
        }

        @Override
        public void onPlayError(PlayDelegate.ErrorCode err) {
            // On a player error the selection is cleared only if it belongs to the player's
            // current music.
            if (adapter instanceof MusicResultMusicAdapter) {
                ((MusicResultMusicAdapter) adapter).clearSelectionIfMatches(ModuleManager.getPlayControl().getCurrentMusic());
            }
        }

        /** A song started playing: its row stays selected, as the picker's does. */
        @Override
        public void onMusicLoaded(Music music, int position, int duration, boolean ended) {
            if (adapter instanceof MusicResultMusicAdapter) {
                ((MusicResultMusicAdapter) adapter).selectMusic(music);
            }
        }
    };
}
