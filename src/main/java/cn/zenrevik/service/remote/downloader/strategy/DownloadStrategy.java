/*
 * Declares how a music download turns server text into an AntiStealingResult and into a request
 * url, and supplies the listener that names its files. create always returns a new CacheFiles.
 * CacheFiles first builds a .dat part path, and buildSavePath maps that to the finished name.
 * finishFile moves the part onto the finished name once the task carries both sig and filePath.
 */
package cn.zenrevik.service.remote.downloader.strategy;

import android.text.TextUtils;

import cn.zenrevik.service.DownloadProxy.DownType;
import cn.zenrevik.service.remote.downloader.DownloadCache;
import cn.zenrevik.service.remote.downloader.DownloadTask;
import cn.zenrevik.service.remote.downloader.listener.DownloadListener;

import java.io.File;

public interface DownloadStrategy {
    AntiStealing.AntiStealingResult parse(String msg);

    AntiStealing.AntiStealingResult parseBytes(byte[] bs);

    String makeUrl(DownloadTask task, String sig);

    /**
     * Where downloads of a type keep their files (DownloadCore sets it on each task).
     */
    static DownloadListener create(DownType downType) {
        // downType is not consulted here; the same naming rules apply to every type, and each
        // method reads the type from the task later.
        return new CacheFiles();
    }

    /**
     * Song downloads write "id.bitrate.tag.format.dat" part files, the layout DownloadCache finds
     * and parses: SONG into the song directory, the other types into the cache directory, where
     * the finished file is the same name ending in ".song" (the played and prefetched cache
     * findSongInfo looks up). A finished SONG becomes "name-artist-id.format" in the song directory.
     * Other downloads (a url) write "savePath.dat", or "&lt;cache dir&gt;name.dat" with the target name
     * or the url's hash, and finish as that path without ".dat".
     */
    final class CacheFiles implements DownloadListener {

        @Override
        public String buildTempPath(DownloadTask task) {
            if (task.music != null) {
                long id = task.music.getMid();
                // With no positive mid, the sign must be a decimal number or parseLong throws. For
                // example, sign "123" with bitrate 128, tag "song" and format aac gives
                // "123.128.song.aac.dat" after the directory.
                if (id <= 0 && !TextUtils.isEmpty(task.music.getSign())) {
                    id = Long.parseLong(task.music.getSign());
                }
                // A non-empty tag in the anti-stealing result wins over the one derived from the
                // download type.
                String tag = task.result != null && !TextUtils.isEmpty(task.result.tag) ? task.result.tag : tagOf(task.downType);
                String format = !TextUtils.isEmpty(task.format) ? task.format : "aac";
                String dir = task.downType == DownType.SONG ? DownloadCache.getSongDir() : DownloadCache.getCacheDir();
                return dir + id + "." + task.bitrate + "." + tag + "." + format + ".dat";
            }
            if (!TextUtils.isEmpty(task.savePath)) {
                return task.savePath + ".dat";
            }
            // Without music or savePath, format doubles as the file name. Failing that, the name
            // is the path's hash masked to non-negative (hash -5 becomes 2147483643), or priority
            // when path is null.
            String name = !TextUtils.isEmpty(task.format) ? task.format
                    : String.valueOf(task.path == null ? task.priority : task.path.hashCode() & 0x7fffffff);
            return DownloadCache.getCacheDir() + name + ".dat";
        }

        @Override
        public String buildSavePath(DownloadTask task) {
            String temp = TextUtils.isEmpty(task.sig) ? buildTempPath(task) : task.sig;
            if (!temp.endsWith(".dat")) {
                // A finished file that was found again is its own save path.
                return temp;
            }
            // Strips the four characters of ".dat"; the suffix is always present by this point.
            String base = temp.endsWith(".dat") ? temp.substring(0, temp.length() - 4) : temp;
            if (task.music == null) {
                return base;
            }
            if (task.downType == DownType.SONG) {
                String format = !TextUtils.isEmpty(task.format) ? task.format : "aac";
                StringBuilder sb = new StringBuilder(DownloadCache.getSongDir());
                sb.append(safeName(task.music.getName())).append('-').append(safeName(task.music.getArtist()));
                // The id is appended only when positive, so a song named "A B" by "C" with mid 42
                // becomes "A_B-C-42.aac", and a sign-identified song ends at the artist.
                if (task.music.getMid() > 0) {
                    sb.append('-').append(task.music.getMid());
                }
                return sb.append('.').append(format).toString();
            }
            return base + ".song";
        }

        @Override
        public boolean finishFile(DownloadTask task) {
            if (TextUtils.isEmpty(task.sig) || TextUtils.isEmpty(task.filePath)) {
                return false;
            }
            // When the part path and the finished path are the same, the task counts as done only
            // if that file exists.
            if (task.sig.equals(task.filePath)) {
                return new File(task.filePath).exists();
            }
            if (!new File(task.sig).exists()) {
                // Already finished earlier: the found file is the finished one.
                return new File(task.filePath).exists();
            }
            // Otherwise the part file exists, and DownloadCache.renameCacheFile moves it and
            // reports whether that worked.
            return DownloadCache.renameCacheFile(task.sig, task.filePath, task.music);
        }

        private static String tagOf(DownType type) {
            if (type == DownType.WIFIDOWN) {
                return "autodown";
            }
            if (type == DownType.OFFLINE) {
                return "offline";
            }
            return type == null ? "file" : type.name().toLowerCase();
        }

        private static String safeName(String name) {
            if (name == null) {
                return "";
            }
            // Runs of path separators, wildcard characters, quotes, angle brackets, pipes and
            // whitespace collapse to one underscore, so the result can be used as a file name.
            return name.replaceAll("[\\\\/:*?\"<>|\\s]+", "_");
        }
    }
}
