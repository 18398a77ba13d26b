/*
 * Runs a search page where the input box switches between three panels: history with hot words,
 * live keyword tips, and a result pager. Typing, focusing or clicking the box sends the trimmed
 * text to SearchKeywordPresenter. The presenter answers through showKeyList for tips and through
 * showSearchKey or setStatus for hot words. Submitting by IME search, Enter, or a tapped history,
 * hot or tip item saves history, logs analytics, posts a SearchEvent on EventBus and reveals the
 * pager, whose six pages come from createPage. Views are bound in onCreateView. The presenter is
 * created after initViews and unsubscribed in onDestroyView.
 */
package cn.zenrevik.boom.ui.search;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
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
import cn.zenrevik.boom.event.SearchEvent;
import cn.zenrevik.boom.http.bean.FindSearchKey;
import cn.zenrevik.boom.stat.BehaviorLogger;
import cn.zenrevik.boom.ui.make.ClipsMusicSearchResultPageFragment;
import cn.zenrevik.boom.ui.make.adapter.MusicSearchHistoryAdapter;
import cn.zenrevik.boom.ui.make.utils.SearchHistoryUtils;
import cn.zenrevik.boom.ui.search.presenter.SearchKeywordPresenter;
import cn.zenrevik.boom.ui.search.presenter.impl.SearchKeywordPresenterImpl;
import cn.zenrevik.boom.ui.search.adapter.FindSearchTipAdapter;
import cn.zenrevik.boom.ui.search.view.SearchKeyView;
import cn.zenrevik.boom.ui.web.WebFragment;
import cn.zenrevik.boom.util.ClipboardUtils;
import cn.zenrevik.common.base.BaseFragment;
import cn.zenrevik.common.base.ViewPagerFragment;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.modulemgr.ModuleManager;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own text watcher, focus listener, editor-action listener and presenter view, so
 * every input callback lands in this class.
 */
public class FindResultFragment extends ViewPagerFragment implements TextWatcher, View.OnFocusChangeListener, TextView.OnEditorActionListener, SearchKeyView {

    @BindView(R.id.find_result_content)
    View layout_Content;
    @BindView(R.id.find_result_history)
    View layout_history;
    @BindView(R.id.find_result_history_title_layout)
    View mHistoryTitleLayout;

    @BindView(R.id.find_result_tip)
    RecyclerView mTipListView;
    @BindView(R.id.find_result_history_list)
    RecyclerView mHistoryGrid;
    @BindView(R.id.find_result_hot_list)
    RecyclerView mHotGrid;

    @BindView(R.id.search_result_cancel)
    View btnCancel;
    @BindView(R.id.header_music_split)
    View historySplitView;
    @BindView(R.id.find_result_history_cancel)
    TextView btnCancelView;

    @BindView(R.id.header_music_hot_title)
    TextView tvHotTitle;

    @BindView(R.id.search_bar_et)
    EditText mInputEdit;
    @BindView(R.id.search_bar_btn_clear)
    View clearBtn;

    /**
     * Path string built by parseArguments and passed to every result page that createPage builds.
     */
    private String searchSource;
    /**
     * Initial keyword from the arguments; submitSearch uses a local of the same name, so this
     * field keeps the opening keyword.
     */
    private String keyword;

    private MusicSearchHistoryAdapter historyAdapter;
    /**
     * Hot words reuse the history adapter type and the history click listener.
     */
    private MusicSearchHistoryAdapter hotAdapter;

    private FindSearchTipAdapter tipAdapter;
    private SearchKeywordPresenter presenter;
    /**
     * Raised around a programmatic setText so onTextChanged skips that one callback instead of
     * loading tips.
     */
    private boolean ignoreTextChange;

    @OnClick(R.id.search_result_cancel)
    public void onCancelBtnClick(View view) {
        closeSearchPage();
    }

    @OnClick(R.id.find_result_history_cancel)
    public void onClearHistoryClick(View view) {
        // The dialog cannot be cancelled, so only its two buttons close it; only the positive one
        // clears the stored history and the adapter, disables the clear button and hides the
        // history views.
        new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity())
                .title("警告").content("你确认要清空历史记录吗？").cancelable(false).canceledOnTouchOutside(false)
                .positiveText("是").negativeText("否").onPositive((dialog, which) -> {
            SearchHistoryUtils.clearFindSearchHistory();
            if (historyAdapter != null) {
                historyAdapter.clearHistory();
            }
            view.setEnabled(false);
            hideHistory();
        }).build().show();
    }

    @OnClick(R.id.search_bar_btn_clear)
    public void onClearInputBtnClick(View view) {
        setInputText("");
        // setInputText("") already switches to history; this repeats the same switch.
        toggleBackNavigation(false);
    }

    /**
     * Replaces the text without a tip lookup. Non-empty text puts the cursor at the end and shows
     * tips; empty text shows history.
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
     * The setText here is not suppressed, so onTextChanged loads tips first, then submitSearch
     * switches to the results.
     */
    private BaseQuickAdapter.OnItemClickListener historyItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            if (adapter != null) {
                String keyword = (String) adapter.getItem(position);
                mInputEdit.setText(keyword);
                submitSearch();
            }
        }
    };

    /**
     * Same flow as a history tap: fill the box, then submit.
     */
    private BaseQuickAdapter.OnItemClickListener tipItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            if (adapter != null) {
                String keyword = (String) adapter.getItem(position);
                mInputEdit.setText(keyword);
                submitSearch();
            }
        }
    };



    /**
     * The "keyword" and "psrc" keys written here are read back by parseArguments.
     */
    public static FindResultFragment newInstance(String keyword, String psrc) {
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("psrc", psrc);
        FindResultFragment fragment = new FindResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Parsed before inflating so keyword and searchSource are ready for initViews and
        // createPage.
        parseArguments();
        View v = inflater.inflate(R.layout.fragment_search_result, null);
        unbinder = ButterKnife.bind(this, v);

        return attachToSwipeBack(v);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();

        // The presenter is assigned after initViews; the listeners installed there call it only
        // from later callbacks.
        presenter = new SearchKeywordPresenterImpl(this);
        presenter.subscribe();
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Posts the initial keyword, which may be null, once the lazy init hook runs.
        EventBus.getDefault().post(new SearchEvent(keyword));
    }

    @Override
    protected View findToolbar() {
        return rootView.findViewById(R.id.content_view);
    }

    private void initViews() {
        // 初始化输入框，如果是主动搜索进入，会有keyword传进来
        mInputEdit.setHint("请输入热门关键字...");
        if (!TextUtils.isEmpty(keyword)) {
            // 输入框中有词，显示Clean
            clearBtn.setVisibility(View.VISIBLE);
            // Set before the text watcher is attached below, so it does not reach onTextChanged or
            // load tips; the whole word is selected so typing replaces it.
            mInputEdit.setText(keyword);
            mInputEdit.setSelection(0, keyword.length());
        }
        // Each tap re-requests the keyboard. Non-empty text refreshes the tips; empty text returns
        // to history.
        mInputEdit.setOnClickListener(v -> {
            v.clearFocus();
            showSoftInput(v);
            String text = mInputEdit.getText().toString();
            if (TextUtils.isEmpty(text)) {
                toggleBackNavigation(false);
                return;
            }
            if (tipAdapter != null) {
                tipAdapter.setKeyword(text);
            }
            presenter.loadKeywords(text);
            toggleBackNavigation(true);
        });
        mInputEdit.setOnEditorActionListener(this);

        mInputEdit.setOnFocusChangeListener(this);
        mInputEdit.addTextChangedListener(this);

        loadHistory();
        initTipList();

        // 界面渲染完毕后再弹出软键盘
        post(() -> {
            showSoftInput(mInputEdit);
        });
    }

    @Override
    public void onDestroyView() {
        presenter.unsubscribe();
        super.onDestroyView();
    }

    @Override
    protected String[] getTitles() {
        // Six titles; the index order must match the position cases in createPage.
        return new String[]{"片段", "用户", "话题", "歌曲", "艺术家", "专辑"};
    }

    @Override
    protected BaseFragment createPage(int position) {
        // Positions 3 to 5 get the music result page, and 0 to 2 plus any other index get
        // FindResultPageFragment. Both receive searchSource and the position.
        switch (position) {
            case 3:
            case 4:
            case 5:
                return ClipsMusicSearchResultPageFragment.newInstance(searchSource, position);
            case 0:
            case 1:
            case 2:
            default:
                return FindResultPageFragment.newInstance(searchSource, position);
        }
    }

    private void parseArguments() {
        Bundle args = getArguments();
        if (args != null) {
            keyword = args.getString("keyword");
            searchSource = args.getString("psrc");
            // Example: no psrc and keyword "abc" gives "发现->搜索[abc]->", while psrc "X->" gives
            // "X->搜索[abc]->". A null keyword is joined as "null", and without arguments both
            // fields stay null.
            if (TextUtils.isEmpty(searchSource)) {
                searchSource = "发现->搜索[" + keyword + "]->";
            } else {
                searchSource = searchSource + "搜索[" + keyword + "]->";
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Consumes the one callback suppressed by setInputText.
        if (ignoreTextChange) {
            ignoreTextChange = false;
            return;
        }
        // An emptied box returns to the history panel.
        if (TextUtils.isEmpty(s)) {
            toggleBackNavigation(false);
            return;
        }
        String inputText = s.toString().trim();

        // Whitespace-only input leaves the panels as they are.
        if (TextUtils.isEmpty(inputText)) {
            return;
        }

        // The length is checked on the trimmed text but cut from the raw text. The watcher is
        // removed around the truncating setText so this method does not re-enter. Example: 55
        // typed characters keep the first 50, and inputText becomes that untrimmed cut.
        if (inputText.length() > 50) {
            ToastUtils.showShort("字符超出限制！最多50个字");
            mInputEdit.removeTextChangedListener(this);
            mInputEdit.setText(s.subSequence(0, 50));
            inputText = mInputEdit.getText().toString();
            mInputEdit.addTextChangedListener(this);
        }

        // The adapter gets the keyword first; the matching list arrives later through showKeyList.
        if (tipAdapter != null) {
            tipAdapter.setKeyword(inputText);
        }
        presenter.loadKeywords(inputText);
        toggleBackNavigation(true);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the search box registers this listener; other ids fall through.
        switch (v.getId()) {
            case R.id.search_bar_et:
                if (hasFocus) {
                    String text = mInputEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(text)) {
                        if (tipAdapter != null) {
                            tipAdapter.setKeyword(text);
                        }
                        presenter.loadKeywords(text);
                        toggleBackNavigation(true);
                    }

                } else {
                    // Losing focus also releases the keyboard through releaseInputFocus.
                    releaseInputFocus();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
        /**
         * 判断是否是搜索键或回车键
         */
        if (keyCode == EditorInfo.IME_ACTION_SEARCH) {
            // IME search action from the soft keyboard.
            submitSearch();
            return true;
        } else if (keyCode == EditorInfo.IME_NULL
                && event != null && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // A hardware Enter arrives as IME_NULL. Only the key-down event submits, so the key-up
            // does not submit twice.
            submitSearch();
            return true;
        }
        // Other actions keep their default handling.
        return false;
    }

    private void submitSearch() {
        // Checks run in order: network, empty raw text, then trim and the debug prefix.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort("暂无网络，请稍后重试");
            return;
        }

        String keyword = mInputEdit.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils.showShort("请输入搜索关键字");
            return;
        }

        keyword = keyword.trim();
        // 是debug内部命令时跳过
        if (keyword.startsWith("boom007")) {
            // Commands with this prefix are not saved to history, logged or searched.
            handleDebugCommand(keyword);
            return;
        }

        // History is updated only when addFindSearchHistory returns true. With no adapter yet,
        // because history was empty at load, a one-item list builds it.
        if (SearchHistoryUtils.addFindSearchHistory(keyword)) {
            if (historyAdapter != null) {
                historyAdapter.addHistory(keyword);
                if (mHistoryGrid.getVisibility() != View.VISIBLE) {
                    setHistoryVisible(true);
                }
            } else {
                List<String> temp = new ArrayList<String>(6);
                temp.add(keyword);
                showHistory(temp);
            }
        }
        // 发现搜索统计
        BehaviorLogger.sendFindSearch(keyword);
        // Records the keyword as a "SEARCH_WORD" analytics event.
        MobclickAgent.onEvent(getActivity(), "SEARCH_WORD", keyword);
        // Result pages get the trimmed keyword over EventBus, then focus drops and the pager is
        // shown.
        EventBus.getDefault().post(new SearchEvent(keyword));
        releaseInputFocus();
        showContentView();
    }

    private void handleDebugCommand(String keyword) {
        // debug命令boom007 xxx
        String[] call = keyword.split(" ");
        if (call == null || call.length < 2) {
            return;
        }
        String action = call[1].toLowerCase();
        if ("videobg".equals(action)) {
            if (call.length > 2) {
                String musicId = call[2];
                // The lookup key is "videoBg_" plus the id; a missing value reads as an empty
                // string, which triggers the toast.
                String bgUrl = MMKV.defaultMMKV().getString("videoBg_" + musicId, "");
                if (TextUtils.isEmpty(bgUrl)) {
                    ToastUtils.showShort("歌曲：" + musicId + " 还无保存的视频背景");
                } else {
                    ClipboardUtils.copyText(bgUrl);
                    ToastUtils.showLong(bgUrl);
                }
            }
        } else if ("musicid".equals(action)) {
            // 将当前歌的musicId复制到剪切板
            Music music = ModuleManager.getPlayControl().getCurrentMusic();
            if (music != null) {
                // Concatenation with "" turns the id into a String for the clipboard.
                ClipboardUtils.copyText("" + music.getMid());
                ToastUtils.showShort("歌曲：" + music.getName() + " ID是：" + music.getMid() + " 已复制到剪切板中");
            }
        } else if ("pendant".equals(action)) {
            // Opens a WebFragment whose query carries the current time in milliseconds.
            start(
                    WebFragment.newInstance("http://h5.example/newbieTask/activity.html?time=" + System.currentTimeMillis(), ""));
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves back handling to the default path.
        return false;
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        // Hiding the page also drops focus and the keyboard.
        releaseInputFocus();
    }

    /**
     * true shows the tip list with the clear button visible; false shows history with the clear
     * button gone.
     */
    private void toggleBackNavigation(boolean showTip) {
        setClearButtonVisible(!showTip);
        if (showTip) {
            showTipView();
        } else {
            showHistoryView();
        }
    }

    private void setClearButtonVisible(boolean visible) {
        if (clearBtn != null) {
            // The flag is inverted: true sets GONE and false sets VISIBLE. The null check covers
            // calls after the views are unbound.
            clearBtn.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Each of these three show methods makes exactly one panel visible and hides the other two.
     */
    private void showContentView() {
        mTipListView.setVisibility(View.GONE);
        layout_history.setVisibility(View.GONE);
        layout_Content.setVisibility(View.VISIBLE);
    }

    private void showHistoryView() {
        mTipListView.setVisibility(View.GONE);
        layout_history.setVisibility(View.VISIBLE);
        layout_Content.setVisibility(View.GONE);
    }

    private void showTipView() {
        mTipListView.setVisibility(View.VISIBLE);
        layout_history.setVisibility(View.GONE);
        layout_Content.setVisibility(View.GONE);
    }

    private void initTipList() {
        // Starts with no data; showKeyList fills it.
        tipAdapter = new FindSearchTipAdapter(null);
        tipAdapter.setOnItemClickListener(tipItemClickListener);
        mTipListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mTipListView.setAdapter(tipAdapter);
    }

    private void loadHistory() {

        //历史记录
        List<String> list = SearchHistoryUtils.getFindSearchHistory();
        // A null or empty history hides the history views.
        if (list == null || list.size() < 1) {
            hideHistory();
        } else {
            showHistory(list);
        }
    }

    private void hideHistory() {
        historySplitView.setVisibility(View.GONE);
        mHistoryGrid.setVisibility(View.GONE);
        mHistoryTitleLayout.setVisibility(View.GONE);
    }

    private void showHistory(List<String> list) {
        // A new adapter in a two-column grid replaces any earlier one on each call.
        historyAdapter = new MusicSearchHistoryAdapter(R.layout.item_search_music_history, list);
        historyAdapter.setOnItemClickListener(historyItemClickListener);
        mHistoryGrid.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false));
        mHistoryGrid.setAdapter(historyAdapter);
        setHistoryVisible(list.size() > 0);
    }

    private void setHistoryVisible(boolean visible) {
        // Only the clear button's enabled state follows the flag; the three history views are
        // shown in either case.
        btnCancelView.setEnabled(visible);
        historySplitView.setVisibility(View.VISIBLE);
        mHistoryGrid.setVisibility(View.VISIBLE);
        mHistoryTitleLayout.setVisibility(View.VISIBLE);
    }

    private void showHotWords(List<String> list) {
        // Hot words use a new two-column adapter on each call, and tapping one submits it like a
        // history entry.
        hotAdapter = new MusicSearchHistoryAdapter(R.layout.item_search_music_history, list);
        hotAdapter.setOnItemClickListener(historyItemClickListener);
        mHotGrid.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false));
        mHotGrid.setAdapter(hotAdapter);

        tvHotTitle.setVisibility(View.VISIBLE);
        mHotGrid.setVisibility(View.VISIBLE);
    }

    private void hideHotWords() {
        // The null checks let presenter callbacks arrive after the views are unbound.
        if (mHotGrid != null) {
            mHotGrid.setVisibility(View.GONE);
        }
        if (tvHotTitle != null) {
            tvHotTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public void setCount(int total) {
    }

    @Override
    public void showSearchKey(final FindSearchKey key) {
        // Hot words appear only for a non-null, non-empty hot list.
        if (key != null && key.getHot() != null && key.getHot().size() > 0) {
            showHotWords(key.getHot());
        } else {
            hideHotWords();
        }
    }

    @Override
    public void setStatus(int status) {
        // Any status value hides the hot words.
        hideHotWords();
    }

    @Override
    public void showKeyList(List<String> list) {
        // Replaces the tip list with the presenter's result.
        if (tipAdapter != null) {
            tipAdapter.setNewData(list);
        }
    }
}
