package cn.zenrevik.boom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app run that {@link Launch#main} starts (not a test: surefire's patterns skip the name).
 * Takes its actions from the system property launch.args, one per argument:
 * tap:ID_OR_TEXT, type:ID_OR_TEXT=TEXT, back, wait:MILLIS, shot:FILE.png, texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchScenario {

    @Test
    public void launch() throws Exception {
        AppDriver app = new AppDriver().start();
        System.out.println("started: " + app.current().getClass().getName());
        String args = System.getProperty("launch.args", "");
        for (String action : args.split("\u0001")) {
            if (action.isEmpty()) {
                continue;
            }
            int colon = action.indexOf(':');
            String verb = colon < 0 ? action : action.substring(0, colon);
            String arg = colon < 0 ? "" : action.substring(colon + 1);
            switch (verb) {
                case "tap":
                    app.tap(arg);
                    break;
                case "type":
                    int eq = arg.indexOf('=');
                    app.type(arg.substring(0, eq), arg.substring(eq + 1));
                    break;
                case "back":
                    app.back();
                    break;
                case "wait":
                    app.waitFor(Long.parseLong(arg));
                    break;
                case "shot":
                    System.out.println("screenshot: " + app.screenshot(arg).getAbsolutePath());
                    break;
                case "texts":
                    System.out.println("texts: " + app.texts());
                    break;
                default:
                    throw new IllegalArgumentException("unknown action " + action);
            }
            System.out.println("did " + action + " -> " + app.current().getClass().getSimpleName());
        }
    }
}
