/*
 * Single shared controller that wraps one MakePlayer. Player commands run on the IO thread. Player
 * callbacks are forwarded to every registered listener and posted to the main thread, except
 * onPlayStarted. While playing, a 500 ms ticker reads the position and delivers it to the
 * listeners' onDuration. Starting, resuming or seeking first stops ModMgr's play manager if it is
 * playing. playPhrase remembers the phrase and source, so progress, stop and position callbacks
 * can send a play log and update the phrase's duration.
 */
package cn.zenrevik.boom.ui.make.player;

import android.text.TextUtils;
import android.util.Log;

import cn.zenrevik.boom.log.LogHelper;
import cn.zenrevik.cache.CacheManager;
import cn.zenrevik.common.manager.OnlyWifiPlayManager;
import cn.zenrevik.common.util.RxUtilKt;
import cn.zenrevik.player.bean.PhraseBean;
import cn.zenrevik.player.modulemgr.ModMgr;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.Utils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MakePlayControl implements IMakePlayCtrl {
    /**
     * Holds only the progress ticker; clearing it cancels the ticks.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private MakePlayer player;
    /**
     * Listeners in registration order; addListener keeps out duplicates.
     */
    private List<MakePlayer.IOnPlayerListener> listeners = new ArrayList<>();
    private static MakePlayControl instance;
    /**
     * Set only by playPhrase and reset to null by play, so plain URL playback sends no play logs.
     */
    private PhraseBean currentPhrase;
    private String source;

    private MakePlayControl() {
        player = new MakePlayer();
        player.setPlayerListener(new MakePlayer.IOnPlayerListener() {
            @Override
            public void onError2(Exception e) {
                RxUtilKt.runOnMainThread(() -> {
                    for (MakePlayer.IOnPlayerListener listener : listeners) {
                        listener.onError2(e);
                    }
                });
            }

            @Override
            public boolean onInfo2(int arg1, int arg2) {
                RxUtilKt.runOnMainThread(() -> {
                    for (MakePlayer.IOnPlayerListener listener : listeners) {
                        listener.onInfo2(arg1, arg2);
                    }
                });
                // Returns false at once; listeners receive the values later on the main thread and
                // their return values are dropped.
                return false;
            }

            @Override
            public void onProgress(int begin, int end) {

                Log.d("MusicPlayLog", "-onLoopEnd:" + begin + "/" + end);

                RxUtilKt.runOnMainThread(() -> {
                    // Example: onProgress(1200, 4000) logs position 1200, sets the phrase duration
                    // to 1200 and passes 4000 on.
                    recordPlayback(begin, begin, end);
                    for (MakePlayer.IOnPlayerListener listener : listeners) {
                        listener.onProgress(begin, end);
                    }
                });
            }

            @Override
            public void onStop(int startPosition, int duration, int endPosition) {

                Log.d("MusicPlayLog", "-onUserStop:" + startPosition + "/" + endPosition);

                RxUtilKt.runOnMainThread(() -> {
                    // Arguments are reordered: onStop(1000, 8000, 5000) logs position 1000, stores
                    // 5000 as the phrase duration and passes 8000 on.
                    recordPlayback(startPosition, endPosition, duration);
                    for (MakePlayer.IOnPlayerListener listener : listeners) {
                        listener.onStop(startPosition, duration, endPosition);
                    }
                });
            }

            @Override
            public void onPositionChanged(int endPosition) {

                Log.d("MusicPlayLog", "-onCompletion:" + endPosition + "/" + endPosition);

                RxUtilKt.runOnMainThread(() -> {
                    // An endPosition of 0 logs nothing, because recordPlayback needs both values
                    // above 0.
                    recordPlayback(endPosition, endPosition, 0);
                    for (MakePlayer.IOnPlayerListener listener : listeners) {
                        listener.onPositionChanged(endPosition);
                    }
                });
            }

            // The player's own duration report is not forwarded; listeners' onDuration instead
            // receives the ticker's position values from startProgressUpdates.
            @Override
            public void onDuration(int duration) {

            }

            @Override
            public void onStart() {
                RxUtilKt.runOnMainThread(() -> {
                    for (MakePlayer.IOnPlayerListener listener : listeners) {
                        listener.onStart();
                    }
                });
            }

            @Override
            public void onPrepared2() {
                RxUtilKt.runOnMainThread(() -> {
                    for (MakePlayer.IOnPlayerListener listener : listeners) {
                        listener.onPrepared2();
                    }
                });
            }

            @Override
            public void onPlayStarted() {
                // Runs on whatever thread the player calls from, not posted to the main thread
                // like the other callbacks.
                for (MakePlayer.IOnPlayerListener listener : listeners) {
                    listener.onPlayStarted();
                }
            }

            @Override
            public void onPause() {
                RxUtilKt.runOnMainThread(() -> {
                    for (MakePlayer.IOnPlayerListener listener : listeners) {
                        listener.onPause();
                    }
                });
            }

            @Override
            public void onResume() {
                RxUtilKt.runOnMainThread(() -> {
                    for (MakePlayer.IOnPlayerListener listener : listeners) {
                        listener.onResume();
                    }
                });
            }

            @Override
            public void onSuspend() {
                RxUtilKt.runOnMainThread(() -> {
                    for (MakePlayer.IOnPlayerListener listener : listeners) {
                        listener.onSuspend();
                    }
                });
            }
        });
    }

    // The second argument is stored as the phrase duration, the third is passed on to the play log.
    private void recordPlayback(int position, int length, int elapsed) {
        // Nothing is recorded without a current phrase, or when the position or length is 0 or
        // less.
        if (currentPhrase != null
                && position > 0
                && length > 0) {
            currentPhrase.setDuration(length);
            LogHelper.sendPhrasePlayLog(currentPhrase, position, elapsed, source);
        }
    }


    /**
     * Lazy creation without locking; the first call builds the player and hooks its listener.
     */
    public static MakePlayControl getInstance() {
        if (instance == null) {
            instance = new MakePlayControl();
        }
        return instance;
    }

    public void addListener(MakePlayer.IOnPlayerListener listener) {
        if (listeners != null) {
            // A listener already in the list is ignored, so each is notified once per event.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(MakePlayer.IOnPlayerListener listener) {
        // Null or unregistered listeners are ignored.
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void startProgressUpdates() {

        // With no listeners no ticker starts, and a listener added later gets no ticks until the
        // next play, resume or start call.
        if (ObjectUtils.isEmpty(listeners)) return;

        // Cancels any running ticker first, so repeated calls keep just one.
        disposables.clear();
        // First tick fires at once, then every 500 ms on RxJava's computation scheduler; ticks
        // that arrive while downstream is still busy are dropped, and only the position read is
        // delivered on the main thread.
        disposables.add(Flowable.interval(0L, 500L, TimeUnit.MILLISECONDS)
                .onBackpressureDrop()
                .map(o -> getCurrentPosition())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    for (MakePlayer.IOnPlayerListener listener : listeners) {
                        listener.onDuration(integer);
                    }
                }));
    }


    public void stopProgressUpdates() {
        disposables.clear();
    }


    public void play(String url, int startPoint) {

        if (player == null) {
            return;
        }
        // Cleared so this playback's callbacks are not logged against a previous phrase;
        // playPhrase sets it again afterwards.
        currentPhrase = null;
        stopModulePlayback();
        // The play call is queued on the IO thread and the ticker starts right away, before
        // playback has begun.
        RxUtilKt.runOnIoThread(() -> player.play(url, startPoint));
        startProgressUpdates();
    }


    private void stopModulePlayback() {
        if (ModMgr.getPlayMgr().isPlaying()) {
            ModMgr.getPlayMgr().stop();
        }
    }

    public void playPhrase(final PhraseBean phrase, final String source) {

        if (phrase == null) return;

        Runnable runnable = () -> {
            // currentPhrase and source are set after play() because play() clears currentPhrase
            // first.
            play(CacheManager.getInstance(Utils.getApp()).getPlayUrl(phrase.getAudio()), 0);
            currentPhrase = phrase;
            this.source = source;
        };

        // A cached file plays at once on the calling thread; an uncached one is handed to
        // OnlyWifiPlayManager.runOnWifi instead of running here.
        if (CacheManager.getInstance(Utils.getApp()).isCached(phrase.getAudio())) {
            runnable.run();
        } else {
            OnlyWifiPlayManager.instance.runOnWifi(runnable);
        }

    }


    /**
     * Pauses the player rather than stopping it, and halts the ticker; clearPlayer is the method
     * that calls player.stop().
     */
    public void stop() {

        if (player != null) {
            RxUtilKt.runOnIoThread(() -> player.pause());
        }
        stopProgressUpdates();
    }

    public void resume() {

        if (player != null) {
            stopModulePlayback();
            // Other playback is stopped at once, but the resume and the ticker restart happen only
            // inside runOnWifi.
            OnlyWifiPlayManager.instance.runOnWifi(() -> {
                RxUtilKt.runOnIoThread(() -> player.resume());
                startProgressUpdates();
            });
        }
    }

    public void pause() {
        if (player != null) {
            // Calls player.suspend(), while stop() calls player.pause(); both halt the ticker.
            RxUtilKt.runOnIoThread(() -> player.suspend());
            stopProgressUpdates();
        }
    }

    @Override
    public int getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        } else {
            return 0;
        }
    }

    /**
     * True means the seek was queued on the IO thread, not that it has finished; false only when
     * there is no player.
     */
    public boolean seekTo(int timeMsec) {
        if (player != null) {
            stopModulePlayback();
            RxUtilKt.runOnIoThread(() -> player.seekTo(timeMsec));
            return true;
        } else {
            return false;
        }
    }

    public boolean isPlaying() {
        if (player != null)
            return player.isPlaying();
        else
            return false;
    }

    @Override
    public int getDuration() {
        if (player != null)
            return player.getDuration();
        else
            return 0;
    }

    /**
     * Stops the player on the IO thread but leaves the ticker, listeners and currentPhrase as they
     * are.
     */
    public void clearPlayer() {
        if (player != null) {
            RxUtilKt.runOnIoThread(() -> player.stop());
        }
    }

    public boolean isCurrentAudio(String audioUrl) {
        // Null or empty input gives false; otherwise the URL must equal the player's data source
        // exactly.
        if (TextUtils.isEmpty(audioUrl)) {
            return false;
        }

        return audioUrl.equals(player.getDataSource());
    }

    /**
     * Null before any playPhrase has run and after a plain play(url).
     */
    public PhraseBean getCurrentPhrase() {
        return currentPhrase;
    }
}
