/*
 * Runs the music-picking screen: a favorites list whose header holds recent search terms and a
 * hot-music list, plus a search box that shows suggestions and opens a results screen on submit.
 * MakeMusicPresenter does the loading, and it reports back through the MakeMusicView callbacks
 * (showFavorites, showHotMusic, showRelatedWords, the favorite callbacks). Tapping a row previews
 * the track through the shared player from ModuleManager. playControlObserver then mirrors the
 * player's state onto whichever list was tapped last, as recorded in searchListActive. Choosing
 * "use" pauses playback and opens the lyric screen with the track and the psrc tag built in
 * onCreate.
 */
package cn.zenrevik.boom.ui.make;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.event.CollectMusicEvent;
import cn.zenrevik.boom.http.bean.BaseListData;
import cn.zenrevik.boom.http.bean.music.FavDataBean;
import cn.zenrevik.boom.http.bean.music.SearchMusicBean;
import cn.zenrevik.boom.http.exception.ApiException;
import cn.zenrevik.boom.stat.BehaviorLogger;
import cn.zenrevik.boom.ui.main.MainPagerFragment;
import cn.zenrevik.boom.ui.make.adapter.MusicSearchAdapter;
import cn.zenrevik.boom.ui.make.adapter.MusicSearchHistoryAdapter;
import cn.zenrevik.boom.ui.make.clip.IMakeMusicPresenter;
import cn.zenrevik.boom.ui.make.clip.presenter.MakeMusicPresenter;
import cn.zenrevik.boom.ui.make.utils.SearchHistoryUtils;
import cn.zenrevik.boom.ui.make.view2.MakeMusicView;
import cn.zenrevik.boom.ui.moredialog.MusicMoreDialog;
import cn.zenrevik.boom.ui.musicplay.ShareMusicDialog;
import cn.zenrevik.boom.ui.search.adapter.FindSearchTipAdapter;
import cn.zenrevik.boom.ui.web.WebFragment;
import cn.zenrevik.boom.ui.widget.NoUnderlineSpan;
import cn.zenrevik.boom.util.MusicStateUtils;
import cn.zenrevik.common.executor.AppExecutors;
import cn.zenrevik.common.ui.ThreadHelper;
import cn.zenrevik.common.base.BaseFragment;
import cn.zenrevik.common.view.MultipleStatusView;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.callback.PlaybackListener;
import cn.zenrevik.player.callback.impl.PlayControlObserver;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.modulemgr.ModuleManager;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.PlayProxy;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class ClipsMusicSearchFragment extends BaseFragment
        implements TextWatcher,
        View.OnFocusChangeListener, TextView.OnEditorActionListener,
        MakeMusicView {
    /**
     * Argument key for the incoming psrc prefix; newInstance writes it and onCreate reads it.
     */
    public static final String KEY_PSRC = "key_psrc";
    /**
     * Kept so onInputEditClick can ask the root to move focus to the input.
     */
    private View rootView2;
    @BindView(R.id.clips_musicsearch_list)
    RecyclerView mRecyclerView;
    @BindView(cn.zenrevik.video.R.id.swipe_refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.search_bar_et)
    EditText mInputEdit;
    @BindView(R.id.clips_search_music_tip)
    RecyclerView mTipListView;
    @BindView(R.id.search_bar_btn_clear)
    View clearBtn;
    @BindView(R.id.clips_musicsearch_searchbar_cancelbtn)
    View btnSearchBarCancel;
    @BindView(R.id.clips_music_search_cancel_btn)
    View btnCancel;
    /**
     * Despite its name, this adapter shows the favorites list loaded by presenter.loadFavorites;
     * search results open in a separate fragment.
     */
    private MusicSearchAdapter searchAdapter;
    private MusicSearchAdapter hotAdapter;
    private MultipleStatusView hotStatusView;
    private RecyclerView historyListView;
    private MusicSearchHistoryAdapter historyAdapter;
    private MultipleStatusView searchStatusView;
    /**
     * Set by setInputText so that onTextChanged skips the one callback caused by a programmatic
     * setText; onTextChanged resets it.
     */
    private boolean ignoreTextChange;
    /**
     * The last track this screen started or resumed; onDestroyView stops playback only if this
     * track is still current.
     */
    private Music lastPlayedMusic;
    private View hotChangeBtn;
    private RecyclerView hotListView;
    private View headerView;
    /**
     * Remembered by the more-dialog's favorite action so the favorite callbacks can match their
     * mid against it.
     */
    private Music selectedMusic;
    private FindSearchTipAdapter tipAdapter;
    /**
     * Both lists use this listener, so the adapter is cast to MusicSearchAdapter; the use button
     * opens the lyric screen and the more button opens the options dialog.
     */
    private BaseQuickAdapter.OnItemChildClickListener musicItemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()) {
                case R.id.item_search_music_usebtn:
                    ClipsMusicSearchFragment.this.useMusic((MusicSearchAdapter) adapter, position);
                    break;
                case R.id.item_search_music_more:
                    showMusicMoreDialog((MusicSearchAdapter) adapter, position);
                    break;
            }
        }
    };
    /**
     * Drives the toolbar height frame by frame during animateSearchBar; barExpanded becomes false
     * only when the height reaches 0, so it is false after a finished collapse.
     */
    private ValueAnimator.AnimatorUpdateListener barAnimatorListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (toolbar != null) {
                int value = (int) animation.getAnimatedValue();
                toolbar.getLayoutParams().height = value;
                toolbar.requestLayout();
                barExpanded = value > 0;
            }
        }
    };
    /**
     * Starts true because the toolbar starts at full height; onFocusChange reads it so it never
     * runs the same animation twice in a row.
     */
    private boolean barExpanded = true;
    private IMakeMusicPresenter presenter;
    /**
     * True when the last tapped row belonged to the favorites list, false for the hot list; every
     * player callback below updates only that list.
     */
    private boolean searchListActive;
    /**
     * Registered in onCreateView and removed in onDestroyView, so the adapters are only touched
     * while the views exist.
     */
    private PlaybackListener playControlObserver = new PlayControlObserver() {
        @Override
        public void onPlayStop() {
            // Stop and pause both clear the row only if it still shows the current track, so
            // another track's selection is left alone.
            Music music = ModuleManager.getPlayControl().getCurrentMusic();
            if (searchListActive) {
                searchAdapter.clearSelectionIfMatches(music);
            } else {
                if (hotAdapter != null)
                    hotAdapter.clearSelectionIfMatches(music);
            }
        }

        @Override
        public void onPlayStart() {
            if (searchListActive) {
                searchAdapter.selectMusic(ModuleManager.getPlayControl().getCurrentMusic());
            } else {
                if (hotAdapter != null) {
                    hotAdapter.selectMusic(ModuleManager.getPlayControl().getCurrentMusic());
                }
            }
        }

        @Override
        public void onPlayRange(int p, int d) {
            if (searchListActive) {
                // Progress is the position as a fraction of the player's duration; for example p =
                // 30000 with a duration of 120000 gives 0.25.
                searchAdapter.updateProgress(p * 1.0f / ModuleManager.getPlayControl().getDuration());

            } else {
                if (hotAdapter != null) {
                    hotAdapter.updateProgress(p * 1.0f / ModuleManager.getPlayControl().getDuration());
                }
            }
        }

        @Override
        public void onPlayPause() {
            Music music = ModuleManager.getPlayControl().getCurrentMusic();
            if (searchListActive) {
                searchAdapter.clearSelectionIfMatches(music);
            } else {
                if (hotAdapter != null)
                    hotAdapter.clearSelectionIfMatches(music);
            }
        }

        @Override
        public void onPlayError(PlayDelegate.ErrorCode error) {
            Music music = ModuleManager.getPlayControl().getCurrentMusic();
            if (searchListActive) {
                searchAdapter.selectMusic(music);
            } else {
                if (hotAdapter != null)
                    hotAdapter.selectMusic(music);
            }
        }

        @Override
        public void onMusicLoaded(Music music, int playTime, int duration, boolean error) {
            if (searchListActive) {
                searchAdapter.selectMusic(music);
            } else {
                if (hotAdapter != null)
                    hotAdapter.selectMusic(music);
            }
        }
    };
    /**
     * Handles a tap on a row in either list: it checks the network, records which list was tapped,
     * then does the player work through AppExecutors.
     */
    private BaseQuickAdapter.OnItemClickListener musicItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(final BaseQuickAdapter adapter, final View view, final int position) {
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showShort("暂无网络，请稍后重试");
                return;
            }
            if (adapter == null) {
                return;
            }
            if (!(adapter instanceof MusicSearchAdapter)) {
                return;
            }

            // Set before the task runs so the player callbacks that follow update the list the
            // user tapped.
            searchListActive = adapter == searchAdapter;

            AppExecutors.INSTANCE.execute(() -> {
                Music music1 = (Music) adapter.getItem(position);
                // An unplayable track pauses any current playback and starts nothing.
                if (!MusicStateUtils.checkMusicPlayable(music1)) {
                    ModuleManager.getPlayControl().pause();
                    return;
                }

                Music currentMusic = ModuleManager.getPlayControl().getCurrentMusic();
                if (currentMusic != null) {
                    // Tapping the current track toggles pause and resume. Tapping a different
                    // track refreshes both lists and then starts it with the picker's psrc
                    // attached. The lists' rows change on the main thread, as views must.
                    if (currentMusic.getMid() == music1.getMid()) {
                        if (ModuleManager.getPlayControl().getStatus() == PlayProxy.Status.PLAYING) {
                            ModuleManager.getPlayControl().pause();
                            ThreadHelper.runOnUiThread(() -> {
                                if (searchListActive) {
                                    hotAdapter.selectMusic(currentMusic);
                                } else {
                                    searchAdapter.selectMusic(currentMusic);
                                }
                            });
                        } else {
                            ModuleManager.getPlayControl().resume();
                            ThreadHelper.runOnUiThread(() -> {
                                ((MusicSearchAdapter) adapter).setSelectedPosition(position);
                                if (searchListActive) {
                                    hotAdapter.selectMusic(currentMusic);
                                } else {
                                    searchAdapter.selectMusic(currentMusic);
                                }
                            });
                        }
                    } else {
                        // the song played before is not the lists' selected one any more
                        ThreadHelper.runOnUiThread(() -> {
                            searchAdapter.clearSelectionIfMatches(currentMusic);
                            hotAdapter.clearSelectionIfMatches(currentMusic);
                        });
                        // psrc is stamped on the track before play so the playback source carries
                        // the picker's tag.
                        music1.setPsrc(psrc);
                        ModuleManager.getPlayControl().play(music1);
                    }
                } else {
                    music1.setPsrc(psrc);
                    ModuleManager.getPlayControl().play(music1);
                }
                // Recorded for every playable tap, including pause and resume of the same track,
                // so onDestroyView can stop it later.
                lastPlayedMusic = music1;
            });
        }
    };
    /**
     * The source tag passed to playback, logging and the screens opened from here; onCreate always
     * ends it with a fixed picker suffix.
     */
    private String psrc;
    /**
     * Tapping a suggestion puts the word in the box and searches at once; submitSearch then
     * empties the box again.
     */
    private BaseQuickAdapter.OnItemClickListener tipItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            if (adapter != null) {
                String word = (String) adapter.getItem(position);
                mInputEdit.setText(word);
                submitSearch();
            }
        }
    };
    private BaseQuickAdapter.OnItemClickListener historyItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            if (historyAdapter != null) {
                String word = historyAdapter.getItem(position);
                mInputEdit.setText(word);
                submitSearch();
            }
        }
    };
    /**
     * Decides how screens open: "mainPager" uses postStartFullFragment, anything else uses
     * startFragment; onCancelBtnClick treats "make" as a screen to pop.
     */
    private String source;

    /**
     * Only stores the arguments; onCreate reads them, so they must be set before the fragment is
     * created.
     */
    public static BaseFragment newInstance(String source, String key_psrc) {
        Bundle args = new Bundle();
        args.putString("source", source);
        args.putString(KEY_PSRC, key_psrc);
        ClipsMusicSearchFragment fragment = new ClipsMusicSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        // The four resources are passed in FragmentAnimator's order: enter, exit, pop enter, pop
        // exit.
        return new FragmentAnimator(R.anim.v_fragment_enter, R.anim.v_fragment_exit,
                R.anim.h_fragment_pop_enter, R.anim.h_fragment_pop_exit);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is assumed to be set, as newInstance does; a fragment built without
        // arguments would fail here.
        source = getArguments().getString("source");
        psrc = getArguments().getString(KEY_PSRC);
        // An empty or missing prefix leaves only the fixed suffix; otherwise the suffix is
        // appended, so a prefix "A->" becomes "A->" plus the suffix.
        if (TextUtils.isEmpty(psrc)) {
            psrc = "选取音乐->";
        } else {
            psrc = psrc + "选取音乐->";
        }
        // The presenter is attached here, once per fragment, while the view callbacks it drives
        // are guarded against unbound views.
        presenter = new MakeMusicPresenter(this);

        presenter.attach();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Inflated with no parent; the adapter setup that follows needs the ButterKnife bindings
        // made on the next line.
        rootView2 = inflater.inflate(R.layout.fragment_clips_music_search, null);
        unbinder = ButterKnife.bind(this, rootView2);
        MessageCenter.attachMessage(MsgID.OBSERVER_PLAYCONTROL, playControlObserver);
        return rootView2;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Offline, the search box is disabled for this visit; nothing here enables it again.
        if (!NetworkUtils.isConnected()) {
            mInputEdit.setEnabled(false);
        }
    }

    @Override
    public void onDestroyView() {
        // Unhooks the player observer first so no callback reaches adapters whose views are being
        // torn down.
        MessageCenter.detachMessage(MsgID.OBSERVER_PLAYCONTROL, playControlObserver);
        // Listeners are cleared and the keyboard hidden only while the input is still attached to
        // a window.
        if (mInputEdit != null && mInputEdit.getWindowToken() != null) {
            mInputEdit.setOnEditorActionListener(null);
            mInputEdit.setOnFocusChangeListener(null);
            mInputEdit.addTextChangedListener(null);
            hideKeyboard();
        }
        presenter.detach();
        if (lastPlayedMusic != null) {
            Music current = ModuleManager.getPlayControl().getCurrentMusic();
            // Stops only a preview started from this screen; playback of any other track keeps
            // going after leaving.
            if (current != null && current.getMid() == lastPlayedMusic.getMid()) {
                ModuleManager.getPlayControl().stop();
                lastPlayedMusic = null;
            }
        }
        super.onDestroyView();
    }

    /**
     * Runs from onViewCreated: it wires the input, builds the favorites adapter with its header
     * and empty view, then the suggestion list.
     */
    private void initView() {
        setupToolbar(R.id.toolbar, R.string.title_music_select, false);
        mInputEdit.setHint("搜索歌曲名称");
        mInputEdit.setOnEditorActionListener(this);
        mInputEdit.setOnFocusChangeListener(this);
        mInputEdit.addTextChangedListener(this);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        searchAdapter = new MusicSearchAdapter(R.layout.item_search_music, null);
        mRecyclerView.setAdapter(searchAdapter);
        // The header carries the history and hot sections; createHeader also builds the hot
        // adapter, so it must run before any hot data arrives.
        searchAdapter.setHeaderView(createHeader());
        searchAdapter.setOnItemClickListener(musicItemClickListener);
        searchAdapter.setOnItemChildClickListener(musicItemChildClickListener);
        searchAdapter.setEmptyView(R.layout.multiple_status_view, mRecyclerView);
        // Keeps the header visible when the favorites list is empty, so history and hot music
        // still show beside the empty hint.
        searchAdapter.setHeaderAndEmpty(true);
        searchAdapter.bindToRecyclerView(mRecyclerView);

        // The status view lives inside the adapter's empty view and can only be looked up after
        // setEmptyView.
        searchStatusView = (MultipleStatusView) searchAdapter.getEmptyView().findViewById(R.id.multiple_status_view);
        searchStatusView.setEmptyViewResId(R.layout.make_empty_hint);
        searchStatusView.showEmpty(0, "");
        TextView hintView = (TextView) searchStatusView.findViewById(R.id.make_empty_hint);
        if (hintView != null) {
            // Builds the empty hint with two clickable spans whose click handlers do nothing.
            SpannableStringBuilder spannableString = new SpanUtils()
                    .append("你还没有收藏歌曲哦~\n可以试试  ")
                    .append("导入其他APP音乐\n").setClickSpan(new NoUnderlineSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                        }
                    })
                    .append("或者  ").append("搜索").setClickSpan(new NoUnderlineSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                        }
                    })
                    .append("  你爱的音乐").create();
            hintView.setText(spannableString);
        }
        TextView howView = (TextView) searchStatusView.findViewById(R.id.make_empty_how);
        if (howView != null) {
            howView.setOnClickListener(v -> {
                if ("mainPager".equals(source))
                    postStartFullFragment(WebFragment.newInstance("http://h5.app.example/howmake.html", "如何制作", psrc));
                else
                    startFragment(WebFragment.newInstance("http://h5.app.example/howmake.html", "如何制作", psrc));
            });
        }
        searchStatusView.setPaddingTop(100, true);
        // Pull to refresh reloads only favorites; showFavorites or showLoadError stops the
        // spinner.
        mRefreshLayout.setOnRefreshListener(() -> {
            searchStatusView.showLoading();
            presenter.loadFavorites();
        });
        initTipAdapter();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Favorites are reloaded each time the screen becomes visible. History is refreshed only
        // after createHeader has set historyListView.
        searchStatusView.showLoading();
        presenter.loadFavorites();
        if (historyListView != null)
            refreshHistory();
    }

    @Override
    protected void onLogout() {
        super.onLogout();
        // Clearing the favorites list on logout leaves its empty view showing.
        searchAdapter.setNewData(null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Consumes the one skip that setInputText asked for.
        if (ignoreTextChange) {
            ignoreTextChange = false;
            return;
        }
        // Cleared input returns to the favorites list with the clear button hidden.
        if (TextUtils.isEmpty(s)) {
            toggleBackNavigation(false);
            return;
        }
        String text = s.toString().trim();
        // Text made only of spaces changes nothing on screen.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Over 12 characters after trimming, the raw text is cut to its first 12. For example 13
        // typed letters keep letters 1 to 12. The watcher is removed around setText so the cut
        // does not call this method again.
        if (text.length() > 12) {
            ToastUtils.showShort("字符超出限制！最多12个字");
            mInputEdit.removeTextChangedListener(this);
            mInputEdit.setText(s.subSequence(0, 12));
            text = mInputEdit.getText().toString();
            mInputEdit.addTextChangedListener(this);
        }
        // Any non-blank text shows the suggestion list and refreshes it for the current word.
        toggleBackNavigation(true);
        updateSuggestions(text);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.search_bar_et) {
            // Gaining focus collapses the toolbar to give room to the search bar; losing focus
            // expands it again and hides the keyboard.
            if (hasFocus) {
                if (btnSearchBarCancel != null)
                    btnSearchBarCancel.setVisibility(View.VISIBLE);
                if (barExpanded) {
                    animateSearchBar(false);
                }
                String text = mInputEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    toggleBackNavigation(true);
                    updateSuggestions(text);
                }
            } else {
                if (btnSearchBarCancel != null)
                    btnSearchBarCancel.setVisibility(View.GONE);
                if (!barExpanded) {
                    animateSearchBar(true);
                }
                hideKeyboard();
            }
        }
    }

    @OnClick(R.id.search_bar_btn_clear)
    public void onClearInputBtnClick(View v) {
        // setInputText already toggles to the favorites list for an empty string; the next call
        // repeats that.
        setInputText("");
        toggleBackNavigation(false);
    }

    @OnClick(R.id.search_bar_et)
    public void onInputEditClick(View v) {
        // Moves focus and opens the keyboard only when it is not already showing.
        if (!KeyboardUtils.isSoftInputVisible(getActivity())) {
            if (rootView2 != null && rootView2 instanceof ViewGroup) {
                ((ViewGroup) rootView2).requestChildFocus(mInputEdit, mInputEdit);
            }
            mInputEdit.requestFocus();
            showSoftInput(mInputEdit);
        }
        String text = mInputEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            toggleBackNavigation(true);
            updateSuggestions(text);
        }
    }

    @OnClick(R.id.clips_musicsearch_searchbar_cancelbtn)
    public void onSearchBarCancelClick(View v) {
        // Expands the toolbar without checking barExpanded, unlike onFocusChange.
        animateSearchBar(true);
        btnSearchBarCancel.setVisibility(View.GONE);
        hideKeyboard();
    }

    @OnClick(R.id.clips_music_search_cancel_btn)
    public void onCancelBtnClick(View v) {
        // Opened from the make flow, cancel pops this screen; otherwise, inside MainPagerFragment,
        // it switches the pager to page 1 with animation.
        if (TextUtils.equals(source, "make")) {
            pop();
        } else {
            Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof MainPagerFragment) {
                ((MainPagerFragment) parentFragment).viewPager.setCurrentItem(1, true);
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Both the keyboard's search action and a hardware Enter key-down submit; returning true
        // consumes the event.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            submitSearch();
            return true;
        }
        if (actionId == EditorInfo.IME_NULL
                && event != null
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            submitSearch();
            return true;
        }
        return false;
    }

    /**
     * Sets the box without triggering suggestions, puts the cursor at the end, and picks the list
     * to show from whether the text is empty.
     */
    private void setInputText(String text) {
        if (mInputEdit == null) {
            return;
        }
        ignoreTextChange = true;
        mInputEdit.setText(text);
        ignoreTextChange = false;
        if (!TextUtils.isEmpty(text)) {
            mInputEdit.setSelection(text.length());
            toggleBackNavigation(true);
        } else {
            toggleBackNavigation(false);
        }
    }

    /**
     * Filters the local suggestion adapter by the word at once and asks the presenter for related
     * words, which arrive in showRelatedWords.
     */
    private void updateSuggestions(String text) {
        if (tipAdapter != null) {
            tipAdapter.setKeyword(text);
        }
        if (presenter != null) {
            presenter.loadRelatedWords(text);
        }
    }

    private void submitSearch() {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort("暂无网络，请稍后重试");
            return;
        }

        // The empty check uses the raw text; trimming happens afterwards.
        String text = mInputEdit.getText().toString();
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showShort("请输入搜索关键字");
            return;
        }

        text = text.trim();
        BehaviorLogger.sendMakeSearch(text);
        // When this returns true the term is shown in the history grid at once; with no grid
        // adapter yet a new one-item list is built, sized for the six-entry cap.
        boolean newHistory = SearchHistoryUtils.addMakeSearchHistory(text);
        if (newHistory) {
            if (historyAdapter != null) {
                historyAdapter.addHistory(text);
                setHistoryVisible(true);
            } else {
                List<String> list = new ArrayList<>(6);
                list.add(text);
                showHistory(list);
            }
        }

        hideKeyboard();
        if ("mainPager".equals(source))
            postStartFullFragment(ClipsMusicSearchResultFragment.newInstance(text, psrc));
        else
            startFragment(ClipsMusicSearchResultFragment.newInstance(text, psrc));
        //这里应该把INPUT清空
        mInputEdit.setText("");
    }

    /**
     * true shows the suggestion list and the clear button; false shows the favorites list and
     * hides the clear button.
     */
    private void toggleBackNavigation(boolean search) {
        setClearBtnVisible(!search);
        if (search) {
            showTipList();
        } else {
            showResultList();
        }
    }

    /**
     * The parameter is inverted: true hides the button and false shows it, which is why
     * toggleBackNavigation passes !search.
     */
    private void setClearBtnVisible(boolean v) {
        if (clearBtn != null)
            clearBtn.setVisibility(v ? View.GONE : View.VISIBLE);
    }

    /**
     * Animates the toolbar height between 0 and 45 dp over 300 ms; for example at density 3 that
     * is 0 to 135 px.
     */
    private void animateSearchBar(boolean show) {
        ValueAnimator anim;
        if (show) {
            anim = ValueAnimator.ofInt(0, SizeUtils.dp2px(45));
        } else {
            anim = ValueAnimator.ofInt(SizeUtils.dp2px(45), 0);
        }
        anim.addUpdateListener(barAnimatorListener);
        anim.setDuration(300);
        anim.start();
    }

    /**
     * Builds the header once and keeps references to its views in fields; the hot list, its change
     * button and the history grid are all found here.
     */
    private View createHeader() {
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_music_search, null);
        hotListView = headerView.findViewById(R.id.header_music_hot_list);
        hotChangeBtn = headerView.findViewById(R.id.header_music_hot_change);
        hotChangeBtn.setOnClickListener(v -> {
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showShort("当前网络不可用，请检查网络连接");
                return;
            }
            // The change button stays disabled until showHotMusic or showErrorCode turns it on
            // again, which blocks repeated requests.
            v.setEnabled(false);
            hotStatusView.showLoading();
            presenter.loadHotMusic();
        });
        headerView.findViewById(R.id.header_music_bottom_right).setOnClickListener(v -> {
            BehaviorLogger.sendMakeImport("make");
            if ("mainPager".equals(source)) {
                postStartFullFragment(WebFragment.newInstance("http://m.music.example/static/page/importSheet/import.html", "导入歌单", psrc));
            } else {
                startFragment(WebFragment.newInstance("http://m.music.example/static/page/importSheet/import.html", "导入歌单", psrc));
            }
        });
        headerView.findViewById(R.id.header_music_top_right).setOnClickListener(v1 -> {
            // The confirm dialog cannot be dismissed by back or an outside tap, so only yes or no
            // closes it.
            new MaterialDialog.Builder(getActivity())
                    .title("警告")
                    .content("你确认要清空历史记录吗？")
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .positiveText("是")
                    .negativeText("否")
                    .onPositive((dialog, which) -> {
                        // On confirm it clears stored and shown history, then hides the whole
                        // history section.
                        v1.setEnabled(false);
                        SearchHistoryUtils.clearMakeSearchHistory();
                        if (historyAdapter != null) {
                            historyAdapter.clearHistory();
                        }
                        hideHistory();
                    }).build().show();
        });

        historyListView = headerView.findViewById(R.id.header_music_grid);
        refreshHistory();
        // create the hot list adapter up front, before any data arrives
        initHotAdapter((List<Music>) null);

        return headerView;
    }

    /**
     * Shows at most six entries; for example nine stored terms show the first six, and none hides
     * the section.
     */
    private void refreshHistory() {
        List<String> history = loadHistory();
        if (history == null || history.size() < 1) {
            hideHistory();
        } else {
            if (history.size() > 6) {
                showHistory(history.subList(0, 6));
            } else {
                showHistory(history);
            }
        }
    }

    private void hideHistory() {
        historyListView.setVisibility(View.GONE);
        if (headerView != null) {
            headerView.findViewById(R.id.header_music_top_left).setVisibility(View.GONE);
            headerView.findViewById(R.id.header_music_top_right).setVisibility(View.GONE);
            headerView.findViewById(R.id.header_music_split).setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the grid's adapter each time with a two-column grid over the given list.
     */
    private void showHistory(List<String> history) {
        setHistoryVisible(history != null && history.size() > 0);
        historyAdapter = new MusicSearchHistoryAdapter(R.layout.item_search_music_history, history);
        historyAdapter.setOnItemClickListener(historyItemClickListener);
        historyListView.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false));
        historyListView.setAdapter(historyAdapter);
    }

    /**
     * The argument only enables or disables the clear-history button; the history rows become
     * visible either way.
     */
    private void setHistoryVisible(boolean b) {
        if (headerView != null) {
            headerView.findViewById(R.id.header_music_top_right).setEnabled(b);
            headerView.findViewById(R.id.header_music_top_left).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.header_music_top_right).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.header_music_split).setVisibility(View.VISIBLE);
            historyListView.setVisibility(View.VISIBLE);
        }
    }

    private List<String> loadHistory() {
        return SearchHistoryUtils.getMakeSearchHistory();
    }

    /**
     * Returns early once views are unbound. An empty list clears the list and shows a message.
     */
    @Override
    public void showFavorites(BaseListData<Music> data) {
        // Returns when views are unbound, so a late reply after onDestroyView does nothing.
        if (mRefreshLayout == null) return;
        mRefreshLayout.setRefreshing(false);
        if (ObjectUtils.isEmpty(data.getList())) {
            searchAdapter.setNewData(null);
            searchStatusView.showMessage("没有收藏的歌曲");
        } else {
            searchAdapter.setNewData(data.getList());
        }
    }

    @Override
    public void showLoadError(ApiException e) {
        if (mRefreshLayout == null) return;
        mRefreshLayout.setRefreshing(false);
        if (e != null) {
            // Codes 1002 and 1003 share one retry message, 1005 gets another, and any other code
            // shows the exception's own message.
            if (e.getCode() == 1002 || e.getCode() == 1003) {
                showErrorMessage("网络连接不可用，请稍后下拉重试");
            } else if (e.getCode() == 1005) {
                showErrorMessage("请求失败，请稍后下拉重试");
            } else {
                showErrorMessage(e.getMessage());
            }
        } else {
            // A null exception is shown as the no-favorites message.
            showErrorMessage("暂无收藏歌曲");
        }
    }

    @Override
    public void showErrorMessage(CharSequence message) {
        searchStatusView.showMessage(message);
    }

    @Override
    public void onFavSuccess(String mid, FavDataBean data) {
        if (selectedMusic != null) {
            // Only a reply whose mid equals the selected track's mid, compared as strings, counts;
            // the track is then added at the top of the favorites list.
            if (TextUtils.equals(mid, String.valueOf(selectedMusic.getMid()))) {
                selectedMusic.setFaved(true);
                ToastUtils.showShort("收藏成功");
                EventBus.getDefault().post(new CollectMusicEvent());
                // CollectMusicEvent tells other EventBus subscribers that the favorites changed.
                searchAdapter.addData(0, selectedMusic);
            }
        }
    }

    @Override
    public void onFavFailed(String mid) {
        ToastUtils.showShort("收藏失败");
    }

    @Override
    public void onUnfavSuccess(String mid, FavDataBean data) {
        if (selectedMusic != null) {
            if (TextUtils.equals(mid, String.valueOf(selectedMusic.getMid()))) {
                selectedMusic.setFaved(false);
                ToastUtils.showShort("取消收藏成功");
                // Removing the last favorite brings back the no-favorites message.
                searchAdapter.removeMusic(selectedMusic);
                if (ObjectUtils.isEmpty(searchAdapter.getData())) {
                    searchStatusView.showMessage("没有收藏的歌曲");
                }
                EventBus.getDefault().post(new CollectMusicEvent());
            }
        }
    }

    @Override
    public void onUnfavFailed(String mid) {
        ToastUtils.showShort("取消收藏失败");
    }

    @Override
    public void showHotMusic(BaseListData<Music> data) {
        // Both the data and error paths enable the change button again after a hot-music request.
        if (hotChangeBtn != null) {
            hotChangeBtn.setEnabled(true);
        }
        // A null reply, a null list or an empty list all go to the empty state.
        if (data == null || data.getList() == null || data.getList().size() <= 0) {
            showHotEmpty();
        } else {
            showHotSongs(data.getList());
        }
    }

    @Override
    public void showErrorCode(int errorCode) {
        if (hotChangeBtn != null) {
            hotChangeBtn.setEnabled(true);
        }
        showHotEmpty();
    }

    @Override
    public void showSearchErrorCode(int errorCode) {
    }

    @Override
    public void showRelatedWords(List<String> body) {
        if (tipAdapter != null) {
            tipAdapter.setNewData(body);
        }
    }

    private void showHotSongs(List<Music> data) {
        if (hotListView == null) return;
        // The first data builds the adapter; later data replaces its rows and shows the hot
        // section's title, change button and divider.
        if (hotAdapter == null) {
            initHotAdapter(data);
        } else {
            hotAdapter.setMusics(data);
        }
        hotStatusView.showContent();
        if (headerView != null) {
            headerView.findViewById(R.id.header_music_hot_title).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.header_music_hot_change).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.header_music_split2).setVisibility(View.VISIBLE);
        }
    }

    private void initHotAdapter(List<Music> data) {
        // Builds the adapter once; later calls, including the one from createHeader, do nothing.
        if (hotAdapter == null) {
            hotAdapter = new MusicSearchAdapter(R.layout.item_search_music, data);
            hotAdapter.setOnItemClickListener(musicItemClickListener);
            hotAdapter.setOnItemChildClickListener(musicItemChildClickListener);
            hotAdapter.bindToRecyclerView(hotListView);
            hotAdapter.setEmptyView(R.layout.multiple_status_view, mRecyclerView);
            // hotStatusView comes from the adapter's empty view, so it exists only after this
            // runs.
            hotStatusView = (MultipleStatusView) hotAdapter.getEmptyView().findViewById(R.id.multiple_status_view);
            hotListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            hotListView.setAdapter(hotAdapter);
        }
    }

    private void showHotEmpty() {
        // Either way the hot list and its header rows are hidden; the status view shows a message
        // only when the adapter holds no rows.
        if (hotAdapter != null && hotStatusView != null) {
            if (hotAdapter.getItemCount() < 1) {
                hotStatusView.showMessage("暂无热门歌曲，请稍后重试");
            } else {
                hotStatusView.showContent();
            }
            hotListView.setVisibility(View.GONE);
            if (headerView != null) {
                headerView.findViewById(R.id.header_music_hot_title).setVisibility(View.GONE);
                headerView.findViewById(R.id.header_music_hot_change).setVisibility(View.GONE);
                headerView.findViewById(R.id.header_music_split2).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The suggestion list and the refresh layout share one area, and only one is visible at a
     * time.
     */
    private void showResultList() {
        mTipListView.setVisibility(View.GONE);
        mRefreshLayout.setVisibility(View.VISIBLE);
    }

    private void showTipList() {
        mTipListView.setVisibility(View.VISIBLE);
        mRefreshLayout.setVisibility(View.GONE);
    }

    private void initTipAdapter() {
        tipAdapter = new FindSearchTipAdapter(null);
        tipAdapter.setOnItemClickListener(tipItemClickListener);
        mTipListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mTipListView.setAdapter(tipAdapter);
    }

    private void showMusicMoreDialog(MusicSearchAdapter adapter, int position) {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort("暂无网络，请稍后重试");
            return;
        }
        Music music = adapter.getItem(position);
        if (music != null) {
            // The track counts as a favorite if it came from the favorites list or its mid is
            // found there; buildSearchMusicBean also writes that flag onto the track.
            MusicMoreDialog dialog = MusicMoreDialog.newInstance(buildSearchMusicBean(music, adapter == searchAdapter || searchAdapter.containsMid(music.getMid())));
            dialog.setOnItemClickListener((view, which) -> {
                switch (which) {
                    // Menu index 0 opens the lyric screen from the start, 1 shares and 2 toggles
                    // the favorite; 0 and 1 first check that the track is playable.
                    case 0:
                        if (MusicStateUtils.checkMusicPlayable(music)) {
                            MobclickAgent.onEvent(getActivity(), "MUSIC_MAKE_BTN", music.getMid() + "");
                            BehaviorLogger.sendMakeMusicUse("99", music.getMid() + "", music.getName(), psrc);
                            postStartFullFragment(ClipsLyricFragment.newInstance(music, 0, psrc));
                        }
                        break;
                    case 1:
                        if (MusicStateUtils.checkMusicPlayable(music)) {
                            shareMusic(music);
                        }
                        break;
                    case 2:
                        // Stored before the request so the favorite callbacks can match the reply
                        // to this track.
                        selectedMusic = music;
                        BehaviorLogger.sendMusicOpt("PRAISE_MUSIC",
                                String.valueOf(music.getMid()),
                                music.getName());
                        if (music.isFaved()) {
                            presenter.unfavMusic(music.getMid() + "");
                        } else {
                            presenter.favMusic(music);
                        }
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
        ShareMusicDialog.newInstance(music, null).show(getFragmentManager(), "MusicShareDialog");
    }

    private SearchMusicBean buildSearchMusicBean(Music music, boolean isFav) {

        SearchMusicBean bean = new SearchMusicBean();
        bean.setMusic_id(music.getMid() + "");
        // Changes the Music object itself, so favorite toggling later reads this flag.
        music.setFaved(isFav);
        bean.setIs_like(isFav);
        return bean;
    }

    private void useMusic(MusicSearchAdapter adapter, int position) {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort("暂无网络，请稍后重试");
            return;
        }
        final Music music = adapter.getItem(position);
        if (music != null) {
            if (!MusicStateUtils.checkMusicPlayable(music)) {
                ModuleManager.getPlayControl().pause();
                return;
            }
            // Pauses first so the lyric screen gets the position the playback had at this moment.
            ModuleManager.getPlayControl().pause();
            Music current = ModuleManager.getPlayControl().getCurrentMusic();
            // Only when the chosen track is the one loaded in the player does the lyric screen
            // resume from the player's current position; any other track starts at 0.
            int playTime = current != null && current.getMid() == music.getMid() ? ModuleManager.getPlayControl().getCurrentPos() : 0;

            // Marks the chosen row before leaving this screen.
            adapter.selectMusic(music);
            BehaviorLogger.sendMakeMusicUse("99", music.getMid() + "", music.getName(), psrc);
            if ("mainPager".equals(source))
                postStartFullFragment(ClipsLyricFragment.newInstance(music, playTime, psrc));
            else
                startFragment(ClipsLyricFragment.newInstance(music, playTime, psrc));
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
