package cn.zenrevik.boom.ui.web;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.blankj.utilcode.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import cn.zenrevik.boom.ui.login.LoginActivity;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.util.DeviceIdUtil;

/**
 * The object a web page shown in a {@link WebPageHost} reaches as {@code window.BoomBridge}: the page
 * calls {@code BoomBridge.call(command, params)} with one of the {@link WebCommands} names and gets
 * the command's answer back as a string ("" when the command has none or is unknown).
 * <ul>
 * <li>goto_login_page: opens the login screen.</li>
 * <li>import_song_list: params is the JSON array of songs the page found; they are shown in the
 * host's music list.</li>
 * <li>send_playlist_link, send_task_finish_link: params is a link (or a JSON object with a "url"), which
 * the host's web view goes to (back returns to the page).</li>
 * <li>get_clipboard_content: answers the text on the clipboard.</li>
 * <li>control_get_deviceinfo: answers a JSON object describing the device and the app.</li>
 * </ul>
 * Only a page on the host of the page the app opened gets answers: a site that a link leads to gets
 * "" for every command. The page calls come on the web view's bridge thread; whatever touches the
 * screens is handed to the main thread.
 */
public class WebJsBridge {

    /** The name the page reaches this object under. */
    public static final String NAME = "BoomBridge";

    private final WebPageHost host;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    /** The host of the page the app opened. */
    private volatile String ownHost;
    /** The page the web view shows, as its client last told on the main thread. */
    private volatile String pageUrl;

    public WebJsBridge(WebPageHost host) {
        this.host = host;
    }

    /** The page the app opens in the web view; the pages of its host may use the bridge. */
    public void setOwnPage(String url) {
        ownHost = Uri.parse(url).getHost();
    }

    /** Called as each page of the web view starts. */
    public void setPageUrl(String url) {
        pageUrl = url;
    }

    @JavascriptInterface
    public String call(String command, final String params) {
        String page = pageUrl;
        if (TextUtils.isEmpty(command) || page == null || ownHost == null
                || !ownHost.equals(Uri.parse(page).getHost())) {
            return "";
        }
        if (command.equals(WebCommands.getClipboardContent)) {
            return clipboardText();
        }
        if (command.equals(WebCommands.controlGetDeviceInfo)) {
            return deviceInfo();
        }
        if (command.equals(WebCommands.gotoLoginPage)) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    Activity activity = host.getActivity();
                    if (activity != null) {
                        LoginActivity.start(activity);
                    }
                }
            });
        } else if (command.equals(WebCommands.importSongList)) {
            final ArrayList<Music> list = parseMusicList(params);
            if (list != null) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        host.showMusicList(params, list);
                    }
                });
            }
        } else if (command.equals(WebCommands.sendPlaylistLink) || command.equals(WebCommands.sendTaskFinishLink)) {
            final String url = linkOf(params);
            if (!TextUtils.isEmpty(url)) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        host.getWebView().loadUrl(url);
                    }
                });
            }
        }
        return "";
    }

    private void runOnMain(final Runnable action) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The page may have gone while the call waited.
                if (host.getActivity() != null && host.getWebView() != null) {
                    action.run();
                }
            }
        });
    }

    private ArrayList<Music> parseMusicList(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            ArrayList<Music> list = gson.fromJson(json, new TypeToken<ArrayList<Music>>() {
            }.getType());
            return list;
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** params is the link itself, or a JSON object holding it as "url". */
    private String linkOf(String params) {
        if (params == null) {
            return null;
        }
        String text = params.trim();
        if (text.startsWith("{")) {
            try {
                JsonObject object = gson.fromJson(text, JsonObject.class);
                return object != null && object.has("url") ? object.get("url").getAsString() : null;
            } catch (RuntimeException e) {
                return null;
            }
        }
        return text;
    }

    private String clipboardText() {
        Activity activity = host.getActivity();
        if (activity == null) {
            return "";
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return "";
        }
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        CharSequence text = clip.getItemAt(0).coerceToText(activity);
        return text == null ? "" : text.toString();
    }

    private String deviceInfo() {
        JsonObject info = new JsonObject();
        info.addProperty("deviceId", DeviceIdUtil.getDeviceId());
        info.addProperty("brand", Build.BRAND);
        info.addProperty("model", Build.MODEL);
        info.addProperty("os", "android");
        info.addProperty("osVersion", Build.VERSION.RELEASE);
        info.addProperty("sdkInt", Build.VERSION.SDK_INT);
        info.addProperty("appVersion", AppUtils.getAppVersionName());
        info.addProperty("appVersionCode", AppUtils.getAppVersionCode());
        return info.toString();
    }
}
