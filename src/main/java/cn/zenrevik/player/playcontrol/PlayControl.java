package cn.zenrevik.player.playcontrol;

import cn.zenrevik.service.PlayProxy;

/**
 * The play/pause control the notification buttons use.
 */
public interface PlayControl {

    PlayProxy.Status getStatus();

    /** Plays the current song: resumes it when paused, else starts it again. */
    void play();

    void pause();
}
