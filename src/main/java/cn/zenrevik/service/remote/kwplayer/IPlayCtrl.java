/*
 * Sets the calls that PlayManager makes on a play control. A song is started with playLocal,
 * playNet or beginDownloadMusicFile, and is then driven by pause, resume, seek and stop. It is
 * queried through the getters and getPlayLogInfo.
 */
package cn.zenrevik.service.remote.kwplayer;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.service.PlayDelegate.ErrorCode;
import cn.zenrevik.service.PlayDelegate.PlayContent;
import cn.zenrevik.service.PlayProxy.Status;

/**
 * A play control: plays one song at a time for PlayManager, on PlayManager's thread, and reports
 * its events to the play delegate.
 */
public interface IPlayCtrl {
    /** Plays a local file (music.filePath). */
    ErrorCode playLocal(Music music, boolean autoStart, PlayContent content, int startPos);

    /** Downloads music through the player service's downloader and plays it. */
    ErrorCode playNet(Music music, boolean autoStart, int startPos);

    /** Downloads and plays the file at url for the song rid. */
    void beginDownloadMusicFile(long rid, String url, int playType);

    void pause();

    void resume();

    void stop();

    /** Seeks to ms. */
    void seek(int ms);

    Status getStatus();

    /** Song length in ms. */
    int getDuration();

    /** Position in ms. */
    int getCurrentPos();

    /** Position up to which the song is loaded, in ms. */
    int getBufferPos();

    /** How far the song is prepared for playing, in percent. */
    int getPreparingPercent();

    /** Stops the song at ms; -1 plays it to its end. */
    void setEndTime(int ms);

    /** Left and right volume in percent. */
    void setVolume(int left, int right);

    /**
     * Fills the caller's info object with figures for the current song instead of returning a new
     * one.
     */
    void getPlayLogInfo(PlayLogInfo info);
}
