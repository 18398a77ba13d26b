/*
 * Covers the player module's download path at three levels: a whole song fetched through
 * ServiceMgr's DownloadProxy, a raw HttpClient cancelled mid-transfer, and DownloadManagerImpl
 * deleting a stored task. It also checks DownloadCache's parsing of cache file names. The download
 * tests start the app and wait for DownloadService to be ready before calling into it. They then
 * poll with PlaybackTest.await, which runs the main looper while it waits.
 */
package cn.zenrevik.boom.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import cn.zenrevik.boom.AppDriver;
import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.database.GreenDaoManager;
import cn.zenrevik.player.database.entity.DownloadEntity;
import cn.zenrevik.player.database.entity.EntityConvert;
import cn.zenrevik.player.http.HttpClient;
import cn.zenrevik.player.http.HttpNotifyListener;
import cn.zenrevik.player.http.ResponseData;
import cn.zenrevik.player.modulemgr.ModuleManager;
import cn.zenrevik.player.modulemgr.download.DownloadManagerImpl;
import cn.zenrevik.service.DownloadDelegate;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.service.DownloadService;
import cn.zenrevik.service.Quality;
import cn.zenrevik.service.ServiceMgr;
import cn.zenrevik.service.remote.downloader.DownloadCache;
import cn.zenrevik.service.remote.downloader.DownloadDelegate2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A song of the stand-in server downloaded into the cache through DownloadProxy. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Written by the finish callback and read by the polling test thread; volatile makes the write
     * visible to that thread.
     */
    volatile String finished;
    /**
     * -1 means no finish has been reported yet, because the wait below holds until status reaches
     * 0 or more.
     */
    volatile int status = -1;

    @Test
    public void aSongDownloadCompletesIntoTheCache() throws Exception {
        new AppDriver().start();
        ModuleManager.getPlayControl();
        PlaybackTest.await(DownloadService::isReady);
        // Fetches song 5004's details from the server through the app's API.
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
        // A positive task id means the proxy accepted the download.
        assertTrue(task > 0);
        PlaybackTest.await(() -> status >= 0);

        // The delegate reports the error code as the ordinal of ErrorCode, so success is SUCCESS's
        // ordinal.
        assertEquals(DownloadDelegate.ErrorCode.SUCCESS.ordinal(), status);
        // A song download is kept in the song directory as name-artist-rid.format, whole (the
        // server's tone of the song's length, at most a minute of 8 kHz bytes).
        assertEquals(DownloadCache.getSongDir() + "Night_Drive-Northbound-5004.wav", finished);
        // A 44-byte WAV header plus 60 s at 8000 bytes a second: 44 + 480000 = 480044 bytes.
        assertEquals(44 + 8000 * 60, new File(finished).length());
    }

    /**
     * A song's download stopped mid-way (the player moved on) must tell its core nothing more, not
     * even what its thread had posted before the stop: the core has dropped the task by then.
     */
    @Test
    public void aStoppedDownloadReportsNothingMore() throws Exception {
        // Only the server is needed here, not the app.
        String base = AppDriver.startServer();
        // Synchronized because the listener can be called from a thread other than the test's.
        final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
        HttpClient client = new HttpClient();
        // Callbacks go through a handler on the main looper, which the test does not run until
        // after the cancel.
        client.setHandler(new Handler(Looper.getMainLooper()));
        // The client writes into this partial file, so its growing length shows that the transfer
        // has begun.
        File part = new File(RuntimeEnvironment.getApplication().getCacheDir(), "c101.wav.dat");
        assertTrue(client.start(base + "files/c101.wav", 0, part.getPath(), new HttpNotifyListener() {
            @Override
            public void IHttpNotifyStart(HttpClient c, int filesize, ResponseData result) {
                heard.add("start");
            }

            @Override
            public void IHttpNotifyProgress(HttpClient c, int total, int size, byte[] data, int offset) {
                heard.add("progress");
            }

            @Override
            public void IHttpNotifyFinish(HttpClient c, ResponseData result) {
                heard.add("finish");
            }

            @Override
            public void IHttpNotifyFailed(HttpClient c, ResponseData result) {
                heard.add("failed");
            }
        }));
        // The main looper is not run until the stop, so what the download posted waits there.
        for (int i = 0; i < 1500 && part.length() == 0; i++) {
            Thread.sleep(10);
        }
        // Data has arrived before the cancel, so callbacks have already been posted to the looper.
        assertTrue(part.length() > 0);
        client.cancel();
        // Running the looper after the cancel delivers whatever is still queued; the empty list
        // shows that nothing reached the listener.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), heard);
    }

    /** The download list's rows (one unfinished, one finished) and a task deleted by its row's storage id. */
    @Test
    public void aDownloadTaskIsDeletedByItsStorageId() throws Exception {
        new AppDriver().start();
        PlaybackTest.await(DownloadService::isReady);
        long user = PlayerApp.getInstance().getStartTime();
        // insert returns the row's key, the storage id that is later passed to deleteTask.
        long unfinished = GreenDaoManager.getDownloadDao().insert(row(user, 7001, 0, null));
        // The finished row points at a file that exists.
        File done = File.createTempFile("7002", ".wav");
        // A downSize equal to the file size of 100 makes this row finished, while 0 leaves the
        // other unfinished.
        GreenDaoManager.getDownloadDao().insert(row(user, 7002, 100, done.getPath()));
        DownloadManagerImpl downloads = new DownloadManagerImpl();
        downloads.init();
        // init loads the rows asynchronously; waiting until 7002 reads as downloaded ensures they
        // are loaded before the delete.
        PlaybackTest.await(() -> downloads.isDownloaded(7002));

        downloads.deleteTask((int) unfinished);
        // load by the same key returns null once the row has been removed from storage.
        PlaybackTest.await(() -> GreenDaoManager.getDownloadDao().load(unfinished) == null);
    }

    /**
     * Builds the row from a Music object so that EntityConvert fills the entity the same way the
     * app does.
     */
    private static DownloadEntity row(long user, long mid, long downSize, String path) {
        Music song = new Music();
        song.setUserid(user);
        song.setMid(mid);
        song.setName("song " + mid);
        song.setFileSize(100);
        song.setDownSize(downSize);
        song.setFilePath(path);
        return EntityConvert.toDownloadEntity(song);
    }

    @Test
    public void cacheFilesAreNamedIdBitrateTagFormat() {
        // The name splits into id 5001, bitrate 64, key "play", format "wav" and the suffix
        // "song"; the same name ending in .dat also counts as a cache file.
        String cached = "/cache/5001.64.play.wav.song";
        assertTrue(DownloadCache.isCacheFile(cached));
        assertTrue(DownloadCache.isCacheFile("/cache/5001.64.play.wav.dat"));
        assertEquals("wav", DownloadCache.getFormat(cached));
        assertEquals("play", DownloadCache.getFileKey(cached));
        // A name in the song directory's name-artist-id form is not a cache file.
        assertFalse(DownloadCache.isCacheFile("/music/Night_Drive-Northbound-5004.wav"));
    }
}
