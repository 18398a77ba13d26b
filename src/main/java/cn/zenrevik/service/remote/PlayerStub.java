/*
 * Serves the player process's binder for two interfaces at once, IRemoteService and PlayerRemote,
 * by answering PlayerRemote's descriptor locally and rewriting the interface token of PlayerRemote
 * transactions. Playback commands are posted as tasks to the play thread's handler, while property
 * getters, volume and effect setters call PlayManager straight from the binder thread. Download
 * calls turn int ordinals into DownGroup, DownType and Quality and forward to the DownloadManager
 * downloader of that group. exit stops playback, disconnects the local service and ends the
 * process 200ms later. Effect type 2 raises the volume; effectType and effectVolumeAdded let a
 * later switch take exactly that raise back off.
 */
package cn.zenrevik.service.remote;

import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import cn.zenrevik.common.natives.NativeLoader;
import cn.zenrevik.player.bean.EqualizerItem;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.messagemgr.MessageCenter.MessageTask;
import cn.zenrevik.player.messagemgr.ThreadMessageHandler;
import cn.zenrevik.player.modulemgr.ModuleManager;
import cn.zenrevik.player.util.DensityUtils;
import cn.zenrevik.player.util.KwDirs;
import cn.zenrevik.player.util.FileUtils2;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.service.DownloadProxy.DownGroup;
import cn.zenrevik.service.DownloadProxy.DownType;
import cn.zenrevik.service.Quality;
import cn.zenrevik.service.connection.LocalServiceConnection;
import cn.zenrevik.service.local.ILocalService;
import cn.zenrevik.service.remote.downloader.DownloadDelegate2;
import cn.zenrevik.service.remote.downloader.DownloadManager;
import cn.zenrevik.service.remote.kwplayer.AIDLPlayDelegate;
import cn.zenrevik.service.remote.kwplayer.PlayManager;

/**
 * 控制播放服务
 */
public final class PlayerStub extends IRemoteService.Stub implements PlayerRemote {
	/**
	 * Clients reach this binder as PlayerRemote (RemoteServiceConnection), the same methods in the
	 * same order as IRemoteService under another descriptor.
	 */
	private static final String PLAYER_REMOTE_DESCRIPTOR = PlayerRemote.class.getName();

	/**
	 * Static, so each new PlayerStub replaces the handler for every instance; all posted playback
	 * tasks run on this handler's thread.
	 */
	private static ThreadMessageHandler playerHandler;
	/**
	 * Last type seen by applyEffect; it starts at 0, so a first call with 0 returns early and
	 * changes no volume.
	 */
	private int effectType = 0;
	/**
	 * Volume actually added by the last switch to effect type 2, taken back off when switching away.
	 */
	private int effectVolumeAdded = 0;
	
	public PlayerStub(ThreadMessageHandler handler) {
		playerHandler = handler;
	}

	/**
	 * In the service's own process PlayerRemote.Stub.asInterface asks for PlayerRemote's
	 * descriptor; this object is that interface too, so it is returned and calls stay direct.
	 */
	@Override
	public IInterface queryLocalInterface(String descriptor) {
		if (PLAYER_REMOTE_DESCRIPTOR.equals(descriptor)) {
			return this;
		}
		return super.queryLocalInterface(descriptor);
	}

	/**
	 * From another process a PlayerRemote proxy writes PlayerRemote's token; such a call is
	 * rewritten with this interface's token and handled like any other, since the transaction codes
	 * and arguments are the same.
	 */
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		// Only user call codes are candidates for retagging; system codes such as
		// INTERFACE_TRANSACTION go straight to the generated stub.
		if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
			// Saved so that a parcel carrying IRemoteService's own token can be rewound and reread
			// by the generated stub, which enforces its token again.
			int start = data.dataPosition();
			try {
				// Parcel.enforceInterface throws SecurityException when the token is not
				// PlayerRemote's, which is how the two kinds of caller are told apart.
				data.enforceInterface(PLAYER_REMOTE_DESCRIPTOR);
			} catch (SecurityException notPlayerRemote) {
				data.setDataPosition(start);
				return super.onTransact(code, data, reply, flags);
			}
			// The new parcel gets IRemoteService's token and then every byte after the old token,
			// from the current position for dataAvail bytes.
			Parcel retagged = Parcel.obtain();
			try {
				retagged.writeInterfaceToken(getInterfaceDescriptor());
				retagged.appendFrom(data, data.dataPosition(), data.dataAvail());
				// Rewound so the generated stub starts reading at the new token.
				retagged.setDataPosition(0);
				return super.onTransact(code, retagged, reply, flags);
			} finally {
				// Recycled once the stub has returned and written its reply; nothing may keep a
				// reference to this parcel after that.
				retagged.recycle();
			}
		}
		return super.onTransact(code, data, reply, flags);
	}
	
	///service stat
	@Override
	public void onConnected() {
		// The flush goes through MessageCenter rather than running on the binder thread that
		// delivered onConnected.
		MessageCenter.post(new MessageTask() {
			@Override
			public void call() {
				LocalServiceConnection.getInstance().flushPending();
			}
		});
	}
	
	@Override
	public void exit() {
		// stop is queued on the play handler and disconnect on MessageCenter; the 200ms delay
		// below leaves room for both to run before the process ends.
		stop();
		MessageCenter.post(new MessageTask() {
			@Override
			public void call() {
				LocalServiceConnection.getInstance().disconnect();
			}
		});
		// 200ms later release the modules, clear the temp directory and end the process
		MessageCenter.postDelayed(200, new MessageTask() {
			@Override
			public void call() {
				ModuleManager.releaseAll();
				FileUtils2.deleteDirectory(DensityUtils.getStorageDir(KwDirs.EDIT_TEMP));
				// Ends this process; the static handlers and binders are then built anew by
				// RemoteService.onCreate if the service starts again.
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		});
	}
	
	///download
	@Override
	public int startDownload(final Music music, final boolean cancelable, final int downType, final int quality, final DownloadDelegate2 delegate) {
		// downType and quality are enum ordinals; a value outside the enum's range throws
		// ArrayIndexOutOfBoundsException on the binder thread.
		return DownloadManager.getDownloader(DownGroup.MUSIC).startDownload(music, cancelable, DownType.values()[downType], Quality.values()[quality], delegate, null);
	}
	
	@Override
	public int startDownloadByRid(final Music music, final boolean cancelable, final int downType, final int quality, final DownloadDelegate2 delegate) {
		return DownloadManager.getDownloader(DownGroup.MUSIC).startDownloadByRid(music, cancelable, DownType.values()[downType], Quality.values()[quality], delegate, null);
	}
	
	@Override
	public int downloadChunk(int downGroup, long startPos, long endPos, String path, int downType, DownloadDelegate2 delegate) {
		// Only downGroup is mapped to an enum here; downType is passed on as a raw int.
		return DownloadManager.getDownloader(DownGroup.values()[downGroup]).downloadChunk(startPos, endPos, path, downType, delegate, null);
	}
	
	@Override
	public int startBurnDownload(final Music music, final boolean cancelable, final int downType, final int quality, final DownloadDelegate2 delegate) {
		// Same as startDownload but queued in the BURN group.
		return DownloadManager.getDownloader(DownGroup.BURN).startDownload(music, cancelable, DownType.values()[downType], Quality.values()[quality], delegate, null);
	}
	
	@Override
	public int downloadByUrl(int downGroup, final String targetId, final String url, int downType, final DownloadDelegate2 delegate) {
		return DownloadManager.getDownloader(DownGroup.values()[downGroup]).downloadByUrl(targetId, url, DownloadProxy.DownType.values()[downType], delegate, null);
	}

	@Override
	public void setGroupEnabled(final int group, final boolean enabled) {
		// The group stays a raw int here, unlike getTaskCount, which indexes DownGroup.values().
		DownloadManager.setGroupEnabled(group, enabled);
	}
	
	@Override
	public int getTaskCount(final int group) {
		return DownloadManager.getDownloader(DownGroup.values()[group]).getTaskCount();
	}
	
	@Override
	public void cancelAll() {
		DownloadManager.cancelAll();
	}

	@Override
	public void cancelTask(int taskId) {
		DownloadManager.removeTask(taskId, false);
	}

	///delegate
	@Override
	public void registerDelegate(final AIDLPlayDelegate delegate) {
		// The connection gets the delegate at once on the binder thread, while PlayManager gets it
		// later on the play thread, so the two are briefly out of step.
		LocalServiceConnection.getInstance().setDelegate(delegate);
		MessageCenter.postTo(playerHandler.getHandler(), new MessageTask() {
			@Override
			public void call() {
				PlayManager.getInstance().setDelegate(delegate);
			}
		});
	}
	
	///play
	@Override
	public void play(final Music music, final boolean autoStart, final int startPos, final boolean isChildTeachList) {
		MessageCenter.postTo(playerHandler.getHandler(), new MessageTask() {
			@Override
			public void call() {
				try {
					// Pings the local service before playing; the result is discarded and a
					// RemoteException is ignored, so playback goes ahead even if that process is
					// gone.
					ILocalService localService = LocalServiceConnection.getInstance().getLocalService();

					if (localService != null) {
						localService.isRunning();
					}
				} catch (RemoteException e) {
				}

				// Disabled before every play request, on the play thread and ahead of
				// PlayManager.play.
				NativeLoader.getInstance().setEnabled(false);

				PlayManager.getInstance().play(music, autoStart, startPos, isChildTeachList);
			}
		});
	}
	
	@Override
	public void prefetch(final Music music) {
		MessageCenter.postTo(playerHandler.getHandler(), new MessageTask() {
			@Override
			public void call() {
				PlayManager.getInstance().prefetch(music);
			}
		});
	}
	
	@Override
	public void addToDownloadTask(final long oid, final String uri, final int vol) {
		MessageCenter.postTo(playerHandler.getHandler(), new MessageTask() {
			@Override
			public void call() {
				PlayManager.getInstance().addToDownloadTask(oid, uri, vol);
			}
		});
	}
	///control
	@Override
	public void cancelPrefetch() {
		MessageCenter.postTo(playerHandler.getHandler(), new MessageTask() {
			@Override
			public void call() {
				PlayManager.getInstance().cancelPrefetch();
			}
		});
	}
	
	@Override
	public void stop() {
		MessageCenter.postTo(playerHandler.getHandler(), new MessageTask() {
			@Override
			public void call() {
				PlayManager.getInstance().stop();
			}
		});
	}

	@Override
	public void cancel() {
		MessageCenter.postTo(playerHandler.getHandler(), new MessageTask() {
			@Override
			public void call() {
				PlayManager.getInstance().cancel();
			}
		});
	}
	
	@Override
	public void pause() {
		MessageCenter.postTo(playerHandler.getHandler(), new MessageTask() {
			@Override
			public void call() {
				PlayManager.getInstance().pause();
			}
		});
	}
	
	@Override
	public void resume() {
		MessageCenter.postTo(playerHandler.getHandler(), new MessageTask() {
			@Override
			public void call() {
				PlayManager.getInstance().resume();
			}
		});
	}
	
	@Override
	public void seekTo(final int percent) {
		MessageCenter.postTo(playerHandler.getHandler(), new MessageTask() {
			@Override
			public void call() {
				PlayManager.getInstance().seek(percent);
			}
		});
	}
	
	///properties
	@Override
	public int getStatus() {
		// Sent as an ordinal, so the client must map it back with the same enum order.
		return PlayManager.getInstance().getStatus().ordinal();
	}
	
	@Override
	public int getDuration() {
		// Getters below read PlayManager directly on the binder thread instead of posting to the
		// play handler.
		return PlayManager.getInstance().getDuration();
	}
	
	@Override
	public int getCurrentPos() {
		return PlayManager.getInstance().getCurrentPos();
	}

	@Override
	public int getBufferPos() {
		return PlayManager.getInstance().getBufferPos();
	}
	
	@Override
	public int getPreparingPercent() {
		return PlayManager.getInstance().getPreparingPercent();
	}
	
	@Override
	public int getMaxVolume() {
		return PlayManager.getInstance().getMaxVolume();
	}
	
	@Override
	public int getVolume() {
		return PlayManager.getInstance().getVolume();
	}
	
	@Override
	public void setVolume(final int volume) {
		// Runs on the calling binder thread, not the play handler, so it may interleave with
		// queued play tasks.
		PlayManager.getInstance().setVolume(volume);
	}
	
	@Override
	public boolean isPlayStart() {
		return PlayManager.getInstance().isPlayStart();
	}
	
	@Override
	public boolean isMute() {
		return PlayManager.getInstance().isMute();
	}
	
	@Override
	public void setMute(final boolean onOff) {
		PlayManager.getInstance().setMute(onOff);
	}
	
	@Override
	public void setNoRecoverPause() {
		PlayManager.getInstance().setNoRecoverPause();
	}
	
	@Override
	public void updateVolume() {
		PlayManager.getInstance().updateVolume();
	}
	
	///equalizer
	@Override
	public void setEqualizer(final EqualizerItem item) {
		PlayManager.getInstance().setEqulizer(item);
	}
	
	@Override
	public void setStrength(final int level) {
		// Narrowed to short: values outside -32768..32767 wrap, so 40000 arrives as -25536.
		PlayManager.getInstance().setStrength((short) level);
	}
	
	// effect type 2 raises the volume by a quarter; switching away from it lowers it again
	private void applyEffect(final int type) {
		// A repeated setEffectType(2) returns here, so the raise never stacks.
		if (effectType == type) {
			return;
		}
		
		if (type == 2)
		{
			// Queued on MessageCenter 200ms later, not on the play handler; effectType is already
			// updated by then.
			MessageCenter.postDelayed(200, new MessageTask() {
				@Override
				public void call() {
					int volume = PlayManager.getInstance().getVolume();
					int vol = volume;
					// The compound assignment computes in double and truncates to int: 8 becomes
					// 10, 7 becomes 8 (8.75 truncated).
					vol += vol * 0.25;
					
					// Capped at the maximum: with a maximum of 15, volume 14 would become 17 and
					// is set to 15.
					if (vol > PlayManager.getInstance().getMaxVolume()) {
						vol = PlayManager.getInstance().getMaxVolume();
					}
					// Stores what was really added after the cap, 1 in the capped example, so that
					// leaving effect 2 takes back only that.
					effectVolumeAdded = vol - volume;
					
					Log.v("okok", "volume: " + volume + "    " + vol);
					PlayManager.getInstance().setVolume(vol);
				}
			});
		}
		else if (effectType == 2)
		{
			// Runs only when leaving effect 2 for another type; switches between two other types
			// change no volume.
			MessageCenter.postDelayed(200, new MessageTask() {
				@Override
				public void call() {
					int volume = PlayManager.getInstance().getVolume();
					int vol = volume;
					// Takes back off exactly what the raise added, so 10 returns to 8 and 8 to 7.
					vol = vol - effectVolumeAdded;
					effectVolumeAdded = 0;
					
					// Guards a volume lowered below the added amount in the meantime.
					if (vol < 0) vol = 0;
					
					Log.v("okok", "volume: " + volume + "    " + vol);
					PlayManager.getInstance().setVolume(vol);
				}
			});
		}
		
		// Updated synchronously, while either volume change lands 200ms later.
		effectType = type;
	}
	
	@Override
	public void setEffectType(final int value) {
		// The volume adjustment is scheduled before PlayManager switches the effect, but it is
		// applied only after the delay.
		applyEffect(value);
		PlayManager.getInstance().setEffectType(value);
	}
	
	@Override
	public void setBassStrength(final int value) {
		PlayManager.getInstance().setBassStrength((short) value);
	}
	
	@Override
	public void setVirtualizerStrength(final int value) {
		PlayManager.getInstance().setVirtualizerStrength((short) value);
	}
	
	@Override
	public void setVoiceBalance(final int left, final int right) {
		PlayManager.getInstance().setVoiceBalance(left, right);
	}
	
	@Override
	public void setSpectrumEnable(final boolean enable) {
		PlayManager.getInstance().setSpectrumEnable(enable);
	}
	
	@Override
	public void set3DSoundEnable(final boolean fadeEnable) {
		PlayManager.getInstance().set3DSoundEnable(fadeEnable);
	}
	
	@Override
	public void set3DSoundChannel(final int channel, final boolean enable) {
		PlayManager.getInstance().set3DSoundChannel(channel, enable);
	}
	
	@Override
	public void set3DSoundParam(final String playlist) {
		PlayManager.getInstance().set3DSoundParam(playlist);
	}
	
	@Override
	public float getSampleRate() {
		return PlayManager.getInstance().getSampleRate();
	}

	@Override
	public float getBitRate() {
		return PlayManager.getInstance().getBitRate();
	}
}
