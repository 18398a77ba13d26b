/* Stand-in for eventbus-activity-scope (me.yokeyword.eventbusactivityscope), not served by any
 * registry: only the members this app calls, written from its callers. */
package me.yokeyword.eventbusactivityscope;

import android.app.Activity;

import org.greenrobot.eventbus.EventBus;

/**
 * The name under which the app's code calls {@link EventBusActivityScope}: a(activity) is
 * getDefault(activity), the activity's own EventBus.
 */
public class a_2 {

    public static EventBus a(Activity activity) {
        return EventBusActivityScope.getDefault(activity);
    }
}
