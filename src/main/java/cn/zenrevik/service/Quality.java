/*
 * Names the audio quality tiers that cross the process boundary and maps a bitrate back to its
 * tier, the reverse of what BitrateHelper derives from a quality.
 */
package cn.zenrevik.service;

/**
 * 音质. Sent across the service as ordinals (DownloadProxy, PlayerStub), so the order is part of
 * the wire contract. Q_AUTO lets the downloader pick the bitrate from the download type and the
 * network (see BitrateHelper).
 */
public enum Quality {
    Q_AUTO, Q_LOW, Q_HIGH, Q_LOSSLESS;

    /**
     * The quality a bitrate in kbps belongs to: up to 64 is Q_LOW (the 48k aac files), below 1000
     * Q_HIGH (128 to 320k mp3), above that Q_LOSSLESS (flac); 0 or less is unknown, Q_AUTO.
     */
    public static Quality bitrate2Quality(int bitrate) {
        if (bitrate <= 0) {
            return Q_AUTO;
        }
        // Traced boundaries: 48 and 64 give Q_LOW, 65 and 320 give Q_HIGH, 999 is still Q_HIGH,
        // and 1000 or 2000 give Q_LOSSLESS. BitrateHelper's three fixed rates therefore map back
        // to their own tiers.
        if (bitrate <= 64) {
            return Q_LOW;
        }
        if (bitrate < 1000) {
            return Q_HIGH;
        }
        return Q_LOSSLESS;
    }
}
