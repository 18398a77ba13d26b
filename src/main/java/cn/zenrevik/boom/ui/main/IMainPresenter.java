/*
 * Routes the Intent that reaches MainActivity to a screen. handleIntent checks three things in
 * order: a push-message extra, the _weibo_appPackage extra, then a URI. The first that applies
 * wins and the rest are skipped. Push content goes to handlePushMessage, which parses it into a
 * PushMessageBean whose type number picks the fragment to open. On the push and URI paths,
 * navigation is handed to activity.runWhenReady instead of running at once.
 */
package cn.zenrevik.boom.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.zenrevik.boom.http.bean.message.MessageType;
import cn.zenrevik.boom.push.PushMessageBean;
import cn.zenrevik.boom.ui.message.MessageDetailFragment;
import cn.zenrevik.boom.ui.musicclips.MusicClipsFragment;
import cn.zenrevik.boom.ui.search.TopicDetailFragment;
import cn.zenrevik.boom.ui.web.WebFragment;
import cn.zenrevik.common.base.BasePresenter;

import com.blankj.utilcode.util.LogUtils;
import com.elbbbird.android.socialsdk.SocialSDK;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.io.Serializable;

/**
 * Presenter
 *
 */

public class IMainPresenter implements BasePresenter {
    /**
     * Owning activity; every navigation here goes through its startFragment or
     * startFragmentWithMode.
     */
    private MainActivity activity;

    public IMainPresenter(MainActivity activity) {
        this.activity = activity;
    }


    @Override
    public void subscribe() {

    }

    public void handleIntent(Intent intent) {
        // A null intent, or one without extras, returns here, so a URI is only examined when the
        // intent also carries extras.
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        if (intent.getExtras().containsKey("key_message")) {
            Serializable message = intent.getSerializableExtra("key_message");
            // Text of the push payload; when it is empty the push branch is dropped and the later
            // checks run.
            String content = ((MiPushMessage) message).getContent();
            if (!TextUtils.isEmpty(content)) {
                // The content string is captured now and parsed only when runWhenReady runs the
                // lambda; returning keeps the later branches from also acting.
                activity.runWhenReady(() -> handlePushMessage(content));
                return;
            }
        }
        if (!TextUtils.isEmpty(intent.getStringExtra("_weibo_appPackage"))) {
            // The intent and activity are passed to SocialSDK and no URI handling follows.
            SocialSDK.a().a(intent, activity);
            return;
        }
        Uri uri = intent.getData();
        if (uri != null) {
            String rscheme = uri.getScheme();
            String rhost = uri.getHost();
            // Uri.getPort() gives -1 when the URI has no port, so rport is then "-1".
            String rport = uri.getPort() + "";

            String rpath = uri.getPath();

            // Debug string of every URI part, used only for the log line below.
            String urlstring = "" + rscheme + "/r" + "host" + rhost + "/r" + "port" + rport + "/r" + "path" + rpath + "/r" + "query" + uri.getQuery();
            LogUtils.d(urlstring);

            // A clip opens only on an exact path match with a non-empty query value, and that
            // value is the clip id; otherwise nothing happens.
            if (TextUtils.equals("showVideo", rpath) && !TextUtils.isEmpty(uri.getQueryParameter(""))) {
                String clipsId = uri.getQueryParameter("");
                activity.runWhenReady(() -> activity.startFragment(MusicClipsFragment.Companion.newInstance(clipsId, false, "")));
            } else if (TextUtils.equals("launcher", rpath)) {

            }
        }
    }

    private void handlePushMessage(String pushContent) {

        LogUtils.d("pushContent : " + pushContent);

        PushMessageBean msgBean = null;
        try {
            msgBean = PushMessageBean.fromJson(pushContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A parse failure is printed and leaves msgBean null, so the method ends without
        // navigating.
        if (msgBean == null) return;

        // Type picks the target: 0 to 4 open MessageDetailFragment in mode 1 for
        // MESSAGE_TYPE_SYSTEM, _HELP, _PRISE, _COMMENT and _FOCUS in that order; 6 and 9 open the
        // clip with the bean's id; 8 opens the bean's URL in WebFragment; 10 opens
        // TopicDetailFragment. Any other value, such as 5 or 7, is ignored. Example: type 3 gives
        // MESSAGE_TYPE_COMMENT.
        switch (msgBean.getType()) {
            case 0:
                activity.startFragmentWithMode(MessageDetailFragment.Companion.newInstance(MessageType.MESSAGE_TYPE_SYSTEM.getType(), ""), 1);
                break;
            case 1:
                activity.startFragmentWithMode(MessageDetailFragment.Companion.newInstance(MessageType.MESSAGE_TYPE_HELP.getType(), ""), 1);
                break;
            case 2:
                activity.startFragmentWithMode(MessageDetailFragment.Companion.newInstance(MessageType.MESSAGE_TYPE_PRISE.getType(), ""), 1);
                break;
            case 3:
                activity.startFragmentWithMode(MessageDetailFragment.Companion.newInstance(MessageType.MESSAGE_TYPE_COMMENT.getType(), ""), 1);
                break;
            case 4:
                activity.startFragmentWithMode(MessageDetailFragment.Companion.newInstance(MessageType.MESSAGE_TYPE_FOCUS.getType(), ""), 1);
                break;
            case 6:
                // Same screen as type 9, but with a non-empty source label as the third argument.
                activity.startFragment(MusicClipsFragment.Companion.newInstance(msgBean.getId(), false, "推送->关注人作品更新->"));
                break;
            case 8:
                activity.startFragment(WebFragment.newInstance(msgBean.getUrl(), ""));
                break;
            case 9:
                activity.startFragment(MusicClipsFragment.Companion.newInstance(msgBean.getId(), false, ""));
                break;
            case 10:
                activity.startFragment(TopicDetailFragment.newInstance(msgBean.getId(), "", ""));
                break;
        }

    }

    @Override
    public void unsubscribe() {

    }
}
