// Playback events sent by the player service (PlayManager and its play controls) to the app,
// whose side (AIDLPlayDelegateImpl / LocalPlayDelegate) hands them to the PlayDelegate on the
// app's message thread. error arguments are ordinals of PlayDelegate.ErrorCode.
package cn.zenrevik.service.remote.kwplayer;

import cn.zenrevik.player.bean.Music;

interface AIDLPlayDelegate {
    // a song is being loaded
    void play(in Music music);
    // paused (true) or playing again (false)
    void setPaused(boolean paused);
    // a seek finished at msec
    void seek(long msec);
    void playPrevious();
    // the song played to its end
    void onCompletion();
    void onError(int error);
    // playback of music started (or, with playNow set, reached its end)
    void startPlayback(in Music music, int position, int duration, boolean finished, String filePath, int fileSize);
    void updateProgress(int currentTimeMs, int totalTimeMs, int buffer);
    void playOrPause();
    void stop();
    // the file or url being played
    void setPlayPath(String path);
    void setVolume(int volume);
    // buffering on or off
    void onBufferingChanged(boolean buffering);
    // the player is prepared and starts playing
    void onPrepared();
    // spectrum of the sound being played
    void onEqualizerUpdate(in float[] bands, in float[] gains);

    void PlayDelegate_PreStart(boolean isNet);
    void PlayDelegate_Failed(int error);
    void PlayDelegate_SetMute(boolean mute);
    void PlayDelegate_SetVolume(int volume);
    void PlayDelegate_OnRestart();
}
