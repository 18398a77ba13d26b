/*
 * Routes an incoming Intent to a screen inside MainActivity. handleIntent first looks for a MiPush
 * message under "key_message" and passes non-empty content to handlePushMessage, which parses it
 * into a PushMessageBean and picks a destination fragment by its numeric type. Without such
 * content, it falls back to the Intent's data Uri and opens a music clip when the path is
 * /showVideo with an id parameter. The ContentStateView callbacks have empty bodies.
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
import cn.zenrevik.common.base.ContentStateView;

import com.blankj.utilcode.util.LogUtils;
import com.xiaomi.mipush.sdk.MiPushMessage;

public class IntentPushHandler implements ContentStateView {

    /**
     * Host activity through which every destination fragment is started.
     */
    private MainActivity activity;

    public IntentPushHandler(MainActivity activity) {
        this.activity = activity;
    }

    public void handleIntent(Intent intent) {
        // An Intent with data but no extras also returns here, so the Uri branch below is only
        // reached when some extra is present.
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        if (intent.getExtras().containsKey("key_message")) {
            MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("key_message");
            String pushContent = message.getContent();
            // The early return happens only for non-empty content, so an empty push body falls
            // through to the Uri handling.
            if (!TextUtils.isEmpty(pushContent)) {
                handlePushMessage(pushContent);
                return;
            }
        }

        //处理H5
        Uri uri = intent.getData();
        if (uri != null) {
            // scheme
            String scheme = uri.getScheme();
            //host
            String host = uri.getHost();
            //port
            String port = uri.getPort() + "";
            //path
            String path = uri.getPath();
            LogUtils.d("获得的数据" + "scheme:" + scheme + "; host:" + host + "; port:" + port + "; path:" + path + "; query:" + uri.getQuery());
            // Both conditions must hold: a path of /showVideo with id=42 opens clip 42, while
            // /showVideo with no id opens nothing.
            if (TextUtils.equals("/showVideo", path) && !TextUtils.isEmpty(uri.getQueryParameter("id"))) {
                String music_id = uri.getQueryParameter("id");
                // runWhenReady defers the navigation, so it can be requested before the activity
                // is ready; the label records the h5 entry path.
                activity.runWhenReady(() -> activity.start(MusicClipsFragment.Companion.newInstance(music_id, false,
                        "h5->作品->")));
            } else if (TextUtils.equals("/launcher", path)) {
            }
        }
    }

    private void handlePushMessage(String pushContent) {
        LogUtils.d("pushContent : " + pushContent);
        PushMessageBean pushMessageBean = null;
        // Parse errors are only printed; the bean then stays null and handling ends without
        // navigation.
        try {
            pushMessageBean = PushMessageBean.fromJson(pushContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pushMessageBean == null)
            return;

        //系统消息
        // 0：系统消息
        int type = pushMessageBean.getType();
        // Types 0 to 4 and 12 open the message list of the matching MessageType, passing 1 as the
        // second start argument; 6 and 9 open a clip by id, 8 opens the pushed URL, 10 opens a
        // topic, and other values open nothing.
        if (type == 0) {
            activity.start(MessageDetailFragment.Companion.newInstance(MessageType.MESSAGE_TYPE_SYSTEM.getType(), "推送->"), 1);
        } else if (type == 1) {
            //1：求助消息
            activity.start(MessageDetailFragment.Companion.newInstance(MessageType.MESSAGE_TYPE_HELP.getType(), "推送->"), 1);
        } else if (type == 2) {
            //点赞
            activity.start(MessageDetailFragment.Companion.newInstance(MessageType.MESSAGE_TYPE_PRISE.getType(), "推送->"), 1);
        } else if (type == 3) {
            //评论
            activity.start(MessageDetailFragment.Companion.newInstance(MessageType.MESSAGE_TYPE_COMMENT.getType(), "推送->"), 1);
        } else if (type == 4) {
            //关注消息
            activity.start(MessageDetailFragment.Companion.newInstance(MessageType.MESSAGE_TYPE_FOCUS.getType(), "推送->"), 1);
        } else if (type == 5) {

        } else if (type == 6) {
            // Same clip screen as type 9; only the source label differs, marking an update from a
            // followed user.
            activity.start(MusicClipsFragment.Companion.newInstance(pushMessageBean.getId(), false,
                    "推送->关注人作品更新->"));
        } else if (type == 7) {

        } else if (type == 8) {
            activity.start(WebFragment.newInstance(pushMessageBean.getUrl(), "推送->"));
        } else if (type == 9) {
            activity.start(MusicClipsFragment.Companion.newInstance(pushMessageBean.getId(), false, "推送->作品->"));
        } else if (type == 10) {
            activity.start(TopicDetailFragment.newInstance(pushMessageBean.getId(), "", "推送->话题->"));
        } else if (type == 12) {
            activity.start(MessageDetailFragment.Companion.newInstance(MessageType.MESSAGE_TYPE_NEW_HELP.getType(), "推送->"), 1);
        }
    }

    @Override
    public void showEmptyState() {

    }

    @Override
    public void showContentState() {

    }
}
