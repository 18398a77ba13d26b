/*
 * Keeps one process-wide connection to LocalService and turns its binder into an ILocalService.
 * Once the binder is ready, it calls reset on it. When the binder is lost, it tells the download
 * side and cancels some kinds of playback on the play thread. Then, depending on how the player
 * status moved, it reconnects and asks the delegate to restart.
 */
package cn.zenrevik.service.connection;

import android.os.IBinder;

import cn.zenrevik.player.util.ErrorReporter;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.service.local.ILocalService;
import cn.zenrevik.service.local.LocalService;
import cn.zenrevik.service.remote.RemoteService;
import cn.zenrevik.service.remote.downloader.DownloadManager;
import cn.zenrevik.service.remote.kwplayer.PlayManager;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.messagemgr.MessageCenter.MessageTask;

public class LocalServiceConnection extends BaseServiceConnection {

	private static LocalServiceConnection instance = new LocalServiceConnection();

	public static LocalServiceConnection getInstance() {
		return instance;
	}

	private ILocalService localService;

	public ILocalService getLocalService() {
		return localService;
	}

	@Override
	protected Class<?> getServiceClass() {
		return LocalService.class;
	}

	@Override
	protected void onBinderReady(IBinder binder) {
		localService = ILocalService.Stub.asInterface(binder);
		try {
			// A failing reset is reported and swallowed, so onServiceConnected still goes on to
			// count down the connect counter.
			localService.reset();
		} catch (Throwable e) {
			ErrorReporter.report(false, e);
		}
	}

	@Override
	protected void onBinderLost() {
		localService = null;
		// Read before posting, so the posted task can see whether the status changed while it
		// waited.
		final PlayProxy.Status initialStatus = PlayManager.getInstance().getStatus();
		MessageCenter.post(new MessageTask() {
			@Override
			public void call() {
				DownloadManager.onLocalServiceLost();
				int type = PlayManager.getInstance().getPlayContentType();
				// type must be a valid PlayContent ordinal, or the array index throws.
				if ((PlayManager.getInstance().isPlayChildTeachList() ||
                        PlayDelegate.PlayContent.values()[type] == PlayDelegate.PlayContent.KSING ||
                        PlayDelegate.PlayContent.values()[type] == PlayDelegate.PlayContent.CD)) {
					if (RemoteService.getInstance().getPlayThreadHandler() != null) {
						MessageCenter.postTo(RemoteService.getInstance().getPlayThreadHandler(), new MessageTask() {
							@Override
							public void call() {
								PlayManager.getInstance().cancel();
							}
						});
					}
				}
				PlayProxy.Status nowStatus = PlayManager.getInstance().getStatus();
				// Reconnects when the status moved, or when it was anything other than INIT or
				// STOP; STOP staying STOP, or INIT staying INIT, does not reconnect.
				if (initialStatus != nowStatus
						|| (initialStatus != PlayProxy.Status.INIT && initialStatus != PlayProxy.Status.STOP)) {
					connect(new OnConnectedListener() {
						@Override
						public void onConnected() {
							try {
								delegate.PlayDelegate_OnRestart();
							} catch (Throwable e) {
								ErrorReporter.report(false, e);
							}
						}
					});
				}
			}
		});
	}
}
