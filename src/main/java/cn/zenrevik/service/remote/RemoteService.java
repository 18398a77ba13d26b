/*
 * Hosts the player in its own process and hands out its binders. A static initializer tries to
 * load the p2p native library once per process. onCreate builds, each only once per process, the
 * play and download threads, PlayManager and DownloadManager, and the two binders; it also sets up
 * P2P when the library is loaded and registers the app observer and the screen receiver. onBind
 * resets or reconnects the local service, then returns one of the two binders by intent action.
 * onDestroy undoes the connection, the observer and the receiver.
 */
package cn.zenrevik.service.remote;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import cn.zenrevik.p2p.JNIP2P;
import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.callback.PlayerListener;
import cn.zenrevik.player.callback.PlayerListenerAdapter;
import cn.zenrevik.player.lockscreen.LockScreenReceiver;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.messagemgr.ThreadMessageHandler;
import cn.zenrevik.player.performance.DeviceClassifier;
import cn.zenrevik.player.util.DensityUtils;
import cn.zenrevik.player.util.KwDirs;
import cn.zenrevik.service.connection.LocalServiceConnection;
import cn.zenrevik.service.connection.RemoteConnection;
import cn.zenrevik.service.local.ILocalService;
import cn.zenrevik.service.remote.downloader.DownloadManager;
import cn.zenrevik.service.remote.kwplayer.PlayManager;

import com.blankj.utilcode.util.NetworkUtils;

/**
 * 远程的播放服务
 */
public final class RemoteService extends Service {
    /**
     * Static, so it survives a re-created service in the same process; initServices builds it only
     * when null.
     */
    private static PlayerStub playerStub;

    /**
     * The second interface, handed to binds whose intent carries
     * RemoteConnection.ACTION_REMOTE_INTERFACE.
     */
    private static AIDLRemoteInterfaceImpl remoteInterface;


    private static ThreadMessageHandler playHandler;

    private static ThreadMessageHandler downloadHandler;

    /**
     * Set by the static initializer; every JNIP2P call in this class is guarded by it.
     */
    public static boolean p2pLoaded = false;

    private static JNIP2P p2p;

    public static ThreadMessageHandler getPlayHandler() {
        return playHandler;
    }

    /** The running service, set in onCreate. */
    private static RemoteService instance;

    public static RemoteService getInstance() {
        return instance;
    }

    /**
     * The handler of the play thread, where PlayManager runs; null before the service has set it
     * up.
     */
    public Handler getPlayThreadHandler() {
        return playHandler == null ? null : playHandler.getHandler();
    }

    static {
        // Runs once when the class loads; any Throwable, such as UnsatisfiedLinkError, leaves
        // p2pLoaded false and skips all P2P setup.
        try {
            System.loadLibrary("p2p");
            p2pLoaded = true;
            p2p = new JNIP2P();
        } catch (Throwable ex) {
            p2pLoaded = false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initServices(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes what initServices set up; the receiver was registered in onCreate, so
        // unregisterReceiver finds it.
        LocalServiceConnection.getInstance().disconnect();
        MessageCenter.unregisterObserver(MsgID.OBSERVER_APP, playerListener);
        unregisterReceiver(lockScreenReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Every bind either resets the existing local service or starts a new connection with a
        // null callback.
        ILocalService localService = LocalServiceConnection.getInstance().getLocalService();
        if (localService != null) {
            try {
                localService.reset();
            } catch (Exception ex) {
            }
        } else {
            LocalServiceConnection.getInstance().connect(null);
        }
        // A null intent or any other action gets playerStub.
        if (intent != null && RemoteConnection.ACTION_REMOTE_INTERFACE.equals(intent.getAction())) {
            return remoteInterface;
        }
        return playerStub;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to re-create the service after its process is killed.
        return START_STICKY;
    }

    private void initServices(RemoteService context) {
        DeviceClassifier.classify(context);

        // The null checks keep one play thread and one download thread per process, and
        // PlayManager.init runs only once.
        if (playHandler == null) {
            playHandler = new ThreadMessageHandler();
            PlayManager.getInstance().init(playHandler);
        }

        if (downloadHandler == null) {
            downloadHandler = new ThreadMessageHandler();
            DownloadManager.init(downloadHandler);
        }


        // Both binders take playHandler, so they are built after it.
        if (playerStub == null) {
            playerStub = new PlayerStub(playHandler);
        }
        if (remoteInterface == null) {
            remoteInterface = new AIDLRemoteInterfaceImpl(playHandler);
        }

        if (p2pLoaded) {
            // P2P starts with the current network state, a cache directory under the storage cache
            // dir, the app session id and the app name.
            JNIP2P.init();
            boolean isConnect = NetworkUtils.isConnected();
            JNIP2P.enableNetwork(isConnect);
            JNIP2P.SetCachePath(DensityUtils.getStorageDir(KwDirs.CACHE) + "p2pcache");
            JNIP2P.SetUID(PlayerApp.getInstance().getSessionId());
            JNIP2P.SetInstallSource(PlayerApp.getAppName());
            JNIP2P.SetVersion("boom");
        }

        MessageCenter.registerObserver(MsgID.OBSERVER_APP, playerListener);

        // The screen broadcasts reach only receivers registered at run time. Registered here, in
        // the player's process, where PlayManager.isPlayStart tells whether a song plays.
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        // Registered on the service context and removed again in onDestroy.
        context.registerReceiver(lockScreenReceiver, screenFilter);
    }

    /** Opens the lock screen when the screen goes off while a song plays. */
    private final LockScreenReceiver lockScreenReceiver = new LockScreenReceiver();

    /**
     * onStateChanged gets login and VIP state but only passes the current network state to P2P
     * again.
     */
    private PlayerListener playerListener = new PlayerListenerAdapter() {
        @Override
        public void onStateChanged(boolean isLogined, boolean vipEnable) {
            if (p2pLoaded) {
                boolean isConnect = NetworkUtils.isConnected();
                Log.d("RemoteService", "JNIP2P.enableNetwork: " + isConnect);
                JNIP2P.enableNetwork(isConnect);
            }
        }
    };
}
