package cn.zenrevik.service.connection;

import android.os.IBinder;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.messagemgr.MessageCenter.MessageTask;
import cn.zenrevik.player.modulemgr.ModuleManager;
import cn.zenrevik.player.util.ErrorReporter;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.local.LocalPlayDelegate;
import cn.zenrevik.service.remote.PlayerRemote;
import cn.zenrevik.service.remote.RemoteService;
import cn.zenrevik.service.remote.kwplayer.PlayManager;

/**
 * Process-wide singleton for RemoteService. Listeners registered on reconnect may restore music
 * playback.
 */
public class RemoteServiceConnection extends BaseServiceConnection {
	private static RemoteServiceConnection instance = new RemoteServiceConnection();
	
	public static RemoteServiceConnection getInstance() {
		return instance;
	}
	
	private PlayerRemote remoteService;
	private LocalPlayDelegate localDelegate;
	
	public PlayerRemote getRemoteService() {
		return remoteService;
	}

	/**
	 * Looks at an exception a call on the remote service threw. A dead service (DeadObjectException)
	 * drops the binder; true means the binder is still held, so the connection itself is fine and
	 * the caller need not reconnect; false means it is gone (or was never there) and the caller
	 * should connect again.
	 */
	public boolean handleException(Throwable e) {
		boolean alive = checkBinder(e);
		if (!alive) {
			remoteService = null;
		}
		return alive;
	}

	/**
	 * Drops the binder and the binding, so the next connect binds the service anew.
	 */
	public void resetConnection() {
		checkBinder(new android.os.DeadObjectException());
		remoteService = null;
		disconnect();
	}
	
	@Override
	protected Class<?> getServiceClass() {
		return RemoteService.class;
	}
	
	@Override
	protected void onBinderReady(IBinder binder) {
		remoteService = PlayerRemote.Stub.asInterface(binder);
		// One LocalPlayDelegate is kept across reconnects, so the same object is registered again
		// on every bind.
		if (localDelegate == null) {
			localDelegate = new LocalPlayDelegate();
			setDelegate(localDelegate);
		}
		try {
			remoteService.registerDelegate(localDelegate);
			remoteService.onConnected();
		} catch (Throwable e) {
			ErrorReporter.report(false, e);
		}
	}
	
	@Override
	protected void onBinderLost() {
		remoteService = null;
		// During app exit the lost binder is not reconnected, so the service is not restarted.
		if (PlayerApp.isExiting()) {
			return;
		}
		MessageCenter.post(new MessageTask() {
			@Override
			public void call() {
				connect(new OnConnectedListener() {
					@Override
					public void onConnected() {
						try {
							if (PlayManager.getInstance().isPlayStart()) {
								// Restoring is limited to MUSIC content and runs only if playback
								// had started.
								MessageCenter.runTask(new MessageTask() {
									@Override
									public void call() {
										if (ModuleManager.getPlayControl().getPlayContent() == PlayDelegate.PlayContent.MUSIC) {
											ModuleManager.getPlayControl().restorePlay();
										}
									}
								});
							}
						} catch (Throwable e) {
						}
					}
				});
			}
		});
	}

	@Override
	public void flushPending() {
		super.flushPending();
	}
}
