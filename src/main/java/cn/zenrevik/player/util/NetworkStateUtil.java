/*
 * Tracks whether the device has a network and whether it is Wi-Fi or Ethernet, and tells APP
 * observers when either changes. register() subscribes the singleton to connectivity broadcasts
 * and reads the state once. onReceive() rereads it on a worker thread and broadcasts
 * onStateChanged only on a change. isNetworkAvailable() is a separate static check that is true
 * only for a Wi-Fi or Ethernet network, so mobile data counts as unavailable there.
 */
package cn.zenrevik.player.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.callback.PlayerListener;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.messagemgr.MsgID;

/**
 * 提供有关手机的网络链接状态，发出系统链接连接状态变化事件
 */
public class NetworkStateUtil extends BroadcastReceiver {

    // 是否有可用的网络连接
    private volatile boolean connected;
    /**
     * Set together with connected, and only for Wi-Fi or Ethernet.
     */
    private volatile boolean wifiConnected;//是否为WIFI或以太网连接

    /**
     * Created on the first getInstance() call under the class lock.
     */
    private static NetworkStateUtil instance;
    private boolean registered;//是否注册监听了

    public static NetworkStateUtil getInstance() {
        synchronized (NetworkStateUtil.class) {
            if (instance == null) {
                instance = new NetworkStateUtil();
            }
        }
        return instance;
    }

    public void register(Context context) {
        // A second register() is ignored while the receiver is registered.
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            // The static instance, not this, is what gets registered and unregistered.
            context.registerReceiver(instance, filter);
            registered = true;
        } catch (Exception e) {
            ErrorReporter.reportException(false, e);
        }
        // The state is read even if registration failed.
        refreshState(context);
    }

    /**
     * 解除网络状态监听
     *
     * @param context
     */
    public void unregister(Context context) {
        if (registered) {
            try {
                context.unregisterReceiver(instance);
            } catch (Exception e) {
                ErrorReporter.reportException(false, e);
            }
            // Cleared even when unregistering threw.
            registered = false;
        }
    }

    /**
     * 当App注册监听的网络状态发生广播的时候，该广播将转发到其他的APP核心组件
     *
     * @param context
     * @param intent
     */
    @Override
    public final void onReceive(final Context context, Intent intent) {
        // Reading and comparing run on ThreadUtil's executor, off the broadcast callback.
        ThreadUtil.execute(() -> {
            boolean old = connected;
            boolean oldWifi = wifiConnected;
            refreshState(context);
            // Example: moving from mobile data to Wi-Fi keeps connected true but flips
            // wifiConnected, so observers are told.
            if (old != connected || oldWifi != wifiConnected) {
                MessageCenter.broadcast(MsgID.OBSERVER_APP, new MessageCenter.MessageCallback<PlayerListener>() {
                    @Override
                    public void call() {
                        // The fields are read when the callback runs, so a later refresh may
                        // already have changed them.
                        ob.onStateChanged(NetworkStateUtil.this.connected, NetworkStateUtil.this.wifiConnected);
                    }
                });
            }
        });
    }

    public void refreshState(Context context) {
        // Both flags start false, so any early return below reports no network.
        connected = false;
        wifiConnected = false;

        ConnectivityManager cm = null;
        try {
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            ErrorReporter.reportException(false, e);
        }

        if (null == cm) {
            return;
        }

        NetworkInfo info = null;
        try {
            info = cm.getActiveNetworkInfo();
        } catch (Exception e) {
            ErrorReporter.reportException(false, e);
        }

        if (null == info) {
            return;
        }
        final int type = info.getType();
        // Any active network counts as connected; only Wi-Fi and Ethernet also set wifiConnected.
        connected = true;

        if (type != ConnectivityManager.TYPE_WIFI && type != ConnectivityManager.TYPE_ETHERNET) {
            return;
        }
        wifiConnected = true;
    }

    @SuppressLint("MissingPermission")
    public static boolean isNetworkAvailable() {
        try {
            // Any exception gives false.
            ConnectivityManager cm = (ConnectivityManager) PlayerApp.getApplication().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }

            if (cm.getActiveNetworkInfo() == null) {
                return false;
            }

            // Mobile data and other types give false here even though refreshState() would set
            // connected for them.
            if (cm.getActiveNetworkInfo().getType() != ConnectivityManager.TYPE_WIFI
                    && cm.getActiveNetworkInfo().getType() != ConnectivityManager.TYPE_ETHERNET) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

}
