/*
 * Builds the conversion url that asks the server for a playable link to a song, and parses the
 * key=value reply into an AntiStealingResult. When no sig is given, makeUrl takes a quality string
 * such as "320kmp3" from the song's download resource or from BitrateHelper. Otherwise it builds
 * the string from the task's bitrate and format, then passes it with a format list to UrlBuilder.
 * A reply arrives as GBK bytes or text and is accepted only when url, format and sig are all
 * present.
 */
package cn.zenrevik.service.remote.downloader.strategy;

import android.text.TextUtils;
import android.util.Log;

import cn.zenrevik.player.bean.NetResource;
import cn.zenrevik.player.util.ErrorReporter;
import cn.zenrevik.player.util.UrlBuilder;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.service.Quality;
import cn.zenrevik.service.remote.downloader.BitrateHelper;
import cn.zenrevik.service.remote.downloader.DownloadTask;

public class MusicAntiStealingStrategy implements DownloadStrategy {

    private static String lastMusicName = "";

    private static int failCount = 0;

    @Override
    public String makeUrl(DownloadTask task, String sig) {

        if (task == null) {
            Log.d("MusicAntiStealing", "makeUrl task is null");
            return "";
        }

        String myQuality = null;

        String musicName = null;
        if (task.music != null) {
            musicName = task.music.getName();
        }

        // Counts songs without a positive mid by name change. Each name that differs from
        // lastMusicName bumps the static failCount, stopping at 10; repeated requests for the same
        // name do not count.
        if (task.music != null && task.music.getMid() < 1) {
            if (failCount < 10 && lastMusicName != null) {
                if (!lastMusicName.equals(task.music.getName())) {
                    failCount++;
                    lastMusicName = task.music.getName();
                }
            }
        }

        if (TextUtils.isEmpty(sig)) {

            if (task.downType == DownloadProxy.DownType.PLAY || task.downType == DownloadProxy.DownType.PREFETCH
                || task.downType == DownloadProxy.DownType.SONG || task.downType == DownloadProxy.DownType.WIFIDOWN
                || task.downType == DownloadProxy.DownType.OFFLINE) {
                // An explicit quality prefers the song's own download resource and returns at
                // once; bitrate 320 with format "MP3" gives "320kmp3". Lossless requests add flac
                // to the accepted formats.
                if (task.quality != Quality.Q_AUTO) {
                    NetResource download = task.music.getDownloadResource();
                    if (download != null && download.getBitrate() > 0) {
                        myQuality = (download.getBitrate() + "k" + download.getFormat()).toLowerCase();
                    }
                    if (myQuality != null) {
                        Log.d("MusicAntiStealing",
                            "MusicName:" + musicName + "  task type:" + task.downType.toString() + "  getBestResource:"
                                + myQuality);
                        return UrlBuilder.buildConvertUrl((int) task.music.getMid(), task.quality == Quality.Q_LOSSLESS
                                ? "flac|mp3|aac" : "mp3|aac", myQuality, sig);
                    }
                }
            }

            if (myQuality == null) {
                // With no usable resource, or for Q_AUTO or other types, BitrateHelper maps
                // quality and type to the string. An empty string is reported, but makeUrl still
                // continues.
                myQuality = BitrateHelper.getBitrateString(task.quality, task.downType);
                Log.d("MusicAntiStealing",
                    "MusicName:" + musicName + "  task type:" + task.downType.toString() + "  getBitrateString:"
                            + myQuality);
            }
            if (TextUtils.isEmpty(myQuality)) {
                ErrorReporter.assertTrue(false,
                    "bitrate is null at cn.zenrevik.service.remote.downloader.strategies.MusicStrategyBase.makeUrl");
            }
        } else {
            Log.d("MusicAntiStealing",
                "MusicName:" + musicName + "  task type:" + task.downType.toString() + "  antiStealingsig is not empty!");
        }

        String type;

        // Only full downloads accept flac; play and prefetch streams ask for mp3 or aac.
        if (task.downType == DownloadProxy.DownType.SONG || task.downType == DownloadProxy.DownType.WIFIDOWN
            || task.downType == DownloadProxy.DownType.OFFLINE) {
            type = "flac|mp3|aac";
        } else {
            type = "mp3|aac";
        }

        int bitrate = task.bitrate;
        String format = task.format;

        // When sig is set, or BitrateHelper gave null, the task's own bitrate and format are used:
        // 128 and "aac" become "128kaac".
        if (myQuality == null) {
            myQuality = bitrate + "k" + format;
        }

        int rid = (int) task.music.getMid();

        return UrlBuilder.buildConvertUrl(rid, type, myQuality, sig);
    }

    @Override
    public AntiStealing.AntiStealingResult parseBytes(byte[] result) {
        AntiStealing.AntiStealingResult ret = null;

        try {
            // Decodes the reply as GBK; any failure, including a null array, yields null.
            String str = new String(result, "gbk");
            ret = parse(str);
        } catch (Exception e) {
        }

        return ret;
    }

    @Override
    public AntiStealing.AntiStealingResult parse(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }

        // Splits on LF or CRLF. A reply of fewer than three lines cannot carry url, format and
        // sig, so it is rejected early.
        String[] lines = result.split("\\n|\\r\\n");

        if (lines.length < 3) {
            return null;
        }

        AntiStealing.AntiStealingResult ret = new AntiStealing.AntiStealingResult();

        for (String line : lines) {
            int start = line.indexOf("=");

            if (start != -1) {
                // Only the first '=' separates key from value, so a url containing '=' stays
                // whole; unknown keys are ignored.
                String info = line.substring(start + 1).trim();

                if (line.startsWith("format=")) {
                    ret.format = info;
                } else if (line.startsWith("bitrate=")) {
                    try {
                        // A non-numeric bitrate is logged and leaves bitrate unchanged.
                        ret.bitrate = Integer.parseInt(info);
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                } else if (line.startsWith("url=")) {
                    ret.url = info;
                } else if (line.startsWith("sig=")) {
                    ret.sig = info;
                } else if (line.startsWith("quality=")) {
                    ret.quality = info;
                } else if (line.startsWith("usep2p=")) {
                    // P2P is enabled only by the exact value "1".
                    ret.useP2p = info.equals("1");
                }
            }
        }

        if (TextUtils.isEmpty(ret.url) || TextUtils.isEmpty(ret.format) || TextUtils.isEmpty(ret.sig)) {
            return null;
        }

        return ret;
    }
}
