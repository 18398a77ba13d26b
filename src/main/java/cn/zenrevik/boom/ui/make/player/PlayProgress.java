/*
 * Read-only view of playback position and duration, implemented by MakePlayerManager.
 */
package cn.zenrevik.boom.ui.make.player;

public interface PlayProgress {

    int getPosition();

    int getDuration();
}
