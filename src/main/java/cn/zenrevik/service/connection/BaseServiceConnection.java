/*
 * Binds an Android service and runs queued callbacks once the connection is up. connect queues a
 * listener, then starts and binds the service. It also creates a CompletionCounter of two, whose
 * listener marks the state CONNECTED and drains the queue. onServiceConnected counts that counter
 * down once and flushPending once more. Subclasses pick the service through getServiceClass and
 * set up their interface in onBinderReady.
 */
package cn.zenrevik.service.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.util.CompletionCounter;
import cn.zenrevik.player.util.CompletionCounter.OnCompleteListener;
import cn.zenrevik.player.util.ErrorReporter;
import cn.zenrevik.service.remote.kwplayer.AIDLPlayDelegate;

import java.util.ArrayList;

public abstract class BaseServiceConnection implements ServiceConnection {
	
	protected AIDLPlayDelegate delegate;
	
	private IBinder binder;
	
	/**
	 * BINDING is set just before bindService and left through the counter's listener (CONNECTED)
	 * or through disconnect or onServiceDisconnected (NO_CONNECT); while BINDING, connect only
	 * queues its listener.
	 */
	private enum ConnectState {
		NO_CONNECT, BINDING, CONNECTED
	}
	
	private ConnectState state = ConnectState.NO_CONNECT;
	
	/**
	 * Non-null from the first connect of a round until the counter's listener sets it back to
	 * null, so the next round gets a fresh counter of two.
	 */
	private CompletionCounter completion;
	
	public boolean isConnected() {
		return checkBinder(null);
	}
	
	protected abstract Class<?> getServiceClass();

	/**
	 * The intent that starts and binds the service. A subclass that needs another binder of the
	 * same service sets an action on it, which the service's onBind reads.
	 */
	protected Intent createIntent(Context context) {
		return new Intent(context, getServiceClass());
	}
	
	public interface OnConnectedListener {
		void onConnected();
	}
	
	/**
	 * Listeners waiting for the connection; a null listener passed to connect is not queued.
	 */
	private ArrayList<OnConnectedListener> pendingActions = new ArrayList<OnConnectedListener>();
	
	public final void connect(OnConnectedListener listener) {
		ErrorReporter.checkThread();
		if (listener != null) {
			pendingActions.add(listener);
		}
		if (state == ConnectState.BINDING) {
			return;
		}
		if (completion == null) {
			completion = new CompletionCounter(2, new OnCompleteListener() {
				@Override
				public void onComplete() {
					state = ConnectState.CONNECTED;
					// Drains from the end, so listeners run in reverse order of queuing: queuing A
					// then B runs B, then A.
					while (!pendingActions.isEmpty()) {
						OnConnectedListener listener = pendingActions
								.get(pendingActions.size() - 1);
						listener.onConnected();
						pendingActions.remove(listener);
					}
					completion = null;
				}
			});
		}
		// An existing binder needs no new bind, so the counter is completed at once.
		if (binder != null) {
			completion.complete();
		} else {
			try {
				Context context = PlayerApp.getApplication();
				Intent intent = createIntent(context);
				context.startService(intent);
				state = ConnectState.BINDING;
				// A false return means no onServiceConnected will arrive, so the counter is
				// completed here rather than left waiting; any exception is handled the same way.
				if (!context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
					ErrorReporter.report(false);
					completion.complete();
				}
			} catch (Exception e) {
				ErrorReporter.report(false);
				completion.complete();
			}
		}
	}
	
	public final void disconnect() {
		ErrorReporter.checkThread();
		if (state == ConnectState.NO_CONNECT) {
			return;
		}
		state = ConnectState.NO_CONNECT;
		binder = null;
		Context context = PlayerApp.getApplication();
		// unbindService throws when this connection is not bound; that is ignored so the service
		// is still stopped.
		try {
			context.unbindService(this);
		} catch (Exception e) {
		}
		context.stopService(createIntent(context));
	}
	
	public final boolean checkBinder(Throwable e) {
		// Only a DeadObjectException drops the binder; any other throwable, or null, just asks
		// whether a binder is held.
		if (e != null && e instanceof DeadObjectException) {
			binder = null;
		}
		return binder != null;
	}
	
	public void setDelegate(AIDLPlayDelegate delegate) {
		this.delegate = delegate;
	}
	
	protected void onBinderReady(IBinder binder) {
	}
	
	protected void onBinderLost() {
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// Stored before onBinderReady, so a subclass already sees the connection as up while it
		// builds its interface.
		this.binder = binder;
		onBinderReady(binder);
		if (completion != null) {
			completion.countDown();
		}
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		state = ConnectState.NO_CONNECT;
		binder = null;
	}
	
	public void flushPending() {
		ErrorReporter.checkThread();
		if (completion != null) {
			completion.countDown();
		}
	}
}
