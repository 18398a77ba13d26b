/*
 * Empties the default EventBus by reading its private typesBySubscriber map through reflection and
 * unregistering every subscriber it lists as a key.
 */
package cn.zenrevik.boom.find;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * The default EventBus outlives a test (the sandbox keeps its classes): the activities of earlier
 * tests stay subscribed and would take the pages this test's app starts. Unregisters them all.
 */
public final class FreshBus {

    private FreshBus() {
    }

    public static void clear() throws Exception {
        EventBus bus = EventBus.getDefault();
        // The lookup depends on the library's private field name; if that name differs,
        // getDeclaredField throws NoSuchFieldException.
        Field field = EventBus.class.getDeclaredField("typesBySubscriber");
        field.setAccessible(true);
        // The key set is copied first because unregister removes the subscriber from this same
        // map, and changing the live key set while iterating it would throw
        // ConcurrentModificationException.
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) field.get(bus)).keySet())) {
            bus.unregister(subscriber);
        }
    }
}
