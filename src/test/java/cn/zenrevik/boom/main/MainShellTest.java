/*
 * Checks the main screen's navigation and its play bar through AppDriver. The screen is a
 * ViewPager with the feed's home tabs on page 0 and a user page on page 1, and the bar's list row,
 * button and progress ring follow PlayControlImpl. Views are looked up by id name with find and by
 * text with texts. Every change is followed by settle or a polling waitUntil, because loading and
 * playback finish asynchronously. Back is checked to return the pager or the tabs to 0 without
 * finishing the activity.
 */
package cn.zenrevik.boom.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zenrevik.boom.AppDriver;
import cn.zenrevik.boom.R;
import cn.zenrevik.boom.event.ChangeMainPagerEvent;
import cn.zenrevik.boom.mine.Screens;
import cn.zenrevik.boom.ui.main.MainFragment;
import cn.zenrevik.boom.ui.musicplay.MusicPlayFragment;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.modulemgr.ModuleManager;
import cn.zenrevik.player.playcontrol.PlayControlImpl;
import cn.zenrevik.service.PlayProxy;

/** The main shell: the pager, its home page with the feed and the tabs, the user page, back. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    /**
     * Returns false on timeout instead of failing, so a caller can use it only to wait and ignore
     * the result.
     */
    private static boolean shows(AppDriver app, String text) {
        return app.waitUntil(() -> app.texts().stream().anyMatch(t -> t.contains(text)));
    }

    @Test
    public void startShowsTheHomeTabsWithTheFeedOnPageZero() throws Exception {
        AppDriver app = new AppDriver().start();
        assertEquals(0, ((ViewPager) app.find("view_pager")).getCurrentItem());
        assertTrue(app.texts().containsAll(Arrays.asList("推荐", "发现", "音乐")));
        assertTrue("the feed shows the first clip", shows(app, "海边的傍晚，配上这首刚刚好"));
    }

    @Test
    public void changeMainPagerEventShowsTheUsersPage() throws Exception {
        AppDriver app = new AppDriver().start();
        shows(app, "海边的傍晚");
        // Posting on the default bus with a user id and pager index 1 is how the test asks for the
        // user page; settle lets the subscribers run.
        EventBus.getDefault().post(new ChangeMainPagerEvent("1002", 1));
        app.settle();
        assertEquals(1, ((ViewPager) app.find("view_pager")).getCurrentItem());
        assertTrue("the user page loads that user", shows(app, "阿飞"));
        // One back press moves the pager back to the feed; the isFinishing check shows the
        // activity stayed open.
        app.back();
        assertEquals(0, ((ViewPager) app.find("view_pager")).getCurrentItem());
        assertFalse(app.current().isFinishing());
    }

    @Test
    public void theBarShowsTheSongPlayedFromAClipAndPausesAndResumesIt() throws Exception {
        AppDriver app = new AppDriver().start();
        PlayControlImpl control = ModuleManager.getPlayControl();
        // The first clip's link to its original song opens the music play page, which starts that
        // song in the shared PlayControlImpl.
        app.tap("查看原曲");
        assertTrue(app.waitUntil(() -> control.getStatus() == PlayProxy.Status.PLAYING));
        // the first clip (101) is made on 夏日来信: the page plays that song
        Music song = control.getNowPlayingMusic();
        assertEquals("夏日来信", song.getName());
        app.back();
        // The page is popped asynchronously, so the test polls until it is no longer on top before
        // it looks at the bar.
        assertTrue(app.waitUntil(() -> !(app.page() instanceof MusicPlayFragment)));
        // the bar lists the play list with the playing song's row shown
        RecyclerView bar = (RecyclerView) app.find("rvPlayList");
        assertTrue(app.waitUntil(() -> bar.getChildCount() > 0));
        // The first fully visible row is taken to be the playing song's row, so the bar must have
        // scrolled to it; later checks reuse this position.
        int shown = ((LinearLayoutManager) bar.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        assertEquals("夏日来信 - " + song.getArtist(), ((TextView) bar.findViewHolderForAdapterPosition(shown)
                .itemView.findViewById(R.id.tv_music_name)).getText().toString());
        // A selected play-state button stands for playing; after the pause the same view must turn
        // unselected.
        assertTrue(app.find("iv_play_state").isSelected());
        // the row's ring follows the song's progress
        java.util.function.Supplier<ProgressBar> ring =
                () -> bar.findViewHolderForAdapterPosition(shown).itemView.findViewById(R.id.pb_progress);
        // Reaching 1000 shows the ring advances with playback rather than staying at 0.
        assertTrue(app.waitUntil(() -> ring.get().getProgress() >= 1000));
        // the bar's button pauses the song, then goes on with it from where it was
        app.waitFor(500);
        app.tap("iv_play_state");
        assertTrue(app.waitUntil(() -> control.getStatus() == PlayProxy.Status.PAUSE
                && !app.find("iv_play_state").isSelected()));
        // The paused position is kept so that the resume can be shown to continue from it rather
        // than from the start.
        int at = control.getCurrentPos();
        assertTrue("paused at " + at, at >= 1000);
        // the paused song's ring keeps its progress, then goes on from it
        app.waitFor(300);
        int ringAt = ring.get().getProgress();
        assertTrue("ring at " + ringAt + ", song at " + at, ringAt >= 1000);
        app.tap("iv_play_state");
        assertTrue(app.waitUntil(() -> control.getStatus() == PlayProxy.Status.PLAYING
                && app.find("iv_play_state").isSelected()));
        assertTrue(ring.get().getProgress() >= ringAt);
        assertEquals(song, control.getNowPlayingMusic());
        // Resume keeps the same Music, and neither the ring nor the position falls below its
        // paused value.
        assertTrue(control.getCurrentPos() + " from " + at, control.getCurrentPos() >= at);
    }

    @Test
    public void backOnAnotherTabGoesBackToTheFeedTab() throws Exception {
        AppDriver app = new AppDriver().start();
        TabLayout tabs = (TabLayout) app.find("main_tab_layout");
        // Tapping the second tab's text selects index 1; back must return to index 0 instead of
        // leaving.
        app.tap("发现");
        assertEquals(1, tabs.getSelectedTabPosition());
        app.back();
        assertEquals(0, tabs.getSelectedTabPosition());
        assertFalse(app.current().isFinishing());
    }

    @Test
    public void aShellWhoseViewIsBuiltAgainKeepsTheShownTabSelected() throws Exception {
        AppDriver app = new AppDriver().start();
        app.tap("发现");
        // the main pager detaches and attaches its page 0, as when it is scrolled away and back
        MainFragment main = Screens.page(app, MainFragment.class);
        // commitNow runs the detach and attach synchronously, destroying and rebuilding
        // MainFragment's view while the fragment itself stays.
        main.getFragmentManager().beginTransaction().detach(main).commitNow();
        main.getFragmentManager().beginTransaction().attach(main).commitNow();
        // The TabLayout is looked up again because the one found before the detach belongs to the
        // discarded view.
        TabLayout tabs = (TabLayout) app.find("main_tab_layout");
        assertEquals(1, tabs.getSelectedTabPosition());
        app.back();
        assertEquals(0, tabs.getSelectedTabPosition());
        assertFalse(app.current().isFinishing());
    }
}
