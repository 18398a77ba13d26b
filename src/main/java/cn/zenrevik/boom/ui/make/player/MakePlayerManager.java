/*
 * Process-wide singleton that owns one MakePlayer and fans its events out to a list of
 * VideoPlayListeners, mostly re-posting each event to the UI thread. Public controls hand player
 * calls to a worker thread through ThreadHelper. They also start or stop a 500 ms ticker that
 * pushes getPosition to every listener. While a positioned play or a seek is pending, getPosition
 * reports a saved position, until the player's seek-complete callback clears the flag. For
 * phrases, loop ends, user stops and completions are logged through BehaviorLogger, and playback
 * on the shared system play control is paused before playing, resuming or seeking.
 */
package cn.zenrevik.boom.ui.make.player;

import android.text.TextUtils;
import android.util.Log;

import cn.zenrevik.boom.stat.BehaviorLogger;
import cn.zenrevik.cache.AudioCacheManager;
import cn.zenrevik.common.executor.AppExecutors;
import cn.zenrevik.common.ui.ThreadHelper;
import cn.zenrevik.player.bean.PhraseBean;
import cn.zenrevik.player.modulemgr.ModuleManager;
import cn.zenrevik.video.VideoPlayListener;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.Utils;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MakePlayerManager implements PlayProgress {

    private static MakePlayerManager instance = null;

    private MakePlayer player;
    /**
     * While useSavedPosition is set, getPosition returns savedPosition and seekTo rejects targets
     * below it; onSeekComplete clears the flag.
     */
    private int savedPosition;
    private boolean useSavedPosition = false;

    /**
     * Holds only the progress ticker; it is cleared by stopProgressUpdates and before each start
     * adds a new ticker.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    private List<VideoPlayListener> listeners = new ArrayList<>();
    /**
     * Assigned by playPhrase after play has cleared it, so plain play calls log no behaviour
     * events.
     */
    private PhraseBean phrase;
    private String sourceTag;

    private MakePlayerManager() {
        player = new MakePlayer();
        // Each callback mirrors one event to every registered listener, and all but onPlayStarted
        // are re-posted to the UI thread. onError always returns false, so errors that MakePlayer
        // does not swallow count as unhandled.
        player.setListener(new VideoPlayListener() {
            @Override
            public void onFailed(Exception e) {
                ThreadHelper.runOnUiThread(() -> {
                    for (VideoPlayListener listener : listeners) {
                        listener.onFailed(e);
                    }
                });
            }

            @Override
            public void onProgress(long position) {
            }

            @Override
            public boolean onError(int what, int extra) {
                ThreadHelper.runOnUiThread(() -> {
                    for (VideoPlayListener listener : listeners) {
                        listener.onError(what, extra);
                    }
                });
                return false;
            }

            @Override
            public void onLoopEnd(int duration, int loopCount) {
                Log.d("MusicPlayLog", "-onLoopEnd:" + duration + "/" + loopCount);
                ThreadHelper.runOnUiThread(() -> {
                    // A loop end is recorded as a full play, with the duration passed as both the
                    // play and the position argument.
                    recordPlayback(duration, duration, loopCount);
                    for (VideoPlayListener listener : listeners) {
                        listener.onLoopEnd(duration, loopCount);
                    }
                });
            }

            @Override
            public void onUserStop(int plays, int loopCount, int currentPositon) {
                // MakePlayer passes (position, play count, duration), so here plays holds the stop
                // position and currentPositon holds the duration when recorded.
                Log.d("MusicPlayLog", "-onUserStop:" + plays + "/" + currentPositon);
                ThreadHelper.runOnUiThread(() -> {
                    recordPlayback(plays, currentPositon, loopCount);
                    for (VideoPlayListener listener : listeners) {
                        listener.onUserStop(plays, loopCount, currentPositon);
                    }
                });

            }

            @Override
            public void onCompletion(int duration) {
                Log.d("MusicPlayLog", "-onCompletion:" + duration + "/" + duration);
                ThreadHelper.runOnUiThread(() -> {
                    // Completion is recorded with a loop count of 0.
                    recordPlayback(duration, duration, 0);
                    for (VideoPlayListener listener : listeners) {
                        listener.onCompletion(duration);
                    }
                });
            }

            @Override
            public void onSeekComplete() {
                // Cleared on the calling thread, before the UI-thread fan-out, so the next
                // getPosition reads the live player.
                useSavedPosition = false;
                ThreadHelper.runOnUiThread(() -> {
                    for (VideoPlayListener listener : listeners) {
                        listener.onSeekComplete();
                    }
                });
            }

            @Override
            public void onPreparing() {
                ThreadHelper.runOnUiThread(() -> {
                    for (VideoPlayListener listener : listeners) {
                        listener.onPreparing();
                    }
                });
            }

            @Override
            public void onPrepared() {
                ThreadHelper.runOnUiThread(() -> {
                    for (VideoPlayListener listener : listeners) {
                        listener.onPrepared();
                    }
                });
            }

            @Override
            public void onPlayStarted() {
                // Delivered directly on the thread MakePlayer calls from, unlike the other events.
                for (VideoPlayListener listener : listeners) {
                    listener.onPlayStarted();
                }
            }

            @Override
            public void onPause() {
                ThreadHelper.runOnUiThread(() -> {
                    for (VideoPlayListener listener : listeners) {
                        listener.onPause();
                    }
                });
            }

            @Override
            public void onResume() {
                ThreadHelper.runOnUiThread(() -> {
                    for (VideoPlayListener listener : listeners) {
                        listener.onResume();
                    }
                });
            }

            @Override
            public void onStopped(int duration) {
                ThreadHelper.runOnUiThread(() -> {
                    for (VideoPlayListener listener : listeners) {
                        listener.onStopped(duration);
                    }
                });

            }
        });
    }

    /**
     * Logs only when a phrase is set and both numbers are positive, and also overwrites the
     * phrase's duration with currentPositon. Example: onCompletion(12000) calls this with 12000,
     * 12000, 0.
     */
    private void recordPlayback(int plays, int currentPositon, int loopCount) {
        if (this.phrase != null && plays > 0 && currentPositon > 0) {
            this.phrase.setDuration(currentPositon);
            BehaviorLogger.sendPhrasePlay(this.phrase, plays, loopCount, this.sourceTag);
        }
    }

    /**
     * Creates the instance on first call; later calls return the same object.
     */
    public static MakePlayerManager getInstance() {
        if (instance == null) {
            instance = new MakePlayerManager();
        }

        return instance;
    }

    /**
     * Ignores a listener that is already registered.
     */
    public void addListener(VideoPlayListener listener) {
        if (listeners != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(VideoPlayListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * 启动进度更新任务，更新频率为每500毫秒调用一次监听回调。
     */
    public void startProgressUpdates() {
        // No ticker starts when nobody is listening; listeners added later get no progress until
        // the next start.
        if (ObjectUtils.isEmpty(listeners)) {
            return;
        }

        // Clearing first keeps at most one ticker alive across repeated starts.
        disposables.clear();
        // Emits immediately and then every 500 ms, reading the position on the interval's
        // scheduler. Ticks are dropped if the main thread falls behind, and delivery happens on
        // the main thread.
        disposables.add(Flowable.interval(0L, 500L, TimeUnit.MILLISECONDS)
                .onBackpressureDrop()
                .map(tick -> getPosition())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    for (VideoPlayListener listener : listeners) {
                        listener.onProgress((long) integer);
                    }
                }));

    }

    public void stopProgressUpdates() {
        disposables.clear();
    }

    /**
     * Clears the phrase and pauses system playback. For a positive start position, it freezes
     * getPosition at the current player's position until a seek completes. The player call itself
     * runs on a worker thread.
     */
    public void play(String path, int position) {
        if (player != null) {
            this.phrase = null;
            stopSystemPlayer();
            if (position > 0) {
                savedPosition = player.getCurrentPosition();
                useSavedPosition = true;
            }
            ThreadHelper.runOnWorkerThread(() -> player.play(path, position));
            startProgressUpdates();
        }
    }

    /**
     * Resolves the audio path through AudioCacheManager on the calling thread when cached, and on
     * the task executor otherwise. phrase and sourceTag are set after play, which clears the
     * phrase.
     */
    public void playPhrase(PhraseBean phrase, String sourceTag) {
        if (phrase == null) {
            return;
        }

        Runnable run = () -> {
            play(AudioCacheManager.getInstance(Utils.getApp()).getPlayPath(phrase.getAudio()), 0);
            this.phrase = phrase;
            this.sourceTag = sourceTag;
        };

        if (AudioCacheManager.getInstance(Utils.getApp()).isCached(phrase.getAudio())) {
            run.run();
        } else {
            AppExecutors.TaskExecutor.execute(run);
        }
    }

    /**
     * The ticker stops at once, while the player pause runs later on a worker thread.
     */
    public void pause() {
        if (player != null) {
            final MakePlayer p = player;
            ThreadHelper.runOnWorkerThread(() -> p.pause());
        }
        stopProgressUpdates();
    }

    /**
     * Hops to the task executor, posts resume from there to a worker thread and restarts the
     * ticker from the executor thread.
     */
    public void resume() {
        if (player != null) {
            stopSystemPlayer();
            AppExecutors.TaskExecutor.execute(() -> {
                final MakePlayer p = player;
                ThreadHelper.runOnWorkerThread(() -> p.resume());
                startProgressUpdates();
            });

        }
    }

    /**
     * saveAndStop reports the exit position to listeners through onStopped before releasing.
     */
    public void stop() {
        if (player != null) {
            final MakePlayer p = player;
            ThreadHelper.runOnWorkerThread(() -> p.saveAndStop());
            stopProgressUpdates();
        }
    }

    @Override
    public int getPosition() {
        // Example: seekTo(8000) while at 3000 stores 3000, so progress stays at 3000 until
        // onSeekComplete clears the flag.
        return useSavedPosition ? savedPosition : (player != null ? player.getCurrentPosition() : 0);
    }

    /**
     * While a seek is pending, targets below the saved position return false; negative positions
     * also return false. true means the seek was posted, not completed.
     */
    public boolean seekTo(int position) {
        if (useSavedPosition && position < savedPosition) {
            return false;
        }
        if (player != null && position >= 0) {
            stopSystemPlayer();
            ThreadHelper.runOnWorkerThread(() -> {
                // Captured on the worker thread just before seeking, so it is the position at the
                // moment of the seek.
                savedPosition = player.getCurrentPosition();
                useSavedPosition = true;
                player.seekTo(position);
            });
            return true;
        }
        return false;
    }

    public boolean isPlaying() {
        return player != null ? player.isPlaying() : false;
    }

    @Override
    public int getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    /**
     * Stops the player on a worker thread but keeps the MakePlayer, so later play calls reuse it.
     */
    public void release() {
        if (player != null) {
            final MakePlayer p = player;
            ThreadHelper.runOnWorkerThread(() -> p.stop());
        }
    }

    /**
     * Compares with the path of the most recent startPlayback; a null or empty argument returns
     * false.
     */
    public boolean isCurrentPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        return path.equals(player.getCurrentPath());
    }

    public PhraseBean getPhrase() {
        return this.phrase;
    }

    /**
     * Pauses the shared ModuleManager play control only if it is playing.
     */
    private void stopSystemPlayer() {
        if (ModuleManager.getPlayControl().isPlaying()) {
            ModuleManager.getPlayControl().pause();
        }
    }
}
