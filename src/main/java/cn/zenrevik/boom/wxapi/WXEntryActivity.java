package cn.zenrevik.boom.wxapi;

import com.elbbbird.android.socialsdk.sso.wechat.WXCallbackActivity;

/**
 * 微信登录、分享回调Activity
 *
 */
public class WXEntryActivity extends WXCallbackActivity {
}
