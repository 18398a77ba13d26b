/*
 * Runs a full-screen music player page in which a vertically paging RecyclerView shows one song
 * per page. Snapping to a page, tapping a song or a song change from the player mostly lead into
 * playIndex. playIndex picks the song, asks the presenter for lyrics, favourite state and
 * background art, and tells the shared play control to play or continue. The static factories
 * prepare the song list into playList before the fragment is attached, and most methods share
 * currentIndex, currentMusic and phrase. onCreate reads the arguments and creates the presenter;
 * onViewCreated builds the pager and adapter, registers MessageCenter observers that push player,
 * list and sleep-timer state back into the views, and then loads the list; onDestroyView detaches
 * those observers.
 */
package cn.zenrevik.boom.ui.musicplay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.event.CollectMusicEvent;
import cn.zenrevik.boom.event.PlayListChangeEvent;
import cn.zenrevik.boom.http.bean.Base64Coder;
import cn.zenrevik.boom.http.bean.music.FavDataBean;
import cn.zenrevik.boom.http.bean.music.UrlBean;
import cn.zenrevik.boom.stat.BehaviorLogger;
import cn.zenrevik.boom.util.MusicStateUtils;
import cn.zenrevik.boom.ui.make.ClipsLyricFragment;
import cn.zenrevik.boom.ui.musicplay.adapter.MusicPlayAdapter;
import cn.zenrevik.boom.ui.musicplay.callback.MusicPlayListView;
import cn.zenrevik.boom.ui.musicplay.contract.MusicListContract;
import cn.zenrevik.boom.ui.musicplay.presenter.MusicListPresenter;
import cn.zenrevik.boom.ui.musicplay.dialog.PlayListDialog;
import cn.zenrevik.boom.ui.musicplay.dialog.TimeCloseConfirmDialog;
import cn.zenrevik.boom.ui.musicplay.dialog.TimeCloseSelectDialog;
import cn.zenrevik.boom.ui.widget.DiscAnimView;
import cn.zenrevik.boom.ui.widget.TouchConstraintLayout;
import cn.zenrevik.boom.ui.widget.VisualizerKwView;
import cn.zenrevik.boom.ui.widget.popup.CustomPopupWindow;
import cn.zenrevik.common.base.BaseFragment;
import cn.zenrevik.common.executor.AppExecutors;
import cn.zenrevik.common.ui.PagerSnapTracker;
import cn.zenrevik.common.view.MultipleStatusView;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.MusicList;
import cn.zenrevik.player.bean.PhraseBean;
import cn.zenrevik.player.callback.ProgressListener2;
import cn.zenrevik.player.callback.ReadyListener;
import cn.zenrevik.player.callback.SongListListener;
import cn.zenrevik.player.callback.impl.PlayControlObserver;
import cn.zenrevik.player.callback.impl.SongListListenerAdapter;
import cn.zenrevik.player.lyrics.Lyrics;
import cn.zenrevik.player.lyrics.LyricsDefine;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.messagemgr.MessageItem;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.modulemgr.ModuleManager;
import cn.zenrevik.player.modulemgr.temporary.RecentPlayListHolder;
import cn.zenrevik.player.modulemgr.temporary.TemporaryPlayList;
import cn.zenrevik.player.modulemgr.temporary.TemporaryPlayListHolder;
import cn.zenrevik.player.playcontrol.ShakeDetector;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.PlayProxy;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import me.yokeyword.fragmentation.ISupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Presenter results arrive through the MusicPlayListView callbacks. Those callbacks, and every
 * MessageCenter observer that touches the list, test adapter for null because onDestroy clears it.
 */
public class MusicPlayFragment extends BaseFragment implements MusicPlayListView {

    /**
     * 主列表
     */
    @BindView(R.id.play_music_recyclerview)
    RecyclerView rvPageView;
    @BindView(R.id.play_music_fftview)
    VisualizerKwView fftView;
    @BindView(R.id.play_music_disc)
    DiscAnimView discView;
    @BindView(R.id.play_music_more)
    ImageView imgMoreBtn;
    @BindView(R.id.play_music_touchSeekLayout)
    View mSeekLayout;
    @BindView(R.id.play_music_touch_play_time)
    TextView tvTouchPosTime;
    @BindView(R.id.music_page_shake_guide_stub)
    ViewStub guideStub;
    @BindView(R.id.play_music_touch_state)
    ImageView imgPlayState;

    /**
     * 列表布局管理器
     */
    private LinearLayoutManager layoutManager;

    /*  整个列表适配器  */
    private MusicPlayAdapter adapter;

    /**
     * Created in onCreate and subscribed there, unsubscribed in onDestroyView; it loads favourite
     * state, album art, video backgrounds and recommended songs and answers through the view
     * callbacks below.
     */
    private MusicListContract presenter;
    /**
     * 当前播放列表
     */
    private MusicList playList;

    /**
     * Read from the "key_music_id" argument. When it is set, the start position argument is
     * ignored, and loadPlayList falls back to fetching this single song if playList is empty.
     */
    private String musicId;

    /**
     * 当前页的歌曲索引
     */
    private int currentIndex = 0;

    /**
     * The song shown on the current page. playIndex and onPlayStart set it, and it decides which
     * song shake, share and album-art replies act on.
     */
    private Music currentMusic;
    private String title;
    /**
     * Read from MMKV only when the list is the 播放队列 queue. Once true, loadPlayList no longer asks
     * for recommended songs for short lists.
     */
    private boolean showRecommendList;
    private TextView shareTextView;
    private TextView modeTextView;
    private TextView timeCloseTextView;
    private MultipleStatusView statusView;
    /**
     * Glide target built in onViewCreated that writes a loaded bitmap into the disc view. It falls
     * back to the bundled default disc when loading fails.
     */
    private Target<Bitmap> discTarget;
    /**
     * Set in onSupportInvisible when playback was running as the page was hidden, so
     * onSupportVisible can resume it. It is cleared when the sleep timer reaches zero so a timed
     * stop is not undone.
     */
    private boolean resumeOnShow;
    /**
     * Non-null between showProgress and showPlayUrl. While it is set, playIndex requests only
     * album art instead of a new video background.
     */
    private String pendingAlbumPic;
    /**
     * Both formats are set to GMT+0 in initPagerAndListeners so a millisecond count formats as an
     * elapsed duration rather than a clock time.
     */
    private SimpleDateFormat shortTimeFormat;
    private SimpleDateFormat longTimeFormat;
    /**
     * Background data for one song, matched by mid. It is passed to newInstanceAt, or filled by
     * showPlayUrl, and lets playIndex skip the network request for that song.
     */
    private PhraseBean phrase;

    /**
     * 设置列表项点击事件
     */
    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {

        // Tapping the song that is already playing only toggles pause and resume. Tapping any
        // other song moves currentIndex there and starts it through playIndex.
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            Music music = (Music) MusicPlayFragment.this.adapter.getItem(position);

            if (isCurrentMusic(music)) {
                if (ModuleManager.getPlayControl().getStatus() == PlayProxy.Status.PLAYING) {
                    ModuleManager.getPlayControl().pause();
                } else {
                    ModuleManager.getPlayControl().continuePlay();
                }
                return;
            }

            if (ObjectUtils.isNotEmpty(music)) {
                currentIndex = position;
                playIndex(currentIndex);
            }
        }
    };

    /**
     * Handles the three entries of the more-menu popup. The share entry returns early without
     * network, leaving the popup open.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.play_music_time_close:
                    showTimeCloseSelect();
                    if (morePopup != null) {
                        morePopup.dismiss();
                    }
                    break;
                case R.id.play_music_more_mode:
                    // Cycles the play mode 0→1→2→3→0, so mode 3 wraps to 0; these four values are
                    // the ones updatePlayModeView labels.
                    int mode = ModuleManager.getPlayControl().getPlayMode();
                    mode++;
                    if (mode >= 4) {
                        mode = 0;
                    }
                    ModuleManager.getPlayControl().setPlayMode(mode);
                    updatePlayModeView(modeTextView);
                    break;
                case R.id.play_music_more_share:
                    if (!NetworkUtils.isConnected()) {
                        ToastUtils.showShort("暂无网络，请稍后重试");
                        return;
                    }
                    if (currentMusic != null) {
                        shareMusic(currentMusic);
                    }
                    if (morePopup != null) {
                        morePopup.dismiss();
                    }
                    break;
            }
        }
    };
    /**
     * Seconds left on the sleep timer at or below which the confirm dialog is offered.
     */
    private int timeCloseWarnThreshold = 15;
    /**
     * Ensures the confirm dialog appears at most once per timer run. It is reset when a new timer
     * range is set or when the timer reaches zero.
     */
    private boolean timeCloseConfirmShown;
    private TimeCloseConfirmDialog timeCloseConfirmDialog;

    /**
     * 设置列表项-子view item点击事件
     */
    private BaseQuickAdapter.OnItemChildClickListener itemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        // Every child action requires a network connection and a live adapter. The item is looked
        // up by adapter position.
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showShort("暂无网络，请稍后重试");
                return;
            }
            if (MusicPlayFragment.this.adapter == null) {
                return;
            }
            Music musicItem = (Music) MusicPlayFragment.this.adapter.getItem(position);

            switch (view.getId()) {

                case R.id.item_play_music_fav:
                    // The favourite button stays disabled until one of the favourite or
                    // unfavourite result callbacks re-enables it through setFavEnabled, which
                    // blocks double submits.
                    view.setEnabled(false);
                    BehaviorLogger.sendMusicOpt("PRAISE_MUSIC", "" + musicItem.getMid(), musicItem.getName());
                    if (musicItem.isFaved()) {
                        presenter.unfavorite("" + musicItem.getMid());
                    } else {
                        presenter.favorite(musicItem);
                    }
                    break;
                case R.id.item_play_music_share:
                    shareMusic(musicItem);
                    break;

                case R.id.item_play_music_make:
                    MobclickAgent.onEvent(getActivity(), "MUSIC_MAKE_BTN", "" + musicItem.getMid());

                    BehaviorLogger.sendPlayMusicMake("" + musicItem.getMid(), musicItem.getName());

                    // Opens the clip editor at the player's current position, passing along the
                    // source path string built in readArguments.
                    start(ClipsLyricFragment.newInstance(musicItem, ModuleManager.getPlayControl().getCurrentPos(), psrc));
                    break;
                case R.id.item_play_music_play_list:
                    // The play list dialog receives playList cast to TemporaryPlayList.
                    PlayListDialog.newInstance((TemporaryPlayList) playList).show(getFragmentManager(), "playListDlg");
                    break;
            }
        }
    };

    @OnClick(R.id.play_music_more)
    public void onMoreBtnClick(View v) {
        showMoreMenu(v);
    }

    /**
     * The overlay toggles playback of the song the player holds. When the player holds no song,
     * the overlay hides itself instead.
     */
    @OnClick(R.id.play_music_touchSeekLayout)
    public void onTouchSeekLayoutClick(View v) {
        Music music = ModuleManager.getPlayControl().getNowPlayingMusic();
        if (music != null) {
            if (ModuleManager.getPlayControl().getStatus() == PlayProxy.Status.PLAYING) {
                ModuleManager.getPlayControl().pause();
            } else {
                ModuleManager.getPlayControl().continuePlay();
                // The state is set to playing at once rather than waiting for a resume event, so
                // the overlay disappears on the tap.
                updatePlayState(music, PlayProxy.Status.PLAYING);
            }
        } else {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Built lazily on the first showMoreMenu call and reused afterwards. bindMoreMenu keeps
     * references to its three text views.
     */
    private CustomPopupWindow morePopup;

    /**
     * Passes the timer's current total so the select dialog can show the active choice.
     */
    private void showTimeCloseSelect() {

        TimeCloseSelectDialog.newInstance(TimeCloser.getInstance().getTotal()).showDialog(getFragmentManager());
    }

    /**
     * True only after a PAUSE update. The drag listener reads it and ignores seeking gestures
     * while it is true.
     */
    private boolean paused;

    /**
     * Updates for a song other than the one the player holds are dropped, so late events from a
     * previous song cannot change the page. paused is cleared first and set again only in the
     * PAUSE case.
     */
    private void updatePlayState(Music music, PlayProxy.Status status) {
        if (music == null || discView == null || adapter == null) {
            return;
        }
        Music playMusice = ModuleManager.getPlayControl().getNowPlayingMusic();
        if (playMusice != null && music != null && playMusice.getMid() != music.getMid()) {
            return;
        }
        paused = false;
        switch (status) {
            case PLAYING:
                tvTouchPosTime.setVisibility(View.VISIBLE);
                adapter.setVideoPlaying(true);
                discView.startRotation();
                mSeekLayout.setVisibility(View.GONE);
                break;
            case INIT:
                mSeekLayout.setVisibility(View.GONE);
                tvTouchPosTime.setVisibility(View.VISIBLE);
                discView.stopRotation();
                break;
            case BUFFERING:
                tvTouchPosTime.setVisibility(View.VISIBLE);
                mSeekLayout.setVisibility(View.GONE);
                break;
            case PAUSE:
                imgPlayState.setImageResource(R.drawable.item_play_music_state_play);
                tvTouchPosTime.setVisibility(View.INVISIBLE);
                mSeekLayout.setVisibility(View.VISIBLE);
                adapter.setVideoPlaying(false);
                discView.stopRotation();
                paused = true;
                break;
            case STOP:
                mSeekLayout.setVisibility(View.VISIBLE);
                tvTouchPosTime.setVisibility(View.INVISIBLE);
                adapter.setVideoPlaying(false);
                discView.stopRotation();
                break;
        }
    }

    /**
     * Temporarily restyles the shared default toast and puts it at the top right. After 500 ms it
     * restores the white background, black text and default gravity so other toasts are
     * unaffected. The minutes shown use integer division, for example 1800 seconds shows as 30.
     */
    private void showTimeCloseToast(int totalSeconds) {
        ToastUtils.getDefaultMaker().setBgColor(Color.BLACK);
        ToastUtils.getDefaultMaker().setTextColor(Color.WHITE);
        ToastUtils.getDefaultMaker().setGravity(Gravity.RIGHT | Gravity.TOP, SizeUtils.dp2px(10), SizeUtils.dp2px(60));
        if (totalSeconds > 0) {
            ToastUtils.showShort(new SpanUtils()
                    .append("定时器已设定为")
                    .append((totalSeconds / 60) + "分钟")
                    .setForegroundColor(Color.parseColor("#FFFF4D6A"))
                    .create());
        } else {
            ToastUtils.showShort("定时器已取消设定");
        }
        MessageCenter.runDelayed(500, new MessageCenter.MessageTask() {
            @Override
            public void call() {
                ToastUtils.getDefaultMaker().setBgColor(Color.WHITE);
                ToastUtils.getDefaultMaker().setTextColor(Color.BLACK);
                ToastUtils.getDefaultMaker().setGravity(-1, -1, -1);
            }
        });

    }

    /**
     * 判断当前音乐
     *
     * @param music
     * @return
     */
    private boolean isCurrentMusic(Music music) {

        // Songs are matched by mid against the player's current song. It returns false when either
        // side is null.
        Music currentMusic = ModuleManager.getPlayControl().getNowPlayingMusic();
        if (currentMusic == null || music == null) {
            return false;
        } else {
            return currentMusic.getMid() == music.getMid();
        }
    }

    private void shareMusic(Music music) {
        ShareMusicDialog dialog = ShareMusicDialog.newInstance(music, null);
        dialog.show(getFragmentManager(), "MusicShareDialog");
    }

    /**
     * The popup is built on first use. Its timer text and play-mode label are refreshed on every
     * show, because both can change while it is closed.
     */
    private void showMoreMenu(View v) {
        if (v == null) {
            return;
        }

        if (morePopup == null) {
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.music_play_more_menu, null);
            bindMoreMenu(contentView);

            morePopup = new CustomPopupWindow.Builder(getActivity())
                    .setView(contentView)
                    .setFocusable(true)
                    .setOutsideTouchable(true)
                    .setAnimationStyle(R.style.home_close_pop_anim)
                    .enableBackgroundDark(true)
                    .setBgDarkAlpha(0.7f)
                    .setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    })
                    .create();
        }
        updateTimeCloseText(TimeCloser.getInstance().getRemaining());
        updatePlayModeView(modeTextView);
        morePopup.showAsDropDown(v, 0, 0);
    }

    /**
     * Safe to call before the menu exists, since the text view is null until then. Example: 90
     * seconds formats with mm:ss as 01:30, while 4000 seconds exceeds 3600 and uses the hh:mm:ss
     * format. Zero or less restores the plain label and icon.
     */
    private void updateTimeCloseText(int leftSeconds) {
        if (timeCloseTextView != null) {

            if (leftSeconds > 0) {
                if (leftSeconds > 3600) {
                    timeCloseTextView.setText(TimeUtils.millis2String(leftSeconds * 1000, longTimeFormat));
                } else {
                    timeCloseTextView.setText(TimeUtils.millis2String(leftSeconds * 1000, shortTimeFormat));
                }
                timeCloseTextView.setTextColor(Color.parseColor("#FFFF4D6A"));
                timeCloseTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play_music_more_timer_started, 0, 0, 0);
            } else {
                timeCloseTextView.setText("定时关闭");
                timeCloseTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play_music_more_timer, 0, 0, 0);
                timeCloseTextView.setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * Must run before the first updatePlayModeView or updateTimeCloseText call that should affect
     * the menu, because it assigns the text view fields those methods write to.
     */
    private void bindMoreMenu(View v) {
        modeTextView = v.findViewById(R.id.play_music_more_mode);
        shareTextView = v.findViewById(R.id.play_music_more_share);
        timeCloseTextView = v.findViewById(R.id.play_music_time_close);

        timeCloseTextView.setOnClickListener(moreClickListener);
        modeTextView.setOnClickListener(moreClickListener);
        shareTextView.setOnClickListener(moreClickListener);
    }

    private void updatePlayModeView(TextView modeTextView) {
        if (modeTextView == null) {
            return;
        }
        // Values outside 0 to 3 leave the label unchanged.
        int mode = ModuleManager.getPlayControl().getPlayMode();
        switch (mode) {
            case 1:
                modeTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.more_play_mode_order), null, null, null);
                modeTextView.setText("顺序播放");
                break;
            case 2:
                modeTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.more_play_mode_circle), null, null, null);
                modeTextView.setText("循环播放");
                break;
            case 0:
                modeTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.more_play_mode_single), null, null, null);
                modeTextView.setText("单曲循环");
                break;
            case 3:
                modeTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.more_play_mode_random), null, null, null);
                modeTextView.setText("随机播放");
                break;
        }
    }

    /**
     * Taken from the "key_position" argument in readArguments and clamped to 0 or more. It is the
     * page shown first and the index checked by checkCurrentPlayback.
     */
    private int startPosition;
    /**
     * Source path string passed to songs and to the clip editor. readArguments appends this page's
     * marker to the value received.
     */
    private String psrc;

    /**
     * Chooses the list to reopen in order: the player's current list with its playing index;
     * otherwise the temporary list; if that is empty, the recent list with the index saved under
     * "play_index". A negative index becomes 0.
     */
    public static ISupportFragment newFromCurrentPlayList(String psrc) {
        MusicList list = ModuleManager.getPlayControl().getNowPlayingList();
        int startIndex = 0;
        if (list != null && list.size() > 0) {
            startIndex = ModuleManager.getPlayControl().getNowPlayingIndex();
        } else {
            list = TemporaryPlayListHolder.getInstance().getPlayList();
            if (list == null || list.size() < 1) {
                list = RecentPlayListHolder.getInstance().getPlayList();
            }
            startIndex = MMKV.defaultMMKV().getInt("play_index", 0);
        }
        return newInstanceAt(list, Math.max(startIndex, 0), null, psrc);
    }

    public static final MusicPlayFragment newInstance(
            Music music,
            PhraseBean phrase,
            String psrc) {
        int startIndex = 0;
        // Puts the song into the recent list first, so the index lookup below can find it there.
        RecentPlayListHolder.getInstance().insertNext(music, psrc, false, false);
        MusicList list = RecentPlayListHolder.getInstance().getPlayList();
        if (music != null) {
            startIndex = list.indexOfEx(music);
        } else if (ModuleManager.getPlayControl().hasNowPlayingList()) {
            startIndex = ModuleManager.getPlayControl().getNowPlayingIndex();
        } else {
            startIndex = MMKV.defaultMMKV().getInt("play_index", 0);
        }
        return newInstanceAt(list, startIndex, phrase, psrc);
    }

    /**
     * Builds the fragment and prepares its list immediately, before it is attached. The resulting
     * page index travels in the arguments and comes back into startPosition through readArguments.
     */
    public static final MusicPlayFragment newInstanceAt(
            MusicList music,
            int startIndex,
            PhraseBean phrase,
            String psrc) {
        Bundle bundle = new Bundle();
        bundle.putString("key_psrc", psrc);
        // An index past the end of a non-empty list restarts at 0. Example: index 7 with 5 songs
        // becomes 0.
        if (music != null && music.size() > 0 && startIndex >= music.size()) {
            startIndex = 0;
        }
        MusicPlayFragment fragment = new MusicPlayFragment();

        fragment.setPhrase(phrase);
        int startPosition = fragment.prepareList(music, startIndex, psrc);

        bundle.putInt("key_position", startPosition);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setPhrase(PhraseBean phrase) {
        this.phrase = phrase;
    }

    /**
     * Stamps psrc on every song. The 播放队列 list is used as is, and the temporary list is cleared.
     * Any other list is copied into the temporary holder, and the start song is found again in the
     * holder's copy. The returned index is never negative.
     */
    private int prepareList(MusicList music, int startIndex, String psrc) {
        int position = startIndex;
        if (position < 0 || music == null || position >= music.size()) {
            position = 0;
        }
        if (music != null && music.size() > 0) {
            for (int i = 0; i < music.size(); i++) {
                music.get(i).setPsrc(psrc);
            }
            if ("播放队列".equals(music.getName())) {
                playList = music;
                showRecommendList = MMKV.defaultMMKV().getBoolean("key_show_recommend_list", false);

                //默认清空临时播放列表
                TemporaryPlayListHolder.getInstance().clearAll(false);
            } else {
                // Uses startIndex rather than the clamped position to pick the song to look up in
                // the copied list.
                Music m = music.get(startIndex);
                TemporaryPlayListHolder.getInstance().setList(music.toList(), true);
                playList = TemporaryPlayListHolder.getInstance().getPlayList();
                position = playList.indexOfEx(m);
            }
        }
        // A failed lookup (-1) becomes 0.
        return position < 0 ? 0 : position;
    }

    /**
     * On a playlist-cleared event, empties the holder that matches playList's name and closes this
     * page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayListClearEvent(PlayListChangeEvent info) {
        ToastUtils.showShort("播放列表已清空");
        if ("播放队列".equals(playList.getName())) {
            RecentPlayListHolder.getInstance().clearAll(false);
        } else {
            TemporaryPlayListHolder.getInstance().clearAll(false);
        }
        pop();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before anything else, so psrc, musicId and startPosition are set
        // before the views are created.
        readArguments();
        presenter = new MusicListPresenter(this);
        presenter.subscribe();

        // The shake detector is only initialised here; onSupportVisible starts it and
        // onSupportInvisible stops it.
        ShakeDetector.getInstance().init(getActivity(), shakeListener);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_music_play, null);
        unbinder = ButterKnife.bind(this, root);
        return root;
    }

    /**
     * The order matters: initPagerAndListeners creates the adapter and the status view that
     * checkCurrentPlayback, loadPlayList and the observers depend on, and the observers are
     * attached before loading begins, so they already see the first play events.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.discTarget = new CustomViewTarget<DiscAnimView, Bitmap>(discView) {
            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                loadDefaultDisc();
            }

            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                // A bitmap that is recycled or arrives after the views are gone is ignored.
                if (discView == null || bitmap.isRecycled()) {
                    return;
                }
                discView.setAlbumBitmap(bitmap);
            }
        };
        initPagerAndListeners();
        MessageCenter.attachMessage(MsgID.OBSERVER_PLAYCONTROL, playControlListener);
        MessageCenter.attachMessage(MsgID.OBSERVER_LIST, playListListener);
        MessageCenter.attachMessage(MsgID.OBSERVER_TEMPORARY_PLAYLIST_CHANGE, temporaryListListener);
        MessageCenter.attachMessage(MsgID.OBSERVER_TIME_CLOSE, timeCloseObserver);

        // Runs before loadPlayList, so a different song the player was holding is stopped before
        // the start page's song is played.
        checkCurrentPlayback();

        // Saves background data passed in with phrase under the start song's mid, so it is
        // available later through MMKV.
        MusicList list = playList;
        if (phrase != null && list != null && startPosition < list.size()) {
            Music music = list.get(startPosition);
            if (music != null) {
                saveVideoBackground(phrase, "" + music.getMid());
            }
        }
        loadPlayList();

        showShakeGuide();
    }

    View guideView;

    /**
     * Decoding failures are swallowed and the disc keeps whatever image it had.
     */
    private void loadDefaultDisc() {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.disc_default);
        } catch (Exception ex) {
            return;
        }
        if (bitmap != null) {
            discView.setAlbumBitmap(bitmap);
        }
    }

    /**
     * The guide is skipped on the first two opens, which only count up: a stored 0 becomes 1, then
     * 1 becomes 2. From the third open on it is inflated until the user taps it, and that tap
     * stores the flag that stops it for good.
     */
    private void showShakeGuide() {
        MMKV mmkv = MMKV.defaultMMKV();
        final String KEY_IS_SHOW = "music_page_shake_isShow";
        if (mmkv.getBoolean(KEY_IS_SHOW, false)) {
            return;
        }
        int count = mmkv.getInt("music_page_shake_showcount", 0);
        if (count < 2) {
            mmkv.putInt("music_page_shake_showcount", count + 1);
        } else {
            guideView = guideStub.inflate();
            guideView.setOnClickListener(v -> {
                v.setVisibility(View.GONE);
                mmkv.putBoolean(KEY_IS_SHOW, true);
            });
        }
    }

    /**
     * Serialises the width, height, static image and audio field of phrase into JSON and stores it
     * under "videoBg_" plus the song id.
     */
    private void saveVideoBackground(PhraseBean phrase, String musicId) {
        UrlBean bean = new UrlBean();
        bean.setWidth(phrase.getWidth());
        bean.setHeight(phrase.getHeight());
        bean.setStaticImg(phrase.getStaticImg());
        bean.setVideo(phrase.getAudio());
        MMKV.defaultMMKV().putString("videoBg_" + musicId, bean.toJson());
        Log.d("saveVideoBg", musicId + "--" + bean.getVideo());
    }

    /**
     * Does nothing for an empty list or an out-of-range start position. Otherwise it stops the
     * player only when the start song is not the one it holds.
     */
    private void checkCurrentPlayback() {
        MusicList list = playList;
        if (list == null || list.size() < 1) {
            return;
        }
        if (startPosition < 0 || startPosition >= list.size()) {
            return;
        }
        Music music = list.get(startPosition);
        if (!isCurrentMusic(music)) {
            ModuleManager.getPlayControl().stop();
        }
    }

    /**
     * Has four branches, tried in order: show the prepared list; fetch the single song given by
     * musicId; show the temporary list when online; otherwise show the no-network view. It is also
     * the retry action of the status view.
     */
    private void loadPlayList() {
        if (ObjectUtils.isNotEmpty(playList)) {
            adapter.setNewData(playList.toList());
            // Position 0 is already on screen, so scrolling is only needed for a later start page.
            if (startPosition != 0) {
                rvPageView.scrollToPosition(startPosition);
            }
            currentIndex = startPosition;
            currentMusic = playList.get(startPosition);

            if (currentMusic == null) {
                return;
            }

            playIndex(currentIndex);
            discView.startRotation();

            //播放列表少于2首且未加载过推荐时，加载推荐歌单
            if (!showRecommendList && playList.size() < 2) {
                // Asks for recommended songs when the list has fewer than 2 songs and none were
                // loaded before; showPlayList appends them.
                presenter.loadMusicList();
            }

        } else if (!TextUtils.isEmpty(musicId)) {
            // The result comes back through showCurrentMusic.
            presenter.loadMusicInfo(musicId);
        } else if (NetworkUtils.isConnected()) {
            loadTemporaryList();
        } else {
            statusView.showNoNetwork();
        }
    }

    /**
     * Used when there is no prepared list. It shows the temporary list at the player's playing
     * index, or at 0 when that index is negative, and loads art, lyrics, background and favourite
     * state for that song.
     */
    private void loadTemporaryList() {
        MusicList list = TemporaryPlayListHolder.getInstance().getPlayList();
        if (list != null && list.size() > 0 && currentIndex < list.size()) {
            adapter.setNewData(list.toList());

            currentIndex = Math.max(ModuleManager.getPlayControl().getNowPlayingIndex(), 0);
            rvPageView.scrollToPosition(currentIndex);
            Music music = list.get(currentIndex);
            if (music == null) {
                return;
            }

            if (TextUtils.isEmpty(music.getAlbumPic())) {
                presenter.loadAlbumPic("" + music.getMid());
            }
            ModuleManager.getLyrics().searchLyrics(music);
            presenter.checkHasPhrase("" + music.getMid());

            presenter.checkFavorite("" + music.getMid());
            if (ModuleManager.getPlayControl().getStatus() == PlayProxy.Status.PLAYING) {
                return;
            }
            // Playback is started off the main thread. The player continues its own song if it has
            // one, and otherwise plays this list's song.
            AppExecutors.TaskExecutor.execute(() -> {
                Music current = ModuleManager.getPlayControl().getNowPlayingMusic();
                if (current != null) {
                    ModuleManager.getPlayControl().continuePlay();
                } else {
                    ModuleManager.getPlayControl().play(music);
                }
            });
        } else {
            statusView.showEmpty("当前无正在播放的歌曲");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 初始化列表
     */
    private void initPagerAndListeners() {
        // These formats turn millisecond counts into elapsed time strings. Example: 125000 ms
        // gives 02:05 with mm:ss.
        shortTimeFormat = new SimpleDateFormat("mm:ss", Locale.CHINESE);
        longTimeFormat = new SimpleDateFormat("hh:mm:ss", Locale.CHINESE);
        shortTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        longTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));

        setupToolbar(R.id.toolbar, title, true);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvPageView.setLayoutManager(layoutManager);
        initAdapter();
        PagerSnapTracker snapTracker = new PagerSnapTracker();
        // Reaching the last adapter position wraps: currentIndex becomes 0, that song is played,
        // and the list jumps back to the top. Example: with 5 items, snapping to position 4 plays
        // position 0 and scrolls to 0.
        snapTracker.setPageChangeListener(new PagerSnapTracker.PageChangeListener() {
            @Override
            public void onPageChanged(int newPosition, int oldPosition, RecyclerView.ViewHolder holder) {
                if (adapter == null) {
                    return;
                }
                Log.d("PlayPageIndex", currentIndex + "," + oldPosition + "-->" + newPosition);
                currentIndex = newPosition;
                if (newPosition >= adapter.getItemCount() - 1) {
                    currentIndex = 0;
                }
                // Only real song pages trigger playback; other view holders, such as the empty
                // view, do not.
                if (holder != null && holder instanceof MusicPlayAdapter.MusicViewHolder) {
                    playIndex(currentIndex);
                }
                if (newPosition >= adapter.getItemCount() - 1) {
                    //播放一圈
                    rvPageView.scrollToPosition(0);
                }
            }
        });
        snapTracker.attachToRecyclerView(rvPageView);
        // The retry button repeats the whole loadPlayList decision.
        statusView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadPlayList();
            }
        });
    }

    /**
     * A shake asks the presenter for a new video background for the current song.
     */
    ShakeDetector.ShakeListener shakeListener = new ShakeDetector.ShakeListener() {
        @Override
        public void onShake(int count) {
            Log.d("ShakeShuffleSensor", "onShake-->" + count);
            if (presenter != null && currentMusic != null) {
                presenter.loadVideoBg("" + currentMusic.getMid(), true);
            }
        }
    };

    /**
     * Must run after the RecyclerView has its layout manager. The empty view set here provides the
     * MultipleStatusView used for loading, empty, error and no-network states.
     */
    private void initAdapter() {

        //实例化适配器
        adapter = new MusicPlayAdapter(null);
        //设置item点击事件
        adapter.setOnItemClickListener(itemClickListener);
        //设置子视图item点击事件
        adapter.setOnItemChildClickListener(itemChildClickListener);
        adapter.setTouchListener(touchListener);
        //绑定到列表
        adapter.bindToRecyclerView(rvPageView);

        // The status view starts in the loading state and stays there until data or an error
        // replaces it.
        adapter.setEmptyView(R.layout.multiple_status_view, rvPageView);
        statusView = adapter.getEmptyView().findViewById(R.id.multiple_status_view);
        statusView.showLoading();
    }


    /**
     * Example: an incoming psrc of "首页->" becomes "首页->音乐播放页->", and an empty one becomes
     * "音乐播放页->". The position argument is read only when no music id was given.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            psrc = arguments.getString("key_psrc");
            if (TextUtils.isEmpty(psrc)) {
                psrc = "音乐播放页" + "->";
            } else {
                psrc = psrc + "音乐播放页" + "->";
            }
            musicId = arguments.getString("key_music_id");
            if (TextUtils.isEmpty(musicId)) {
                startPosition = Math.max(0, arguments.getInt("key_position"));
            } else {
                title = arguments.getString("key_title");
            }
        }
    }

    /**
     * 播放列表中指定位置的歌曲
     */
    private void playIndex(int index) {
        // Sets currentIndex and currentMusic from the adapter's data at index, not from playList.
        // Adapter items past playList's end, such as songs appended by showPlayList, are played as
        // single songs.
        if (adapter == null) {
            return;
        }
        List<Music> musicList = adapter.getData();
        if (ObjectUtils.isEmpty(musicList)) {
            ToastUtils.showShort("播放列表为空");
            return;
        }
        currentMusic = musicList.get(index);
        currentIndex = index;
        final String mid = String.valueOf(currentMusic.getMid());

        // An unplayable song is skipped by asking the player for the next one. onPlayStart then
        // brings the page in line with the song that actually starts.
        if (!MusicStateUtils.checkMusicPlayable(currentMusic)) {
            //播放下一首
            ModuleManager.getPlayControl().playNext();
            return;
        }
        if (playList != null && index < playList.size()) {
            currentMusic.setPsrc(psrc);
        } else {
            currentMusic.setPsrc(psrc);
        }
        // The lyrics search and favourite check run for every selected song, including one that is
        // already playing.
        ModuleManager.getLyrics().searchLyrics(currentMusic);
        presenter.checkFavorite(mid);
        // Matching background data in phrase is used directly. Without it, a fresh video
        // background is requested, or only album art when showProgress has left a pending picture.
        if (phrase != null && mid.equals(phrase.getMid())) {
            adapter.updateVideoBg(mid, phrase);
            loadDiscImage(phrase.getAlbumPic());
        } else {
            if (pendingAlbumPic == null) {
                presenter.loadVideoBg(mid, false);
            } else {
                if (TextUtils.isEmpty(currentMusic.getAlbumPic())) {
                    presenter.loadAlbumPic(mid);
                }
            }
        }

        Music currentPlayMusic = ModuleManager.getPlayControl().getNowPlayingMusic();

        // The same song as the player's is only resumed, never restarted, so paging back to it
        // keeps its position.
        if (currentPlayMusic != null && currentMusic != null && currentPlayMusic.getMid() == currentMusic.getMid()) {
            if (ModuleManager.getPlayControl().getStatus() == PlayProxy.Status.PLAYING) {
                return;
            }
            AppExecutors.TaskExecutor.execute(() -> {
                Music m = ModuleManager.getPlayControl().getNowPlayingMusic();
                if (m != null) {
                    ModuleManager.getPlayControl().continuePlay();
                }
            });
        } else if (playList != null && index < playList.size()) {
            // Playing through the list lets the player continue through playList by itself.
            ModuleManager.getPlayControl().play(playList, index);
        } else {
            ModuleManager.getPlayControl().play(currentMusic);
        }
    }

    /**
     * Shows the recommendation notice once per install, the first time a song tagged by
     * markRecommended becomes current.
     */
    private void showRecommendToast() {
        if (!MMKV.defaultMMKV().getBoolean("isRecommendShowed", false)) {
            if (currentMusic != null && "精品推荐".equals(currentMusic.extRecommend)) {
                ToastUtils.showShort("播放列表歌曲过少，为您推荐精品歌单");
                MMKV.defaultMMKV().putBoolean("isRecommendShowed", true);
            }
        }
    }

    /**
     * An empty URL falls back to the default disc. Otherwise the image is loaded with the
     * application context into discTarget, so a later load replaces an earlier one on the same
     * target.
     */
    private void loadDiscImage(String enUrl) {
        if (TextUtils.isEmpty(enUrl)) {
            loadDefaultDisc();
            return;
        }
        Log.d("loadDisc", enUrl);
        Glide.with(getActivity().getApplicationContext()).asBitmap().load(enUrl).into(discTarget);
    }


    /**
     * Resumes playback that was running when the page was hidden, and hides the seek overlay if
     * the player is playing again.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (resumeOnShow) {
            discView.startRotation();
            PlayProxy.Status status = ModuleManager.getPlayControl().getStatus();
            if (status != PlayProxy.Status.PLAYING) {
                ModuleManager.getPlayControl().continuePlay();
                updatePlayState(currentMusic, PlayProxy.Status.PLAYING);
            }
        }
        if (mSeekLayout != null && mSeekLayout.getVisibility() == View.VISIBLE) {
            PlayProxy.Status status = ModuleManager.getPlayControl().getStatus();
            if (status == PlayProxy.Status.PLAYING) {
                updatePlayState(currentMusic, PlayProxy.Status.PLAYING);
            }
        }
        ShakeDetector.getInstance().start();
    }

    /**
     * Dismisses the sleep-timer confirm dialog, stops the shake detector and the disc, and
     * remembers whether the player was playing so onSupportVisible can resume it.
     */
    @Override
    public void onSupportInvisible() {
        if (timeCloseConfirmDialog != null && timeCloseConfirmDialog.isVisible()) {
            timeCloseConfirmDialog.dismiss();
            timeCloseConfirmDialog = null;
        }
        super.onSupportInvisible();
        ShakeDetector.getInstance().stop();
        discView.stopRotation();
        resumeOnShow = false;
        PlayProxy.Status status = ModuleManager.getPlayControl().getStatus();
        if (status == PlayProxy.Status.PLAYING) {
            resumeOnShow = true;
        }
    }


    /**
     * Detaches the same four observers attached in onViewCreated before the views go away, so no
     * player event touches destroyed views.
     */
    @Override
    public void onDestroyView() {
        MessageCenter.detachMessage(MsgID.OBSERVER_TEMPORARY_PLAYLIST_CHANGE, temporaryListListener);
        MessageCenter.detachMessage(MsgID.OBSERVER_LIST, playListListener);
        MessageCenter.detachMessage(MsgID.OBSERVER_PLAYCONTROL, playControlListener);
        MessageCenter.detachMessage(MsgID.OBSERVER_TIME_CLOSE, timeCloseObserver);
        presenter.unsubscribe();
        super.onDestroyView();
    }

    /**
     * Reacts only to changes of the list whose name matches playList. Removed songs are deleted by
     * record id, the temporary holder is refreshed with the edited list, and the page is moved
     * back to the song the player holds.
     */
    private SongListListener playListListener = new SongListListenerAdapter() {
        @Override
        public void onSongListsLoaded(String listName, List<Music> removed, List<Music> inserted) {
            if (adapter == null || playList == null || playList.getName() == null || !
                    playList.getName().equals(listName)) {
                return;
            }
            if (removed != null && removed.size() > 0) {
                for (int i = 0; i < removed.size(); i++) {
                    playList.delSingleMusic(playList.findRid(removed.get(i)
                            .getMid()));
                }
                if (playList instanceof TemporaryPlayList) {
                    TemporaryPlayListHolder.getInstance().setPlayList((TemporaryPlayList) playList);
                }
                adapter.setNewData(playList.toList());
                // -1 means the playing song is no longer in the list, so the page stays where it
                // is.
                int playingIndex = adapter.indexOfMusic(ModuleManager.getPlayControl().getNowPlayingMusic());
                if (playingIndex > -1) {
                    rvPageView.scrollToPosition(playingIndex);
                    playIndex(playingIndex);
                }
            }
            // Inserted songs are appended to playList only.
            if (inserted != null && inserted.size() > 0) {
                playList.allInsert(inserted);
            }

        }
    };


    /**
     * When the temporary list reports ready, the pages are rebuilt from playList and the page
     * follows the player's song. Nothing happens before a song has been selected.
     */
    private ReadyListener temporaryListListener = new ReadyListener() {
        @Override
        public void onReady() {
            if (playList == null || adapter == null || currentMusic == null) {
                return;
            }
            adapter.setNewData(playList.toList());
            int playingIndex = adapter.indexOfMusic(ModuleManager.getPlayControl().getNowPlayingMusic());
            if (playingIndex > -1) {
                rvPageView.scrollToPosition(playingIndex);
                playIndex(playingIndex);
            }
        }
    };
    /**
     * Observer for the sleep timer. A new range shows the set-time toast and re-arms the confirm
     * dialog, a stage event shows the cancelled toast, and detail ticks drive the menu text and
     * the warning dialog.
     */
    private ProgressListener2 timeCloseObserver = new ProgressListener2() {
        @Override
        public void onProgressRange(int prev, int current) {
            showTimeCloseToast(current);
            timeCloseConfirmShown = false;
        }

        @Override
        public void onProgress(int stage) {
            showTimeCloseToast(-1);
        }

        // Example: with a threshold of 15, ticks at 16 seconds only update the text, and the tick
        // at 15 opens the dialog once, only while the page is visible. At zero the dialog is
        // dismissed, and resumeOnShow is cleared so returning to the page does not resume
        // playback.
        @Override
        public void onProgressDetail(int stage, int stageMax, int leftSeconds) {
            updateTimeCloseText(leftSeconds);
            if (isSupportVisible() && (timeCloseConfirmDialog == null)) {
                if (!timeCloseConfirmShown && leftSeconds <= timeCloseWarnThreshold
                        && getFragmentManager() != null) {
                    timeCloseConfirmDialog = TimeCloseConfirmDialog.newInstance();
                    timeCloseConfirmDialog.showDialog(getFragmentManager());
                    timeCloseConfirmShown = true;
                }
            }
            if (leftSeconds <= 0) {
                resumeOnShow = false;
                if (timeCloseConfirmDialog != null) {
                    if (timeCloseConfirmDialog.getFragmentManager() != null) {
                        try {
                            timeCloseConfirmDialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    timeCloseConfirmDialog = null;
                }
                timeCloseConfirmShown = false;
            }
        }
    };

    /**
     * 播放器监听器
     */
    private MessageItem playControlListener = new PlayControlObserver() {


        // When the player starts a song on its own, such as the next one or one after a skip, the
        // page jumps to that song's last occurrence in the adapter and re-runs playIndex. That
        // call resumes rather than restarts, because the song ids match.
        @Override
        public void onPlayStart() {
            Music music = ModuleManager.getPlayControl().getNowPlayingMusic();
            if (music != null) {
                int startIndex = adapter.lastIndexOfMusic(music);
                if (startIndex > -1 && startIndex != currentIndex) {
                    Log.d("PlayPageIndex", music.getName() + "-play->" + startIndex + "<>" + currentIndex);
                    currentMusic = (Music) adapter.getItem(startIndex);
                    rvPageView.scrollToPosition(startIndex);

                    presenter.checkFavorite("" + music.getMid());

                    updatePlayState(music, PlayProxy.Status.PLAYING);
                    playIndex(startIndex);
                }
            }
            // Runs on every start, so the once-only notice appears as soon as a recommended song
            // starts.
            showRecommendToast();
        }

        @Override
        public void onPlayPause() {
            updatePlayState(ModuleManager.getPlayControl().getNowPlayingMusic(), PlayProxy.Status.PAUSE);
        }

        // Shows a network message only when offline, then treats the failure as a stop.
        @Override
        public void onPlayFailed(PlayDelegate.ErrorCode error) {
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showShort("暂无网络，播放失败");
            }
            updatePlayState(ModuleManager.getPlayControl().getNowPlayingMusic(), PlayProxy.Status.STOP);
        }

        // After a song finishes, the pager scrolls smoothly to the next page, and the page snap
        // listener plays it. Example: with 3 items, index 1 moves to 2; at index 2 the page shows
        // the stopped state instead.
        @Override
        public void onPlayStop(Music m, int sourceId, int sourceName, boolean finish) {
            //自动播放下一首
            if (finish) {
                if (currentIndex < adapter.getItemCount() - 1) {
                    currentIndex++;
                    rvPageView.smoothScrollToPosition(currentIndex);
                } else if (currentIndex == adapter.getItemCount() - 1) {
                    updateTimeText(m, sourceName, sourceName);
                    updatePlayState(ModuleManager.getPlayControl().getNowPlayingMusic(), PlayProxy.Status.STOP);
                }
            }
        }

        // Each progress tick refreshes both the lyric lines and the time text.
        @Override
        public void onProgress(int position, int duration) {
            updateLyrics();
            updateTimeText(ModuleManager.getPlayControl().getNowPlayingMusic(), position, duration);
        }

        @Override
        public void onBuffering() {
            updatePlayState(ModuleManager.getPlayControl().getNowPlayingMusic(), PlayProxy.Status.BUFFERING);
        }

        @Override
        public void onPlayResume() {
            updatePlayState(ModuleManager.getPlayControl().getNowPlayingMusic(), PlayProxy.Status.PLAYING);
        }

        // Visualizer data is forwarded only while the view is bound.
        @Override
        public void onFftData(float[] fft, float[] wave) {
            if (fftView != null) {
                fftView.updateWaveform(fft, wave);
            }
        }

    };

    /**
     * Releases the first visible video and clears adapter, which turns later adapter-dependent
     * callbacks into no-ops, then releases the shake detector.
     */
    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.releaseFirstVisibleVideo();
            adapter = null;
        }
        ShakeDetector.getInstance().release();
        super.onDestroy();

    }

    /**
     * 更新时间
     *
     * @param currentPosition
     * @param duration
     */
    private void updateTimeText(Music music, int currentPosition, int duration) {
        // Example: position 65000 and duration 200000 give 01:05 on the disc and 01:05  |  03:20
        // on the overlay.
        if (discView != null) {
            discView.setTimeValue(TimeUtils.millis2String(currentPosition, shortTimeFormat));
        }
        if (tvTouchPosTime != null) {
            tvTouchPosTime.setText(TimeUtils.millis2String(currentPosition, shortTimeFormat) + "  |  " + TimeUtils.millis2String(duration, shortTimeFormat));
        }
    }

    /**
     * Reply to loadMusicInfo. The fetched song is added and played as index 0.
     */
    @Override
    public void showCurrentMusic(Music music) {
        if (music == null) {
            return;
        }
        if (adapter != null) {
            adapter.addData(music);
            currentIndex = 0;
            playIndex(currentIndex);
        }
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    /**
     * The status view's error state is shown with the given id.
     */
    @Override
    public void showDeleted(String mid) {
        if (statusView != null) {
            statusView.showError(mid);
        }
    }

    /**
     * Horizontal drag on a song page seeks within the playing song. Both callbacks ignore input
     * unless the view exists, playback is not paused, the player is playing and its buffering
     * position is at least 15.
     */
    private final TouchConstraintLayout.DragListener touchListener = new TouchConstraintLayout.DragListener() {

        // Offset of the first move of the current drag; 0 means no drag is in progress.
        float dragOrigin = 0;
        int basePosition = 0;
        int seekTarget = 0;

        @Override
        public void onDragEnd() {
            if (mSeekLayout == null) {
                return;
            }
            if (paused) {
                return;
            }
            PlayProxy.Status status = ModuleManager.getPlayControl().getStatus();
            if (status != PlayProxy.Status.PLAYING) {
                return;
            }
            if (ModuleManager.getPlayControl().getBufferingPos() < 15) {
                return;
            }
            mSeekLayout.setVisibility(View.GONE);
            imgPlayState.setImageResource(R.drawable.item_play_music_state_play);
            if (discView != null) {
                discView.resumeRotation();
            }
            // seekTarget keeps its value from the last move event. A drag that only had its first
            // event, with no real move, seeks to the position recorded when the drag started.
            ModuleManager.getPlayControl().seek(seekTarget);

            dragOrigin = 0;
            Log.d("onHorTouchEvent", "--onHorTouchUp---");
        }

        @Override
        public void onDragMove(float offset) {
            if (mSeekLayout == null) {
                return;
            }
            if (paused) {
                return;
            }
            PlayProxy.Status status = ModuleManager.getPlayControl().getStatus();
            if (status != PlayProxy.Status.PLAYING) {
                return;
            }
            if (ModuleManager.getPlayControl().getBufferingPos() < 15) {
                ToastUtils.showShort("请等缓冲后再跳转");
                return;
            }
            Log.d("onHorTouchEvent", "-->" + offset);
            // The first move event after a drag ends only records where the finger started and the
            // playback position at that moment, which is also the initial seek target. dragOrigin is
            // reset to 0 in onDragEnd, so a near-zero value marks the start of a new drag.
            if (Math.abs(dragOrigin) < 0.001f) {// 指接触屏幕
                dragOrigin = offset;
                basePosition = ModuleManager.getPlayControl().getCurrentPos();
                seekTarget = basePosition;
            } else {// 手指拖着滑动
                int duration = ModuleManager.getPlayControl().getDuration();
                // Example: base 30000, duration 200000, screen width 1080 and offset 270 give
                // 30000 + 200000 × 270 / 1080 = 80000. The target is then clamped to the range 0
                // to duration and to the buffered position.
                seekTarget = (int) (basePosition + duration * offset / ScreenUtils.getScreenWidth());
                if (seekTarget >= basePosition) {
                    imgPlayState.setImageResource(R.drawable.item_play_music_state_forward);
                } else {
                    imgPlayState.setImageResource(R.drawable.item_play_music_state_back);
                }
                // At either end of the song the disc is held still instead of following the
                // finger.
                if (seekTarget < 0) {
                    seekTarget = 0;
                    if (discView != null) {
                        discView.setPaused(true);
                    }
                } else if (seekTarget > duration) {
                    seekTarget = duration;
                    if (discView != null) {
                        discView.setPaused(true);
                    }
                } else {
                    if (discView != null) {
                        discView.rotateBy(offset);
                    }
                }
                if (seekTarget > ModuleManager.getPlayControl().getBufferingPos()) {
                    seekTarget = ModuleManager.getPlayControl().getBufferingPos();
                }
                tvTouchPosTime.setVisibility(View.VISIBLE);
                tvTouchPosTime.setText(TimeUtils.millis2String(seekTarget,
                        shortTimeFormat) + "  |  " + TimeUtils.millis2String(duration, shortTimeFormat));
            }
            mSeekLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Reply to loadMusicList. It stores the flag so short lists do not fetch recommendations
     * again, tags the songs, and appends them to both the recent list and the pages.
     */
    @Override
    public void showPlayList(List<Music> list) {
        MMKV.defaultMMKV().putBoolean("key_show_recommend_list", true);
        if (adapter != null) {
            markRecommended(list, psrc);
            RecentPlayListHolder.getInstance().appendList(list);
            adapter.addData(list);
        }
    }

    /**
     * Tags each song with the recommendation marker read by showRecommendToast and multiplies its
     * duration by 1000, for example 215 becomes 215000.
     */
    private void markRecommended(List<Music> collection, String psrc) {
        if (collection == null || collection.size() < 1) {
            return;
        }
        for (Music music : collection) {
            music.extRecommend = "精品推荐";
            music.setDuration(music.getDuration() * 1000);
            music.setPsrc(psrc);
        }
    }

    @Override
    public void showFavorite(String mid, boolean faved) {

    }

    /**
     * Success updates the row's favourite data, re-enables the button and posts a
     * CollectMusicEvent so other screens can refresh.
     */
    @Override
    public void onFavSuccess(String mid, FavDataBean info) {
        ToastUtils.showShort("收藏成功");
        if (adapter != null) {
            adapter.updateFav(mid, info, true);
            adapter.setFavEnabled(mid, true);
            EventBus.getDefault().post(new CollectMusicEvent());
        }
    }

    /**
     * Failures only re-enable the button, leaving the row's favourite state as it was.
     */
    @Override
    public void onFavFailed(String mid) {
        if (adapter != null) {
            adapter.setFavEnabled(mid, true);
        }
        ToastUtils.showShort("收藏失败");
    }

    @Override
    public void onUnfavSuccess(String mid, FavDataBean info) {
        if (adapter != null) {
            adapter.updateFav(mid, info, false);
            adapter.setFavEnabled(mid, true);
            EventBus.getDefault().post(new CollectMusicEvent());
        }
    }

    @Override
    public void onUnfavFailed(String mid) {
        if (adapter != null) {
            adapter.setFavEnabled(mid, true);
        }
        ToastUtils.showShort("取消收藏失败");
    }

    /**
     * Applies the favourite state returned by checkFavorite to the row with this mid.
     */
    @Override
    public void showFavState(String mid, FavDataBean data) {
        if (adapter != null) {
            adapter.updateFav(mid, data, data.isFaved());
        }
    }

    /**
     * Reply to a video background request. It clears the pending album picture and fills phrase
     * from the reply, so playIndex later uses it for this mid without asking again. The static
     * image doubles as the disc art.
     */
    @Override
    public void showPlayUrl(String mid, UrlBean bean) {
        pendingAlbumPic = null;

        if (bean != null && adapter != null) {
            if (phrase == null) {
                phrase = new PhraseBean();
            }
            // The video URL is stored in phrase's audio field only after Base64Coder encodes it.
            phrase.setAudio(Base64Coder.encodeString(bean.getVideo(), "utf-8", "YOUR_ENCODE_KEY"));
            phrase.setStaticImg(bean.getStaticImg());
            phrase.setAlbumPic(bean.getStaticImg());
            phrase.setWidth(bean.getWidth());
            phrase.setHeight(bean.getHeight());
            phrase.setMid(mid);
            adapter.updateVideoBg(mid, phrase);
            loadDiscImage(phrase.getAlbumPic());
        }
    }

    /**
     * Replies for a song that is no longer current are ignored, so paging quickly cannot show
     * another song's disc art.
     */
    @Override
    public void showAlbumPic(String mid, String albumPic) {
        if (currentMusic != null && mid.equals("" + currentMusic.getMid())) {
            currentMusic.setAlbumPic(albumPic);
            loadDiscImage(albumPic);
        }
    }

    /**
     * Records the album picture as pending, which makes playIndex request only album art, and
     * requests art for the current song.
     */
    @Override
    public void showProgress(String albumPic, int duration) {
        pendingAlbumPic = albumPic;
        if (currentMusic != null) {
            if (presenter != null) {
                presenter.loadAlbumPic("" + currentMusic.getMid());
            }
        }
    }

    /**
     * Returning false leaves the back press to the default handling of the fragment stack.
     */
    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    /**
     * Reused by every updateLyrics call to receive the located line index.
     */
    private LyricsDefine.LyricsPosition lyricsPosition = new LyricsDefine.LyricsPosition();

    /**
     * 更新歌词文字
     */
    public void updateLyrics() {

        // Each search state other than a found result shows a status line and returns. The
        // initialization state also starts a search for the player's song.
        LyricsDefine.LyricsSearchStatus status = ModuleManager.getLyrics().getSearchStatus();
        if (status == LyricsDefine.LyricsSearchStatus.SEARCHING) {
            adapter.setTopText("正在搜索歌词...");
            return;
        }

        if (status == LyricsDefine.LyricsSearchStatus.INITIALIZATION) {
            adapter.setTopText("歌词搜索启动...");
            Music music = ModuleManager.getPlayControl().getNowPlayingMusic();
            if (music != null) {
                ModuleManager.getLyrics().searchLyrics(music);
            }
            return;
        }
        if (status == LyricsDefine.LyricsSearchStatus.FAIL) {
            adapter.setTopText("歌词搜索失败...");
            return;
        }
        if (status == LyricsDefine.LyricsSearchStatus.CANCEL) {
            adapter.setTopText("歌词搜索取消...");
            return;
        }
        if (status == LyricsDefine.LyricsSearchStatus.NONE) {
            adapter.setTopText("歌词没找到...");
            return;
        }
        // When the lyrics report no result yet, the lines stay as they are.
        Lyrics lyrics = ModuleManager.getLyrics().getCurrentLyrics();
        if (lyrics == null) {
            return;
        }
        // The local currentIndex is the lyric line index for the player's position and hides the
        // page index field.
        lyrics.locate(ModuleManager.getPlayControl().getCurrentPos(), lyricsPosition);
        int currentIndex = lyricsPosition.lineIndex;
        List<String> textViews = lyrics.getLines();
        List<Integer> times = lyrics.getTimes();
        // Lines and times must be non-empty and the same length; otherwise nothing is drawn.
        if (textViews != null && textViews.size() > 0 && times != null && times.size() > 0 && textViews.size() == times.size()) {
            for (int i = 0; i < times.size(); i++) {
                if (i == currentIndex) {

                    String currentText = textViews.get(i);
                    String nextText;
                    if (!TextUtils.isEmpty(currentText)) {
                        if (i < times.size() - 2) {
                            if (times.get(i + 1).intValue() == times.get(i + 2).intValue()) {
                                nextText = textViews.get(i + 1);
                                adapter.setTopText(currentText);
                                adapter.setDownText(nextText);
                            } else {
                                adapter.setTopText(currentText);
                                adapter.setDownText("");
                            }
                        } else {
                            if (i <= textViews.size() - 1) {
                                adapter.setTopText(currentText);
                                adapter.setDownText("");
                            }
                        }
                    }
                }
            }
        }
    }
}
