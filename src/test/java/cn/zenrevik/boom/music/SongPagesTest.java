/*
 * Walks the music tab and the player page from the app's start through AppDriver, which taps views
 * by text or id and polls conditions with waitUntil. Most tests open Discover's song section with
 * openSongSection and then act on the play control from ModuleManager, the queue dialog, the more
 * menu and the accelerometer. Assertions read view texts, the play control's status and position,
 * and a few private or stored values (the lyric view's topText by reflection, a background key in
 * MMKV). Because the database and other statics outlive a test in this process, tests clear what
 * they read first.
 */
package cn.zenrevik.boom.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.zenrevik.boom.AppDriver;
import cn.zenrevik.boom.R;
import cn.zenrevik.boom.feed.Feed;
import cn.zenrevik.boom.find.FreshBus;
import cn.zenrevik.boom.http.HttpManager;
import cn.zenrevik.boom.login.Session;
import cn.zenrevik.boom.ui.musicplay.MusicPlayFragment;
import cn.zenrevik.boom.ui.musicplay.ShareMusicDialog;
import cn.zenrevik.boom.ui.musicplay.dialog.PlayListDialog;
import cn.zenrevik.boom.ui.musictab.MusicPlayHistoryFragment;
import cn.zenrevik.boom.ui.widget.SimpleLyricView;
import cn.zenrevik.player.database.DatabaseManager;
import cn.zenrevik.player.modulemgr.ModuleManager;
import cn.zenrevik.player.modulemgr.temporary.TemporaryPlayListHolder;
import cn.zenrevik.player.playcontrol.PlayControlImpl;
import cn.zenrevik.service.PlayProxy;

import com.afollestad.materialdialogs.DialogAction;
import com.blankj.utilcode.util.ScreenUtils;
import com.elbbbird.android.socialsdk.b;
import com.tencent.mmkv.MMKV;
import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/**
 * From the app's start: the music tab, and the player page opened from Discover's song
 * section playing its first song with its progress and lyrics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SongPagesTest {

    /**
     * Clears FreshBus before every test, since static state is kept between tests run in the same
     * process.
     */
    @Before
    public void freshBus() throws Exception {
        FreshBus.clear();
    }

    @Test
    public void musicTabShowsCollectedAndRecentPlays() throws Exception {
        AppDriver app = new AppDriver().start();
        // the database object outlives a test in this process: no recent plays of an earlier test
        DatabaseManager.getMusicEntityDao().deleteAll();
        // A fixed half second is left for the tab to build before its texts are read once, with no
        // polling.
        app.tap("音乐");
        app.waitFor(500);
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("我的收藏") && texts.contains("最近播放"));
        assertTrue(texts.toString(), texts.contains("暂时没有播放的歌曲"));
    }

    @Test
    public void collectedSongsAreUncollectedTogether() throws Exception {
        // Signing in before the app starts is what gives the tab a collection to show; the later
        // server check reads the list for 1001.
        Session.signIn("13800000001");
        AppDriver app = new AppDriver().start().tap("音乐");
        // the count on the tab is the collection's own (the recent plays may list the same songs)
        assertTrue(app.texts().toString(), app.waitUntil(() -> app.texts().contains("我的收藏 2")
                && app.texts().contains("慢慢走") && app.texts().contains("夏日来信")));
        app.tap("btn_manage");
        app.tap("rb_select_all");
        app.tap("btn_delete");
        assertTrue(app.texts().toString(), app.waitUntil(() -> app.texts().contains("暂时没有收藏的歌曲")));
        // The empty collection is also read back from the API, so the deletion must reach the
        // server and not only the list on screen.
        assertEquals(0, HttpManager.getApiService().getCollectMusicList("1001").blockingFirst().getData().getList().size());
    }

    @Test
    public void aSongSectionPlaysItsFirstSongWithProgressAndLyrics() throws Exception {
        AppDriver app = openSongSection();
        // the page of the section's first song, its name over its artist, playing
        assertTrue(app.texts().toString(), app.waitUntil(() -> app.texts().contains("夏日来信")
                && ModuleManager.getPlayControl().getStatus() == PlayProxy.Status.PLAYING));
        assertEquals(MusicPlayFragment.class, app.page().getClass());
        List<String> texts = app.texts();
        // The artist must be the very next text after the song name, which is how "its name over
        // its artist" is checked.
        assertEquals(texts.toString(), texts.indexOf("夏日来信") + 1, texts.indexOf("晴川乐队"));
        assertEquals("夏日来信", ModuleManager.getPlayControl().getNowPlayingMusic().getName());
        // the position and the length of the song's file (its minute), then the line sung at 00:06.20
        // from the server's lyrics
        assertTrue(app.texts().toString(), app.waitUntil(() -> app.texts().contains("00:07  |  01:00")));
        // The lyric view's topText field is read by reflection, so a rename of that private field
        // breaks this test without a compile error.
        Field topText = SimpleLyricView.class.getDeclaredField("topText");
        topText.setAccessible(true);
        assertEquals("蝉声把午后拉得很长", topText.get(app.current().findViewById(R.id.item_play_music_lyric)));
    }

    @Test
    public void pagingOnShowsTheLyricsOfTheSongPagedTo() throws Exception {
        AppDriver app = openSongSection();
        PlayControlImpl control = ModuleManager.getPlayControl();
        assertTrue(app.waitUntil(() -> control.getStatus() == PlayProxy.Status.PLAYING));
        RecyclerView pages = (RecyclerView) app.find("play_music_recyclerview");
        // Paging the player's RecyclerView to position 1 is what moves the playback to the second
        // song, so the wait below needs no play call.
        pages.smoothScrollToPosition(1);
        assertTrue(app.waitUntil(() -> "慢慢走".equals(control.getNowPlayingMusic().getName())
                && control.getStatus() == PlayProxy.Status.PLAYING));
        // its line sung from 00:07.00, not the line 夏日来信 has at that time
        assertTrue(app.texts().toString(), app.waitUntil(() -> app.texts().contains("00:08  |  01:00")));
        Field topText = SimpleLyricView.class.getDeclaredField("topText");
        topText.setAccessible(true);
        // The lyric view is taken from the view of page 1 itself, so the line checked belongs to
        // the song paged to and not to the first page.
        View page = pages.getLayoutManager().findViewByPosition(1);
        assertEquals("不用赶路 天还很早", topText.get(page.findViewById(R.id.item_play_music_lyric)));
    }

    @Test
    public void recentPlaysListTheSongsPlayedTheLastFirst() throws Exception {
        AppDriver app = openSongSection();
        PlayControlImpl control = ModuleManager.getPlayControl();
        assertTrue(app.waitUntil(() -> control.getStatus() == PlayProxy.Status.PLAYING));
        ((RecyclerView) app.find("play_music_recyclerview")).smoothScrollToPosition(1);
        assertTrue(app.waitUntil(() -> "慢慢走".equals(control.getNowPlayingMusic().getName())
                && control.getStatus() == PlayProxy.Status.PLAYING));
        // Leaving the player page first lets the music tab be opened and its recent-plays page
        // build from the plays just made.
        app.back();
        assertTrue(app.waitUntil(() -> !(app.page() instanceof MusicPlayFragment)));
        app.tap("音乐");
        // one row a song, the song played last on top
        assertTrue(recentPlays(app).toString(), app.waitUntil(() -> recentPlays(app).size() >= 2
                && recentPlays(app).subList(0, 2).equals(Arrays.asList("慢慢走", "夏日来信"))));
        List<String> plays = recentPlays(app);
        // A set no smaller than the list proves each song has one row, even after being played
        // more than once.
        assertEquals(plays.toString(), plays.size(), new HashSet<>(plays).size());
    }

    /** The song names on the recent-plays page (the music tab's second page), top to bottom. */
    private static List<String> recentPlays(AppDriver app) {
        List<String> names = new ArrayList<>();
        // The history page may sit inside another fragment, so find searches child fragment
        // managers as well.
        Fragment page = find(((FragmentActivity) app.current()).getSupportFragmentManager(), MusicPlayHistoryFragment.class);
        // Before the page or its view exists this returns an empty list, which lets waitUntil keep
        // polling instead of failing.
        if (page != null && page.getView() != null) {
            RecyclerView rows = page.getView().findViewById(R.id.recycler_view);
            // Only rows currently attached to the RecyclerView are read, so songs scrolled out of
            // view are not listed.
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView name = rows.getChildAt(i).findViewById(R.id.tv_music_name);
                if (name != null) {
                    names.add(name.getText().toString());
                }
            }
        }
        return names;
    }

    /**
     * Depth-first search in each manager's fragment order: a fragment's children are searched
     * before its next sibling, and null means no match anywhere.
     */
    private static Fragment find(FragmentManager fragments, Class<? extends Fragment> cls) {
        for (Fragment fragment : fragments.getFragments()) {
            Fragment found = cls.isInstance(fragment) ? fragment : find(fragment.getChildFragmentManager(), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void thePlayerPageAndItsQueueActOnThePlayback() throws Exception {
        AppDriver app = openSongSection();
        PlayControlImpl control = ModuleManager.getPlayControl();
        assertTrue(app.waitUntil(() -> control.getStatus() == PlayProxy.Status.PLAYING));
        // a tap on the playing page pauses it, the seek layout then shown resumes it
        app.tap("晴川乐队");
        assertTrue(app.waitUntil(() -> control.getStatus() == PlayProxy.Status.PAUSE
                && app.find("play_music_touchSeekLayout").isShown()));
        app.tap("play_music_touchSeekLayout");
        assertTrue(app.waitUntil(() -> control.getStatus() == PlayProxy.Status.PLAYING));
        // once the song is loaded, a drag across half the page seeks half the song's length on
        assertTrue(app.waitUntil(() -> control.getBufferingPos() >= 15));
        View page = app.find("item_play_music_touchlayout");
        int from = control.getCurrentPos();
        // The drag runs at half the page's height from x 10 to 10 plus half the screen width, the
        // small move to 40 coming before the long one.
        float y = page.getHeight() / 2f, half = ScreenUtils.getScreenWidth() / 2f;
        for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 40},
                {MotionEvent.ACTION_MOVE, 10 + half}, {MotionEvent.ACTION_UP, 10 + half}}) {
            // Every event is created with down and event time 0 and meta state 0; only the action
            // and x change between them.
            page.dispatchTouchEvent(MotionEvent.obtain(0, 0, (int) e[0], e[1], y, 0));
        }
        app.waitFor(500);
        // The message gives the position reached and the start, and the check only demands 4500 ms
        // past the position before the drag.
        assertTrue(control.getCurrentPos() + " from " + from, control.getCurrentPos() >= from + 4500);
        // paging on to the next song plays it
        ((RecyclerView) app.find("play_music_recyclerview")).smoothScrollToPosition(1);
        assertTrue(app.waitUntil(() -> "慢慢走".equals(control.getNowPlayingMusic().getName())
                && control.getStatus() == PlayProxy.Status.PLAYING));

        // the queue: the section's songs; a pick plays that song and the page follows it
        app.tap("item_play_music_play_list");
        // Feed.dialog returns the shown dialog fragment of that class, so its Dialog can be
        // searched for row texts.
        PlayListDialog queue = Feed.dialog(app, PlayListDialog.class);
        assertTrue(Feed.inDialog(app, queue.getDialog(), "慢慢走") != null);
        Feed.tapIn(app, queue.getDialog(), "Night Drive");
        assertTrue(app.waitUntil(() -> "Night Drive".equals(control.getNowPlayingMusic().getName())
                && control.getStatus() == PlayProxy.Status.PLAYING && app.texts().contains("Northbound")));
        // the mode button moves to the next play mode
        app.tap("item_play_music_play_list");
        queue = Feed.dialog(app, PlayListDialog.class);
        int mode = control.getPlayMode();
        Feed.tapIn(app, queue.getDialog(), "tv_playlist_mode");
        // Play modes cycle through four values, so mode 3 wraps round to 0.
        assertEquals((mode + 1) % 4, control.getPlayMode());
        // a removed song leaves the queue
        Feed.rowOf(Feed.inDialog(app, queue.getDialog(), "慢慢走")).findViewById(R.id.item_play_page_list_del).performClick();
        app.settle();
        assertEquals(null, Feed.inDialog(app, queue.getDialog(), "慢慢走"));
        // Two songs left means the queue held three before the removal.
        assertEquals(2, TemporaryPlayListHolder.getInstance().getPlayList().size());
        // clearing it, once confirmed, stops the playback and closes the page
        Feed.tapIn(app, queue.getDialog(), "tv_playlist_clear");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(app.waitUntil(() -> control.getStatus() == PlayProxy.Status.STOP));
        assertTrue(app.waitUntil(() -> !(app.page() instanceof MusicPlayFragment)));
        // The playback must still be stopped a second later, so nothing restarts it once the page
        // has closed.
        app.waitFor(1000);
        assertEquals(PlayProxy.Status.STOP, control.getStatus());
        assertEquals(0, TemporaryPlayListHolder.getInstance().getPlayList().size());
    }

    @Test
    public void thePlayerPagesMoreMenuSharesTheSong() throws Exception {
        AppDriver app = openSongSection();
        assertTrue(app.waitUntil(() -> app.texts().contains("夏日来信")));
        app.tap("play_music_more");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.play_music_more_share).performClick();
        app.settle();
        ShareMusicDialog sheet = Feed.dialog(app, ShareMusicDialog.class);
        // The request count is taken before the tap, so the share request it adds is the one at
        // index shares.
        int shares = b.a().getRequests().size();
        Feed.tapIn(app, sheet.getDialog(), "tv_share_to_wechat");
        assertTrue(app.waitUntil(() -> b.a().getRequests().size() == shares + 1));
        // The shared address is compared in full and ends in 5001, the same id as the background
        // key in the shake test.
        assertEquals("http://m.share.example/boom/yinyue/5001", b.a().getRequests().get(shares).getScene().getUrl());
    }

    @Test
    public void shakingThePlayerPageSwitchesItsVideoBackground() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added to the sensor manager before the player page opens, so the
        // page has a sensor to listen to.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        AppDriver app = openSongSection();
        // the song's first clip (by likes) is its background, 101 then 102
        assertTrue(app.waitUntil(() -> MMKV.defaultMMKV().getString("videoBg_5001", "").contains("c101.wav")));
        // Six readings alternate the x axis between 12 and -12 with gravity on z, each 150 ms of
        // real time apart.
        for (int i = 0; i < 6; i++) {
            Thread.sleep(150);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
                    new float[] {i % 2 == 0 ? 12f : -12f, 0f, 9.8f}).build());
        }
        assertTrue(app.waitUntil(() -> MMKV.defaultMMKV().getString("videoBg_5001", "").contains("c102.wav")));
    }

    /** Starts the app and opens Discover's song section on the player page. */
    static AppDriver openSongSection() throws Exception {
        // The section title is awaited before the tap because Discover loads it after the tab
        // opens; the AppDriver returned by the last tap is handed on.
        AppDriver app = new AppDriver().start().tap("发现");
        assertTrue(app.waitUntil(() -> app.texts().contains("好歌推荐")));
        return app.tap("好歌推荐");
    }
}
