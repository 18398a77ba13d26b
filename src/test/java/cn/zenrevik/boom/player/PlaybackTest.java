package cn.zenrevik.boom.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.zenrevik.boom.AppDriver;
import cn.zenrevik.boom.http.HttpManager;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.MusicList;
import cn.zenrevik.player.modulemgr.ModuleManager;
import cn.zenrevik.player.modulemgr.temporary.PlayList;
import cn.zenrevik.player.playcontrol.PlayControlImpl;
import cn.zenrevik.service.DownloadService;
import cn.zenrevik.service.PlayProxy;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** A list of the stand-in server's songs played through the app's play control. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PlaybackTest {

    static Music song(String mid) {
        return HttpManager.getApiService().getMusicDetail(mid).blockingFirst().getData();
    }

    /** Runs the main looper until the condition holds (at most about 10 s). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        cn.zenrevik.player.playcontrol.PlayControlImpl pc = ModuleManager.getPlayControl();
        System.out.println("DBG status " + pc.getStatus() + " music " + pc.getCurrentMusic() + " ready " + cn.zenrevik.service.DownloadService.isReady());
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void playsAListThroughToTheNextSong() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        new AppDriver().start();
        MusicList list = new PlayList(Arrays.asList(song("5001"), song("5002")));
        PlayControlImpl pc = ModuleManager.getPlayControl();
        System.out.println("DBG songs " + list.get(0).getMid() + " " + list.get(0).getName() + " " + list.get(1).getMid());
        await(DownloadService::isReady);
        pc.setPlayMode(2);
        pc.play(list, 0);
        await(() -> pc.getStatus() == PlayProxy.Status.PLAYING);
        assertEquals(5001, pc.getCurrentMusic().getMid());
        pc.playNext();
        await(() -> pc.getCurrentMusic().getMid() == 5002 && pc.getStatus() == PlayProxy.Status.PLAYING);
    }
}
