/*
 * Checks that a start under Robolectric runs with the app's own Application class and lands on
 * MainActivity, with its layout inflated, shown and measured, on a screen of fixed size in dp.
 */
package cn.zenrevik.boom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cn.zenrevik.boom.bases.BoomApp;
import cn.zenrevik.boom.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensMainActivityWithItsLayout() throws Exception {
        // This is checked before AppDriver starts the activity, so it concerns the test
        // environment itself and not the launch.
        assertTrue(RuntimeEnvironment.getApplication() instanceof BoomApp);
        AppDriver app = new AppDriver().start();
        assertEquals(MainActivity.class, app.current().getClass());
        assertTrue(app.find("container_id").isShown());
        assertEquals(View.VISIBLE, app.find("music_play_layout").getVisibility());
        // Non-zero sizes show that a layout pass ran on the root, not only that the views were
        // inflated.
        assertTrue(app.root().getWidth() > 0 && app.root().getHeight() > 0);
        // a phone-sized screen (robolectric.properties)
        assertEquals(360, app.current().getResources().getConfiguration().screenWidthDp);
        assertEquals(780, app.current().getResources().getConfiguration().screenHeightDp);
    }
}
