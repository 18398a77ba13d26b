/*
 * Immutable holder of one video id, set by the constructor; the id is neither checked nor
 * normalised.
 */
package cn.zenrevik.boom.event;

/**
 * 作品删除事件: the video with this id was deleted.
 */
public class VideoDeleteEvent {

    private String videoId;

    public VideoDeleteEvent(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }
}
