/*
 * Immutable holder of a single buffering flag, set by the constructor and read only through
 * isBuffering.
 */
package cn.zenrevik.boom.event;

/**
 * Posted when the current video starts (true) or stops (false) buffering.
 */
public class VideoBufferEvent {

    private boolean buffering;

    public VideoBufferEvent(boolean buffering) {
        this.buffering = buffering;
    }

    public boolean isBuffering() {
        return buffering;
    }
}
