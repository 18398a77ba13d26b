/*
 * Downloads the song given to setMusic and decrypts it if needed, then decodes it on a worker
 * thread into per-bar decibel levels for the spectrum view. It then starts a preview of the song
 * from the chosen start time and, on request, cuts the selected window to a WAV file for the lyric
 * step. Call setMusic before attach, because attach starts the download and requests lyrics for
 * that song. Progress text shows real download percentages up to 60, and then a timer raises it at
 * random toward 98 while decoding runs. The flags cancelled, synthesized and prepared are shared
 * by the download callbacks, the worker runnables and the MsgMgr runners.
 */
package cn.zenrevik.boom.ui.make.presenter.impl;

import android.text.TextUtils;
import android.util.Log;

import cn.zenrevik.boom.ui.make.player.MakePlayControl;
import cn.zenrevik.boom.ui.make.presenter.ILyricPresenter;
import cn.zenrevik.boom.ui.make.utils.AudioUtils;
import cn.zenrevik.boom.ui.make.view.ILyricView;
import cn.zenrevik.boom.ui.widget.AudioViewConfig;
import cn.zenrevik.common.manager.OnlyWifiPlayManager;
import cn.zenrevik.p2p.FileServerJNI;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.util.KwDirs;
import cn.zenrevik.player.util.KwFileUtils;
import cn.zenrevik.player.util.KwThreadPool;
import cn.zenrevik.player.util.KwTimer;
import cn.zenrevik.service.DownloadDelegate;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.service.Quality;
import cn.zenrevik.service.ServiceMgr;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.ToastUtils;

import org.ijkplayer.IjkUtil;

public class LyricPresenterImpl implements ILyricPresenter, KwTimer.Listener {
    final ILyricView view;
    private Music music;
    private String pendingText;
    private KwTimer kwTimer;
    /**
     * Song length in ms. It is written by setMusic and by the loadSpectrum worker and read from
     * other threads. A value of 0 or less makes loadSpectrum probe the file for its length.
     */
    private volatile int duration;
    private int startTime;
    private boolean prepared;
    private boolean synthesized;
    private float realWidth;      // 计算出来的频谱的真正宽度 (未压缩)
    private int width;
    /**
     * One decibel level per spectrum bar, int_cnt entries. It is filled only when loadSpectrum
     * succeeds and is passed unchanged to every showSpectrum call.
     */
    private double[] DBs;
    private String wavPath;       // 歌词频谱裁剪后本地存取路径
    /**
     * Bar count and leftover pixels from dividing width by two bar widths. Both are recomputed on
     * each successful loadSpectrum.
     */
    private int int_cnt;
    private int int_remainder;
    /**
     * Set by cancel and cleared by downloadMusic. Every asynchronous callback checks it so that
     * work which finishes late neither updates the view nor restarts the timer.
     */
    private boolean cancelled;
    private final String TAG = "LyricPresenterImpl";
    private final int offset = -996;
    /**
     * Download percentages above this are not shown, and a successful download resets progress to
     * this value so the timer continues from 60.
     */
    private final int progressLimit = 60;
    /**
     * Selected clip length in ms, changed in whole-second steps by changeDuration and clamped to
     * the limits in AudioViewConfig.
     */
    private int selectedTime = AudioViewConfig.defaultDuration;
    private boolean stopped = false;
    /**
     * Holds the offset value until addTask returns a task id, and cancel passes whatever value it
     * holds to cancelDownload.
     */
    private int downloadId = offset;
    private String progressPrefix = "";
    private int progress = 0;
    private int currentPosition; //   歌词频谱选中位置 ms

    public LyricPresenterImpl(ILyricView view) {
        this.view = view;
    }

    @Override
    public void attach() {
        // The timer must exist before the download succeeds, because startTimer does nothing when
        // kwTimer is null.
        kwTimer = new KwTimer(this);
        OnlyWifiPlayManager.INSTANCE.runOnWifiForDownload(() -> downloadMusic());
        ModMgr.getLyricsMgr().requestLyrics(music);
    }

    private void downloadMusic() {
        if (music == null) {
            view.showMessage(0, "歌曲为空，请回到主页选择歌曲!");
            return;
        }
        // Once the spectrum has been built, the song is not downloaded again.
        if (synthesized)
            return;

        // Both the preview player and the main player are stopped so that nothing plays while the
        // new file downloads.
        cancelled = false;
        stopMakePlay();
        pausePlayer();
        view.showLyricError("");

        downloadId = ServiceMgr.getDownloadProxy().addTask(music, false, DownloadProxy.DownType.PLAY, Quality.Q_AUTO, new DownloadDelegate() {

            @Override
            public void onDownloadProcess(final int taskId, final int total, final int received, float speedKbps) {
                if (cancelled) {
                    stopTimer();
                    view.hideLoading();
                } else {
                    MsgMgr.post(new MsgMgr.Runner() {
                        @Override
                        public void call() {
                            // When total is 0 no percentage can be computed, so that report is
                            // skipped.
                            if (total != 0) {
                                // For example, 300000 of 1200000 bytes received gives 25. Values
                                // above 60 are dropped so the text does not pass the point where
                                // the timer takes over.
                                int percent = (int) (((float) received / (float) total) * 100);
                                if (percent <= progressLimit) {
                                    // Checked again because this runner runs later than the
                                    // callback, and cancel may have happened in between.
                                    if (cancelled) {
                                        stopTimer();
                                        view.hideLoading();
                                    } else {
                                        view.showLyricError(progressPrefix + percent + "% ...");
                                    }
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onDownloadStateChange(int i, ErrorCode errorCode, String filePath) {
                if (cancelled) {
                    stopTimer();
                } else {
                    if (errorCode == ErrorCode.SUCCESS) {
                        // A late success after the spectrum is already built is ignored.
                        if (synthesized) {
                            return;
                        }
                        // 本地文件解密
                        if (!TextUtils.isEmpty(filePath)) {
                            // An encrypted download is decrypted into a new file whose name is the
                            // original path with a suffix appended. That path then replaces
                            // filePath, so decoding and cutting read the plain audio.
                            boolean encypt = FileServerJNI.isEncrypted(filePath);
                            if (encypt) {
                                String desPath = filePath + "audiostream.aac";
                                FileServerJNI.Decrypt(filePath, desPath);
                                filePath = desPath;
                            }
                        }
                        music.filePath = filePath;
                        Log.v(TAG, "下载之后的路径是: " + music.filePath);
                        // Jumps the progress to 60 and starts the timer ticking before decoding
                        // begins on the worker.
                        progress = progressLimit;
                        startTimer();
                        loadSpectrum();
                    } else {
                        // Clearing filePath makes loadSpectrum and synthesize refuse to run on a
                        // failed download.
                        music.filePath = "";
                        view.showMessage(0, "");
                    }
                }
            }

            @Override
            public void onDownloadStateChangeMulti(int i, String s4, String s5, int i2, int i3, int i4, DataSrc src) {
            }


        });
    }

    private void startTimer() {
        MsgMgr.post(new MsgMgr.Runner() {
            @Override
            public void call() {
                // The isRunning guard stops a second start from being issued while the timer is
                // already ticking. Each tick calls onTimer.
                if (kwTimer != null && !kwTimer.isRunning())//没开启的时候才开启
                    kwTimer.start(300);
            }
        });
    }

    private void stopTimer() {
        if (kwTimer != null && kwTimer.isRunning()) {//开启的时候才停止
            kwTimer.stop();
        }
    }

    /**
     * Requires music to be non-null, because music.filePath is read before any other check.
     */
    public void loadSpectrum() {
        if (cancelled)
            return;
        if (TextUtils.isEmpty(music.filePath)) {
            ToastUtils.showShort("歌曲文件下载错误，请重试");
            view.showMessage(0, "");
            return;
        }
        KwThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // A duration from setMusic is reused. The media file is probed only when that
                // value is missing.
                if (duration <= 0) {
                    duration = (int) IjkUtil.getMediaFileDuration(music.filePath) * 1000;
                    Log.v(TAG, "给底层传的文件路径: " + music.filePath + duration);
                }

                // For an out-of-range length, only the tip text is shown. No spectrum is built and
                // prepared stays false, so play and pause do nothing.
                if (!AudioUtils.isDurationValid(duration)) {
                    MsgMgr.post(new MsgMgr.Runner() {
                        @Override
                        public void call() {
                            view.showLyric(AudioUtils.getDurationTip(duration));
                        }
                    });
                    return;
                }

                // Copied once so the cut length stays fixed even though the volatile field can
                // change.
                final int int_duration = duration;
                float second = AudioUtils.msToSeconds(int_duration);
                Log.v(TAG, "给底层传入的值，文件路径: " + music.filePath + "     时长 mMusic.duration: " + duration);
                short[] data = null;
                try {
                    // Decodes the whole song, from 0 to its length in seconds, into 16-bit
                    // samples. A large file can exhaust memory, which the catch below turns into a
                    // toast.
                    data = IjkUtil.cutAudiotoBuffer(music.filePath, 0, second);
                } catch (OutOfMemoryError e) {
                    ToastUtils.showShort("内存不足，请关闭其他应用后重试");
                    synthesized = false;
                    MsgMgr.post(new MsgMgr.Runner() {
                        @Override
                        public void call() {
                            stopTimer();
                            view.hideLoading();
                        }
                    });
                    return;
                }

                if (data != null) {
                    // The pixel width grows with the duration. For example, with a bar width of 3
                    // each bar takes 6 px, so a width of 1000 gives 166 bars and 4 leftover
                    // pixels.
                    realWidth = AudioUtils.durationToWidth(duration);
                    width = (int) realWidth;
                    int_cnt = width / (AudioViewConfig.barWidth * 2); // 屏幕显示频谱量
                    int_remainder = width % (AudioViewConfig.barWidth * 2);
                    Log.v("spectrum_log", "realWidth: " + realWidth + "  width: " + width + "    count: " + int_cnt);
                    // Marked as built before the bar-count check, so downloadMusic and later
                    // success callbacks return early from here on.
                    synthesized = true;
                    if (int_cnt > 0) {
                        DBs = IjkUtil.calcDecibelLevel(data, int_cnt);
                    } else {
                        MsgMgr.post(new MsgMgr.Runner() {
                            @Override
                            public void call() {
                                stopTimer();
                                view.showLyric("");
                            }
                        });
                        return;
                    }
                    // Clears the progress text and stops the fake-progress timer as soon as the
                    // levels are ready.
                    MsgMgr.post(new MsgMgr.Runner() {
                        @Override
                        public void call() {
                            if (cancelled) {
                                stopTimer();
                            } else {
                                view.showLyricError("");
                                stopTimer();
                            }
                        }
                    });
                    // After 500 ms the view draws the spectrum, the main player is paused, and the
                    // preview starts at startTime. Setting prepared then enables play and pause.
                    MsgMgr.postDelayed(500, new MsgMgr.Runner() {
                        @Override
                        public void call() {
                            if (cancelled) {
                                return;
                            }
                            if (stopped) {
                                return;
                            }
                            view.showSpectrum(realWidth, width, DBs, int_cnt, int_remainder);
                            pausePlayer();
                            MakePlayControl.getInstance().play(music.filePath, startTime);
                            prepared = true;
                        }
                    });
                } else {
                    // No samples came back, so synthesized is reset and a later download can try
                    // again.
                    ToastUtils.showShort("合成出错，请重试");
                    synthesized = false;
                    MsgMgr.post(new MsgMgr.Runner() {
                        @Override
                        public void call() {
                            stopTimer();
                            view.hideLoading();
                        }
                    });
                }
            }
        });
    }

    private void pausePlayer() {
        if (ModMgr.getPlayControl().getStatus() == PlayProxy.Status.PLAYING) {
            ModMgr.getPlayControl().pause();
        }
    }

    private void stopMakePlay() {
        if (MakePlayControl.getInstance().isPlaying() && prepared) {
            MakePlayControl.getInstance().pause();
        }
    }


    @Override
    public void setMusic(Music music, String pendingText) {
        // Takes the duration from the song. If that throws, the duration falls back to 0, which
        // makes loadSpectrum probe the file instead.
        this.music = music;
        this.pendingText = pendingText;
        try {
            if (this.music != null)
                duration = this.music.getDuration();
        } catch (Exception e) {
            duration = 0;
            e.printStackTrace();
        }
    }

    @Override
    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public int computeSpectrumX(int currentPosition) {
        if (currentPosition < 0 || currentPosition > duration) {
            Log.v("spectrum_log", "mLyricView 时间计算出错 - _ -!  : " + currentPosition);
            return -1;
        }
        pausePlayer();
        int x = (int) (AudioViewConfig.pixelsPerMs * currentPosition);
        if (currentPosition >= 0) {
            x += -AudioViewConfig.offsetPx;
        }
        return x;
    }

    @Override
    public void play() {
        // Resumes when the preview already holds this file, and otherwise restarts it from
        // startTime.
        if (prepared) {
            if (MakePlayControl.getInstance().isSameFile(music.filePath)) {
                MakePlayControl.getInstance().resume();
            } else {
                MakePlayControl.getInstance().play(music.filePath, startTime);
            }
        }
    }

    @Override
    public void pause() {
        if (prepared) {
            MakePlayControl.getInstance().pause();
        }
    }

    @Override
    public void setStartTime(int offset) {
        // The chosen start time sets both where the preview starts and where synthesize begins its
        // cut.
        startTime = offset;
        currentPosition = offset;
    }

    @Override
    public int checkSpectrumTime(int currentPosition) {
        Log.v("spectrum_log", currentPosition + "");
        if (currentPosition < 0 || currentPosition > duration) {
            Log.v("spectrum_log", "mSpectrumView 时间计算出错 - _ -!  : " + currentPosition);
            return -1;
        }
        return currentPosition;
    }

    @Override
    public String getTimeRangeText(int currentPosition) {
        if (currentPosition < 0 || currentPosition > duration) {
            Log.v("spectrum_log", "mSpectrumView 时间计算出错 - _ -!  : " + currentPosition);
            return "";
        }
        // Produces text such as the formatted start time, a dash, then the end time from
        // computeEndTime. An out-of-range time gives an empty string.
        int endTime = computeEndTime(currentPosition, duration);
        Log.v("spectrum_log", currentPosition + "   duration: " + duration + "     endTime: " + endTime);
        return AudioUtils.formatTime(currentPosition) + "  -  " + AudioUtils.formatTime(endTime);
    }



    /**
     * The end is the start plus the window length, capped at the song length. For example, a start
     * of 10000, a window of 15000 and a duration of 20000 give 20000. A duration below 1 is
     * treated as 15000.
     */
    private int computeEndTime(int act, int duration) {
        int ed = act + AudioViewConfig.getWindowDuration();
        if (duration < 1)
            duration = 15 * 1000;
        return Math.min(ed, duration);
    }

    @Override
    public boolean isSynthesized() {
        return synthesized;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    // 合成
    @Override
    public void synthesize() {
        // Needs a downloaded file, so this runs only after downloadMusic has set filePath.
        if (music == null || TextUtils.isEmpty(music.filePath)) {
            ToastUtils.showShort("");
            return;
        }

        MakePlayControl.getInstance().pause();

        view.showLyricError("正在合成，请稍后 ....");
        KwThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The output name is the MD5 of the song name plus the current time, inside the
                // EDIT_TEMP directory. Any file already at that path is deleted before cutting.
                String name = EncryptUtils.encryptMD5ToString(music.getName() + System.currentTimeMillis());
                String cutFileName = KwDirs.getDir(KwDirs.EDIT_TEMP);
                wavPath = cutFileName + name + "";
                Log.v(TAG, "裁剪后的文件路径: " + wavPath);

                // Captured for the view callback, which runs later on a posted runner.
                final int lyricRealStartPos = currentPosition; // 该歌词片段的开始位置
                int startTime = currentPosition;    // 一个由startTime决定的片段
                // The end is capped by the preview player's duration, not by the duration field.
                int totalDuration = MakePlayControl.getInstance().getDuration();
                int endTime = computeEndTime(currentPosition, totalDuration); // 歌词结束位置
                Log.v(TAG, "" + endTime);
                KwFileUtils.deleteFile(wavPath);    // 先删除
                float start = AudioUtils.msToSeconds(startTime);
                float end = AudioUtils.msToSeconds(endTime);
                int res = IjkUtil.cutAudiotoWav(music.filePath, wavPath, start, end);
                // A nonzero result from cutAudiotoWav is shown as a toast and only the loading
                // state is cleared.
                if (res != 0) {
                    ToastUtils.showShort("" + res);
                    Log.v(TAG, res + "" + music.filePath);
                    MsgMgr.post(new MsgMgr.Runner() {
                        @Override
                        public void call() {
                            if (cancelled) {
                                return;
                            }
                            if (stopped) {
                                return;
                            }
                            view.hideLoading();
                        }
                    });
                    Log.v(TAG, "");
                } else {
                    MsgMgr.post(new MsgMgr.Runner() {
                        @Override
                        public void call() {
                            if (cancelled) {
                                return;
                            }
                            if (stopped) {
                                return;
                            }
                            view.showLyricError("");
                            view.hideLoading();
                            // The view receives the WAV path, the start in ms, the window length
                            // and the song mid.
                            view.showLyricLine(wavPath, lyricRealStartPos, AudioViewConfig.getWindowDuration(), music.getMid());
                        }
                    });
                }
            }
        });
    }


    @Override
    public void changeDuration(int deltaSecond) {
        // Each step adds deltaSecond whole seconds. For example, 15000 plus a delta of 1 gives
        // 16000, and values at or beyond the min or max are clamped to them.
        selectedTime += deltaSecond * 1000;
        view.showProgress(selectedTime);
        if (selectedTime <= AudioViewConfig.minDuration) {
            selectedTime = AudioViewConfig.minDuration;
            ToastUtils.showShort("");
        } else if (selectedTime >= AudioViewConfig.maxDuration) {
            selectedTime = AudioViewConfig.maxDuration;
            ToastUtils.showShort("音频截取时间最长20秒");
        } else if (getCurrentPosition() / 1000 + selectedTime / 1000 > getDuration() / 1000) {
            selectedTime -= 1000;
            AudioViewConfig.setSelectedDuration(selectedTime);
            ToastUtils.showShort("该音频已到头");
            return;
        }

        // Reached after the clamp branches too, so a clamped value is both applied and saved
        // before the spectrum is redrawn with the existing levels.
        AudioViewConfig.setSelectedDuration(selectedTime);
        AudioViewConfig.saveDuration(selectedTime);
        view.setLyricColor(selectedTime / 1000);
        view.showSpectrum(realWidth, width, DBs, int_cnt, int_remainder);
        pausePlayer();
    }

    @Override
    public void cancel() {
        // Cancelling sets the flag checked by every pending callback, cancels the download task by
        // its stored id and stops the progress timer.
        cancelled = true;
        // 取消下载
        ModMgr.getDownloadMgr().cancelDownload(downloadId);
        stopTimer();
    }

    @Override
    public void detach() {

    }

    @Override
    public void onTimer(KwTimer timer) {
        // Each tick adds a random amount below 99 - progress, so progress never passes 98. For
        // example, from 60 the random amount is between 0 and 38. Once progress reaches 98, the
        // text stays at 98% and the timer stops.
        MsgMgr.post(new MsgMgr.Runner() {
            @Override
            public void call() {
                if (cancelled) {
                    stopTimer();
                } else {
                    // 98上限
                    if (progress >= 98) {
                        view.showLyricError(progressPrefix + "98% ...");
                        stopTimer();
                    } else {
                        int surplusPro = 100 - progress - 1;
                        int randNum = (int) (Math.random() * surplusPro);
                        progress += randNum;          // 不断逼近98
                        view.showLyricError(progressPrefix + progress + "% ...");
                        Log.v(TAG, "" + progressPrefix + progress + "% ...     surplusPro: " + surplusPro + "    randNum: " + randNum);
                    }
                }
            }
        });
    }
}
