/*
 * Starts its own HandlerThread on construction and exposes a Handler bound to that thread's
 * Looper, so posted work runs there.
 */
package cn.zenrevik.player.messagemgr;

import android.os.Handler;
import android.os.HandlerThread;

public final class ThreadMessageHandler {

	private HandlerThread thread = null;
	private Handler handler = null;
	
	public Handler getHandler() {
		return handler;
	}

	public ThreadMessageHandler() {
		thread = new HandlerThread("core.ThreadMessageHandler");
		thread.start();
		handler = new Handler(thread.getLooper());
	}


}
