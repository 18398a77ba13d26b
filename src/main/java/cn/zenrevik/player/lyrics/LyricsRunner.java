/*
 * Loads lyrics for one song as a background task. It posts BEGIN, fails at once for a null song,
 * then tries the disk cache (unless flag is set), the lyrics service, and finally a .lrc file
 * beside the song. Text is parsed with VerbatimLyricsParserImpl for LRCX and with LyricsParserImpl
 * otherwise, shifted by the stored offset and split to the screen width, and both versions are
 * posted through LyricsSendNotice. Once a check finds cancelled set, the run returns without
 * posting anything more.
 */
package cn.zenrevik.player.lyrics;

import cn.zenrevik.player.bean.Music;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;

/**
 * 歌词加载任务：先读缓存，再联网获取，最后尝试本地歌词文件
 */
public final class LyricsRunner extends LyricsBaseRunner {

    public LyricsRunner(Music music, boolean daemon, Music altMusic) {
        this.music = music;
        this.flag = daemon;
        this.altMusic = altMusic;
    }

    @Override
    public void run() {
        if (!cancelled) {
            LyricsSendNotice.notifyStatusWithFlag(music, LyricsDefine.DownloadStatus.BEGIN, flag);
        }

        if (!cancelled && music == null) {
            LyricsSendNotice.notifyStatusWithFlag(music, LyricsDefine.DownloadStatus.FAILED, flag);
            return;
        }

        if (!cancelled) {
            loadLyrics();
        }
    }

    private void loadLyrics() {
        LyricsDefine.LyricsInfo lyricsInfo = null;
        // With flag set the cache is not read, so lyricsInfo stays null and fetchLyrics goes
        // straight to the network.
        if (!flag) {
            lyricsInfo = LyricsStream.loadCachedLyrics(music);
        }
        if (cancelled)
            return;

        boolean hasCachedLyrics = false;
        // Only cached text marked needRefresh goes to applyLyrics. loadCachedLyrics returns
        // needRefresh false, so its text goes to fetchLyrics, where a non-null argument skips the
        // network loop.
        if (lyricsInfo != null && lyricsInfo.content != null && lyricsInfo.needRefresh) {
            hasCachedLyrics = true;
        }

        if (hasCachedLyrics) {
            applyLyrics(lyricsInfo);
        } else {
            fetchLyrics(lyricsInfo);
        }
    }

    private void applyLyrics(LyricsDefine.LyricsInfo lyricsInfo) {

        if (lyricsInfo != null) {
            ILyrics lyricsB;
            if (lyricsInfo.type.isLRCX()) {
                lyricsB = (new VerbatimLyricsParserImpl()).parse(lyricsInfo.content);
            } else {
                lyricsB = (new LyricsParserImpl()).parse(lyricsInfo.content);
            }
            if (cancelled)
                return;

            if (lyricsB != null) {
                // 设置1-歌词偏移量
                lyricsB.setOffset(lyricsInfo.offset);
                // 设置2-根据歌词宽度，分割行歌词
                int displayWidth = getDisplayWidth();
                ILyrics lyricsC = lyricsB.cutByWidth(displayWidth);
                LyricsSendNotice.notifyLyrics(music, LyricsDefine.DownloadStatus.SUCCESS, lyricsB, lyricsC, flag);
            } else {
                // Cached text that fails to parse is dropped, and a fresh download is tried
                // instead.
                fetchLyrics(null);
                return;
            }
        }

        // After the cached lyrics are posted, one more online pass runs; LyricsStream.fetchLyrics
        // writes any content it receives to the disk cache, and that write is what this pass
        // leaves behind.
        long startTime = System.currentTimeMillis();

        int[] statusArr = { 0 };
        lyricsInfo = null;

        // 不走缓存直接进行歌词查询
        int retryCount = 2;
        boolean exit = false;
        while ((retryCount-- > 0) && !exit && lyricsInfo == null) {
            if (isNetworkAvailable()) {
                boolean lastTime = (retryCount == 0);
                lyricsInfo = LyricsStream.fetchLyrics(music, flag, altMusic, statusArr, lastTime);

                if (System.currentTimeMillis() - startTime > 15000L) {
                    statusArr[0] = 2;
                    exit = true;
                }
            }
            if (cancelled) {
                return;
            }
        }
    }

    private void fetchLyrics(LyricsDefine.LyricsInfo lyricsInfo) {

        LyricsDefine.DownloadStatus downloadStatus;
        long startTime = System.currentTimeMillis();
        // 状态：0-未知，1-网络失败，2-超时，3-无歌词
        int[] statusArr = { 0 };

        int retryCount = 2;
        boolean exit = false;
        // A retryCount of 2 gives at most two passes: the first runs with lastTime false, the
        // second with retryCount 0 and lastTime true. A pass with no network still uses up a try.
        // The loop also stops once lyrics arrive, or after 15000 ms, which sets status 2.
        while (retryCount-- > 0 && !exit && (lyricsInfo == null)) {
            if (isNetworkAvailable()) {
                boolean lastTime = (retryCount == 0);
                lyricsInfo = LyricsStream.fetchLyrics(music, flag, altMusic, statusArr, lastTime);

                if (System.currentTimeMillis() - startTime > 15000L) {
                    statusArr[0] = 2;
                    exit = true;
                }
            }
            if (cancelled) {
                return;
            }
        }

        boolean hasLyrics = (lyricsInfo != null);
        if (!hasLyrics) {
            // The local .lrc file is read only when flag is false and the service returned
            // nothing.
            if (!flag) {
                lyricsInfo = LyricsStream.loadLocalLyrics(music);
            }
        }

        if (cancelled) {
            return;
        }

        if (lyricsInfo != null) {
            ILyrics lyricsB;
            if (lyricsInfo.type.isLRCX()) {
                lyricsB = (new VerbatimLyricsParserImpl()).parse(lyricsInfo.content);
            } else {
                lyricsB = (new LyricsParserImpl()).parse(lyricsInfo.content);
            }
            if (cancelled) {
                return;
            }
            if (lyricsB != null) {
                // 设置1-歌词偏移量
                lyricsB.setOffset(lyricsInfo.offset);
                // 设置2-根据歌词宽度，分割行歌词
                int displayWidth = getDisplayWidth();
                ILyrics lyricsC = lyricsB.cutByWidth(displayWidth);
                LyricsSendNotice.notifyLyrics(music, LyricsDefine.DownloadStatus.SUCCESS, lyricsB, lyricsC, flag);
                return;
            }
        }

        // statusArr holds the code from the last fetch attempt (1 for network, 3 for no lyrics) or
        // 2 for the timeout. Codes 0, 1 and 2 are posted as FAILED and 3 as NONE. Lyrics that were
        // received but failed to parse also end up here.
        switch (statusArr[0]) {
        case 0:
            downloadStatus = LyricsDefine.DownloadStatus.FAILED;
            break;
        case 1:
        case 2:
            downloadStatus = LyricsDefine.DownloadStatus.FAILED;
            break;
        case 3:
            downloadStatus = LyricsDefine.DownloadStatus.NONE;
            break;
        default:
            return;
        }
        LyricsSendNotice.notifyStatusWithFlag(music, downloadStatus, flag);
    }

    private boolean isNetworkAvailable() {
        if (!NetworkUtils.isConnected()) {
            return false;
        }
        return true;
    }

    public static int getDisplayWidth() {
        // 获取不到屏幕宽度时使用默认宽度
        int scrWidth = ScreenUtils.getScreenWidth();
        // A screen width of 0 falls back to 3000 pixels; otherwise 40 dp of margin is taken off,
        // e.g. 1080 px minus 120 px at density 3 gives 960.
        if (scrWidth == 0) {
            scrWidth = 3000;
        } else {
            scrWidth = ScreenUtils.getScreenWidth() - SizeUtils.dp2px(40.0F);
        }
        return scrWidth;
    }
}
