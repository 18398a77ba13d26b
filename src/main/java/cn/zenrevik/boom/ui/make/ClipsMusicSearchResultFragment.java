/*
 * Hosts a search box above a three-tab pager of result pages, with tab titles for songs, artists
 * and albums. The keyword and source trail come from the arguments, and each page is built with
 * the trail and its tab index. A search is broadcast as a SearchEvent on the default EventBus
 * rather than handed to the pages directly. That covers both the initial keyword on first show and
 * a submit from the keyboard. The input's text-change, focus and editor-action callbacks keep the
 * clear button, the 50-character limit and the soft keyboard in step.
 */
package cn.zenrevik.boom.ui.make;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import cn.zenrevik.boom.stat.BehaviorLogger;
import cn.zenrevik.boom.ui.make.utils.SearchHistoryUtils;
import cn.zenrevik.common.base.BaseFragment;
import cn.zenrevik.common.base.ViewPagerFragment;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

public class ClipsMusicSearchResultFragment extends ViewPagerFragment implements TextWatcher, View.OnFocusChangeListener, TextView.OnEditorActionListener {

    @BindView(R.id.search_bar_et)
    EditText mInputEdit;
    @BindView(R.id.search_bar_btn_clear)
    View clearBtn;
    @BindView(R.id.find_result_content)
    View layout_Content;
    @BindView(R.id.find_result_history)
    View layout_history;
    @BindView(R.id.find_result_tip)
    RecyclerView mTipListView;


    /**
     * Initial search text from the arguments. It is also copied into the input box and used for
     * the first search.
     */
    private String keyword;

    /**
     * Raised by setInputText so that its own setText skips the onTextChanged logic once.
     */
    private boolean ignoreTextChange;



    /**
     * 清楚输入框
     */
    @OnClick(R.id.search_bar_btn_clear)
    public void onClearInputBtnClick(View view) {
        clearInput();
    }

    @OnClick(R.id.search_result_cancel)
    public void onCancelBtnClick(View view) {
        pop();
    }

    /**
     * Source trail passed to each page; readArguments appends the keyword to it.
     */
    private String psrc;

    public static ClipsMusicSearchResultFragment newInstance(String keyword, String psrc) {
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("psrc", psrc);

        ClipsMusicSearchResultFragment fragment = new ClipsMusicSearchResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        readArguments();
        View root = inflater.inflate(R.layout.fragment_search_result, null);
        unbinder = ButterKnife.bind(this, root);
        return attachToSwipeBack(root);
    }

    @Override
    protected View findToolbar() {
        return rootView.findViewById(R.id.content_view);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Results are shown from the start, and the tip list and history stay hidden.
        showResultList();
        initInputView();
    }

    @Override
    public void onShowFirst(Bundle savedInstanceState) {
        super.onShowFirst(savedInstanceState);
        // With no keyword the keyboard opens for typing; otherwise the first search is posted at
        // once.
        if(TextUtils.isEmpty(keyword)){
            showSoftInput(mInputEdit);
        }else{
            //统计
            MobclickAgent.onEvent(getActivity(), "SEARCH_WORD",keyword);
            EventBus.getDefault().post(new SearchEvent(keyword));
        }
    }

    private void initInputView() {
        mInputEdit.setHint("搜索歌曲名称");
        mInputEdit.setOnEditorActionListener(this);
        mInputEdit.setOnFocusChangeListener(this);
        mInputEdit.addTextChangedListener(this);
        // The listeners are added before this setText, so a nonempty keyword shows the clear
        // button through onTextChanged.
        mInputEdit.setText(keyword);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected String[] getTitles() {
        return new String[]{"歌曲", "艺术家", "专辑"};
    }

    /**
     * Every tab page receives the same source trail plus its own index.
     */
    @Override
    protected BaseFragment createPage(int index) {
        return ClipsMusicSearchResultPageFragment.newInstance(psrc, index);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            keyword = arguments.getString("keyword");
            psrc = arguments.getString("psrc");

            if(TextUtils.isEmpty(psrc)){
                // Example: no psrc and keyword "love" give "制作->搜索[love]->". A psrc of "Home->"
                // gives "Home->搜索[love]->".
                psrc=("制作->搜索["+keyword+"]->");
            }else{
                psrc=(psrc+"搜索["+keyword+"]->");
            }
        }
    }

    private void clearInput() {
        setInputText("");
        toggleBackNavigation(false);
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // One-shot skip: the flag is reset here so the next real edit is processed.
        if (ignoreTextChange) {
            ignoreTextChange = false;
            return;
        }
        if (TextUtils.isEmpty(s)) {
            toggleBackNavigation(false);
        } else {
            String trim = s.toString().trim();
            // Whitespace-only text returns early and leaves the clear button as it was.
            if (TextUtils.isEmpty(trim)) {
                return;
            }
            int length = trim.length();
            // The limit counts trimmed characters, but the cut keeps the first 50 characters of
            // the untrimmed text. For example, 55 letters become the first 50.
            if (length > 50) {
                ToastUtils.showShort("字符超出限制！最多50个字");
                // The listener is removed around setText so the truncation does not re-enter this
                // method.
                mInputEdit.removeTextChangedListener(this);
                mInputEdit.setText(s.subSequence(0, 50));
                mInputEdit.getText().toString();
                mInputEdit.addTextChangedListener(this);
            }
            toggleBackNavigation(true);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        if (id == R.id.search_bar_et) {
            if (hasFocus) {
                String inputText = mInputEdit.getText().toString();
                boolean isEmpty = TextUtils.isEmpty(inputText.trim());
                if (!isEmpty) {
                    toggleBackNavigation(true);
                }
            } else {
                hideSoftInput();
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Handles the keyboard's search action and, for unspecified actions, a hardware Enter
        // key-down. Returning true consumes the event; anything else is left to the default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            doSearch();
            return true;
        } else if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
            if (event != null) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        doSearch();
                        return true;
                    }
                }
            }

        }
        return false;
    }

    /**
     * Needs a connection and nonempty input. The trimmed text is then counted, logged, saved to
     * search history and posted as a SearchEvent after the keyboard is hidden.
     */
    private void doSearch() {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort("暂无网络，请稍后重试");
            return;
        }
        String inputText = mInputEdit.getText().toString();
        if (TextUtils.isEmpty(inputText)) {
            ToastUtils.showShort("请输入搜索关键字");
            return;
        }
        inputText = inputText.trim();
        //统计
        MobclickAgent.onEvent(getActivity(), "SEARCH_WORD",inputText);
        BehaviorLogger.sendMakeSearch(inputText);
        SearchHistoryUtils.addMakeSearchHistory(inputText);
        hideSoftInput();
        EventBus.getDefault().post(new SearchEvent(inputText));
    }


    private void setInputText(String text) {
        if (mInputEdit == null) {
            return;
        }
        // The flag is raised only around this setText; the clear button is then set directly from
        // the new text.
        ignoreTextChange = true;
        mInputEdit.setText(text);
        ignoreTextChange = false;
        if (!TextUtils.isEmpty(text)) {
            // Moves the cursor to the end of the inserted text.
            mInputEdit.setSelection(text.length());
            toggleBackNavigation(true);
        } else {
            toggleBackNavigation(false);
        }
    }

    /**
     * The clear button is visible exactly when there is input.
     */
    private void toggleBackNavigation(boolean hasInput) {
        updateClearButton(!hasInput);
    }

    private void updateClearButton(boolean hide) {
        // unbind nulls clearBtn, so this can run after the view is gone without failing.
        if (clearBtn != null)
            clearBtn.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    private void showResultList() {
        mTipListView.setVisibility(View.GONE);
        layout_history.setVisibility(View.GONE);
        layout_Content.setVisibility(View.VISIBLE);
    }

}
