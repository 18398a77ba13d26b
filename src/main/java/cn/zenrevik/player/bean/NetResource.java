/*
 * Holds the description of one downloadable audio file: id, duration, path, size, bit precision,
 * sample rate, bitrate, format and a prefix string. The same nine fields travel three ways:
 * through Android Parcels, through Java serialisation, and as Gson JSON via toResourceString and
 * parseResourceString. String getters pass values through StringUtils.nullToEmpty. equals and
 * hashCode both read the fields through those getters.
 */
package cn.zenrevik.player.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.zenrevik.player.util.SizeFormatter;
import cn.zenrevik.player.util.StringUtils;

import com.google.gson.Gson;

import java.io.Serializable;

public class NetResource implements Parcelable, Serializable, Cloneable {

    private static final long serialVersionUID = 9190202815814634480L;
    /**
     * Equals the number of instance fields written by writeToParcel and read back by the Parcel
     * constructor (nine).
     */
    public static final int FIELD_COUNT = 9;

    private String mid;
    private String duration;
    private String filepath;
    private int filesize;
    private String bitprecision;
    private String samplerate;
    private int bitrate;
    private String format;
    private String cdnpre;

    public int getBitrate() {
        return bitrate;
    }

    /**
     * Parses the text with Integer.parseInt, so non-numeric text or null throws
     * NumberFormatException; the int overload further down stores the value directly.
     */
    public void setBitrate(String bitrate) {
        this.bitrate = Integer.parseInt(bitrate);
    }

    /**
     * Sets only bitrate, format and filesize; the other fields stay null until set.
     */
    public NetResource(int bitrate, String format, int filesize) {
        this.bitrate = bitrate;
        this.format = format;
        this.filesize = filesize;
    }

    public NetResource() {
    }

    @Override
    public NetResource clone() {
        try {
            // A field-by-field copy. The fields are ints and immutable Strings, so the copy shares
            // no mutable state with the original.
            return (NetResource) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getFileSizeFormat() {
        return SizeFormatter.formatMegabytes(this.filesize);
    }

    /**
     * An exact, case-sensitive comparison with "flac" (isAAC and isMP3 work the same way), so a
     * format stored as "FLAC" does not match.
     */
    public boolean isFLAC() {
        return TextUtils.equals(this.format, "flac");
    }
    public boolean isAAC() {
        return TextUtils.equals(this.format, "aac");
    }

    public boolean isMP3() {
        return TextUtils.equals(this.format, "mp3");
    }

    /**
     * Returns the stored format passed through StringUtils.nullToEmpty rather than the raw field.
     */
    public String getFormat() {
        return StringUtils.nullToEmpty(format);
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getMid() {
        return StringUtils.nullToEmpty(mid);
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getDuration() {
        return StringUtils.nullToEmpty(duration);
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getFilepath() {
        return StringUtils.nullToEmpty(filepath);
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public int getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = Integer.parseInt(filesize);
    }

    public String getBitprecision() {
        return StringUtils.nullToEmpty(bitprecision);
    }

    public void setBitprecision(String bitprecision) {
        this.bitprecision = bitprecision;
    }

    public String getSamplerate() {
        return StringUtils.nullToEmpty(samplerate);
    }

    public void setSamplerate(String samplerate) {
        this.samplerate = samplerate;
    }

    public void setBitrate(int i) {
        this.bitrate = i;
    }


    public String getCdnpre() {
        return StringUtils.nullToEmpty(cdnpre);
    }

    public void setCdnpre(String cdnpre) {
        this.cdnpre = cdnpre;
    }

    public String toResourceString() {
        // Gson writes every non-static field, which here means the nine resource fields;
        // serialVersionUID, FIELD_COUNT and CREATOR are static and are left out.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static NetResource parseResourceString(String str) {
        Gson gson = new Gson();
        // Gson builds the object through the no-arg constructor and fills in the fields found in
        // the JSON. Malformed JSON throws JsonSyntaxException, and a null input returns null.
        NetResource resource = gson.fromJson(str, NetResource.class);

        return resource;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass())
            return false;

        NetResource resource = (NetResource) obj;
        if (this.getFilesize() != resource.getFilesize()) return false;
        if (this.getBitrate() != resource.getBitrate()) return false;
        if (this.getMid() != null ? !this.getMid().equals(resource.getMid()) : resource.getMid() != null)
            return false;
        if (this.getDuration() != null ? !this.getDuration().equals(resource.getDuration()) : resource.getDuration() != null)
            return false;

        if (this.getFilepath() != null ? !this.getFilepath().equals(resource.getFilepath()) : resource.getFilepath() != null)
            return false;
        if (this.getBitprecision() != null ? !this.getBitprecision().equals(resource.getBitprecision()) : resource.getBitprecision() != null)
            return false;
        if (this.getSamplerate() != null ? !this.getSamplerate().equals(resource.getSamplerate()) : resource.getSamplerate() != null)
            return false;
        if (this.getFormat() != null ? !this.getFormat().equals(resource.getFormat()) : resource.getFormat() != null)
            return false;

        return this.getCdnpre() != null ? this.getCdnpre().equals(resource.getCdnpre()) : resource.getCdnpre() == null;
    }

    @Override
    public int hashCode() {
        // Combines the same nine values, read through the same getters as equals, using the usual
        // multiply-by-31 chain, so objects that are equal also hash equally.
        int result = getMid() != null ? getMid().hashCode() : 0;
        result = 31 * result + (getDuration() != null ? getDuration().hashCode() : 0);
        result = 31 * result + (getFilepath() != null ? getFilepath().hashCode() : 0);
        result = 31 * result + this.getFilesize();
        result = 31 * result + (getBitprecision() != null ? getBitprecision().hashCode() : 0);
        result = 31 * result + (getSamplerate() != null ? getSamplerate().hashCode() : 0);
        result = 31 * result + this.getBitrate();
        result = 31 * result + (getFormat() != null ? getFormat().hashCode() : 0);
        result = 31 * result + (getCdnpre() != null ? getCdnpre().hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NetResource> CREATOR = new Creator<NetResource>() {
        @Override
        public NetResource createFromParcel(Parcel in) {
            return new NetResource(in);
        }

        @Override
        public NetResource[] newArray(int size) {
            return new NetResource[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor exactly;
        // reordering either side would load values into the wrong fields.
        dest.writeString(this.mid);
        dest.writeString(this.duration);
        dest.writeString(this.filepath);
        dest.writeInt(this.filesize);
        dest.writeString(this.bitprecision);
        dest.writeString(this.samplerate);
        dest.writeInt(this.bitrate);
        dest.writeString(this.format);
        dest.writeString(this.cdnpre);
    }

    /**
     * Reads the fields back in the exact order writeToParcel wrote them.
     */
    protected NetResource(Parcel in) {
        this.mid = in.readString();
        this.duration = in.readString();
        this.filepath = in.readString();
        this.filesize = in.readInt();
        this.bitprecision = in.readString();
        this.samplerate = in.readString();
        this.bitrate = in.readInt();
        this.format = in.readString();
        this.cdnpre = in.readString();
    }
}
