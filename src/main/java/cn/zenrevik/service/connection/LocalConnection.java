/*
 * Holds the single binding from the player process back to the app's LocalService. The base class
 * binds with the intent from createIntent, and the action on that intent makes LocalService hand
 * out the AIDLLocalInterface binder. onBinderReady stores the proxy and then runs flushPending.
 * onBinderLost clears the proxy, so both getters return null until the next bind.
 */
package cn.zenrevik.service.connection;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.zenrevik.player.util.ErrorReporter;
import cn.zenrevik.service.local.AIDLLocalInterface;
import cn.zenrevik.service.local.LocalService;
import cn.zenrevik.service.remote.kwplayer.AIDLPlayDelegate;

/**
 * The player service's connection to the app's LocalService for its AIDLLocalInterface (config,
 * download records, the song cache index), used by AIDLRemoteInterfaceImpl, DownCacheMgr and
 * DownloadHelper. Process-wide singleton; the binding completes on its own, without the
 * reset handshake LocalServiceConnection waits for.
 */
public class LocalConnection extends BaseServiceConnection {

	/** The bind action LocalService answers with the AIDLLocalInterface binder. */
	public static final String ACTION_LOCAL_INTERFACE = "cn.zenrevik.service.local.AIDLLocalInterface";

	/**
	 * Created eagerly at class load, so every caller in the process shares one binding and one
	 * stored interface.
	 */
	private static final LocalConnection instance = new LocalConnection();

	/**
	 * Written by the connection callbacks and read by callers on other threads. volatile makes
	 * each read see the latest binder or null without locking.
	 */
	private volatile AIDLLocalInterface localInterface;

	public static LocalConnection getInstance() {
		return instance;
	}

	/**
	 * The bound interface, or null while the service is not bound.
	 */
	public AIDLLocalInterface getLocalInterface() {
		return localInterface;
	}

	/**
	 * The same bound interface, for the download-record and cache-index calls the player service
	 * makes on the app side.
	 */
	public AIDLLocalInterface getRemoteInterface() {
		return localInterface;
	}

	/**
	 * Keeps the app's play delegate with the connection, as the other connections do.
	 */
	public void setPlayDelegate(AIDLPlayDelegate delegate) {
		setDelegate(delegate);
	}

	/**
	 * Unbinds and stops the local service.
	 */
	public void stop() {
		disconnect();
		// Cleared here as well as in onBinderLost, so getLocalInterface returns null as soon as
		// stop returns.
		localInterface = null;
	}

	@Override
	protected Class<?> getServiceClass() {
		return LocalService.class;
	}

	@Override
	protected Intent createIntent(Context context) {
		// The action is what LocalService.onBind checks to return the AIDLLocalInterface binder
		// instead of its other one.
		return super.createIntent(context).setAction(ACTION_LOCAL_INTERFACE);
	}

	@Override
	protected void onBinderReady(IBinder binder) {
		// Stored before flushPending, so pending work that reads the getters already finds the new
		// binder.
		localInterface = AIDLLocalInterface.Stub.asInterface(binder);
		try {
			flushPending();
		} catch (Throwable e) {
			ErrorReporter.report(false, e);
		}
	}

	@Override
	protected void onBinderLost() {
		localInterface = null;
	}
}
