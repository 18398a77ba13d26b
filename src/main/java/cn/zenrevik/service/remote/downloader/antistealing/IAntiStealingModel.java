/*
 * Contract for building an anti-stealing request URL from a download task and turning the server's
 * reply, as raw bytes or text, into a result.
 */
package cn.zenrevik.service.remote.downloader.antistealing;

import cn.zenrevik.service.remote.downloader.DownloadTask;

public interface IAntiStealingModel {
    /**
     * 构建防盗链url
     */
    String makeUrl(DownloadTask task,String sign);

    /**
     * 解析返回数据
     */
    AntiStealing.AntiStealingResult parseResultBytes(byte[] data);

    /**
     * 解析返回数据
     */
    AntiStealing.AntiStealingResult parseResult(String data);
}
