package cn.zenrevik.boom.ui.make;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.event.CollectMusicEvent;
import cn.zenrevik.boom.http.bean.music.FavDataBean;
import cn.zenrevik.boom.http.bean.music.SearchMusicBean;
import cn.zenrevik.boom.stat.BehaviorLogger;
import cn.zenrevik.boom.ui.make.adapter.MusicAnalyzeMusicAdapter;
import cn.zenrevik.boom.ui.moredialog.MusicMoreDialog;
import cn.zenrevik.boom.ui.moredialog.presenter.FavoritePresenter;
import cn.zenrevik.boom.ui.moredialog.presenter.impl.FavoritePresenterImpl;
import cn.zenrevik.boom.ui.moredialog.view.FavoriteView;
import cn.zenrevik.boom.ui.musicplay.ShareMusicDialog;
import cn.zenrevik.boom.ui.web.WebFragment;
import cn.zenrevik.boom.user.UserManager;
import cn.zenrevik.boom.util.MusicStateUtils;
import cn.zenrevik.common.base.BaseFragment;
import cn.zenrevik.common.base.BasePagingFragment;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.modulemgr.ModuleManager;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows a list of matched songs handed in at construction, with every song preselected so they can
 * be favorited together. toggleBackNavigation feeds musicList into the paging adapter, item taps
 * play a song, and a row button or the more-menu opens ClipsLyricFragment to make a clip from it.
 * Selection flows from the select-all checkbox into the adapter, and adapter selection callbacks
 * flow back to the checkbox and the count hint. Favoriting goes through FavoritePresenter,
 * subscribed in onViewCreated and unsubscribed in onDestroyView; its callbacks use pendingFavMusic
 * to tell a single-song result from a batch.
 */
public class ClipsAnalyzeMusicResultFragment extends BasePagingFragment implements FavoriteView {

    /**
     * Set only through newInstance and kept out of the arguments Bundle, so it is null for an
     * instance created any other way.
     */
    private ArrayList<Music> musicList;

    @BindView(R.id.chk_sel_all)
    CheckBox chkSelAll;
    @BindView(R.id.sel_all_hint)
    TextView tvSelHint;
    /**
     * Bound to the batch favorite button; disabled while an online batch request runs and
     * re-enabled by every presenter callback.
     */
    @BindView(R.id.batch_fav_btn)
    View btnCancel;

    private String title;
    private String pageSource;

    /**
     * The song last liked or unliked from the more-menu; presenter callbacks compare its mid to
     * decide whether a result belongs to it or to a batch.
     */
    private Music pendingFavMusic;
    private FavoritePresenter favController;

    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showShort("暂无网络，请稍后重试");
                return;
            }
            if (ClipsAnalyzeMusicResultFragment.this.adapter == null) {
                return;
            }
            Music music = (Music) ClipsAnalyzeMusicResultFragment.this.adapter.getItem(i);
            // Stamps this page's source path on the song before it plays.
            music.setPsrc(pageSource);
            ModuleManager.getPlayControl().play(music);
            ((MusicAnalyzeMusicAdapter) ClipsAnalyzeMusicResultFragment.this.adapter).setSelectedPosition(i);
        }
    };

    private BaseQuickAdapter.OnItemChildClickListener itemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter quickAdapter, View view, int position) {
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showShort("暂无网络，请稍后重试");
                return;
            }
            // The instanceof check covers the adapter casts used by both actions below.
            if (ClipsAnalyzeMusicResultFragment.this.adapter == null ||
                    !(ClipsAnalyzeMusicResultFragment.this.adapter instanceof MusicAnalyzeMusicAdapter)) {
                return;
            }
            switch (view.getId()) {
                case R.id.item_search_music_more:
                    showMoreDialog(position);
                    break;
                case R.id.item_search_music_usebtn:
                    Music music = (Music) ClipsAnalyzeMusicResultFragment.this.adapter.getItem(position);
                    if (music == null)
                        return;
                    // Starts at 0 unless this song is the one playing: then the lyric editor opens
                    // at the current playback position, and the player's duration replaces the
                    // song's own.
                    int progress = 0;
                    Music currentMusic = ModuleManager.getPlayControl().getCurrentMusic();
                    if (currentMusic != null && music != null && currentMusic.getMid() == music.getMid()) {
                        progress = ModuleManager.getPlayControl().getCurrentPosition();
                        music.setDuration(ModuleManager.getPlayControl().getDuration());
                    }
                    BehaviorLogger.sendMakeMusicUse("101",
                            music.getMid() + "", music.getName(), pageSource);
                    // startWithPop replaces this page with the lyric editor, whereas the more-menu
                    // path uses start and keeps this page underneath.
                    startWithPop(ClipsLyricFragment.newInstance(music, progress, pageSource));
                    break;
            }
        }
    };
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (adapter == null || !(adapter instanceof MusicAnalyzeMusicAdapter)) {
                return;
            }
            ((MusicAnalyzeMusicAdapter) adapter).selectAll(isChecked);
            updateSelectionHint();
        }
    };

    private MusicAnalyzeMusicAdapter.OnSelectionChangeListener selectionListener = new MusicAnalyzeMusicAdapter.OnSelectionChangeListener() {
        @Override
        public void onSelectionChanged(int selectionCnt, int total) {
            // The listener is detached while the checkbox is set, so setting it does not call
            // selectAll back into the adapter; it is reattached at the end.
            chkSelAll.setOnCheckedChangeListener(null);
            // Checked when every item is selected or the list is empty: 3 of 5 unchecks, while 5
            // of 5 and 0 of 0 check.
            if (selectionCnt != total) {
                if (total > 0) {
                    chkSelAll.setChecked(false);
                } else {
                    chkSelAll.setChecked(true);
                }
            } else {
                chkSelAll.setChecked(true);
            }
            updateSelectionHint();
            chkSelAll.setOnCheckedChangeListener(checkedChangeListener);
        }
    };

    @OnClick(R.id.batch_fav_btn)
    public void onBatchFavBtnClick(View v) {
        // Logged-in users send all selected mids in one online request; otherwise each selected
        // song is favorited on its own through favorite.
        if (UserManager.getInstance().isLoggedIn()) {
            String mids = ((MusicAnalyzeMusicAdapter) adapter).getSelectedMids();
            if (!TextUtils.isEmpty(mids)) {
                // Stays disabled until a presenter callback re-enables it, blocking repeated taps
                // while the request is pending.
                v.setEnabled(false);
                favController.favoriteOnline(mids);
            } else {
                ToastUtils.showShort("请先勾选想要收藏的歌曲！");
            }
        } else {
            List<Music> list = ((MusicAnalyzeMusicAdapter) adapter).getSelectedMusics();
            if (list != null && list.size() > 0) {
                for (Music music : list) {
                    favController.favorite(music);
                }
            }
        }
    }

    private void updateSelectionHint() {
        // Skipped once the view is unbound; the text reads selected/total, for example 2/7.
        if (tvSelHint != null) {
            int count = ((MusicAnalyzeMusicAdapter) adapter).getSelectedCount();
            int total = adapter.getItemCount();
            tvSelHint.setText(count + "/" + total);
        }
    }

    private void showMoreDialog(int position) {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort("暂无网络，请稍后重试");
            return;
        }
        final Music music = (Music) adapter.getItem(position);
        if (music != null) {
            MusicMoreDialog dialog = MusicMoreDialog.newInstance(buildSearchBean(music));
            dialog.setOnMenuClickListener((view, type) -> {
                // Menu type 0 uses the song, 1 shares it and 2 toggles its favorite state; use and
                // share happen only when MusicStateUtils says the song is playable.
                switch (type) {
                    case 0:
                        //use it
                        if (MusicStateUtils.checkMusicPlayable(music)) {
                            MobclickAgent.onEvent(getActivity(), "MUSIC_MAKE_BTN", "" + music.getMid());
                            BehaviorLogger.sendMakeMusicUse("101",
                                    music.getMid() + "", music.getName(), pageSource);
                            start(ClipsLyricFragment.newInstance(music, 0, pageSource));
                        }
                        break;
                    case 1:
                        if (MusicStateUtils.checkMusicPlayable(music)) {
                            shareMusic(music);
                        }
                        break;
                    case 2:
                        //like it
                        pendingFavMusic = music;
                        BehaviorLogger.sendMusicOpt("PRAISE_MUSIC", String.valueOf(music.getMid()), music.getName());
                        if (music.isFaved()) {
                            favController.unfavorite(music.getMid() + "");
                        } else {
                            favController.favorite(music);
                        }
                        break;
                    default:
                        break;
                }
                return null;
            });
            dialog.show(getFragmentManager(), "MusicMoreDialog");
        }
    }

    private void shareMusic(Music music) {
        if (music == null) {
            return;
        }
        ShareMusicDialog dialog = ShareMusicDialog.newInstance(music, null);
        dialog.show(getFragmentManager(), "MusicShareDialog");
    }

    private SearchMusicBean buildSearchBean(Music music) {
        SearchMusicBean searchMusicBean = new SearchMusicBean();
        searchMusicBean.setMusic_id(music.getMid() + "");
        searchMusicBean.setIs_like(music.isFaved());
        searchMusicBean.setPlay_h_free(music.isCopyRight() ? 1 : 0);
        return searchMusicBean;
    }

    public static BaseFragment newInstance(String title, ArrayList<Music> list, String pageSource) {
        Bundle args = new Bundle();
        args.putString("key_title", title);
        args.putString("key_psrc", pageSource);
        ClipsAnalyzeMusicResultFragment fragment = new ClipsAnalyzeMusicResultFragment();
        // The list is kept in a field, while title and page source go into the Bundle.
        fragment.setMusicList(list);
        fragment.setArguments(args);
        return fragment;
    }

    private void setMusicList(ArrayList<Music> list) {
        this.musicList = list;
    }

    @Override
    protected void loadMore() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Arguments are read before the superclass's onCreate runs.
        readArguments();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Log.d("PageFrag", this + "-onCreateView->");
        View contentView = inflater.inflate(R.layout.fragment_analyze_music_view, null);
        unbinder = ButterKnife.bind(this, contentView);
        // The swipe-back wrapper, not the inflated layout itself, becomes the fragment's root
        // view.
        return attachToSwipeBack(contentView);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chkSelAll.setOnCheckedChangeListener(checkedChangeListener);
        // Every passed song starts selected, so a batch favorite covers all of them by default.
        if (musicList != null && musicList.size() > 0) {
            for (Music m : musicList) {
                m.setSelected(true);
            }
            updateSelectionHint();
        }
        favController = new FavoritePresenterImpl(this);
        favController.subscribe();
        toolbar.setTitle(title);
        // Pull-to-refresh is off; the list comes only from musicList.
        swipeRefreshLayout.setEnabled(false);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnItemChildClickListener(itemChildClickListener);
        BehaviorLogger.sendMakeImportSuccess();
    }

    @Override
    public void onDestroyView() {
        // Unsubscribes before the views go away, pairing with subscribe in onViewCreated.
        favController.unsubscribe();
        super.onDestroyView();
    }

    @Override
    protected boolean useToolbar() {
        return true;
    }

    private void readArguments() {
        Bundle argument = getArguments();
        if (argument != null) {
            title = argument.getString("key_title");
            pageSource = argument.getString("key_psrc");
            // The page source always ends with the match-list segment: null or empty becomes just
            // "匹配歌单->", and "推荐->" becomes "推荐->匹配歌单->".
            if (TextUtils.isEmpty(pageSource)) {
                pageSource = "匹配歌单->";
            } else {
                pageSource += "匹配歌单->";
            }
        }
    }

    @Override
    protected void toggleBackNavigation(boolean isBack) {
        // Shows musicList, or an empty list when none was given, with its size as the total.
        ArrayList<Music> list = musicList != null ? musicList : new ArrayList<Music>();
        showData(list, list.size());
    }

    @NonNull
    @Override
    protected BaseQuickAdapter createAdapter() {
        // Created with no data; the selection listener keeps the checkbox and hint in step with
        // the adapter.
        MusicAnalyzeMusicAdapter adapter = new MusicAnalyzeMusicAdapter(null);
        adapter.setSelectionListener(selectionListener);
        return adapter;
    }

    @Override
    public void onFavSuccess(String mid, FavDataBean favDataBean) {
        btnCancel.setEnabled(true);
        ToastUtils.showShort("收藏成功");
        EventBus.getDefault().post(new CollectMusicEvent());
        // A mid matching pendingFavMusic is a single more-menu result, so only that song is marked
        // faved and selected; any other mid is handled as a batch, marking the selected songs
        // favorited and popping back to WebFragment with the flag true.
        if (pendingFavMusic != null && TextUtils.equals(mid, pendingFavMusic.getMid() + "")) {
            pendingFavMusic.setFaved(true);
            pendingFavMusic.setSelected(true);
            adapter.notifyDataSetChanged();
        } else {
            ((MusicAnalyzeMusicAdapter) adapter).favoriteSelected();
            popTo(WebFragment.class, true);
        }
    }

    @Override
    public void onFavFailed(String mid) {
        btnCancel.setEnabled(true);
        ToastUtils.showShort("收藏失败");
    }

    @Override
    public void onUnfavSuccess(String mid, FavDataBean favDataBean) {
        btnCancel.setEnabled(true);
        // Only a result for pendingFavMusic updates the list and shows a toast; other mids only
        // re-enable the button.
        if (pendingFavMusic != null && TextUtils.equals(mid, pendingFavMusic.getMid() + "")) {
            pendingFavMusic.setFaved(false);
            pendingFavMusic.setSelected(false);
            adapter.notifyDataSetChanged();
            ToastUtils.showShort("取消收藏成功");
        }
    }

    @Override
    public void onUnfavFailed(String mid) {
        btnCancel.setEnabled(true);
        ToastUtils.showShort("取消收藏失败");
    }

}
