package cn.zenrevik.boom.ui.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;

import butterknife.ButterKnife;
import cn.zenrevik.boom.R;
import cn.zenrevik.boom.http.HttpManager;
import cn.zenrevik.boom.ui.make.ClipsAnalyzeMusicResultFragment;
import cn.zenrevik.boom.ui.widget.KwWebView;
import cn.zenrevik.common.base.BaseFragment;
import cn.zenrevik.common.view.MultipleStatusView;
import cn.zenrevik.player.bean.Music;

/**
 * An in-app web page: shows the url in a {@link KwWebView} under the toolbar, with the given title
 * or else the page's own one, a loading state until the first page has loaded, an error state
 * (tap to retry) when the main page fails, and pull to reload. The page reaches the app through
 * {@link WebJsBridge}; songs it imports are listed by ClipsAnalyzeMusicResultFragment. Back goes
 * back in the page's history first.
 */
public class WebFragment extends BaseFragment implements WebPageHost {

    private static final String KEY_URL = "url";
    private static final String KEY_TITLE = "title";
    private static final String KEY_PSRC = "psrc";

    MultipleStatusView statusView;
    KwWebView webView;
    SwipeRefreshLayout refreshLayout;

    private WebJsBridge bridge;
    private String url;
    /** The title given by the caller; when empty, the page's own title is shown. */
    private String fixedTitle;
    private String psrc;
    /** Whether the main page of the current load failed. */
    private boolean loadFailed;
    /** Whether a page has been shown once (later loads keep it on screen instead of the loading state). */
    private boolean loadedOnce;

    public static WebFragment newInstance(String url, String psrc) {
        return newInstance(url, "", psrc);
    }

    public static WebFragment newInstance(String url, String title, String psrc) {
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        args.putString(KEY_TITLE, title);
        args.putString(KEY_PSRC, psrc);
        WebFragment fragment = new WebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString(KEY_URL);
            fixedTitle = args.getString(KEY_TITLE);
            psrc = args.getString(KEY_PSRC);
        }
        if (psrc == null) {
            psrc = "";
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar(R.id.toolbar, fixedTitle == null ? "" : fixedTitle);
        statusView.setCenterInParent();
        statusView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        refreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                return webView != null && webView.getWebScrollY() > 0;
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFailed = false;
                webView.reload();
            }
        });
        initWebView();
        load();
    }

    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        bridge = new WebJsBridge(this);
        webView.addJavascriptInterface(bridge, WebJsBridge.NAME);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                return openOutside(link);
            }

            @Override
            public void onPageStarted(WebView view, String link, Bitmap favicon) {
                super.onPageStarted(view, link, favicon);
                bridge.setPageUrl(link);
                loadFailed = false;
                if (!loadedOnce && statusView != null && !refreshLayout.isRefreshing()) {
                    statusView.showLoading();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The old form is called for the main page only.
                loadFailed = true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request != null && request.isForMainFrame()) {
                    loadFailed = true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String link) {
                super.onPageFinished(view, link);
                if (statusView == null) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                if (loadFailed) {
                    statusView.showError();
                } else {
                    loadedOnce = true;
                    statusView.showContent();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (TextUtils.isEmpty(fixedTitle) && toolbar != null && !TextUtils.isEmpty(title)
                        && !title.equals(view.getUrl())) {
                    toolbar.setTitle(title);
                }
            }
        });
    }

    /** Loads the page again from its url (the first load and a retry after an error). */
    private void load() {
        if (TextUtils.isEmpty(url)) {
            statusView.showError();
            return;
        }
        loadFailed = false;
        statusView.showLoading();
        loadedOnce = false;
        String page = HttpManager.server(url);
        bridge.setOwnPage(page);
        webView.loadUrl(page);
    }

    /**
     * Web links stay in the page; other schemes (tel:, market:, an app's own) go to the app that
     * handles them, and are dropped when there is none.
     */
    private boolean openOutside(String link) {
        if (link == null) {
            return false;
        }
        String lower = link.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("file://")
                || lower.startsWith("about:") || lower.startsWith("javascript:")) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            // Nothing on the device opens it.
        }
        return true;
    }

    @Override
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        release();
        super.onDestroyView();
    }

    // ---------------------------------------------------------------- WebPageHost

    @Override
    public KwWebView getWebView() {
        return webView;
    }

    /** Lists the songs the page imported; selecting and favouriting them happens there. */
    @Override
    public void showMusicList(String json, ArrayList<Music> list) {
        if (list == null || !isAdded()) {
            return;
        }
        CharSequence title = toolbar != null ? toolbar.getTitle() : null;
        String pageTitle = TextUtils.isEmpty(title) ? "导入歌单" : title.toString();
        start(ClipsAnalyzeMusicResultFragment.newInstance(pageTitle, list, psrc + pageTitle + "->"));
    }

    /** Stops the page and frees its web view; the page's view is going away. */
    @Override
    public void release() {
        if (webView == null) {
            return;
        }
        KwWebView view = webView;
        webView = null;
        view.removeJavascriptInterface(WebJsBridge.NAME);
        view.stopLoading();
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        view.destroy();
    }
}
