/*
 * The mirror of LocalConnection in the other direction. The app binds RemoteService with the
 * AIDLRemoteInterface action and keeps the resulting proxy in a volatile field. It runs
 * flushPending once the proxy is stored and clears it when the binder is lost, so
 * getRemoteInterface is null outside a live binding.
 */
package cn.zenrevik.service.connection;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.zenrevik.player.util.ErrorReporter;
import cn.zenrevik.service.remote.AIDLRemoteInterface;
import cn.zenrevik.service.remote.RemoteService;

/**
 * The app's connection to the player service for its AIDLRemoteInterface (download queue and
 * playback through AIDLRemoteInterfaceImpl). Process-wide singleton; the binding completes on its
 * own.
 */
public class RemoteConnection extends BaseServiceConnection {

	/** The bind action RemoteService answers with the AIDLRemoteInterface binder. */
	public static final String ACTION_REMOTE_INTERFACE = "cn.zenrevik.service.remote.AIDLRemoteInterface";

	private static final RemoteConnection instance = new RemoteConnection();

	/**
	 * volatile because it is set by the connection callbacks and read by callers on any thread.
	 */
	private volatile AIDLRemoteInterface remoteInterface;

	public static RemoteConnection getInstance() {
		return instance;
	}

	/**
	 * The bound interface, or null while the service is not bound.
	 */
	public AIDLRemoteInterface getRemoteInterface() {
		return remoteInterface;
	}

	@Override
	protected Class<?> getServiceClass() {
		return RemoteService.class;
	}

	@Override
	protected Intent createIntent(Context context) {
		return super.createIntent(context).setAction(ACTION_REMOTE_INTERFACE);
	}

	@Override
	protected void onBinderReady(IBinder binder) {
		// Assigned before flushPending. A flush failure is reported rather than rethrown, so the
		// interface stays usable.
		remoteInterface = AIDLRemoteInterface.Stub.asInterface(binder);
		try {
			flushPending();
		} catch (Throwable e) {
			ErrorReporter.report(false, e);
		}
	}

	@Override
	protected void onBinderLost() {
		remoteInterface = null;
	}
}
