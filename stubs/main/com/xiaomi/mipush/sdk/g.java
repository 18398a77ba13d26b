/* Stand-in for Xiaomi MiPush (com.xiaomi.mipush.sdk), not served by any registry: only the members
   this app calls, written from its callers (the obfuscated names they use are kept). */
package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * The push client under the obfuscated name some of the app's code uses.
 */
public class g {

    /** reportMessageClicked. */
    public static void a(Context context, MiPushMessage message) {
        MiPushClient.reportMessageClicked(context, message);
    }

    /** setAlias. */
    public static void b(Context context, String alias, String category) {
        MiPushClient.setAlias(context, alias, category);
    }
}
