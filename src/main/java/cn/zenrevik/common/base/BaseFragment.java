package cn.zenrevik.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.gyf.barlibrary.ImmersionBar;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import butterknife.Unbinder;
import cn.zenrevik.common.R;
import cn.zenrevik.common.event.LoginEvent;
import cn.zenrevik.common.event.LogoutEvent;
import cn.zenrevik.common.event.StartFullFragmentEvent;
import cn.zenrevik.common.view.CustomToolbar;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.BehaviorSubject;
import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;

/**
 * The page every screen of the app derives from: a Fragmentation {@link SupportFragment} that is
 * also an rxlifecycle {@link LifecycleProvider} (requests composed with {@link #bindUntilEvent}
 * stop at that lifecycle event), registered on the default EventBus while its view lives (so its
 * own {@code @Subscribe} methods get events, and {@link #onLogin()} / {@link #onLogout()} follow
 * the login state), with a toolbar helper over {@link CustomToolbar}, a loading dialog, and the
 * visibility hooks its pages override (onPageShow / onPageHide and their aliases, called from
 * Fragmentation's onSupportVisible / onSupportInvisible; onLazyLoad the first time).
 * <p>
 * A plain BaseFragment shows an empty page.
 */
public class BaseFragment extends SupportFragment implements LifecycleProvider<FragmentEvent>, LoadingCapable {

    private static final String DEFAULT_LOADING_TEXT = "加载中...";
    /** Local request codes of ApiException meaning that there is no network. */
    private static final int CODE_NO_NETWORK = 1002;
    private static final int CODE_NETWORK_UNREACHABLE = 1003;

    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();

    /** The host activity (the same object as {@code _mActivity}), set on attach. */
    protected FragmentActivity activity;
    protected FragmentActivity mActivity;
    /** The context the page is attached to, set on attach. */
    protected Context context;
    /** The page's view, as returned by onCreateView (set again in onViewCreated). */
    protected View rootView;
    /** The page's toolbar: the CustomToolbar with id toolbar, or the one given to setupToolbar. */
    protected CustomToolbar toolbar;
    /** The ButterKnife binding a page makes in onCreateView; released in onDestroyView. */
    protected Unbinder unbinder;
    /** Subscriptions of the page's view; cleared in onDestroyView. */
    protected CompositeDisposable disposables = new CompositeDisposable();

    private MaterialDialog loadingDialog;
    private boolean swipeCloseEnabled = true;

    // ---------------------------------------------------------------- lifecycle

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        mActivity = activity;
        this.context = context;
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        if (toolbar == null) {
            View bar = view.findViewById(R.id.toolbar);
            if (bar instanceof CustomToolbar) {
                toolbar = (CustomToolbar) bar;
            }
        }
        if (drawsUnderStatusBar()) {
            ImmersionBar.setTitleBar(activity, findToolbar());
        }
        if (isRegister() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onPause() {
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        dismissLoadingDialog();
        disposables.clear();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        toolbar = null;
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
    }

    /**
     * Whether the page is registered on the default EventBus while its view lives (its own
     * {@code @Subscribe} methods and the login hooks then get events).
     */
    protected boolean isRegister() {
        return true;
    }

    /** Whether the page is added and visible to the user. */
    protected boolean isActive() {
        return isAdded() && !isDetached() && isSupportVisible();
    }

    /** The page's view; unlike getView() it throws when there is none yet (or any more). */
    public View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from"
                    + " onCreateView() or this was called before onCreateView().");
        }
        return view;
    }

    // ---------------------------------------------------------------- rxlifecycle

    @Override
    public final Observable<FragmentEvent> lifecycle() {
        return lifecycleSubject.hide();
    }

    @Override
    public final <T> LifecycleTransformer<T> bindUntilEvent(FragmentEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycleAndroid.bindFragment(lifecycleSubject);
    }

    // ---------------------------------------------------------------- visibility

    /** Whether the page was shown, as its onPageShow / onPageHide hooks run (set after them). */
    protected boolean pageVisible;

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        onLazyLoad(savedInstanceState);
        onShowFirst(savedInstanceState);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (isStatEnabled()) {
            MobclickAgent.onPageStart(getPageName());
        }
        onPageShow();
        onPageVisible();
        onVisible();
        onShow();
        onFragmentShown();
        onResumeView();
        pageVisible = true;
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        onPageHide();
        onPageHidden();
        onInvisible();
        onHide();
        if (isStatEnabled()) {
            MobclickAgent.onPageEnd(getPageName());
        }
        pageVisible = false;
    }

    /** The first time the page is visible (its data can be loaded now). */
    public void onLazyLoad(@Nullable Bundle savedInstanceState) {
    }

    /** Same moment as {@link #onLazyLoad}. */
    public void onShowFirst(@Nullable Bundle savedInstanceState) {
    }

    /** The page became visible to the user. */
    public void onPageShow() {
    }

    /** The page stopped being visible to the user. */
    public void onPageHide() {
    }

    /** Same moment as {@link #onPageShow}. */
    public void onPageVisible() {
    }

    /** Same moment as {@link #onPageShow}. */
    public void onVisible() {
    }

    /** Same moment as {@link #onPageShow}. */
    public void onShow() {
    }

    /** Same moment as {@link #onPageShow}. */
    public void onFragmentShown() {
    }

    /** Same moment as {@link #onPageShow}. */
    public void onResumeView() {
    }

    /** Same moment as {@link #onPageHide}. */
    public void onPageHidden() {
    }

    /** Same moment as {@link #onPageHide}. */
    public void onInvisible() {
    }

    /** Same moment as {@link #onPageHide}. */
    public void onHide() {
    }

    /** The cleanup a page does when it is hidden: the keyboard goes away and no field keeps focus. */
    protected void onHideCleanup() {
        releaseInputFocus();
    }

    /** The name under which page views are counted (while {@link #isStatEnabled()}). */
    protected String getPageName() {
        return getClass().getSimpleName();
    }

    /** Whether this page's views are counted; container pages turn it off. */
    protected boolean isStatEnabled() {
        return true;
    }

    /** Lays the page's view out again (called by pages when they are shown or hidden). */
    protected void refreshView() {
        View view = getView();
        if (view != null) {
            view.requestLayout();
            view.invalidate();
        }
    }

    // ---------------------------------------------------------------- login state

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBaseLoginEvent(LoginEvent event) {
        if (getView() != null) {
            onLogin();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBaseLogoutEvent(LogoutEvent event) {
        if (getView() != null) {
            onLogout();
        }
    }

    /** A user logged in (a LoginEvent was posted) while this page's view exists. */
    protected void onLogin() {
    }

    /** The user logged out (a LogoutEvent was posted) while this page's view exists. */
    protected void onLogout() {
    }

    // ---------------------------------------------------------------- the page's view

    /** Returns the page's view as it is given (there is no swipe-back layout to wrap it in). */
    protected View attachToSwipeBack(View view) {
        rootView = view;
        return view;
    }

    /** Whether the page may be closed by a swipe; kept for the pages that set it. */
    protected void setCanSwipeClose(boolean canSwipeClose) {
        swipeCloseEnabled = canSwipeClose;
    }

    protected boolean isCanSwipeClose() {
        return swipeCloseEnabled;
    }

    /** The page's content view, returned as the page's view. */
    protected View wrapView(View view) {
        return attachToSwipeBack(view);
    }

    protected View createBaseView(View view) {
        return wrapView(view);
    }

    protected View wrapContentView(View view) {
        return wrapView(view);
    }

    protected View wrapContent(View view) {
        return wrapView(view);
    }

    protected View wrapRootView(View view) {
        return wrapView(view);
    }

    protected View initContentView(View view) {
        return wrapView(view);
    }

    // ---------------------------------------------------------------- toolbar

    /**
     * The view given room for the status bar when the window draws under it: by default the
     * toolbar (id toolbar).
     */
    protected View findToolbar() {
        View view = rootView != null ? rootView : getView();
        return view != null ? view.findViewById(R.id.toolbar) : null;
    }

    protected CustomToolbar setupToolbar(int toolbarId) {
        return setupToolbar(toolbarId, (CharSequence) null, true);
    }

    protected CustomToolbar setupToolbar(int toolbarId, boolean showBack) {
        return setupToolbar(toolbarId, (CharSequence) null, showBack);
    }

    protected CustomToolbar setupToolbar(int toolbarId, @StringRes int titleRes) {
        return setupToolbar(toolbarId, getString(titleRes), true);
    }

    protected CustomToolbar setupToolbar(int toolbarId, @StringRes int titleRes, boolean showBack) {
        return setupToolbar(toolbarId, getString(titleRes), showBack);
    }

    protected CustomToolbar setupToolbar(int toolbarId, CharSequence title) {
        return setupToolbar(toolbarId, title, true);
    }

    /**
     * Sets the title of the CustomToolbar with that id (a null title leaves it as it is) and, when
     * showBack, a back arrow that calls {@link #onNavigationClick(View)}.
     */
    protected CustomToolbar setupToolbar(int toolbarId, CharSequence title, boolean showBack) {
        View view = rootView != null ? rootView : getView();
        View found = view != null ? view.findViewById(toolbarId) : null;
        if (!(found instanceof CustomToolbar)) {
            return null;
        }
        toolbar = (CustomToolbar) found;
        applyToolbar(toolbar, title, showBack);
        return toolbar;
    }

    protected CustomToolbar initToolbar(int toolbarId, CharSequence title) {
        return setupToolbar(toolbarId, title, true);
    }

    void applyToolbar(CustomToolbar customToolbar, CharSequence title, boolean showBack) {
        if (title != null) {
            customToolbar.setTitle(title);
        }
        Toolbar inner = customToolbar.getToolbar();
        if (inner == null) {
            return;
        }
        if (showBack) {
            Drawable back = ContextCompat.getDrawable(customToolbar.getContext(), R.drawable.abc_ic_ab_back_material);
            if (back != null) {
                back = DrawableCompat.wrap(back.mutate());
                DrawableCompat.setTint(back, Color.WHITE);
            }
            inner.setNavigationIcon(back);
            inner.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNavigationClick(v);
                }
            });
        } else {
            inner.setNavigationIcon(null);
            inner.setNavigationOnClickListener(null);
        }
    }

    /** The toolbar's back arrow: leaves the page. */
    protected void onNavigationClick(View view) {
        goBack();
    }

    // ---------------------------------------------------------------- back and leaving

    /**
     * Fragmentation's back press: {@link #onBackPressed2()}, then {@link #onBackPressed()}, then
     * the leave confirmations; false lets the page be popped.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (onBackPressed2()) {
            return true;
        }
        if (onBackPressed()) {
            return true;
        }
        if (confirmDiscard() || confirmExit()) {
            return true;
        }
        return super.onBackPressedSupport();
    }

    /** Return true to consume the back press. */
    public boolean onBackPressed() {
        return false;
    }

    /** Asked before {@link #onBackPressed()}; return true to consume the back press. */
    public boolean onBackPressed2() {
        return false;
    }

    /** Return true when a confirmation about discarding the page's work is shown instead of leaving. */
    public boolean confirmDiscard() {
        return false;
    }

    /** Return true when a confirmation about leaving is shown instead of leaving. */
    public boolean confirmExit() {
        return false;
    }

    /** Leaves the page (the keyboard is hidden first). */
    public void goBack() {
        hideSoftInput();
        pop();
    }

    protected void exitPage() {
        goBack();
    }

    protected void exitFragment() {
        goBack();
    }

    protected void finishPage() {
        goBack();
    }

    protected void finish() {
        goBack();
    }

    protected void closeSearchPage() {
        goBack();
    }

    protected void popBackStack() {
        pop();
    }

    /**
     * The result for the page that started this one with startForResult; a page that is its
     * activity's only content also sets it as the activity's result.
     */
    protected void setResult(int resultCode, Bundle data) {
        setFragmentResult(resultCode, data);
        Activity host = getActivity();
        if (host != null) {
            Intent intent = new Intent();
            if (data != null) {
                intent.putExtras(data);
            }
            host.setResult(resultCode, intent);
        }
    }

    // ---------------------------------------------------------------- starting pages

    protected void startFragment(ISupportFragment fragment) {
        start(fragment);
    }

    /**
     * Goes back to the page of that class if it is in the stack (that page too when
     * includeTarget), else starts a new one made with its no-argument constructor.
     */
    protected void startFragment(Class<? extends ISupportFragment> fragmentClass, boolean includeTarget) {
        Activity host = getActivity();
        if (host instanceof SupportActivity && ((SupportActivity) host).findFragment(fragmentClass) != null) {
            popTo(fragmentClass, includeTarget);
            return;
        }
        try {
            start(fragmentClass.newInstance());
        } catch (IllegalAccessException | java.lang.InstantiationException e) {
            throw new IllegalArgumentException("cannot create " + fragmentClass.getName(), e);
        }
    }

    /** Starts the page over the whole activity (also from a page nested in another). */
    protected void startFullFragment(ISupportFragment fragment) {
        start(fragment);
    }

    /**
     * Hands the page to the activity through a StartFullFragmentEvent; when nothing listens for
     * that event the page is started here, after the current work of the main thread.
     */
    protected void postStartFullFragment(final ISupportFragment fragment) {
        if (fragment == null) {
            return;
        }
        if (EventBus.getDefault().hasSubscriberForEvent(StartFullFragmentEvent.class)) {
            EventBus.getDefault().post(new StartFullFragmentEvent(fragment));
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        start(fragment);
                    }
                }
            });
        }
    }

    // ---------------------------------------------------------------- keyboard

    protected void hideKeyboard() {
        hideSoftInput();
    }

    /** Hides the keyboard and takes the focus away from the field that has it. */
    protected void releaseInputFocus() {
        Activity host = getActivity();
        View focus = host != null ? host.getCurrentFocus() : null;
        hideSoftInput();
        View view = getView();
        if (focus != null && view != null && isDescendant(view, focus)) {
            focus.clearFocus();
        }
    }

    private static boolean isDescendant(View ancestor, View view) {
        View current = view;
        while (current != null) {
            if (current == ancestor) {
                return true;
            }
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }
        return false;
    }

    // ---------------------------------------------------------------- loading dialog and errors

    @Override
    public MaterialDialog showLoadingDialog() {
        return showLoadingDialog(DEFAULT_LOADING_TEXT);
    }

    /**
     * Shows an indeterminate progress dialog with this text, or changes the text of the one
     * already shown. It is not cancelable: a back press is handed on to the activity (and so to
     * the page's {@link #onBackPressed2()}).
     */
    @Override
    public MaterialDialog showLoadingDialog(String text) {
        CharSequence content = TextUtils.isEmpty(text) ? DEFAULT_LOADING_TEXT : text;
        if (loadingDialog != null) {
            loadingDialog.setContent(content);
            if (!loadingDialog.isShowing() && canShowDialog()) {
                loadingDialog.show();
            }
            return loadingDialog;
        }
        Context dialogContext = activity != null ? activity : getContext();
        if (dialogContext == null) {
            return null;
        }
        loadingDialog = new MaterialDialog.Builder(dialogContext)
                .content(content)
                .progress(true, 0)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .build();
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                        && !event.isCanceled()) {
                    Activity host = getActivity();
                    if (host != null) {
                        host.onBackPressed();
                    }
                    return true;
                }
                return false;
            }
        });
        if (canShowDialog()) {
            loadingDialog.show();
        }
        return loadingDialog;
    }

    private boolean canShowDialog() {
        Activity host = getActivity();
        return host != null && !host.isFinishing();
    }

    /** The loading dialog with this text (a progress that the user waits for). */
    @Override
    public MaterialDialog showProgressDialog(String text) {
        return showLoadingDialog(text);
    }

    /** Changes the loading dialog's text, showing the dialog if it is not shown. */
    protected void setLoadingText(String text) {
        showLoadingDialog(text);
    }

    @Override
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                try {
                    loadingDialog.dismiss();
                } catch (IllegalArgumentException detached) {
                    // The window went away with the activity.
                }
            }
            loadingDialog = null;
        }
    }

    protected void hideLoadingDialog() {
        dismissLoadingDialog();
    }

    protected boolean isLoadingDialogShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    /** A failed request: the loading dialog goes and the reason is toasted. */
    @Override
    public void onRequestError(int code, String message) {
        dismissLoadingDialog();
        if (isNoNetwork(code)) {
            ToastUtils.showShort("网络连接不可用，请稍后重试");
        } else if (!TextUtils.isEmpty(message)) {
            ToastUtils.showShort(message);
        } else {
            ToastUtils.showShort("请求失败，请稍后重试");
        }
    }

    /** Tells the user about an error; pages with a status view show it there instead. */
    public void showErrorMessage(CharSequence message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showShort(message);
        }
    }

    /** The page's data could not be loaded: the loading dialog goes (the caller told the user why). */
    protected void onLoadFailed() {
        dismissLoadingDialog();
    }

    static boolean isNoNetwork(int code) {
        return code == CODE_NO_NETWORK || code == CODE_NETWORK_UNREACHABLE || !NetworkUtils.isConnected();
    }

    // ---------------------------------------------------------------- helpers

    /** Whether the window lays the page out under the status bar (so the toolbar needs room for it). */
    private boolean drawsUnderStatusBar() {
        if (activity == null) {
            return false;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return false;
        }
        if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
            return true;
        }
        return (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
    }
}
