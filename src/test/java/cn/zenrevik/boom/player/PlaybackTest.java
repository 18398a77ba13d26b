package cn.zenrevik.boom.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;

import cn.zenrevik.boom.AppDriver;
import cn.zenrevik.boom.http.HttpManager;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.MusicList;
import cn.zenrevik.player.lockscreen.LockScreenActivity;
import cn.zenrevik.player.callback.impl.PlayControlObserver;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.modulemgr.ModuleManager;
import cn.zenrevik.player.modulemgr.temporary.PlayList;
import cn.zenrevik.player.R;
import cn.zenrevik.player.playcontrol.PlayControlImpl;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.service.DownloadService;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.service.remote.downloader.DownloadManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Songs of the stand-in server played through the app's play control, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    AppDriver app;
    PlayControlImpl pc;
    MusicList list;
    final List<Integer> progress = new ArrayList<>();
    /** The songs the player service started, in order. */
    final List<Long> loaded = new ArrayList<>();
    /** The songs changed to, "mid/reason" (1 automatic, 2 next, 4 chosen). */
    final List<String> changes = new ArrayList<>();

    static Music song(String mid) {
        return HttpManager.getApiService().getMusicDetail(mid).blockingFirst().getData();
    }

    /** Runs the app (main looper and clock) until the condition holds, at most about 15 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Before
    public void start() throws Exception {
        app = new AppDriver().start();
        list = new PlayList(Arrays.asList(song("5001"), song("5002")));
        pc = ModuleManager.getPlayControl();
        MessageCenter.attach(MsgID.OBSERVER_PLAYCONTROL, new PlayControlObserver() {
            @Override
            public void onPlayRange(int position, int buffered) {
                progress.add(position);
            }

            @Override
            public void onMusicLoaded(Music music, int position, int duration, boolean ended) {
                loaded.add(music.getMid());
            }

            @Override
            public void onMusicChanged(Music music, int reason) {
                changes.add(music.getMid() + "/" + reason);
            }
        });
        await(DownloadService::isReady);
    }

    /**
     * Leaves the player service idle when a test ends (song downloads done, the song paused): the
     * service lives on into the next test of the run, and a song left playing across Robolectric's
     * reset between tests keeps the next test's play request from reaching it.
     */
    @After
    public void downloadsDone() throws InterruptedException {
        settle();
    }

    static void settle() throws InterruptedException {
        await(() -> DownloadManager.getDownloader(DownloadProxy.DownGroup.MUSIC).getTaskCount() == 0);
        PlayControlImpl pc = ModuleManager.getPlayControl();
        if (pc.isPlaying()) {
            pc.pause();
            await(() -> pc.getStatus() == PlayProxy.Status.PAUSE);
        }
    }

    long mid() {
        return pc.getCurrentMusic() == null ? 0 : pc.getCurrentMusic().getMid();
    }

    /** Plays the song at index and waits until the service has started it. */
    void playAt(int index) throws InterruptedException {
        int before = loaded.size();
        assertTrue("the song is started", pc.play(list, index));
        long want = list.get(index).getMid();
        await(() -> loaded.size() > before && loaded.get(loaded.size() - 1) == want
                && pc.getStatus() == PlayProxy.Status.PLAYING);
    }

    /**
     * The length of the stand-in server's song files, as the player reads it from them: a minute
     * (each song is longer; its file is a tone of at most a minute).
     */
    static final int SONG_FILE_MILLIS = 60_000;

    /**
     * Seeks to just before the end and waits for what the play mode does next (a song the service
     * has not prepared yet starts there once prepared).
     */
    void finishSong() throws InterruptedException {
        int before = changes.size();
        pc.seek(SONG_FILE_MILLIS - 200);
        await(() -> changes.size() > before || pc.getCurrentMusic() == null);
    }

    @Test
    public void playsAListThroughToTheNextSong() throws Exception {
        pc.setPlayMode(2);
        playAt(0);
        await(() -> !progress.isEmpty() && progress.get(progress.size() - 1) > 0);

        pc.pause();
        await(() -> pc.getStatus() == PlayProxy.Status.PAUSE);
        pc.play();
        await(() -> pc.getStatus() == PlayProxy.Status.PLAYING);

        finishSong();
        await(() -> mid() == 5002 && pc.getStatus() == PlayProxy.Status.PLAYING);
        assertEquals(Arrays.asList("5001/4", "5002/1"), changes);
    }

    @Test
    public void eachPlayModeChoosesWhatFollowsTheLastSong() throws Exception {
        pc.setPlayMode(0);
        playAt(1);
        finishSong();
        assertEquals("5002/1", changes.get(changes.size() - 1));

        pc.setPlayMode(2);
        finishSong();
        assertEquals("5001/1", changes.get(changes.size() - 1));

        pc.playNext();
        await(() -> mid() == 5002);
        pc.setPlayMode(1);
        finishSong();
        await(() -> pc.getCurrentMusic() == null);
        assertNull(pc.getCurrentMusic());

        // Random play of the list: each song once, in a shuffled order.
        pc.setPlayMode(3);
        int from = changes.size();
        pc.play(list, -1);
        await(() -> changes.size() > from && pc.getStatus() == PlayProxy.Status.PLAYING);
        finishSong();
        Set<String> played = new HashSet<>();
        for (String change : changes.subList(from, from + 2)) {
            played.add(change.substring(0, 4));
        }
        assertEquals(new HashSet<>(Arrays.asList("5001", "5002")), played);
    }

    /** The playback notification (id 100001) as the status bar shows it, or null. */
    static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(100001);
    }

    static String notificationTitle() {
        Notification shown = notification();
        return shown == null ? null : shown.extras.getString(Notification.EXTRA_TITLE);
    }

    /** Taps the button with this id in the notification's view. */
    static void tapNotification(int id) {
        Notification shown = notification();
        shown.contentView.apply(RuntimeEnvironment.getApplication(), null).findViewById(id).performClick();
    }

    @Test
    public void theNotificationShowsThePlayingSongAndItsButtonsAndTheHeadsetsDriveThePlayControl() throws Exception {
        pc.setPlayMode(2);
        playAt(0);
        await(() -> list.get(0).getName().equals(notificationTitle()));
        tapNotification(R.id.playpause);
        await(() -> pc.getStatus() == PlayProxy.Status.PAUSE);
        tapNotification(R.id.playpause);
        await(() -> pc.getStatus() == PlayProxy.Status.PLAYING);
        tapNotification(R.id.next);
        await(() -> mid() == 5002 && pc.getStatus() == PlayProxy.Status.PLAYING);
        await(() -> list.get(1).getName().equals(notificationTitle()));
        // a tap on it brings the running app forward: the same MainActivity, given the intent
        Activity main = app.current();
        notification().contentIntent.send();
        app.settle();
        assertSame(main, app.current());
        assertEquals("cn.zenrevik.boom.launch_app", main.getIntent().getAction());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT)));
        await(() -> mid() == 5001 && pc.getStatus() == PlayProxy.Status.PLAYING);
    }

    @Test
    public void unpluggingTheHeadphonesPausesThePlayback() throws Exception {
        playAt(0);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // a second on: the receiver drops a plug or noisy event within 500 ms of the one before
        int at = pc.getCurrentPos();
        await(() -> pc.getCurrentPos() >= at + 1000);
        assertEquals(PlayProxy.Status.PLAYING, pc.getStatus());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        await(() -> pc.getStatus() == PlayProxy.Status.PAUSE);
    }

    @Test
    public void theScreenGoingOffWhileASongPlaysOpensTheLockScreen() throws Exception {
        playAt(0);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(LockScreenActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
