/*
 * Receives player callbacks over AIDL and relays each one to a single PlayDelegate kept in a
 * static field, so every instance uses whatever setDelegate last stored. Each call is wrapped in a
 * MsgMgr.Runner. play and updateProgress use syncRun, onPrepared is queued with a 200 ms delay,
 * and the rest use asyncRun. Most methods check the delegate before queuing and drop the call when
 * none is set. onPrepared and onEqualizerUpdate check it only inside the runner and raise a
 * KwDebug assertion when it is missing. The PlayDelegate_* methods map a second set of callback
 * names onto the same delegate calls.
 */
package cn.zenrevik.service.local;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.util.KwDebug;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.remote.kwplayer.AIDLPlayDelegate;

public class AIDLPlayDelegateImpl extends AIDLPlayDelegate.Stub{
	/**
	 * Shared by all instances and null until setDelegate runs; while it is null, almost every
	 * callback returns without doing anything.
	 */
	private static PlayDelegate delegate;
	public static void setDelegate(PlayDelegate delegate){
		AIDLPlayDelegateImpl.delegate = delegate;
	}
	
	@Override
	public void play(final Music music) {
		// The parameters are final so that the anonymous Runner can capture them. The delegate
		// field is read again when the Runner runs, not at this check.
		if (delegate == null) return;
		MsgMgr.syncRun(new MsgMgr.Runner() {
			@Override
			public void call() {
				delegate.play(music);
			}
		});
	}
	@Override
	public void setPaused(final boolean paused) {
		if (delegate == null) return;
		MsgMgr.asyncRun(new MsgMgr.Runner() {
			@Override
			public void call() {
				delegate.setPaused(paused);
			}
		});
	}
	@Override
	public void seek(final long msec) {
		if (delegate == null) return;
		MsgMgr.asyncRun(new MsgMgr.Runner() {
			@Override
			public void call() {
				delegate.seek(msec);
			}
		});
	}
	@Override
	public void playPrevious() {
		if (delegate == null) return;
		MsgMgr.asyncRun(new MsgMgr.Runner() {
			@Override
			public void call() {
				delegate.playPrevious();
			}
		});
	}
	@Override
	public void onCompletion() {
		if (delegate == null) return;
		MsgMgr.asyncRun(new MsgMgr.Runner() {
			@Override
			public void call() {
				delegate.onCompletion();
			}
		});
	}
	@Override
	public void onError(final int error) {
		if (delegate == null) return;
		MsgMgr.asyncRun(new MsgMgr.Runner() {
			@Override
			public void call() {
				// error is used as an ordinal of PlayDelegate.ErrorCode, so 0 maps to the first
				// declared constant. A value outside 0 to values().length - 1 throws
				// ArrayIndexOutOfBoundsException inside the Runner, not in this binder call.
				delegate.onError(PlayDelegate.ErrorCode.values()[error]);
			}
		});
	}
	@Override
	public void startPlayback(final Music music, final int position,
			final int duration, final boolean finished, final String filePath, final int fileSize) {
		if (delegate == null) return;
		MsgMgr.asyncRun(new MsgMgr.Runner() {
			@Override
			public void call() {
				delegate.startPlayback(music, position, duration, finished, filePath, fileSize);
			}
		});
	}
	@Override
	public void updateProgress(final int currentTimeMs, final int totalTimeMs,
			final int buffer) {
		if (delegate == null) return;
		MsgMgr.syncRun(new MsgMgr.Runner() {
			@Override
			public void call() {
				delegate.updateProgress(currentTimeMs, totalTimeMs, buffer);
			}
		});
	}
	@Override
	public void playOrPause() {
		if (delegate == null) return;
		MsgMgr.asyncRun(new MsgMgr.Runner() {
			@Override
			public void call() {
				delegate.playOrPause();
			}
		});
	}
	@Override
	public void stop() {
		if (delegate == null) return;
		MsgMgr.asyncRun(new MsgMgr.Runner() {
			@Override
			public void call() {
				delegate.stop();
			}
		});
	}
	@Override
	public void setPlayPath(final String path) {
		if (delegate == null) return;
		MsgMgr.asyncRun(new MsgMgr.Runner() {
			@Override
			public void call() {
				delegate.setPlayPath(path);
			}
		});
	}
	@Override
	public void setVolume(final int volume) {
		if (delegate == null) return;
		MsgMgr.asyncRun(new MsgMgr.Runner() {
			@Override
			public void call() {
				delegate.setVolume(volume);
			}
		});
	}
	@Override
	public void onBufferingChanged(final boolean buffering) {
		if (delegate == null) return;
		MsgMgr.asyncRun(new MsgMgr.Runner() {
			@Override
			public void call() {
				delegate.onBufferingChanged(buffering);
			}
		});
	}
	
	@Override
	public void onPrepared() {
		// The null check waits until the delayed Runner fires. A delegate set within the 200 ms
		// window therefore still receives onPrepared, and one cleared in that window triggers the
		// assertion.
		MsgMgr.asyncRunDelayed(200, new MsgMgr.Runner() {
			@Override
			public void call() {
				if (delegate == null) {
					KwDebug.assertTrue(false);
					return;
				}
				delegate.onPrepared();
			}
		});
	}
	@Override
	public void onEqualizerUpdate(final float[] bands, final float[] gains) {
		MsgMgr.asyncRun(new MsgMgr.Runner() {
			@Override
			public void call() {
				if (delegate == null) {
					KwDebug.assertTrue(false);
					return;
				}
				// The bands and gains arrays are handed on as received, with no copy made here.
				delegate.onEqualizerUpdate(bands, gains);
			}
		});
	}

	/**
	 * The service is about to load a song (isNet: from the network rather than a local file).
	 */
	@Override
	public void PlayDelegate_PreStart(final boolean isNet) {
		if (delegate == null) return;
		MsgMgr.asyncRun(new MsgMgr.Runner() {
			@Override
			public void call() {
				// isNet is not passed on; the delegate only learns through onLoading that loading
				// has begun.
				delegate.onLoading();
			}
		});
	}

	/**
	 * Same as onError: error is an ordinal of PlayDelegate.ErrorCode.
	 */
	@Override
	public void PlayDelegate_Failed(final int error) {
		onError(error);
	}

	@Override
	public void PlayDelegate_SetMute(final boolean mute) {
		if (delegate == null) return;
		MsgMgr.asyncRun(new MsgMgr.Runner() {
			@Override
			public void call() {
				// The mute flag is translated to the delegate's setMuted.
				delegate.setMuted(mute);
			}
		});
	}

	@Override
	public void PlayDelegate_SetVolume(final int volume) {
		// Goes through setVolume, so it is queued with asyncRun and dropped when no delegate is
		// set.
		setVolume(volume);
	}

	/**
	 * The app side came back while the service kept playing state; the app's side starts again
	 * from stopped and reads the rest from the service.
	 */
	@Override
	public void PlayDelegate_OnRestart() {
		// Goes through stop(), so it is queued with asyncRun rather than run here.
		stop();
	}
}
