package cn.zenrevik.boom;

import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.junit.runner.notification.RunNotifier;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric from its launcher activity and takes the actions given as
 * arguments (see {@link LaunchScenario}). Run through tools/start.sh.
 */
public final class Launch {

    public static void main(String[] args) throws Exception {
        System.setProperty("launch.args", String.join("\u0001", args));
        RunNotifier notifier = new RunNotifier();
        final int[] failures = {0};
        notifier.addListener(new RunListener() {
            @Override
            public void testFailure(Failure failure) {
                failures[0]++;
                System.err.println(failure.getTrace());
            }
        });
        new RobolectricTestRunner(LaunchScenario.class).run(notifier);
        System.exit(failures[0] == 0 ? 0 : 1);
    }
}
