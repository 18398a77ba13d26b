package cn.zenrevik.service;

import android.os.Handler;
import android.os.Looper;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.callback.PlayerListener;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.messagemgr.ThreadMessageHandler;
import cn.zenrevik.service.connection.BaseServiceConnection;
import cn.zenrevik.service.connection.LocalServiceConnection;
import cn.zenrevik.service.connection.RemoteServiceConnection;
import cn.zenrevik.service.remote.downloader.DownloadDelegate2;

/**
 * 播放服务的门面 (the "MainService" of the error texts): binds the player service (RemoteService)
 * through RemoteServiceConnection and hands out the two client proxies, PlayProxy for playback and
 * DownloadProxy for downloads, which post their calls on one message thread of this process.
 * <p>
 * The first use binds the service. When the binding comes up the facade is ready and the
 * OBSERVER_APP observers get onStopped, which the play control takes as "service ready" (see
 * PlayControlImpl). getInstance() gives an object that forwards the proxies' calls, for callers
 * that use one object for both.
 */
public final class DownloadService {

    private static DownloadService instance;
    private static ThreadMessageHandler messageHub;
    private static PlayProxy playProxy;
    private static DownloadProxy downloadProxy;
    private static volatile boolean ready;
    /** A bind started here has not completed yet; repeated first uses do not queue more. */
    private static volatile boolean binding;

    private DownloadService() {
    }

    /**
     * The facade; built on first use (and again after setInstance(null)), which also starts
     * binding the service.
     */
    public static synchronized DownloadService getInstance() {
        if (instance == null) {
            instance = new DownloadService();
        }
        connect(null);
        return instance;
    }

    /**
     * Replaces the facade; null drops it so the next getInstance builds a new one.
     */
    public static synchronized void setInstance(DownloadService service) {
        instance = service;
    }

    public static PlayProxy getPlayProxy() {
        createProxies();
        connect(null);
        return playProxy;
    }

    public static DownloadProxy getDownloadProxy() {
        createProxies();
        connect(null);
        return downloadProxy;
    }

    /**
     * True once the player service has been bound and its binder is held.
     */
    public static boolean isReady() {
        return ready && RemoteServiceConnection.getInstance().isConnected();
    }

    public static boolean isConnected() {
        return RemoteServiceConnection.getInstance().isConnected();
    }

    /**
     * Binds the player service if it is not bound; listener (may be null) runs once it is. The
     * binding is made on the main thread, where the service connections keep their state.
     */
    public static void connect(final BaseServiceConnection.OnConnectedListener listener) {
        createProxies();
        if (listener == null && (isReady() || binding)) {
            return;
        }
        binding = true;
        Runnable bind = new Runnable() {
            @Override
            public void run() {
                if (PlayerApp.isExiting() || PlayerApp.getInstance() == null) {
                    // Exiting, or PlayerApp.init has not run yet (no application to bind from):
                    // a later use tries again.
                    binding = false;
                    return;
                }
                RemoteServiceConnection.getInstance().connect(new BaseServiceConnection.OnConnectedListener() {
                    @Override
                    public void onConnected() {
                        binding = false;
                        boolean wasReady = ready;
                        ready = RemoteServiceConnection.getInstance().isConnected();
                        if (ready && !wasReady) {
                            MessageCenter.notifyObservers(MsgID.OBSERVER_APP,
                                    new MessageCenter.MessageCallback<PlayerListener>() {
                                        @Override
                                        public void call() {
                                            ob.onStopped();
                                        }
                                    });
                        }
                        if (listener != null) {
                            listener.onConnected();
                        }
                    }
                });
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bind.run();
        } else {
            new Handler(Looper.getMainLooper()).post(bind);
        }
    }

    /**
     * Unbinds the player and local services (the app is exiting).
     */
    public static void shutdown() {
        ready = false;
        binding = false;
        Runnable unbind = new Runnable() {
            @Override
            public void run() {
                RemoteServiceConnection.getInstance().disconnect();
                LocalServiceConnection.getInstance().disconnect();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            unbind.run();
        } else {
            new Handler(Looper.getMainLooper()).post(unbind);
        }
        synchronized (DownloadService.class) {
            instance = null;
        }
    }

    private static synchronized void createProxies() {
        if (messageHub == null) {
            messageHub = new ThreadMessageHandler();
        }
        if (playProxy == null) {
            playProxy = new PlayProxy(messageHub);
        }
        if (downloadProxy == null) {
            downloadProxy = new DownloadProxy(messageHub);
        }
    }

    // ---- the proxies' calls on one object

    public PlayProxy.ErrorCode playWithOptions(Music music, boolean useList, int listPosition,
                                               boolean startImmediately) {
        return getPlayProxy().playWithOptions(music, useList, listPosition, startImmediately);
    }

    public void prefetch(Music music) {
        getPlayProxy().prefetch(music);
    }

    public void cancelPrefetch() {
        getPlayProxy().cancelPrefetch();
    }

    public boolean stop() {
        return getPlayProxy().stop();
    }

    public boolean pause() {
        return getPlayProxy().pause();
    }

    public boolean resume() {
        return getPlayProxy().resume();
    }

    public boolean seekTo(int position) {
        return getPlayProxy().seekTo(position);
    }

    public PlayProxy.Status getStatus() {
        return getPlayProxy().getStatus();
    }

    public int getDuration() {
        return getPlayProxy().getDuration();
    }

    public int getCurrentPos() {
        return getPlayProxy().getCurrentPos();
    }

    public void setNoRecoverPause() {
        getPlayProxy().setNoRecoverPause();
    }

    public int startDownload(Music music, boolean useCache, DownloadProxy.DownType downType, Quality quality,
                             DownloadDelegate2 delegate) {
        return getDownloadProxy().startDownload(music, useCache, downType, quality, delegate);
    }

    public int startDownloadByRid(Music music, boolean hq, DownloadProxy.DownType downType, Quality quality,
                                  DownloadDelegate2 delegate) {
        return getDownloadProxy().startDownloadByRid(music, hq, downType, quality, delegate);
    }
}
