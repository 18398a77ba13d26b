/*
 * Mutable per-song download record whose state, progress, retries and error code are written by
 * DownloadMgrImpl as the download moves along.
 */
package cn.zenrevik.player.modulemgr.download;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.service.Quality;

/**
 * 下载任务实体类
 */

public class DownloadTask {
    public Music music; 		                                    //音乐信息
    public DownloadState state; 	                                //下载任务状态
    /**
     * Fraction from 0 to 1, computed as downSize over fileSize and set to 1.0 on success.
     */
    public float progress; 	                                        //下载进度
    /**
     * Last speed reported by the proxy's progress callback.
     */
    public float speed; 	                                        //下载速度

    /**
     * 音质
     */
    public Quality quality;

    /**
     * Passed to the proxy's addTask as its cache flag.
     */
    public boolean useCache = false;

    /**
     * 任务id
     */
    public int taskId = -1;

    /**
     * 是否由于某种原因暂停的（0：不是 1：是）
     */
    public int pauseFlag = 0;

    /**
     * 任务重试次数（满3次不再重试）
     */
    public int retryCount = 0;

    /**
     * 错误码
     */
    public int errorCode;
}
