/*
 * Drives the process-wide sleep timer singleton both through its choice dialog and directly. The
 * first test starts a countdown with the thirty-minute option, reopens the dialog to see that
 * choice marked, then ends it with the confirm-content view. The second starts a short countdown
 * on a playing song and waits for the playback to reach STOP. Because the singleton outlives each
 * test, the After hook stops it so no countdown runs into a later test.
 */
package cn.zenrevik.boom.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import cn.zenrevik.boom.AppDriver;
import cn.zenrevik.boom.R;
import cn.zenrevik.boom.ui.musicplay.TimeCloser;
import cn.zenrevik.boom.ui.musicplay.dialog.TimeCloseSelectDialog;
import cn.zenrevik.player.modulemgr.ModuleManager;
import cn.zenrevik.player.playcontrol.PlayControlImpl;
import cn.zenrevik.service.PlayProxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The sleep timer: the play page's choice dialog (opened as MusicPlayFragment opens it)
 * starts a countdown, marks the running choice when opened again, and its off option stops it;
 * the countdown's end stops the playback.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SleepTimerDialogTest {

    @After
    public void cancel() {
        TimeCloser.getInstance().stop();
    }

    private static TimeCloseSelectDialog open(AppDriver app) {
        FragmentManager fm = ((FragmentActivity) app.current()).getSupportFragmentManager();
        // The dialog is given the timer's current total, which is how a reopened dialog can mark
        // the choice that is running.
        TimeCloseSelectDialog dialog = TimeCloseSelectDialog.newInstance(TimeCloser.getInstance().getTotal());
        dialog.showDialog(fm);
        app.settle();
        return dialog;
    }

    @Test
    public void choosingThirtyMinutesStartsTheTimerAndOffStopsIt() throws Exception {
        AppDriver app = new AppDriver().start();

        TimeCloseSelectDialog dialog = open(app);
        dialog.getDialog().findViewById(R.id.time_select_30).performClick();
        app.settle();
        // Thirty minutes is 1800 seconds, so the remaining time is counted in seconds and has not
        // ticked yet; the -1 checked later means no countdown.
        assertEquals(1800, TimeCloser.getInstance().getRemaining());
        assertNull("the dialog closes on a choice", dialog.getDialog());

        dialog = open(app);
        assertTrue(dialog.getDialog().findViewById(R.id.time_select_30).isSelected());
        dialog.getDialog().findViewById(R.id.time_confirm_content).performClick();
        app.settle();
        assertEquals(-1, TimeCloser.getInstance().getRemaining());
    }

    @Test
    public void theTimersEndStopsThePlayback() throws Exception {
        AppDriver app = SongPagesTest.openSongSection();
        PlayControlImpl control = ModuleManager.getPlayControl();
        assertTrue(app.waitUntil(() -> control.getStatus() == PlayProxy.Status.PLAYING));
        TimeCloser.getInstance().start(1, 2, false);
        assertTrue(app.waitUntil(() -> control.getStatus() == PlayProxy.Status.STOP));
        // The extra second checks that the stop holds and that nothing resumes the playback
        // afterwards.
        app.waitFor(1000);
        assertEquals(PlayProxy.Status.STOP, control.getStatus());
    }
}
