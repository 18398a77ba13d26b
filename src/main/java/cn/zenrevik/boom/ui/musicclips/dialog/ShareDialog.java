/*
 * Bottom-sheet dialog that offers share, save, report and close actions for one PhraseBean. A
 * factory sets the phrase, an optional interceptor and an isOnlyShare flag. After the activity is
 * created, the views are bound and the extra-actions row and the delete item are shown or hidden.
 * Every bound button goes through onViewClicked, which lets the interceptor take the click first
 * and otherwise shares through the social SDK, saves the video or opens a report dialog. The
 * dialog is registered on EventBus from onCreateView until onDestroyView, and in that span
 * OnShareResultEvent reports each share outcome and closes the dialog.
 */
package cn.zenrevik.boom.ui.musicclips.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.http.RequestHelper;
import cn.zenrevik.boom.stat.BehaviorLogger;
import cn.zenrevik.boom.user.UserManager;
import cn.zenrevik.common.dialog.BaseBottomDialog;
import cn.zenrevik.player.bean.PhraseBean;
import cn.zenrevik.player.messagemgr.MessageCenter;

import com.blankj.utilcode.util.ToastUtils;
import com.elbbbird.android.socialsdk.b;
import com.elbbbird.android.socialsdk.model.SocialShareScene;
import com.elbbbird.android.socialsdk.otto.ShareBusEvent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareDialog extends BaseBottomDialog {
    @BindView(R.id.tv_del_self)
    View mTvDelItem;
    @BindView(R.id.other_layout)
    View mTvOtherBtnLayout;
    private PhraseBean phrase;

    private ShareInterceptor shareInterceptor;

    /**
     * Phrase and interceptor are set as plain fields, not as arguments, so a fragment recreated by
     * the system gets neither; only isOnlyShare survives in the Bundle.
     */
    public static ShareDialog newInstance(PhraseBean phraseBean,ShareInterceptor shareInterceptor,boolean isOnlyShare) {
        ShareDialog shareDialog = new ShareDialog();
        shareDialog.setPhrase(phraseBean);
        shareDialog.setShareInterceptor(shareInterceptor);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isOnlyShare", isOnlyShare);
        shareDialog.setArguments(bundle);
        return shareDialog;
    }

    private void setShareInterceptor(ShareInterceptor shareInterceptor) {
        this.shareInterceptor = shareInterceptor;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before the two visibility changes below, because mTvOtherBtnLayout and
        // mTvDelItem stay null until ButterKnife binds them against the dialog's view tree; the
        // returned Unbinder is kept in the inherited unbinder field.
        unbinder = ButterKnife.bind(this, getDialog());
        // A missing flag defaults to false and keeps the extra-actions row visible; true hides it
        // with GONE, so it takes no space.
        mTvOtherBtnLayout.setVisibility(getArguments().getBoolean("isOnlyShare", false) ? View.GONE : View.VISIBLE);
        // The delete item is made visible only when the phrase's uid equals the signed-in user's
        // getUid2 value; otherwise it keeps the visibility the layout gives it. TextUtils.equals
        // also counts two nulls as equal.
        if (phrase != null && TextUtils.equals(phrase.getUid(), UserManager.getInstance().getUid2())) {
            mTvDelItem.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_share, container, false);
        // Pairs with the unregister in onDestroyView, so share results are received only while the
        // view exists.
        EventBus.getDefault().register(this);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void dismiss() {
        // Any exception from the superclass dismiss is printed and swallowed, so the many callers
        // in the click and event paths never crash on it.
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.tv_share_to, R.id.tv_share_to_wechat, R.id.tv_share_to_wechat_friend, R.id.tv_share_to_qq, R.id.tv_share_to_qq_space, R.id.tv_share_to_qq_weibo, R.id.tv_share_to_boom, R.id.tv_how_make, R.id.tv_save, R.id.tv_report,R.id.tv_del_self,R.id.btn_dismiss})
    public void onViewClicked(View view) {
        //欲拦截操作，调用分享对话框拦截回调
        if (shareInterceptor != null) {
            //拦截调用成功，直接关闭弹窗并返回，后续代码不执行
            if (shareInterceptor.intercept(phrase, view)) {
                dismiss();
                return;
            }
        }
        // A null phrase closes the dialog before any action, since every case below reads it.
        // Otherwise the tapped button is disabled, so a second tap on it does nothing while the
        // dialog stays open.
        if (phrase == null) {
            dismiss();
            return;
        } else {
            view.setEnabled(false);
        }

        // Built for every action, though only the share cases use it; for id "42" it ends in
        // ?id=42.
        String shareUrl = "http://h5.music-share.example/share.html?id=" + phrase.getId();

        // Save and close dismiss at once, and report does not dismiss this dialog. Each share case
        // refuses private phrases; otherwise it hands a scene to the SDK and logs a SHARE_VIDEO
        // event with the platform type to both analytics sinks. Closing is then left to
        // OnShareResultEvent.
        switch (view.getId()) {
            case R.id.tv_save:
                saveVideo(phrase);
                dismiss();
                break;
            case R.id.btn_dismiss:
                dismiss();
                break;
            case R.id.tv_report:
                reportPhrase(phrase);
                break;
            case R.id.tv_share_to_wechat:
                // Private phrases stop here with a toast saying private content cannot be shared,
                // and the dialog stays open.
                if (phrase.isPrivate()) {
                    ToastUtils.showShort("隐私内容不可分享");
                    return;
                }
                SocialShareScene wechatShareScene = buildShareScene(shareUrl, SocialShareScene.SHARE_TYPE_WECHAT);
                b.a().shareToWeChat(getActivity(), "YOUR_WECHAT_APP_ID", wechatShareScene);
                MobclickAgent.onEvent(getActivity(), "SHARE_VIDEO", String.valueOf(SocialShareScene.SHARE_TYPE_WECHAT));
                BehaviorLogger.sendUnused("SHARE_VIDEO", phrase.getId(), phrase.getInfo(), String.valueOf(SocialShareScene.SHARE_TYPE_WECHAT));
                break;
            case R.id.tv_share_to_wechat_friend:
                if (phrase.isPrivate()) {
                    ToastUtils.showShort("隐私内容不可分享");
                    return;
                }
                SocialShareScene ptFriendShareScene = buildShareScene(shareUrl, SocialShareScene.SHARE_TYPE_WECHAT_TIMELINE);
                b.a().shareToWeChatTimeline(getActivity(), "YOUR_WECHAT_APP_ID", ptFriendShareScene);
                MobclickAgent.onEvent(getActivity(), "SHARE_VIDEO", String.valueOf(SocialShareScene.SHARE_TYPE_WECHAT_TIMELINE));
                BehaviorLogger.sendUnused("SHARE_VIDEO", phrase.getId(), phrase.getInfo(), String.valueOf(SocialShareScene.SHARE_TYPE_WECHAT_TIMELINE));

                break;
            case R.id.tv_share_to_qq:
                if (phrase.isPrivate()) {
                    ToastUtils.showShort("隐私内容不可分享");
                    return;
                }
                SocialShareScene qqShareScene = buildShareScene(shareUrl, SocialShareScene.SHARE_TYPE_QQ);
                b.a().shareToQQ(getActivity(), "YOUR_QQ_APP_ID", qqShareScene);
                MobclickAgent.onEvent(getActivity(), "SHARE_VIDEO", String.valueOf(SocialShareScene.SHARE_TYPE_QQ));
                BehaviorLogger.sendUnused("SHARE_VIDEO", phrase.getId(), phrase.getInfo(), String.valueOf(SocialShareScene.SHARE_TYPE_QQ));
                break;
            case R.id.tv_share_to_qq_space:
                if (phrase.isPrivate()) {
                    ToastUtils.showShort("隐私内容不可分享");
                    return;
                }
                SocialShareScene qqZoneScene = buildShareScene(shareUrl, SocialShareScene.SHARE_TYPE_QZONE);
                b.a().shareToQZone(getActivity(), "YOUR_QQ_APP_ID", qqZoneScene);
                MobclickAgent.onEvent(getActivity(), "SHARE_VIDEO", String.valueOf(SocialShareScene.SHARE_TYPE_QZONE));
                BehaviorLogger.sendUnused("SHARE_VIDEO", phrase.getId(), phrase.getInfo(), String.valueOf(SocialShareScene.SHARE_TYPE_QZONE));
                break;
            case R.id.tv_share_to_qq_weibo:
                if (phrase.isPrivate()) {
                    ToastUtils.showShort("隐私内容不可分享");
                    return;
                }
                SocialShareScene sinaScene = buildShareScene(shareUrl, SocialShareScene.SHARE_TYPE_WEIBO);
                b.a().shareToWeibo(getActivity(), "YOUR_WEIBO_APP_KEY", sinaScene);
                MobclickAgent.onEvent(getActivity(), "SHARE_VIDEO", String.valueOf(SocialShareScene.SHARE_TYPE_WEIBO));
                BehaviorLogger.sendUnused("SHARE_VIDEO", phrase.getId(), phrase.getInfo(), String.valueOf(SocialShareScene.SHARE_TYPE_WEIBO));
                break;
        }

    }

    @NonNull
    private SocialShareScene buildShareScene(String shareUrl, int platforWechat) {
        // Integer.parseInt requires getId to be decimal integer text within int range, or a
        // NumberFormatException escapes to the click handler. The remaining arguments are the app
        // title, the platform type passed in, the phrase info, a fixed tagline, the album picture
        // and the share URL.
        return new SocialShareScene(Integer.parseInt(phrase.getId()), "Boom音乐",
                platforWechat, phrase.getInfo(), "Boom音乐 10秒撞见好音乐！",
                phrase.getAlbumPic(),
                shareUrl);
    }

    private void reportPhrase(PhraseBean phraseBean) {
        // Reporting needs a signed-in user; otherwise a toast asks the user to log in and nothing
        // else happens.
        if (!UserManager.getInstance().isLoggedIn()) {
            ToastUtils.showShort("举报请先登录");
            return;
        }
        // The report dialog gets the phrase digest and id and is shown on this fragment's manager.
        ReportDialog.newInstance(phraseBean.getDigest(), phraseBean.getId()).show(getFragmentManager());
    }

    private void saveVideo(PhraseBean phraseBean) {
        if (phraseBean == null) {
            return;
        }
        // VideoDownloadDialog shows its own progress window, so this dialog can be dismissed right
        // after this call, as the tv_save case does.
        String filePath = buildSavePath(phraseBean);
        new VideoDownloadDialog(getActivity()).download(phraseBean, filePath);
    }

    // 优先保存到已存在的相机目录，否则保存到 DCIM
    @NonNull
    private String buildSavePath(PhraseBean phraseBean) {
        // Candidates are checked in order: external storage /相机/, then /DCIM/Camera/, and last
        // /DCIM/, which is used without an existence check. For id 42 with only DCIM/Camera
        // present, the result is <external>/DCIM/Camera/kw_42.mp4.
        String filePath = Environment.getExternalStorageDirectory().getPath() + "/相机/";
        boolean miuiDir = new File(filePath).exists();
        if (miuiDir) {
            filePath += "kw_" + phraseBean.getId() + ".mp4";
        } else {
            filePath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
            boolean huaweiDir = new File(filePath).exists();
            if (huaweiDir) {
                filePath += "kw_" + phraseBean.getId() + ".mp4";
            } else {
                filePath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/";
                filePath += "kw_" + phraseBean.getId() + ".mp4";
            }
        }
        return filePath;
    }

    /**
     * Lets the caller take over any click: true makes onViewClicked dismiss and skip its own
     * handling, and false lets it continue. The phrase passed may be null.
     */
    public static interface ShareInterceptor {
        boolean intercept(PhraseBean phrase, View anchor);
    }


    /**
     * Called by newInstance; it must be set before onActivityCreated for the delete-item check to
     * see it.
     */
    public void setPhrase(PhraseBean phrase) {
        this.phrase = phrase;
    }

    /**
     0:成功,1:失败，2:取消
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnShareResultEvent(ShareBusEvent event) {
        // Runs on the main thread through EventBus. Success shows a toast, makes a silent request
        // and logs SHARE_VIDEO_SUCCESS with the platform, allowing for a null phrase. Failure
        // shows the exception message or an unknown-error text, and cancel only shows a toast.
        switch (event.getType()) {
            case ShareBusEvent.TYPE_SUCCESS:
                ToastUtils.showShort("分享成功");
                RequestHelper.fetchSilently("2");
                MobclickAgent.onEvent(getActivity(), "SHARE_VIDEO_SUCCESS", String.valueOf(event.getPlatform()));
                BehaviorLogger.sendShareOpt("SHARE_VIDEO_SUCCESS", phrase != null ? phrase.getId() : "", phrase != null ? phrase.getInfo() : null, event.getPlatform() + "");
                break;
            case ShareBusEvent.TYPE_FAILURE:
                ToastUtils.showShort("分享失败：" + (event.getException() != null ?  event.getException().getMessage() : "未知错误"));
                break;
            case ShareBusEvent.TYPE_CANCEL:
                ToastUtils.showShort("取消分享");
                break;
        }
        // Whatever the outcome, closing is queued through MessageCenter. It uses
        // dismissAllowingStateLoss, which does not throw if the fragment state has already been
        // saved.
        MessageCenter.post(new MessageCenter.MessageTask() {
            @Override public void call() {
                dismissAllowingStateLoss();
            }
        });
    }
}
