/*
 * Empty subclass of WXCallbackActivity; all its behaviour is inherited unchanged.
 */
package cn.zenrevik.boom.wxapi;

import com.elbbbird.android.socialsdk.sso.wechat.WXCallbackActivity;

public class WXPayEntryActivity extends WXCallbackActivity {
}
