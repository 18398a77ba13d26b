/*
 * Callback interface that receives the playback position, as a long, when it changes.
 */
package cn.zenrevik.video;

public interface PositionListener {
    void onPositionChanged(long position);
}
