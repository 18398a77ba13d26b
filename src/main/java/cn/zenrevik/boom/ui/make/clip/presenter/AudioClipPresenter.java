/*
 * Drives the audio clip screen for one Music: it downloads the track, decodes a waveform, plays it
 * through MakePlayerManager and cuts the chosen window to a file. showEmptyState creates the timer
 * and runs loadAudio in the background. The download listener's finish callback sets
 * music.filePath, starts a simulated progress timer and calls decodeSpectrum, which computes bars
 * off the main thread and posts the waveform and playback through MessageCenter. release sets
 * cancelled, and posted callbacks check it so that late results are dropped. addMusic must run
 * first, because loading reads music and duration.
 */
package cn.zenrevik.boom.ui.make.clip.presenter;

import android.text.TextUtils;
import android.util.Log;

import cn.zenrevik.boom.ui.make.view.PlayerView;
import cn.zenrevik.boom.ui.make.player.MakePlayerManager;
import cn.zenrevik.boom.ui.make.utils.DurationUtils;
import cn.zenrevik.boom.ui.make.view2.RecordView;
import cn.zenrevik.boom.ui.widget.TimelineDimens;
import cn.zenrevik.common.executor.AppExecutors;
import cn.zenrevik.p2p.FileServerJNI;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.modulemgr.ModuleManager;
import cn.zenrevik.player.util.CountdownTimer;
import cn.zenrevik.player.util.DensityUtils;
import cn.zenrevik.player.util.KwDirs;
import cn.zenrevik.player.util.FileUtils2;
import cn.zenrevik.player.util.ThreadUtil;
import cn.zenrevik.service.DownloadDelegate;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.service.DownloadService;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.service.Quality;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.ToastUtils;

import org.ijkplayer.IjkUtil;

public class AudioClipPresenter implements PlayerView,CountdownTimer.TimerListener  {
    /**
     * Set by addMusic. Its filePath is replaced by the downloaded (or decrypted) path, or by an
     * empty string when the download fails.
     */
    private Music music;
    //歌词业务开始播放的时间
    private int position;
    protected final RecordView view;

    /**
     * 频谱相关
     */
    private volatile int duration;
    /**
     * One level per waveform bar, holding count entries, filled by IjkUtil.calcDecibelLevel and
     * redrawn unchanged by removeAt.
     */
    private double[] decibels;
    /**
     * Waveform width in pixels from DurationUtils.durationToPixels. width is its integer
     * truncation and drives count and remainder.
     */
    private float realWidth;
    private int width;
    private boolean cancelled;
    /**
     * Start position handed to MakePlayerManager.play. It is set only by seekTo, together with
     * position.
     */
    private int offset;
    private String tag;
    private CountdownTimer timer;

    private final String TAG = "LyricPresenterImpl";
    /**
     * Sentinel meaning no download is held. release cancels only when downloadId differs from it.
     */
    private final int INVALID_ID = -996;
    /**
     * Real download percentages above this are not shown. After the download finishes, progress
     * jumps here and onTimer simulates the rest up to 98.
     */
    private final int MAX_PROGRESS = 60;
    
    private boolean viewDetached = false;

    private int downloadId = INVALID_ID;
    private String loadingText = "正在加载";
    private int progress = 0;
    /**
     * Number of bars, each taking 2 * gapSmall pixels, with remainder holding the leftover pixels.
     * For example, width 1003 and gapSmall 4 give count 125 and remainder 3.
     */
    private int count;
    private int remainder;
    //是否解析频谱
    private boolean decoded = false;
    // 裁剪片段时长
    private int clipDuration = TimelineDimens.maxDuration;
    //是否开启裁剪播放
    private boolean clipPlaying = false;
    private String clipPath;

    public AudioClipPresenter(RecordView view) {
        this.view = view;
    }

    @Override
    public void showEmptyState() {
        // Timer is recreated on each load so its ticks reach onTimer here. It must exist before
        // the download finishes, because startProgressTimer and stopProgressTimer skip a null
        // timer.
        timer = new CountdownTimer(this);
        // Download setup runs off the calling thread. Lyrics are loaded for the same music at the
        // same time.
        AppExecutors.TaskExecutor.execute(() -> {
            loadAudio();
        });
        ModuleManager.getLyrics().load(music);
    }

    @Override
    public void showContentState() {
        release();
    }

    private void loadAudio() {
       if (music == null) {
            view.onRequestError(0, "歌曲为空，请回到主页选择歌曲!");
            return;
        }
        //如果解析好 什么也不干
        if (decoded) {
            return;
        }
        // Clears a previous release so the callbacks of this new download are not ignored.
        cancelled = false;
        pauseClipPlayback();
        pausePlayer();
        view.showToast("开始下载...");
        // The id is kept so the listener can ignore progress and finish events from other
        // downloads.
        downloadId = DownloadService.getInstance().startDownloadByRid(music, false, DownloadProxy.DownType.PLAY, Quality.Q_AUTO, downloadListener);
    }

    /**
     * Starts the 300 tick only if it is not already running, on the MessageCenter thread. Repeated
     * calls therefore do not stack timers.
     */
    private void startProgressTimer() {
        MessageCenter.post(new MessageCenter.MessageTask() {
            @Override
            public void call() {
                if (timer != null && !timer.isRunning()) {
                    timer.start(300);
                }
            }
        });
    }

    private void stopProgressTimer() {
        if (timer != null && timer.isRunning()) {
            timer.stop();
        }
    }

    //音频频谱
    public void decodeSpectrum() {
      if (cancelled) {
            return;
        }
      
        // Reached after a failed download, which leaves filePath empty. The error goes to the view
        // and no decode thread is started.
        if (TextUtils.isEmpty(music.filePath)) {
            ToastUtils.showShort("歌曲文件下载错误，请重试");
            view.onRequestError(0, "");
            return;
        }
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (duration <= 0) {
                    // The probed value is treated as seconds and scaled to milliseconds. This only
                    // happens when addMusic gave no positive duration.
                    duration = (int) IjkUtil.getMediaFileDuration(music.filePath);
                    duration *= 1000;
                    Log.v(TAG,"给底层传的文件路径: " + music.filePath + "    时长: " + duration);
                }
                
                // A rejected duration shows DurationUtils' message as the title and leaves decoded
                // false, so a later load can retry.
                if (!DurationUtils.checkDuration(duration)) {
                    MessageCenter.post(new MessageCenter.MessageTask() {
                        @Override
                        public void call() {
                            view.showTitle(DurationUtils.getDurationError(duration));
                        }
                    });
                    return;
                }
               
                int time = duration;
                Log.v(TAG,"给底层传入的值，文件路径: " + music.filePath + "     时长 mMusic.duration: " + duration);
                // The whole song from 0 to its length in seconds is read into one PCM buffer.
                // Running out of memory is caught and reported instead of crashing the thread.
                float remove_wave_time = DurationUtils.toSeconds(time);//截取点
                short[] audiobuf = null;
                try {
                    audiobuf = IjkUtil.cutAudiotoBuffer(music.filePath, 0.0f, remove_wave_time);
                } catch (OutOfMemoryError e) {
                    ToastUtils.showShort("内存不足，请关闭其他应用后重试");
                    decoded = false;
                    MessageCenter.post(new MessageCenter.MessageTask() {
                        @Override
                        public void call() {
                            stopProgressTimer();
                            view.dismissLoadingDialog();
                        }
                    });
                    return;
                }

                if (audiobuf != null) {
                    realWidth = DurationUtils.durationToPixels(duration);
                    width = (int) realWidth;
                    count = width / (TimelineDimens.gapSmall * 2);
                    remainder = width % (TimelineDimens.gapSmall * 2);
                    Log.v("spectrum_log","realWidth: " + realWidth + "  width: " + width + "    count: " + count);
                    // decoded is set before the bar-count check, so isPlaying reports true even
                    // when count is 0 and no waveform is drawn.
                    decoded = true;
                    if (count <= 0) {
                        MessageCenter.post(new MessageCenter.MessageTask() {
                            @Override
                            public void call() {
                                stopProgressTimer();
                                view.showTitle("音频频谱解析失败");
                                view.dismissLoadingDialog();
                            }
                        });
                        return;
                    }
                    decibels = IjkUtil.calcDecibelLevel(audiobuf,count);

                    // Two tasks are posted. This one ends the progress display at once, and the
                    // one delayed by 500 draws the waveform and starts clip playback from offset.
                    MessageCenter.post(new MessageCenter.MessageTask() {
                        @Override
                        public void call() {
                            if (cancelled) {
                                stopProgressTimer();
                                return;
                            }
                            view.showToast("加载完成");
                            stopProgressTimer();
                        }
                    });

                    MessageCenter.postDelayed(500, new MessageCenter.MessageTask() {
                        @Override
                        public void call() {
                            if (cancelled) {
                                return;
                            }

                            if (viewDetached) {
                                return;
                            }
                            
                            view.updateWaveform(realWidth, width, decibels,count,remainder);
                            // The main player is released first so that only the clip player
                            // plays. clipPlaying then lets the pause and resume methods act.
                            pausePlayer();
                            MakePlayerManager.getInstance().play(music.filePath,offset);
                            clipPlaying = true;
                        }
                    });

                } else {
                    ToastUtils.showShort("裁剪出错，请重试");
                    decoded = false;
                    MessageCenter.post(new MessageCenter.MessageTask() {
                        @Override
                        public void call() {
                            stopProgressTimer();
                            view.dismissLoadingDialog();
                        }
                    });
                }
            }
        });
    }
    
    /**
     * Releases, rather than pauses, the shared play control, and only when its status is PLAYING.
     */
    private void pausePlayer() {
        if (ModuleManager.getPlayControl().getStatus() == PlayProxy.Status.PLAYING) {
            ModuleManager.getPlayControl().release();
        }
    }
    
    /**
     * Only pauses playback this presenter started, not other audio in MakePlayerManager.
     */
    private void pauseClipPlayback() {
        if (MakePlayerManager.getInstance().isPlaying() && clipPlaying) {
            MakePlayerManager.getInstance().pause();
        }
    }

    @Override
    public void release() {
        // This is set first so that pending download, decode and timer callbacks return early. The
        // download is only cancelled while a download id is held.
        cancelled = true;
        if (downloadId != INVALID_ID) {
            ModuleManager.getDownload().cancelDownload(downloadId);
            stopProgressTimer();
            downloadId = INVALID_ID;
        }
    }

    @Override
    public void addMusic(Music music, String tag) {
        // The duration comes from the music in milliseconds. If reading it throws, it becomes 0 so
        // decodeSpectrum probes the file instead.
        this.music = music;
        this.tag = tag;
        if (this.music != null) {
            try {
                duration =  this.music.getDuration();
            } catch (Exception e) {
                e.printStackTrace();
                duration = 0;
            }
        }
    }
    
    @Override
    public int getSize() {
        // Returns the clip start in milliseconds as set by seekTo.
        return position;
    }
    
    @Override
    public int getPositionAt(int pos) {
        // Converts milliseconds to a scroll pixel, minus TimelineDimens.startOffset, and returns
        // -1 outside 0..duration. For example, pixelsPerMs 0.1 and pos 5000 give 500 -
        // startOffset. It also releases the main player.
        if (pos < 0 || pos > duration) {
            Log.v("spectrum_log","mLyricView 时间计算出错 - _ -!  : " + pos);
            return -1;
        }
        pausePlayer();
        int position;
        position = (int) (TimelineDimens.pixelsPerMs * pos);
        if (pos >= 0) {
            position += -TimelineDimens.startOffset;
        }
        return position;
    }
    
    @Override
    public void pausePlayback() {
        // Resumes the clip player if it still holds this file, otherwise replays from offset. It
        // does nothing until decodeSpectrum has started clip playback.
        if (!clipPlaying) {
            return;
        }

        if (MakePlayerManager.getInstance().isCurrentPath(music.filePath)) {
            MakePlayerManager.getInstance().resume();
        } else {
            MakePlayerManager.getInstance().play(music.filePath, offset);
        }
    }

    @Override
    public void startPlayback() {
        // Pauses the clip player, but only after clip playback has been started.
        if (clipPlaying) {
            MakePlayerManager.getInstance().pause();
        }
    }

    @Override
    public void seekTo(int pos) {
        // offset is the playback start, while position is the clip start read by clearAll,
        // removeAt and getSize.
        this.offset = pos;
        this.position = pos;
    }

    @Override
    public int getDuration(int pos) {
        Log.v("spectrum_log", "移动的时间  : " + pos);
        // Passes pos through unchanged when it lies in 0..duration, otherwise returns -1.
        if (pos < 0 || pos > duration) {
            Log.v("spectrum_log","mSpectrumView 时间计算出错 - _ -!  : " + pos);
            return -1;
        }
        return pos;
    }

    @Override
    public String getNameAt(int pos) {
        if (pos < 0 || pos > duration) {
            Log.v("spectrum_log","mSpectrumView 时间计算出错 - _ -!  : " + pos);
            return "";
        }

        // Label is start and end as formatted times, with the end capped at the song length.
        int endTime = computeEndTime(pos,duration);
        Log.v("spectrum_log","移动的时间  " + "pos: " + pos + "   duration: " + duration + "     endTime: " + endTime);

        return DurationUtils.formatDuration(pos) + "  -  " + DurationUtils.formatDuration(endTime);
    }

    private int computeEndTime(int pos,int duration) {
        int endTime;
        // End is the start plus the current clip length, capped at duration, with a duration below
        // 1 treated as 15000. For example, a 15000 clip gives 55000 from pos 40000, and 60000
        // (capped) from pos 50000 when duration is 60000.
        endTime = pos + TimelineDimens.getCurrentDuration();
        duration = duration < 1 ? 15000 : duration;
        endTime = Math.min(endTime, duration);
        return endTime;
    }

    @Override
    public boolean isPlaying() {
        // Reports whether the waveform decode completed, not player state.
        return decoded;
    }

    @Override
    public int getCurrentIndex() {
        // Returns the song length in milliseconds, which removeAt uses as the end bound.
        return duration;
    }

    @Override
    public void clearAll() {
        // Cuts from position to position plus clip length (capped by the clip player's duration)
        // into a new m4a file under KwDirs.EDIT_TEMP.
        if (music == null || TextUtils.isEmpty(music.filePath)) {
            ToastUtils.showShort("音频有错误，请重新加载");
            return;
        }
        MakePlayerManager.getInstance().pause();
        view.showToast("正在裁剪，请稍后 ....");
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                // A timestamp is appended before hashing, so each cut gets its own file name.
                String name = music.getName() + System.currentTimeMillis();
                String prefix = EncryptUtils.encryptMD5ToString(name);
                clipPath = DensityUtils.randomPrefix(KwDirs.EDIT_TEMP) + prefix + ".m4a";
                Log.v(TAG, "裁剪后的文件路径: " + clipPath);
                // The start is captured once, so the result reported to the view matches the range
                // that was cut.
                int pos = position;
                int playerDuration = MakePlayerManager.getInstance().getDuration();
                int currentTime = computeEndTime(position, playerDuration);
                Log.v(TAG, "时间 : " + currentTime);
                // Any file already at the path is removed before IjkUtil writes it. A nonzero
                // return code means the cut failed.
                FileUtils2.delete(clipPath);
                float remove_wave_time = DurationUtils.toSeconds(pos);//截取点
                float currentSeconds = DurationUtils.toSeconds(currentTime);//截取点
                int code = IjkUtil.cutAudiotoWav(music.filePath,clipPath,remove_wave_time,currentSeconds);
                if (code != 0) {
                    ToastUtils.showShort("转换音频错误，错误码: " + code);
                    Log.v(TAG, "转换m4a错误，错误码: " + code + "  文件路径: " + music.filePath);

                    MessageCenter.post(new MessageCenter.MessageTask() {
                        @Override
                        public void call() {
                            if (cancelled) {
                                return;
                            }

                            if (viewDetached) {
                                return;
                            }

                            view.dismissLoadingDialog();
                        }
                    });
                    Log.v(TAG,"转换失败，请重新尝试");
                    return;
                }

                MessageCenter.post(new MessageCenter.MessageTask() {
                    @Override
                    public void call() {
                        if (cancelled) {
                            return;
                        }

                        if (viewDetached) {
                            return;
                        }

                        view.showToast("转换完成!");
                        view.dismissLoadingDialog();
                        // The view receives the file, the start in milliseconds, the current clip
                        // length and the music's mid.
                        view.showRecordResult(clipPath,pos, TimelineDimens.getCurrentDuration(),music.getMid());
                    }
                });
            }
        });
    }
    
    @Override
    public void removeAt(int pos) {
        // pos is a change in seconds. The result is clamped to the minimum or maximum with a
        // toast. If start plus length passes the song end in whole seconds, the length steps back
        // one second and no redraw happens. For example, start 50000, length 16000 and duration
        // 60000 give 66 > 60, so the length returns to 15000.
        clipDuration = clipDuration + (pos * 1000);
        view.showProgress(clipDuration);
        if (clipDuration <= TimelineDimens.minDuration) {
            clipDuration = TimelineDimens.minDuration;
            ToastUtils.showShort("音频截取时间最短10秒");
        } else if (clipDuration >= TimelineDimens.totalDuration) {
            clipDuration = TimelineDimens.totalDuration;
            ToastUtils.showShort("音频截取时间最长20秒");
        } else if ((getSize() / 1000) + clipDuration/1000 > (getCurrentIndex() / 1000)) {
            clipDuration -= 1000;
            TimelineDimens.setCurrentDuration(clipDuration);
            ToastUtils.showShort("该音频已到头");
            return;
        }

        // The new length is stored and the start offset shifted, then the existing waveform data
        // is redrawn.
        TimelineDimens.setCurrentDuration(clipDuration);
        TimelineDimens.updateStartOffset(clipDuration);
        view.showError(clipDuration/1000);
        view.updateWaveform(realWidth, width, decibels,count,remainder);
        pausePlayer();
    }


    //下载监听
    private DownloadDelegate downloadListener = new DownloadDelegate() {
        @Override
        public void DownloadDelegate_Progress(final int id, final int total, final int received, final float fSpeed) {
            // Events for any other download id, including ones from before a newer load, are
            // ignored.
            if (id != downloadId) {
                return;
            }

            if (cancelled) {
                stopProgressTimer();
                view.dismissLoadingDialog();
                return;
            }

            MessageCenter.post(new MessageCenter.MessageTask() {
                @Override
                public void call() {
                    // A zero total is skipped so no percentage is computed. For example, received
                    // 3000000 of total 10000000 shows 30%.
                    if (total != 0) {
                        int progress = (int)((float)received / total * 100);

                        if (progress <= MAX_PROGRESS) {
                            if (cancelled) {
                                stopProgressTimer();
                                view.dismissLoadingDialog();
                            } else {
                                view.showToast(loadingText + progress + "% ...");
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void DownloadDelegate_Start(int id, String filePath, String bitrate, int fileSize, int time, int errorCode, DownloadDelegate.DataSrc dataSrc) {
        }

        @Override
        public void DownloadDelegate_Finish(int id, DownloadDelegate.ErrorCode errorCode, String pathName) {
            if (id != downloadId) {
                return;
            }

            if (cancelled) {
                stopProgressTimer();
                return;
            }
            if (errorCode == DownloadDelegate.ErrorCode.SUCCESS) {
                // A decode already done is not repeated for a second finish event.
                if (decoded) {
                    return;
                }
                // Encrypted downloads are decrypted into a sibling file whose path ends with
                // audiostream.aac, and that copy is what gets decoded and played.
                if (!TextUtils.isEmpty(pathName) && FileServerJNI.isEncrypted(pathName)) {
                    String path = pathName + "audiostream.aac";
                    FileServerJNI.Decrypt(pathName, path);
                    pathName = path;
                }
                music.filePath = pathName;
                Log.v(TAG,"下载之后的路径是: " +  music.filePath);
                // The simulated progress continues from the real-progress cap.
                progress = MAX_PROGRESS;
                startProgressTimer();
                decodeSpectrum();
            } else {
                // An empty path makes decodeSpectrum report an error if it is called later.
                music.filePath = "";
                view.onRequestError(0, "");
            }
        }
    };

    @Override
    public void onTimer(CountdownTimer timer) {
        MessageCenter.post(new MessageCenter.MessageTask() {
            @Override
            public void call() {
                if (cancelled) {
                    stopProgressTimer();
                    return;
                }

                if (progress >= 98) {
                    view.showToast(loadingText + 98 + "% ...");
                    stopProgressTimer();
                    return;
                }
                int surplusPro = 100 - progress - 1;
                int randNum  = (int) (Math.random() * surplusPro);

                progress += randNum;
                view.showToast(loadingText + progress + "% ...");
                Log.v(TAG,"进度是: " +  loadingText + progress + "% ...     surplusPro: " + surplusPro + "    randNum: " + randNum);
            }
        });
    }
}
