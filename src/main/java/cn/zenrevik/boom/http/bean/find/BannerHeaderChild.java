/*
 * Built through its constructor and has no setters, so a banner's fields are fixed once made. Name
 * and image are passed up to BaseHeaderChild, and only the target fields are kept here.
 */
package cn.zenrevik.boom.http.bean.find;

/**
 * A banner of the discover page or the music square: name and image (from BaseHeaderChild), what
 * it opens (source type and sourceId) and the clip it plays (audioId).
 */
public class BannerHeaderChild extends BaseHeaderChild {

    private int source;
    private String sourceId;
    private String audioId;

    public BannerHeaderChild(String name, String img, int source, String sourceId, String audioId) {
        super(name, img);
        this.source = source;
        this.sourceId = sourceId;
        this.audioId = audioId;
    }

    public int getSource() {
        return source;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getAudioId() {
        return audioId;
    }
}
