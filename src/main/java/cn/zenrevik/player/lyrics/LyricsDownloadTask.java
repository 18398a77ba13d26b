/*
 * Runs one lyrics list search for music and reports the outcome through LyricsNotifier. It checks
 * the inherited cancelled flag between steps, so a cancelled task stops without sending further
 * notices.
 */
package cn.zenrevik.player.lyrics;

import java.util.List;

public final class LyricsDownloadTask extends LyricsTask {

    public LyricsDownloadTask() {
    }

    @Override
    public void run() {
        if (!cancelled) {
            LyricsNotifier.notifyStatusOnly(music, LyricsDefine.DownloadStatus.BEGIN);
        }

        // A null song is reported as FAILED right after BEGIN, without any search.
        if (!cancelled && music == null) {
            LyricsNotifier.notifyStatusOnly(music, LyricsDefine.DownloadStatus.FAILED);
            return;
        }

        if (!cancelled) {
            fetchLyrics();
        }
    }

    private void fetchLyrics() {
        LyricsDefine.LyricsSearchResult searchResult = null;
        List<LyricsDefine.LyricsItem> lyricsItems = null;
        int tryCount = 2;
        long startTime = System.currentTimeMillis();
        boolean timeout = false;

        // Runs at most two searches and stops early once items is non-null or 15000 ms have
        // passed. The time is checked only after each search, so a slow search is never cut short.
        while (tryCount-- != 0 && lyricsItems == null && !timeout) {
            searchResult = LyricsLoader.searchLyrics(music);
            lyricsItems = searchResult.items;
            if (System.currentTimeMillis() - startTime > 15000)
                timeout = true;
            if (cancelled)
                return;
        }

        // Code 2 from the last search is reported as NONE; any other miss is reported as FAILED.
        // An empty list is reported as NONE with no items.
        if (lyricsItems == null) {
            if (searchResult != null && searchResult.code == 2) {
                LyricsNotifier.notifyStatusOnly(music, LyricsDefine.DownloadStatus.NONE);
            } else {
                LyricsNotifier.notifyStatusOnly(music, LyricsDefine.DownloadStatus.FAILED);
            }
            return;
        }

        if (lyricsItems.isEmpty()) {
            LyricsNotifier.notifyLyricList(music, LyricsDefine.DownloadStatus.NONE, null);
        } else {
            LyricsNotifier.notifyLyricList(music, LyricsDefine.DownloadStatus.SUCCESS, lyricsItems);
        }
    }
}
