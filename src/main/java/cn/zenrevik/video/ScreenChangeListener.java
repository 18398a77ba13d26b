/*
 * Callback told of a new screen type along with the player concerned.
 */
package cn.zenrevik.video;

public interface ScreenChangeListener {
    void onScreenChanged(int screenType,KwBaseVideoPlayer v);
}
