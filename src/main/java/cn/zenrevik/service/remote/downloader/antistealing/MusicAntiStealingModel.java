/*
 * Builds the anti-stealing request URL for a music download task and parses the key=value reply
 * into an AntiStealingResult. makeUrl picks a bitrate string and an accepted-format list from the
 * task's type, quality and signature, then passes them to UrlManagerUtils. parseResultBytes
 * decodes GBK bytes and forwards the text to parseResult, which returns null unless url, format
 * and sig are all present.
 */
package cn.zenrevik.service.remote.downloader.antistealing;

import android.text.TextUtils;
import android.util.Log;

import cn.zenrevik.player.bean.NetResource;
import cn.zenrevik.player.util.KwDebug;
import cn.zenrevik.player.util.UrlManagerUtils;
import cn.zenrevik.service.DownloadProxy.DownType;
import cn.zenrevik.service.Quality;
import cn.zenrevik.service.remote.downloader.BitrateInfo;
import cn.zenrevik.service.remote.downloader.DownloadTask;

public class MusicAntiStealingModel implements IAntiStealingModel {

    /**
     * Shared across instances: counts distinct songs with mid below 1, up to 10, while
     * lastMusicName holds the last one counted so that repeats of the same name are not counted
     * twice.
     */
    private static int failCount=0;
    private static String lastMusicName="";
    @Override
    public String makeUrl(DownloadTask task, String sig) {
        String bitrateStr =null;

        if(task == null){
            Log.d("MusicAntiStealing","makeUrl task is null");
            return "";
        }
        String MusicName = null;
        if(task.music != null)
            MusicName=task.music.getName();
        if(null!=task.music && task.music.getMid()<1 && (failCount<10) ){//没有找到的音乐
            if(null!=lastMusicName&&!lastMusicName.equals(task.music.getName())) {
                failCount++;
                lastMusicName = task.music.getName();
            }
        }
        // Without a signature the bitrate is chosen here; with one, bitrateStr stays null and the
        // final call falls back to the task's own bitrate and format.
        if(TextUtils.isEmpty(sig)) {
            if((task.downType==DownType.PLAY||task.downType==DownType.PREFETCH||task.downType==DownType.SONG||task.downType==DownType.WIFIDOWN||task.downType==DownType.OFFLINE)&&task.quality!=Quality.Q_AUTO) {
                NetResource res = task.music.getDownloadResource();
                // For example, a resource with bitrate 320 and format MP3 yields 320kmp3.
                if(res!=null&&res.getBitrate()>0)
                    bitrateStr = (res.getBitrate()+"k"+res.getFormat()).toLowerCase();
                if(bitrateStr!=null){
                    Log.d("MusicAntiStealing","MusicName:"+MusicName+"  task type:"+task.downType.toString()+"  getBestResource:"+bitrateStr);
                    // This early return lists flac only for lossless quality, unlike the final
                    // return, which decides by download type.
                    return UrlManagerUtils.makeAntiStealingUrl((int) (task.music.getMid()), ((task.quality == Quality.Q_LOSSLESS) ? "flac|mp3|aac" : "mp3|aac"), bitrateStr, sig);
                }
            }

            if (bitrateStr == null) {
                // Reached when the type or quality skips the resource lookup or the resource has
                // no positive bitrate.
                bitrateStr = BitrateInfo.getBitrateString(task.quality, task.downType);
                Log.d("MusicAntiStealing","MusicName:"+MusicName+"  task type:"+task.downType.toString()+"  getBitrateString:"+bitrateStr);
            }
            if (TextUtils.isEmpty(bitrateStr))
                KwDebug.assertTrue(false, "bitrate is null at cn.zenrevik.service.remote.downloader.strategies.MusicStrategyBase.makeUrl");
        }else {
            Log.d("MusicAntiStealing","MusicName:"+MusicName+"  task type:"+task.downType.toString()+"  antiStealingsig is not empty!");
        }
        // SONG, WIFIDOWN and OFFLINE downloads accept flac; all other types only mp3 and aac.
        return UrlManagerUtils.makeAntiStealingUrl((int) (task.music.getMid()),(task.downType == DownType.SONG||task.downType == DownType.WIFIDOWN || task.downType == DownType.OFFLINE) ? "flac|mp3|aac" : "mp3|aac",
                (bitrateStr == null) ? (task.bitrate + "k" + task.format) : bitrateStr,
                sig);
    }




    @Override
    public AntiStealing.AntiStealingResult parseResultBytes(byte[] data) {
        try {
            // Any failure, including an unsupported charset or a null array, yields null instead
            // of an exception.
            return parseResult(new String(data, "gbk"));
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public AntiStealing.AntiStealingResult parseResult(String data) {
        if (TextUtils.isEmpty(data))
            return null;
        // Lines are split on LF or CRLF; a reply with fewer than three lines counts as no result.
        String[] rows = data.split("\\n|\\r\\n");
        if(rows.length<3)
            return null;
        AntiStealing.AntiStealingResult result = new AntiStealing.AntiStealingResult();
        String sValue;
        for (String s : rows){
            // Lines without = are skipped, unknown keys are ignored, and a key seen twice keeps
            // its last value.
            int index = s.indexOf("=");
            if(index == -1)
                continue;
            sValue = s.substring(index + 1).trim();
            if (s.startsWith("format="))
                result.format = sValue;
            else if (s.startsWith("bitrate=")) {
                try {
                    result.bitrate = Integer.parseInt(sValue);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            else if (s.startsWith("url="))
                result.url = sValue;
            else if (s.startsWith("sig="))
                result.sig = sValue;
            else if (s.startsWith("quality="))
                result.quality = sValue;
            //每首音樂是否啟用p2p，1：啟用，0：不啟用。
            else if(s.startsWith("usep2p="))
                result.useP2p = sValue.equals("1");
        }
        //返回数据不完整
        if (TextUtils.isEmpty(result.url)
                || TextUtils.isEmpty(result.format)
                || TextUtils.isEmpty(result.sig))
            return null;
        return result;
    }
}
