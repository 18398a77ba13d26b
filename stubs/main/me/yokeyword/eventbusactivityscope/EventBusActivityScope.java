/* Stand-in for eventbus-activity-scope (me.yokeyword.eventbusactivityscope), not served by any
 * registry: only the members this app calls, written from its callers. */
package me.yokeyword.eventbusactivityscope;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * One EventBus per activity: what a page posts there reaches only the subscribers of the same
 * activity. A bus lives until its activity is destroyed.
 */
public class EventBusActivityScope {

    private static final Map<Activity, EventBus> BUSES = new HashMap<>();
    /** Given for a null activity: nobody subscribes to it. */
    private static final EventBus DETACHED = new EventBus();
    private static boolean sWatching;

    public static EventBus getDefault(Activity activity) {
        if (activity == null) {
            return DETACHED;
        }
        synchronized (BUSES) {
            watch(activity.getApplication());
            EventBus bus = BUSES.get(activity);
            if (bus == null) {
                bus = new EventBus();
                BUSES.put(activity, bus);
            }
            return bus;
        }
    }

    private static void watch(Application application) {
        if (sWatching || application == null) {
            return;
        }
        sWatching = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (BUSES) {
                    BUSES.remove(activity);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }
}
