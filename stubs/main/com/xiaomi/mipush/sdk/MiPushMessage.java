/* Stand-in for Xiaomi MiPush (com.xiaomi.mipush.sdk), not served by any registry: only the members
   this app calls, written from its callers. */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * A push message; travels as a Serializable intent extra.
 */
public class MiPushMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Only the content is kept; a MiPush message also carries a title, a description and extras.
     */
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
