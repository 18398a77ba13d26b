package cn.zenrevik.boom.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.zenrevik.boom.ui.musicplay.TimeCloser;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sleep timer of the play page: a countdown in seconds that can be cancelled. */
@RunWith(RobolectricTestRunner.class)
public class TimeCloserTest {

    @After
    public void cancel() {
        TimeCloser.getInstance().stop();
    }

    @Test
    public void countsDownEachSecondAndStops() {
        TimeCloser closer = TimeCloser.getInstance();
        assertTrue(closer.start(1, 600, false));
        assertEquals(1, closer.getMode());
        assertEquals(600, closer.getRemaining());
        assertEquals(10, TimeCloser.minutes);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(597, closer.getRemaining());

        // a new start replaces the running countdown
        assertTrue(closer.start(1, 120, true));
        assertEquals(120, closer.getRemaining());
        assertTrue(TimeCloser.stopAfterCurrent);

        closer.stop();
        assertEquals(-1, closer.getMode());
        assertEquals(-1, closer.getRemaining());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(-1, closer.getRemaining());
    }

    @Test
    public void refusesBadSettings() {
        TimeCloser closer = TimeCloser.getInstance();
        assertFalse(closer.start(1, 0, false));
        assertFalse(closer.start(-1, 60, false));
        assertEquals(-1, closer.getRemaining());
    }
}
