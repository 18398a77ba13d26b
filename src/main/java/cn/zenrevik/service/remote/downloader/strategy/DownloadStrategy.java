package cn.zenrevik.service.remote.downloader.strategy;

import cn.zenrevik.service.remote.downloader.DownloadTask;

public interface DownloadStrategy {
    AntiStealing.AntiStealingResult parse(String msg);

    AntiStealing.AntiStealingResult parseBytes(byte[] bs);

    String makeUrl(DownloadTask task, String sig);
}
