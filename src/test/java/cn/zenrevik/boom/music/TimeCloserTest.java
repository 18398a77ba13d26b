/*
 * Checks that the sleep timer singleton's start returns false when its second argument is 0 or its
 * first is negative, and that getRemaining then reports -1 for no countdown. The After hook stops
 * the singleton so no countdown reaches other tests.
 */
package cn.zenrevik.boom.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cn.zenrevik.boom.ui.musicplay.TimeCloser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sleep timer of the play page: bad settings start no countdown. */
@RunWith(RobolectricTestRunner.class)
public class TimeCloserTest {

    @After
    public void cancel() {
        TimeCloser.getInstance().stop();
    }

    @Test
    public void refusesBadSettings() {
        TimeCloser closer = TimeCloser.getInstance();
        assertFalse(closer.start(1, 0, false));
        assertFalse(closer.start(-1, 60, false));
        assertEquals(-1, closer.getRemaining());
    }
}
