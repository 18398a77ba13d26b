// The player service's second binder interface (AIDLRemoteInterfaceImpl): download queue through
// DownloadMgr and playback through PlayManager. downType and quality are ordinals of
// DownloadProxy.DownType and Quality, downGroup of DownloadProxy.DownGroup.
package cn.zenrevik.service.remote;

import cn.zenrevik.player.bean.EqualizerItem;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.service.remote.downloader.AIDLDownloadDelegate;
import cn.zenrevik.service.remote.kwplayer.AIDLPlayDelegate;

interface AIDLRemoteInterface {
    void stopLocalService();
    void exit();

    // download queue
    int addMusicTask(in Music music, boolean b, int downType, int quality, in AIDLDownloadDelegate callback);
    int addMusicTaskFirst(in Music music, boolean b, int downType, int quality, in AIDLDownloadDelegate callback);
    int addSignedTask(int downGroup, long id, long quality, String filepath, int downType, in AIDLDownloadDelegate callback);
    int addBurnTask(in Music music, boolean b, int downType, int quality, in AIDLDownloadDelegate callback);
    int addFileTask(int downGroup, String url, String filepath, int downType, in AIDLDownloadDelegate callback);
    void cancelTask(int id, boolean force);
    int getCurrentTaskId(int downGroup);
    void clearAllTasks();

    // playback
    void setPlayDelegate(AIDLPlayDelegate playDelegate);
    void play(in Music music, boolean autoPlay, int stopMode, boolean saveRecentPlay);
    void playMusic(in Music music);
    void playStream(long id, String url, int length);
    void resume();
    void pause();
    void stop();
    void next();
    void previous();
    void seekTo(int i);
    int getPlayState();
    int getCurrentIndex();
    int getPlayMode();
    int getRepeatMode();
    int getSoundEffect();
    int getMaxVolume();
    int getVolume();
    void setVolume(int i);
    boolean isPlaying();
    boolean isPaused();
    void setMuted(boolean muted);
    void clearQueue();
    void refresh();

    // equalizer and effects
    void setEqualizer(in EqualizerItem item);
    void setEqualizerPreset(int i);
    void setVolumeAndAdjust(int i);
    void setEqualizerBandLevel(int i);
    void setEqualizerBandFrequency(int i);
    void setEqualizerBand(int i, int j);
    void setRepeat(boolean isRepeat);
    void setShuffle(boolean shuffle);
    void setEffect(int id, boolean enabled);
    void setSource(String source);
    float getSpeed();
    float getPitch();
}
