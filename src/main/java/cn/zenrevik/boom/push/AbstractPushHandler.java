/*
 * Base push handler whose two hooks do nothing by default, so a subclass overrides only the hooks
 * it needs.
 */
package cn.zenrevik.boom.push;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushMessage;

public abstract class AbstractPushHandler {

    /**
     * 设置推送别名
     */
    public void setAlias(Context context){

    }

    /**
     * 处理点击事件
     */
    public void onMessageClicked(Context context, MiPushMessage message){

    }

}
