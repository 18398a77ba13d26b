// The player service as its clients use it (RemoteServiceConnection, PlayProxy, DownloadProxy):
// the same methods in the same order as IRemoteService, which PlayerStub implements; keep the two
// files in step.
package cn.zenrevik.service.remote;

import cn.zenrevik.player.bean.EqualizerItem;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.service.remote.downloader.DownloadDelegate2;
import cn.zenrevik.service.remote.kwplayer.AIDLPlayDelegate;

interface PlayerRemote {
    // service state
    void onConnected();
    void exit();

    // downloads; downType and quality are ordinals of DownloadProxy.DownType and Quality,
    // downGroup of DownloadProxy.DownGroup
    int startDownload(in Music music, boolean cancelable, int downType, int quality, in DownloadDelegate2 delegate);
    int startDownloadByRid(in Music music, boolean cancelable, int downType, int quality, in DownloadDelegate2 delegate);
    int downloadChunk(int downGroup, long startPos, long endPos, String path, int downType, in DownloadDelegate2 delegate);
    int startBurnDownload(in Music music, boolean cancelable, int downType, int quality, in DownloadDelegate2 delegate);
    int downloadByUrl(int downGroup, String targetId, String url, int downType, in DownloadDelegate2 delegate);
    void setGroupEnabled(int group, boolean enabled);
    int getTaskCount(int group);
    void cancelAll();

    // play delegate
    void registerDelegate(AIDLPlayDelegate delegate);

    // play
    void play(in Music music, boolean autoStart, int startPos, boolean isChildTeachList);
    void prefetch(in Music music);
    void addToDownloadTask(long oid, String uri, int vol);

    // control
    void cancelPrefetch();
    void stop();
    void cancel();
    void pause();
    void resume();
    void seekTo(int ms);

    // properties
    int getStatus();
    int getDuration();
    int getCurrentPos();
    int getBufferPos();
    int getPreparingPercent();
    int getMaxVolume();
    int getVolume();
    void setVolume(int volume);
    boolean isPlayStart();
    boolean isMute();
    void setMute(boolean mute);
    void setNoRecoverPause();
    void updateVolume();

    // equalizer and sound effects
    void setEqualizer(in EqualizerItem item);
    void setStrength(int strength);
    void setEffectType(int value);
    void setBassStrength(int value);
    void setVirtualizerStrength(int value);
    void setVoiceBalance(int left, int right);
    void setSpectrumEnable(boolean enable);
    void set3DSoundEnable(boolean enable);
    void set3DSoundChannel(int channel, boolean enable);
    void set3DSoundParam(String param);
    float getSampleRate();
    float getBitRate();

    // cancels the download task with this id (queued or running)
    void cancelTask(int taskId);
}
