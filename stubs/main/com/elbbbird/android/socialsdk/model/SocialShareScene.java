/* Stand-in for socialsdk (com.elbbbird.android.socialsdk), the QQ / WeChat / Weibo sign-in and share
   SDK, not served by any registry: only the members this app calls, written from its callers. */
package com.elbbbird.android.socialsdk.model;

/**
 * What to share: the item's id, title and address. The share targets are types 1 Weibo, 2 WeChat
 * session, 3 WeChat timeline, 4 QQ, 5 QZone.
 */
public class SocialShareScene {

    public static final int SHARE_TYPE_WEIBO = 1;
    public static final int SHARE_TYPE_WECHAT = 2;
    public static final int SHARE_TYPE_WECHAT_TIMELINE = 3;
    public static final int SHARE_TYPE_QQ = 4;
    public static final int SHARE_TYPE_QZONE = 5;

    private final int id;
    private final String title;
    private final String url;

    public SocialShareScene(int id, String appName, int type, String title, String desc, String thumbnail, String url) {
        // appName, type, desc and thumbnail are dropped and have no getters in this stub; the
        // library's scene keeps them for the share.
        this.id = id;
        this.title = title;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
