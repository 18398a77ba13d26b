package cn.zenrevik.service.remote.downloader;

import android.os.Handler;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.Sign;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.service.Quality;
import cn.zenrevik.service.remote.downloader.listener.DownloadListener;
import cn.zenrevik.service.remote.downloader.strategy.AntiStealing;

public final class DownloadTask {
    public String path;

    public Music music;

    public Sign sign;

    public Quality quality;

    public DownloadProxy.DownType downType;

    public boolean isCancelled;

    public boolean paused;

    public boolean isAuto;

    public int priority;

    public DownloadDelegate2 strategy;

    public long startTime;

    public DownloadListener listener;

    public Handler handler;

    public String sig;

    public String format;

    public int bitrate;

    public String filePath;

    public AntiStealing.AntiStealingResult result;
}
