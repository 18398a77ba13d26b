package cn.zenrevik.service.remote.kwplayer;

/**
 * What the play control reports about the song being played (PlayManager.getPlayLogInfo).
 */
public final class PlayLogInfo {
    /** The song's rid, 0 for a local file without one. */
    public long rid;
    /** The file or url being played. */
    public String source;
    /** True when played from a local file, false from the network. */
    public boolean local;
    /** Song length in ms. */
    public int duration;
    /** Time spent playing, in ms. */
    public long playTime;
    /** How many times playback stopped to buffer. */
    public int bufferCount;
    /** Bitrate in kbps, 0 when unknown. */
    public int bitrate;
    /** The last error, SUCCESS when none. */
    public String error;
}
