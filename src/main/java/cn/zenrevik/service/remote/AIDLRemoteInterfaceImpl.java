/*
 * Serves the binder calls of the remote service interface by handing each one to the player, the
 * downloader or the local connection. Commands that change playback are wrapped in Runners and
 * posted to the thread behind the handler given to the constructor, so they run one after another
 * in the order received and off the binder thread. Queries and most setters call PlayManager
 * directly on the calling thread. Download calls turn the int codes sent over the binder into enum
 * constants and pass them to the DownloadMgr of the matching group. The handler sits in a static
 * field, so a constructor must run before any posted command, and the most recently built instance
 * sets it for all of them.
 */
package cn.zenrevik.service.remote;

import android.os.Process;
import android.os.RemoteException;
import android.util.Log;

import cn.zenrevik.common.natives.NativeAudioEffect;
import cn.zenrevik.player.bean.EqualizerItem;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.messagemgr.MsgMgr.Runner;
import cn.zenrevik.player.messagemgr.ThreadMessageHandler;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.util.KwDirs;
import cn.zenrevik.player.util.KwFileUtils;
import cn.zenrevik.service.DownloadProxy.DownGroup;
import cn.zenrevik.service.DownloadProxy.DownType;
import cn.zenrevik.service.Quality;
import cn.zenrevik.service.connection.LocalConnection;
import cn.zenrevik.service.local.AIDLLocalInterface;
import cn.zenrevik.service.remote.downloader.AIDLDownloadDelegate;
import cn.zenrevik.service.remote.downloader.DownloadMgr;
import cn.zenrevik.service.remote.kwplayer.AIDLPlayDelegate;
import cn.zenrevik.service.remote.kwplayer.PlayManager;

public final class AIDLRemoteInterfaceImpl extends AIDLRemoteInterface.Stub {
    
    /**
     * Static, so each new instance replaces the handler that every instance posts to; it stays
     * null until the first constructor call, and the posting methods depend on it being set.
     */
    private static ThreadMessageHandler messageHandler;

    /**
     * Last level passed to setVolumeAndAdjust, starting at 0; adjustVolume compares against it to
     * detect a move into or out of level 2.
     */
    private int volumeLevel = 0;

    public AIDLRemoteInterfaceImpl(ThreadMessageHandler handler) {
        super();
        messageHandler = handler;
    }
    
    @Override
    public void stopLocalService() {
        // Posted through MsgMgr.asyncRun rather than the player handler, so this call returns
        // before the stop actually happens.
        MsgMgr.asyncRun(new Runner(){
            @Override
            public void call() {
                LocalConnection.getInstance().stop();         
            }});
    }
    
    @Override
    public void exit() {
        // Queues a pause on the player handler ahead of the teardown posted below.
        pause();
        
        MsgMgr.asyncRun(new Runner(){
            @Override
            public void call() {
                LocalConnection.getInstance().disconnect();;         
            }});
        
        // Scheduled 200 ms after the pause and disconnect have been posted; it releases the
        // modules, deletes the edit temp directory and then ends the process, so any work still
        // queued at that point never runs.
        MsgMgr.asyncRunDelayed(200, new Runner() {

            @Override
            public void call() {
                ModMgr.releaseAll();

                KwFileUtils.deleteFile(KwDirs.getDir(KwDirs.EDIT_TEMP));

                // 杀死进程
                Process.killProcess(Process.myPid());

                // 退出
                System.exit(0);
            }
        });
    }

    @Override
    public int addMusicTask(final Music music, final boolean b, final int downType, final int quality, final AIDLDownloadDelegate callback) {
        // The int codes are indexes into DownType.values() and Quality.values(), so each must be a
        // valid ordinal or the array lookup throws ArrayIndexOutOfBoundsException.
        return DownloadMgr.getInstance(DownGroup.MUSIC).addMusicTask(music, b, DownType.values()[downType], 
                Quality.values()[quality], callback, null);
    }
    
    @Override
    public int addMusicTaskFirst(final Music music, final boolean b, final int downType, final int quality, final AIDLDownloadDelegate callback) {
        // Same arguments and conversions as addMusicTask, but routed to
        // DownloadMgr.addMusicTaskFirst.
        return DownloadMgr.getInstance(DownGroup.MUSIC).addMusicTaskFirst(music, b, DownType.values()[downType], 
                Quality.values()[quality], callback, null);
    }

    @Override
    public int addSignedTask(final int downGroup, final long id, final long quality, 
            final String filepath, final int downType, final AIDLDownloadDelegate callback) {
        // The group code picks the DownloadMgr instance; unlike the other add methods, downType
        // passes through as an int and quality stays a long instead of becoming enum constants.
        return DownloadMgr.getInstance(DownGroup.values()[downGroup]).addSignedTask(id,
                quality, filepath, downType, callback, null);
    }
    
    @Override
    public int addBurnTask(Music music, boolean b, int downType, int quality, AIDLDownloadDelegate callback) {
        // Reuses addMusicTask with the same conversions, only on the BURN group's manager.
        return DownloadMgr.getInstance(DownGroup.BURN).addMusicTask(music, b, DownType.values()[downType], 
                Quality.values()[quality], callback, null);
    }

    @Override
    public int addFileTask(final int downGroup, final String url, 
            final String filepath, final int downType, final AIDLDownloadDelegate callback) {
        // Both downGroup and downType are turned into enum constants by index, so both must be
        // valid ordinals.
        return DownloadMgr.getInstance(DownGroup.values()[downGroup]).addFileTask(url,
                filepath, DownType.values()[downType], callback, null);
    }
    
    @Override
    public void cancelTask(final int id, final boolean force) {
        // Static on DownloadMgr and given only the task id, so the caller does not say which group
        // the task belongs to.
        DownloadMgr.cancelTask(id, force);
    }

    @Override
    public int getCurrentTaskId(int downGroup) {
        return DownloadMgr.getInstance(DownGroup.values()[downGroup]).getCurrentTaskId();
    }    
    
    @Override
    public void clearAllTasks() {
        DownloadMgr.clearAllTasks();
    }

    @Override
    public void setPlayDelegate(final AIDLPlayDelegate playDelegate) {
        // The connection receives the delegate at once on the binder thread, while PlayManager
        // receives it later on the player thread, so for a short time only the connection holds
        // the new delegate.
        LocalConnection.getInstance().setPlayDelegate(playDelegate);
        MsgMgr.asyncRunOn(messageHandler.getHandler(), new Runner() {

            @Override
            public void call() {
                PlayManager.getInstance().setPlayDelegate(playDelegate);
            }
            
        });
    }

    @Override
    public void play(final Music music, final boolean autoPlay, final int stopMode,
            final boolean saveRecentPlay) {        
        MsgMgr.asyncRunOn(messageHandler.getHandler(), new Runner() {

            @Override
            public void call() {
                // Tells the local side that playback is about to start if it is connected; a
                // RemoteException is swallowed so a failed notice never prevents the play below.
                try {
                    AIDLLocalInterface localInterface = LocalConnection.getInstance().getLocalInterface();
                    if (localInterface != null) {
                        localInterface.beforePlay();
                    }
                } catch (RemoteException e) {
                    
                }
                
                // The native effect is switched off before PlayManager starts the new track, and
                // both steps run on the player thread in this order.
                NativeAudioEffect.getInstance().setEnabled(false);

                PlayManager.getInstance().play(music, autoPlay, stopMode, saveRecentPlay);
            }

        });
    }

    @Override
    public void playMusic(final Music music) {
        MsgMgr.asyncRunOn(messageHandler.getHandler(), new Runner() {
    
            @Override
            public void call() {
                PlayManager.getInstance().playMusic(music);
            }
    
        });
    }

    @Override
    public void playStream(final long id, final String url, final int length) {
        MsgMgr.asyncRunOn(messageHandler.getHandler(), new Runner() {

            @Override
            public void call() {
                PlayManager.getInstance().playStream(id, url, length);
            }

        });
    }

    @Override
    public void resume() {
        MsgMgr.asyncRunOn(messageHandler.getHandler(), new Runner() {

            @Override
            public void call() {
                PlayManager.getInstance().resume();
            }

        });
    }

    @Override
    public void pause() {
        MsgMgr.asyncRunOn(messageHandler.getHandler(), new Runner() {

            @Override
            public void call() {
                PlayManager.getInstance().pause();
            }

        });
    }

    @Override
    public void stop() {
        MsgMgr.asyncRunOn(messageHandler.getHandler(), new Runner() {

            @Override
            public void call() {
                PlayManager.getInstance().stop();
            }

        });
    }

    @Override
    public void next() {
        MsgMgr.asyncRunOn(messageHandler.getHandler(), new Runner() {

            @Override
            public void call() {
                PlayManager.getInstance().next();
            }

        });
    }

    @Override
    public void previous() {
        MsgMgr.asyncRunOn(messageHandler.getHandler(), new Runner() {

            @Override
            public void call() {
                PlayManager.getInstance().previous();
            }

        });
    }

    @Override
    public void seekTo(final int i) {
        MsgMgr.asyncRunOn(messageHandler.getHandler(), new Runner() {

            @Override
            public void call() {
                PlayManager.getInstance().seekTo(i);
            }

        });
    }

    @Override
    public int getPlayState() {
        // Reads like this one run on the binder thread without going through the handler, so they
        // can report state from before commands still waiting there; the state crosses the binder
        // as its enum ordinal, so the caller must decode it with the same enum order.
        return PlayManager.getInstance().getPlayState().ordinal();
    }

    @Override
    public int getCurrentIndex() {
        return PlayManager.getInstance().getCurrentIndex();
    }

    @Override
    public int getPlayMode() {
        return PlayManager.getInstance().getPlayMode();
    }
    
    @Override
    public int getRepeatMode() {
        return PlayManager.getInstance().getRepeatMode();
    }
    
    @Override
    public int getSoundEffect() {
        return PlayManager.getInstance().getSoundEffect();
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
    public void setVolume(int i) {
        // Like the other setters here, this calls PlayManager directly on the binder thread, so it
        // can take effect before playback commands still queued on the handler.
        PlayManager.getInstance().setVolume(i);

    }

    @Override
    public boolean isPlaying() {
        return PlayManager.getInstance().isPlaying();
    }

    @Override
    public boolean isPaused() {
        return PlayManager.getInstance().isPaused();
    }

    @Override
    public void setMuted(boolean muted) {
        PlayManager.getInstance().setMuted(muted);
    }

    @Override
    public void clearQueue() {
        PlayManager.getInstance().clearQueue();
    }
    
    @Override
    public void refresh() {
        PlayManager.getInstance().refresh();
    }

    @Override
    public void setEqualizer(EqualizerItem item) {
        PlayManager.getInstance().setEqualizer(item);
    }

    @Override
    public void setEqualizerPreset(int i) {
        // The cast keeps only the low 16 bits, so an int outside the short range wraps; for
        // example, 32768 becomes -32768.
        PlayManager.getInstance().setEqualizerPreset((short) i);
    }
    
    /**
     * Scales the volume only when the level moves into or out of 2: entering 2 raises it by a
     * quarter, leaving 2 lowers it by a fifth, and any other change just records the new level.
     * Repeating the current level returns early.
     */
    private void adjustVolume(int i) {
        if (volumeLevel == i) return;
        
        if (i == 2) {// 调大
            // Applied 200 ms later using the volume read at that moment. With volume 8 and max 15,
            // 8 + 2.0 gives 10; with 14, the result of 17.5 is truncated to 17 and then capped at
            // 15.
            MsgMgr.asyncRunDelayed(200, new Runner() {
    
                @Override
                public void call() {
                    int volume = PlayManager.getInstance().getVolume();
                    
                    int value = (int) (volume + volume * 0.25);
                    if (value > PlayManager.getInstance().getMaxVolume())
                        value = PlayManager.getInstance().getMaxVolume();
     
                    Log.v("okok", "volume: " + volume + "    " + value);
                    PlayManager.getInstance().setVolume(value);
                }
                
            });
        } else if (volumeLevel == 2){ // 调小
            // Runs only when leaving level 2. Truncation makes the round trip lossy: 7 rises to 8
            // (8.75 truncated) and then falls to 6 (6.4 truncated).
            MsgMgr.asyncRunDelayed(200, new Runner() {
    
                @Override
                public void call() {
                    int volume = PlayManager.getInstance().getVolume();
                    
                    int value = (int) (volume - volume * 0.2);
                    if (value < 0) value = 0;
     
                    Log.v("okok", "volume: " + volume + "    " + value);
                    PlayManager.getInstance().setVolume(value);
                }
                
            });
        }
        
        // Stored after both branches, so the next call compares against this level.
        volumeLevel = i;
    }
    
    @Override
    public void setVolumeAndAdjust(int i) {
        adjustVolume(i);
        
        // setVolumeLevel runs immediately, before the delayed volume change that adjustVolume
        // scheduled.
        PlayManager.getInstance().setVolumeLevel(i);
    }
    
    @Override
    public void setEqualizerBandLevel(int i) {
        // Same short cast as setEqualizerPreset.
        PlayManager.getInstance().setEqualizerBandLevel((short) i);
    }

    @Override
    public void setEqualizerBandFrequency(int i) {
        PlayManager.getInstance().setEqualizerBandFrequency((short) i);
    }

    @Override
    public void setEqualizerBand(int i, int j) {
        PlayManager.getInstance().setEqualizerBand(i, j);
    }
    
    @Override
    public void setRepeat(boolean isRepeat) {
        PlayManager.getInstance().setRepeat(isRepeat);
    }
    
    @Override
    public void setShuffle(boolean shuffle) {
        PlayManager.getInstance().setShuffle(shuffle);
    }
    
    @Override
    public void setEffect(int id, boolean enabled) {
        PlayManager.getInstance().setEffect(id, enabled);
    }
    
    @Override
    public void setSource(String source) {
        PlayManager.getInstance().setSource(source);
    }

    @Override
    public float getSpeed() {
        return PlayManager.getInstance().getSpeed();
    }

    @Override
    public float getPitch() {
        return PlayManager.getInstance().getPitch();
    }
    
}
