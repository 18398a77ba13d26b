/*
 * Can only be read from outside: the constructor copies the band array, and the getters expose
 * only the count and single levels. It crosses processes as a Parcelable by writing the name, the
 * band count and each level in turn.
 */
package cn.zenrevik.player.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * An equalizer setting handed to the play service: a name and one gain per band, in millibels
 * (what android.media.audiofx.Equalizer takes), lowest band first.
 */
public class EqualizerItem implements Parcelable, Serializable {

    private static final long serialVersionUID = -1829430093452183617L;

    private String name;
    /**
     * Never null; empty when the item was built from null.
     */
    private short[] bandLevels;

    public EqualizerItem(String name, short[] bandLevels) {
        this.name = name;
        // Cloned so later changes to the caller's array do not alter this setting.
        this.bandLevels = bandLevels == null ? new short[0] : bandLevels.clone();
    }

    public String getName() {
        return name;
    }

    public int getBandCount() {
        return bandLevels.length;
    }

    /** Gain of a band in millibels; 0 for a band this item does not set. */
    public short getBandLevel(int band) {
        // Example: with 5 bands, band 5 or band -1 returns 0 instead of throwing.
        return band >= 0 && band < bandLevels.length ? bandLevels[band] : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(bandLevels.length);
        for (short level : bandLevels) {
            // Each short is written as an int, and the reading constructor narrows it back.
            dest.writeInt(level);
        }
    }

    protected EqualizerItem(Parcel in) {
        name = in.readString();
        int n = in.readInt();
        // A negative count yields an empty array rather than an exception.
        bandLevels = new short[Math.max(0, n)];
        for (int i = 0; i < bandLevels.length; i++) {
            bandLevels[i] = (short) in.readInt();
        }
    }

    public static final Creator<EqualizerItem> CREATOR = new Creator<EqualizerItem>() {
        @Override
        public EqualizerItem createFromParcel(Parcel in) {
            return new EqualizerItem(in);
        }

        @Override
        public EqualizerItem[] newArray(int size) {
            return new EqualizerItem[size];
        }
    };
}
