package cn.zenrevik.boom.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.zenrevik.boom.AppDriver;
import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.modulemgr.ModuleManager;
import cn.zenrevik.service.DownloadDelegate;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.service.DownloadService;
import cn.zenrevik.service.Quality;
import cn.zenrevik.service.ServiceMgr;
import cn.zenrevik.service.remote.downloader.DownloadCache;
import cn.zenrevik.service.remote.downloader.DownloadDelegate2;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A song of the stand-in server downloaded into the cache through DownloadProxy. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    volatile String finished;
    volatile int status = -1;

    @Test
    public void aSongDownloadCompletesIntoTheCache() throws Exception {
        new AppDriver().start();
        ModuleManager.getPlayControl();
        PlaybackTest.await(DownloadService::isReady);
        Music song = PlaybackTest.song("5004");
        // The copyright check's host gives no answer here, so the gate keeps allowing.
        assertTrue(PlayerApp.isCopyrightAllowed());

        int task = ServiceMgr.getDownloadProxy().startDownload(song, false, DownloadProxy.DownType.SONG, Quality.Q_AUTO,
                new DownloadDelegate2.Stub() {
                    @Override
                    public void MusicChanged(Music info) {
                    }

                    @Override
                    public void DownloadDelegate_Start(int id, String format, String key, int saveQuality, int shownQuality,
                                                       int filesize, int antistealing) {
                    }

                    @Override
                    public void DownloadDelegate_Progress(int id, int streamId, int dataReadLen, float interval) {
                    }

                    @Override
                    public void DownloadDelegate_Finish(int id, int code, String path) {
                        status = code;
                        finished = path;
                    }
                });
        assertTrue(task > 0);
        PlaybackTest.await(() -> status >= 0);

        assertEquals(DownloadDelegate.ErrorCode.SUCCESS.ordinal(), status);
        // A song download is kept in the song directory as name-artist-rid.format, whole (the
        // server's tone of the song's length, at most a minute of 8 kHz bytes).
        assertEquals(DownloadCache.getSongDir() + "Night_Drive-Northbound-5004.wav", finished);
        assertEquals(44 + 8000 * 60, new File(finished).length());
    }

    @Test
    public void cacheFilesAreNamedIdBitrateTagFormat() {
        String cached = "/cache/5001.64.play.wav.song";
        assertTrue(DownloadCache.isCacheFile(cached));
        assertTrue(DownloadCache.isCacheFile("/cache/5001.64.play.wav.dat"));
        assertEquals("wav", DownloadCache.getBaseName(cached));
        assertEquals("play", DownloadCache.getFileKey(cached));
        assertFalse(DownloadCache.isCacheFile("/music/Night_Drive-Northbound-5004.wav"));
    }
}
