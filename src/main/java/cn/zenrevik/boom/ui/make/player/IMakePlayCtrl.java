/*
 * Read access to a player's current position and total duration.
 */
package cn.zenrevik.boom.ui.make.player;

public interface IMakePlayCtrl {
    int getCurrentPosition();
    int getDuration();
}
