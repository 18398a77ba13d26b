/*
 * Shows a bottom sheet for sharing one Music to several social targets. newInstance stores the
 * music and an optional ShareInterceptor; each tap goes first to the interceptor, and otherwise
 * builds a SocialShareScene from the music and calls the matching share method, logging to
 * MobclickAgent and BehaviorLogger. Results come back as ShareBusEvent on EventBus, which the
 * dialog listens to only between onCreateView and onDestroyView. Each result shows a toast and
 * then dismisses the dialog.
 */
package cn.zenrevik.boom.ui.musicplay;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.http.RequestHelper;
import cn.zenrevik.boom.stat.BehaviorLogger;
import cn.zenrevik.common.dialog.BaseBottomDialog;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.messagemgr.MessageCenter;

import com.blankj.utilcode.util.ToastUtils;
import com.elbbbird.android.socialsdk.b;
import com.elbbbird.android.socialsdk.model.SocialShareScene;
import com.elbbbird.android.socialsdk.otto.ShareBusEvent;
import com.rey.material.widget.Button;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareMusicDialog extends BaseBottomDialog {

    @BindView(R.id.tv_share_to)
    TextView mTvShareTo;
    @BindView(R.id.tv_share_to_wechat_friend)
    TextView mTvShareToWechatFriend;
    @BindView(R.id.tv_share_to_wechat)
    TextView mTvShareToWechat;
    @BindView(R.id.tv_share_to_qq)
    TextView mTvShareToQq;
    @BindView(R.id.tv_share_to_qq_space)
    TextView mTvShareToQqSpace;
    @BindView(R.id.tv_share_to_qq_weibo)
    TextView mTvShareToQqWeibo;
    @BindView(R.id.btn_close)
    Button mBtnClose;

    /**
     * Set only by newInstance through plain fields, not through fragment arguments, so a recreated
     * instance starts with both music and listener null.
     */
    private Music music;
    private ShareMusicDialog.ShareInterceptor listener;

    public static ShareMusicDialog newInstance(Music music, ShareMusicDialog.ShareInterceptor listener) {
        ShareMusicDialog dialog = new ShareMusicDialog();
        dialog.setMusic(music);
        dialog.setListener(listener);
        return dialog;
    }

    private void setListener(ShareMusicDialog.ShareInterceptor listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_music_share, container, false);
        // Registration here is paired with unregister in onDestroyView, so share results are
        // received only while the view exists.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binds against the dialog after super has placed the inflated view into it, and stores
        // the result in the inherited unbinder field.
        unbinder = ButterKnife.bind(this, getDialog());
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }


    /**
     * Handles taps on all six share items and the close button through this one method.
     */
    @SuppressWarnings("unused")
    @OnClick({R.id.tv_share_to_qq_weibo,
            R.id.tv_share_to_wechat_friend, R.id.tv_share_to_wechat,
            R.id.tv_share_to_qq_space, R.id.tv_share_to_qq,
            R.id.tv_share_to, R.id.btn_close})
    public void onViewClicked(View v) {
        // The interceptor sees every tap, close included. Returning true dismisses the dialog
        // without sharing or logging.
        if (listener != null) {
            boolean res = listener.intercept(music, v);
            if (res) {
                dismiss();
                return;
            }
        }
        // With no music there is nothing to share, so any tap just dismisses.
        if (music == null) {
            dismiss();
            return;
        }
        // Disables the tapped item so it cannot start a second share while the dialog stays open;
        // this also happens for the header and close taps.
        v.setEnabled(false);
        // The share link ends with the music's mid.
        String url = "http://m.share.example/boom/yinyue/" + music.getMid();
        switch (v.getId()) {
            // The header text has no action beyond being disabled above.
            case R.id.tv_share_to: //NONE
                break;
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.tv_share_to_wechat_friend:
                // The scene takes the id as an int, so getMid is cast. The title, description,
                // image and link come from the music's name, artist, album picture and the link
                // built above.
                SocialShareScene weChatFriendScene = new SocialShareScene((int) music.getMid(), "Boom", SocialShareScene.SHARE_TYPE_WECHAT_TIMELINE, music.getName(), music.getArtist(), music.getAlbumPic(), url);
                b.a().shareToWeChatTimeline(getActivity(), "YOUR_WX_APP_ID", weChatFriendScene);
                // Every share branch logs the same event name, with its share type as the label,
                // to both analytics sinks.
                MobclickAgent.onEvent(getActivity(), "SHARE_MUSIC", String.valueOf(SocialShareScene.SHARE_TYPE_WECHAT_TIMELINE));
                BehaviorLogger.sendUnused("SHARE_MUSIC", String.valueOf(music.getMid()), music.getName(), String.valueOf(SocialShareScene.SHARE_TYPE_WECHAT_TIMELINE));
                break;
            case R.id.tv_share_to_wechat:
                SocialShareScene weChatScene = new SocialShareScene((int) music.getMid(), "Boom", SocialShareScene.SHARE_TYPE_WECHAT, music.getName(), music.getArtist(), music.getAlbumPic(), url);
                b.a().shareToWeChat(getActivity(), "YOUR_WX_APP_ID", weChatScene);
                MobclickAgent.onEvent(getActivity(), "SHARE_MUSIC", String.valueOf(SocialShareScene.SHARE_TYPE_WECHAT));
                BehaviorLogger.sendUnused("SHARE_MUSIC", String.valueOf(music.getMid()), music.getName(), String.valueOf(SocialShareScene.SHARE_TYPE_WECHAT));
                break;
            case R.id.tv_share_to_qq:
                SocialShareScene qqScene = new SocialShareScene((int) music.getMid(), "Boom", SocialShareScene.SHARE_TYPE_QQ, music.getName(), music.getArtist(), music.getAlbumPic(), url);
                b.a().shareToQQ(getActivity(), "YOUR_QQ_APP_ID", qqScene);
                MobclickAgent.onEvent(getActivity(), "SHARE_MUSIC", String.valueOf(SocialShareScene.SHARE_TYPE_QQ));
                BehaviorLogger.sendUnused("SHARE_MUSIC", String.valueOf(music.getMid()), music.getName(), String.valueOf(SocialShareScene.SHARE_TYPE_QQ));
                break;
            case R.id.tv_share_to_qq_space:
                SocialShareScene qqSpaceScene = new SocialShareScene((int) music.getMid(), "Boom", SocialShareScene.SHARE_TYPE_QZONE, music.getName(), music.getArtist(), music.getAlbumPic(), url);
                b.a().shareToQZone(getActivity(), "YOUR_QQ_APP_ID", qqSpaceScene);
                MobclickAgent.onEvent(getActivity(), "SHARE_MUSIC", String.valueOf(SocialShareScene.SHARE_TYPE_QZONE));
                BehaviorLogger.sendUnused("SHARE_MUSIC", String.valueOf(music.getMid()), music.getName(), String.valueOf(SocialShareScene.SHARE_TYPE_QZONE));
                break;
            case R.id.tv_share_to_qq_weibo:
                SocialShareScene weiboScene = new SocialShareScene((int) music.getMid(), "Boom", SocialShareScene.SHARE_TYPE_WEIBO, music.getName(), music.getArtist(), music.getAlbumPic(), url);
                b.a().shareToWeibo(getActivity(), "YOUR_WEIBO_APP_ID", weiboScene);
                MobclickAgent.onEvent(getActivity(), "SHARE_MUSIC", String.valueOf(SocialShareScene.SHARE_TYPE_WEIBO));
                BehaviorLogger.sendUnused("SHARE_MUSIC", String.valueOf(music.getMid()), music.getName(), String.valueOf(SocialShareScene.SHARE_TYPE_WEIBO));
                break;
        }
    }

    public void setMusic(Music music) {
        this.music = music;
    }

    /**
     * Delivered on the main thread, so toasts and dismissal can run directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnShareResultEvent(ShareBusEvent event) {
        switch (event.getType()) {
            case ShareBusEvent.TYPE_SUCCESS:
                // On success it calls fetchSilently, records the event with the platform as a
                // string, then shows a toast.
                RequestHelper.fetchSilently("2");
                MobclickAgent.onEvent(getActivity(), "SHARE_MUSIC_SUCCESS", event.getPlatform() + "");
                // With no music, the id is sent as an empty string and the name as null.
                BehaviorLogger.sendShareOpt("SHARE_MUSIC_SUCCESS", music != null ? String.valueOf(music.getMid()) : "", music != null ? music.getName() : null, event.getPlatform() + "");
                ToastUtils.showShort("分享成功");
                break;
            case ShareBusEvent.TYPE_FAILURE:
                // Uses the exception message when there is one, and otherwise a fixed
                // unknown-error text.
                ToastUtils.showShort("分享失败：" + (event.getException() != null ? event.getException().getMessage() : "未知错误"));
                break;
            case ShareBusEvent.TYPE_CANCEL:
                ToastUtils.showShort("取消分享");
                break;
        }
        // Runs for every event type, unrecognised ones included. dismissAllowingStateLoss does not
        // throw if the host state has already been saved.
        MessageCenter.post(new MessageCenter.MessageTask() {
            @Override
            public void call() {
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * 分享前拦截器
     */
    public interface ShareInterceptor {
        boolean intercept(Music music, View v);
    }
}
