/*
 * Follows a song's lyrics from the server through the lyrics module to an observer attached to
 * MessageCenter, then tests the LRC parser and line location on their own. The first test plays
 * song 5003 through the play control and waits for a successful download event; the other two
 * parse fixed LRC text. The shared arrived field is set only by the observer and polled through
 * PlaybackTest.await.
 */
package cn.zenrevik.boom.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.zenrevik.boom.AppDriver;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.callback.impl.LyricsListenerAdapter;
import cn.zenrevik.player.lyrics.LrcParser;
import cn.zenrevik.player.lyrics.Lyrics;
import cn.zenrevik.player.lyrics.LyricsDefine;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.modulemgr.ModuleManager;
import cn.zenrevik.player.modulemgr.temporary.PlayList;
import cn.zenrevik.player.playcontrol.PlayControlImpl;
import cn.zenrevik.service.DownloadService;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lyrics of the playing song, from the stand-in server to the lyrics observers. */
@RunWith(RobolectricTestRunner.class)
public class LyricsTest {

    Lyrics arrived;

    @Test
    public void lyricsOfThePlayingSongArriveParsed() throws Exception {
        new AppDriver().start();
        ModuleManager.getLyrics();
        // The observer is attached and the lyrics module created before play, so the download
        // event cannot fire before anyone listens.
        MessageCenter.attach(MsgID.OBSERVER_LYRICS, new LyricsListenerAdapter() {
            @Override
            public void onLyricsDownloaded(LyricsDefine.DownloadStatus status, Lyrics lyrics, Lyrics wrapped, boolean forced) {
                if (status == LyricsDefine.DownloadStatus.SUCCESS) {
                    arrived = lyrics;
                }
            }
        });
        PlayControlImpl pc = ModuleManager.getPlayControl();
        PlaybackTest.await(DownloadService::isReady);
        Music song = PlaybackTest.song("5003");
        pc.play(new PlayList(Collections.singletonList(song)), 0);
        PlaybackTest.await(() -> arrived != null);

        assertEquals("不用赶路 天还很早", arrived.getLines().get(1));
        // 7000 ms is the 00:07.00 tag of the second line.
        assertEquals(7000, (int) arrived.getTimes().get(1));
        assertEquals(LyricsDefine.LyricsSearchStatus.SUCCESS, ModuleManager.getLyrics().getSearchStatus());
        // Leaves the player service idle, because it lives on into the next test.
        PlaybackTest.settle();
    }

    @Test
    public void aLineLastsUntilTheNextOneStarts() {
        // Lines start at 1000, 3000 and 5500 ms.
        Lyrics lyrics = new LrcParser().parse("[00:01.00]one\n[00:03.00]two\n[00:05.50]three\n");
        LyricsDefine.LyricsPosition pos = new LyricsDefine.LyricsPosition();

        // At 500 ms no line has started yet, so locate returns false.
        assertFalse(lyrics.locate(500, pos));
        assertTrue(lyrics.locate(2000, pos));
        assertEquals(0, pos.lineIndex);
        assertEquals(50, pos.percent);
        assertTrue(lyrics.locate(4000, pos));
        assertEquals(1, pos.lineIndex);
        assertEquals(40, pos.percent);

        lyrics.setOffset(1000);
        assertTrue(lyrics.locate(3500, pos));
        assertEquals(0, pos.lineIndex);
    }

    @Test
    public void aTimeTagGroupTimesItsLineAtEachTagAndAFractionIsPartOfASecond() {
        // The fraction is part of a second: .5 is 500 ms and .250 is 250 ms. A line with two tags
        // appears at both times, and all lines are ordered by time: chorus 1500, verse 3000,
        // chorus 5250.
        Lyrics lyrics = new LrcParser().parse("[00:01.5][00:05.250]chorus\n[00:03.00]verse\n");

        assertEquals(Arrays.asList(1500, 3000, 5250), lyrics.getTimes());
        assertEquals(Arrays.asList("chorus", "verse", "chorus"), lyrics.getLines());
    }
}
