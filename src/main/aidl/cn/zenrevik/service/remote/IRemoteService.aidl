// The player service (RemoteService) as its binder implements it: PlayerStub extends
// IRemoteService.Stub. Clients see the same interface as PlayerRemote (PlayerRemote.aidl holds the
// same methods in the same order, so the transaction codes match); PlayerStub also answers
// PlayerRemote's descriptor.
package cn.zenrevik.service.remote;

import cn.zenrevik.player.bean.EqualizerItem;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.service.remote.downloader.DownloadDelegate2;
import cn.zenrevik.service.remote.kwplayer.AIDLPlayDelegate;

interface IRemoteService {
    // service state
    void onConnected();
    void pause2();

    // downloads; downType and quality are ordinals of DownloadProxy.DownType and Quality,
    // downGroup of DownloadProxy.DownGroup
    int downloadMusic(in Music music, boolean cancelable, int downType, int quality, in DownloadDelegate2 delegate);
    int downloadMusicHq(in Music music, boolean cancelable, int downType, int quality, in DownloadDelegate2 delegate);
    int downloadFileChunk(int downGroup, long startPos, long endPos, String path, int downType, in DownloadDelegate2 delegate);
    int downloadMusicLocal(in Music music, boolean cancelable, int downType, int quality, in DownloadDelegate2 delegate);
    int downloadByUrl(int downGroup, String targetId, String url, int downType, in DownloadDelegate2 delegate);
    void setPlayMode(int group, boolean enabled);
    int getBandLevel(int group);
    void stop2();

    // play delegate
    void registerDelegate(AIDLPlayDelegate delegate);

    // play
    void playMusicAt(in Music music, boolean noCache, int position, boolean play);
    void playMusic(in Music music);
    void recordPlayback(long oid, String uri, int vol);

    // control
    void next();
    void previous();
    void fastForward();
    void rewind();
    void release();
    void seekTo(int percent);

    // properties
    int getStatus2();
    int getPosition();
    int getDuration2();
    int getBufferPercent();
    int getPlayMode();
    int getCurrentIndex();
    int getPlaylistSize();
    void setVolume2(int volume);
    boolean isLooping();
    boolean isPlaying();
    void setMute2(boolean onOff);
    void clearPlaylist();
    void reloadPlaylist();

    // equalizer and sound effects
    void setEqualizer(in EqualizerItem item);
    void setEqualizerBand(int level);
    void setSpeed(int value);
    void setPitch(int value);
    void setBalance(int value);
    void setRange(int left, int right);
    void setShuffle(boolean enable);
    void setRepeat(boolean fadeEnable);
    void setFade(int channel, boolean enable);
    void loadPlaylist(String playlist);
    float getVolumeLevel();
    float getSpeedLevel();

    // cancels the download task with this id (queued or running)
    void cancelTask(int taskId);
}
