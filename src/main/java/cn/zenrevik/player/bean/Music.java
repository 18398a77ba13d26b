/*
 * Keeps a song's data in plain fields with getters and adds three kinds of logic on top. Identity:
 * equals and hashCode use the first of mid, sign or filePath that is set, while realHashCode
 * belongs to each object. Network resources: a NetResource list with lookups that add missing
 * defaults, a download choice driven by downQuality, and a JSON text form for the database.
 * Parcelable transport: the write order and the read order must stay matched. clone copies the
 * resource list, so copies can change it independently.
 */
package cn.zenrevik.player.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.zenrevik.service.Quality;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A song, as the HTTP answers carry it (id, name, artist, album, cover, duration, favourite,
 * copyright and pay flags) and as the player, the download manager and the databases keep it
 * (file path, format and sizes, storage id, owner, create date, the network resources of each
 * quality, the play-list flags).
 *
 * <p>Passed between screens as Serializable, across the play and download services as Parcelable
 * (AIDL), and stored through {@link cn.zenrevik.player.database.entity.MusicEntityMapper}.
 *
 * <p>Two songs are equal when they have the same online id (mid above 0), or, for songs without
 * one, the same file path. {@link #realHashCode()} is the object's identity, which the play lists
 * use to tell copies of one song apart.
 */
public class Music implements Parcelable, Serializable, Cloneable {

    /**
     * Kept fixed so serialized songs stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 4316204373186394201L;

    /**
     * Online id; 0 or below means the song has none, and equals, hashCode, isLocalFile and vaild
     * then fall back to sign or filePath.
     */
    public long mid;
    public String name;
    public String artist;
    public long artistId;
    public String album;
    public String albumPic;
    /** Seconds in the server's answers; the screens turn it into ms with setDuration. */
    public int duration;
    private boolean faved;
    /** False when the song may not be played here. */
    private boolean copyRight = true;
    /** Above 0 when the song must be paid for. */
    private int pay;
    /** Where the user came from, for the play statistics. */
    private String psrc;

    /** Album id. */
    private int aid;
    /** Id of a song that has no online id (a numeric text), used in place of mid. */
    private String sign;
    /** Local file of the song, downloaded or scanned. */
    public String filePath;
    /** Audio format of the file ("mp3", "aac", "flac"). */
    public String fileFormat;
    /** Bytes downloaded so far. */
    public long downSize;
    /** Full size of the file in bytes. */
    private long fileSize;
    /** Row id in the database; 0 before the song is stored. */
    private long storageId;
    /** Owner of a stored row (the app's user id, see PlayerApp.getStartTime). */
    private long userid;
    /** When the song was added to its list, ms. */
    private long createDate;
    /** 1 when the song's file is on the device. */
    private int localFileState;
    /** Inserted into the play list to play next. */
    private boolean interCut;
    /** The last attempt to play it failed. */
    private boolean playFail;
    /** Chosen in a multiple choice list. */
    private boolean selected;
    /** Quality asked for when downloading. */
    private Quality downQuality = Quality.Q_AUTO;
    /** 0 when the cached file is plain, else the cipher it is stored with. */
    public int encryptType;
    /** Start and end of the part of the song to play, in seconds (0: whole song). */
    public long startTime;
    public long endTime;
    /** Recommendation label shown beside the song ("精品推荐"). */
    public String extRecommend;
    /** Video played behind the song. */
    public PhraseBean videoBg;
    /** Files the song can be fetched as, one per bitrate and format. */
    private ArrayList<NetResource> resources = new ArrayList<NetResource>();

    public Music() {
    }

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtist() {
        return artist;
    }

    /** Same as {@link #getArtist()}. */
    public String getSonger() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getArtistId() {
        return artistId;
    }

    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getAlbumPic() {
        return albumPic;
    }

    public void setAlbumPic(String albumPic) {
        this.albumPic = albumPic;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isFaved() {
        return faved;
    }

    public void setFaved(boolean faved) {
        this.faved = faved;
    }

    public boolean isCopyRight() {
        return copyRight;
    }


    public void setPay(int pay) {
        this.pay = pay;
    }

    /**
     * Any positive pay value, not only 1, marks a paid song.
     */
    public boolean isPayPlay() {
        return pay > 0;
    }

    public String getPsrc() {
        return psrc;
    }

    public void setPsrc(String psrc) {
        this.psrc = psrc;
    }

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileFormat() {
        return fileFormat;
    }

    public void setFileFormat(String fileFormat) {
        this.fileFormat = fileFormat;
    }

    public long getDownSize() {
        return downSize;
    }

    public void setDownSize(long downSize) {
        this.downSize = downSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getStorageId() {
        return storageId;
    }

    /** A null id (a row not stored yet) is kept as 0. */
    public void setStorageId(Long storageId) {
        this.storageId = storageId == null ? 0 : storageId;
    }

    public void setStorageId(long storageId) {
        this.storageId = storageId;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    /**
     * Only the value 1 counts in isLocalFile; any other value falls back to the id and path test.
     */
    public void setLocalFileState(int localFileState) {
        this.localFileState = localFileState;
    }


    /**
     * True for a song played from a file of the device: one whose file has been downloaded, or a
     * local song without an online id.
     */
    public boolean isLocalFile() {
        // Example: localFileState 1 is local whatever the ids. Otherwise mid 0 with an empty sign
        // and a path "a.mp3" is local, while the same path with mid 42 is not.
        if (localFileState == 1) {
            return true;
        }
        return mid <= 0 && TextUtils.isEmpty(sign) && !TextUtils.isEmpty(filePath);
    }

    public boolean isInterCut() {
        return interCut;
    }

    public void setInterCut(boolean interCut) {
        this.interCut = interCut;
    }

    public boolean isPlayFail() {
        return playFail;
    }

    public void setPlayFail(boolean playFail) {
        this.playFail = playFail;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    public void setDownQuality(Quality downQuality) {
        // Null is stored as Q_AUTO, the quality that leaves the choice to the downloader.
        this.downQuality = downQuality == null ? Quality.Q_AUTO : downQuality;
    }

    /**
     * A song can be put in a list when it has a name and can be found: an online id, a sign or a
     * file.
     */
    public boolean vaild() {
        // Example: a named song with mid 0, no sign and a file path is valid; the same song
        // without a path is not, and neither is any song without a name.
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        return mid > 0 || !TextUtils.isEmpty(sign) || !TextUtils.isEmpty(filePath);
    }

    // ------------------------------------------------------------------ resources


    private NetResource findResource(int bitrate, String format) {
        // Linear search for an exact bitrate and format match; with duplicates, the first match
        // wins.
        for (NetResource r : resources) {
            if (r.getBitrate() == bitrate && r.getFormat().equals(format)) {
                return r;
            }
        }
        return null;
    }

    /** The 48k AAC resource, added when missing: the format every song of the service has. */
    public NetResource getDefaultNetresponse() {
        NetResource r = findResource(48, "aac");
        // A missing resource is created with size 0 and kept in the list, so it then appears in
        // getDownloadResource and in the database text.
        if (r == null) {
            r = new NetResource(48, "aac", 0);
            resources.add(r);
        }
        return r;
    }

    /** The 128k MP3 resource, added when missing. */
    public NetResource getMp3NetResponse() {
        NetResource r = findResource(128, "mp3");
        if (r == null) {
            r = new NetResource(128, "mp3", 0);
            resources.add(r);
        }
        return r;
    }

    /**
     * The resource to download for the chosen quality: the lowest bitrate for Q_LOW, the best
     * non-lossless one for Q_HIGH, a FLAC one (else the best) for Q_LOSSLESS. Null for Q_AUTO
     * or when there is no resource, which leaves the choice to the downloader.
     */
    public NetResource getDownloadResource() {
        // Q_AUTO returns here, so the default branch below serves every quality other than Q_LOW
        // and Q_HIGH.
        if (resources.isEmpty() || downQuality == null || downQuality == Quality.Q_AUTO) {
            return null;
        }
        NetResource best = null;
        // Example with 48 aac, 128 mp3, 320 mp3 and a FLAC resource: Q_LOW picks 48 aac, Q_HIGH
        // picks 320 mp3, and any other quality picks the FLAC; with no FLAC, that last choice is
        // 320 mp3.
        for (NetResource r : resources) {
            switch (downQuality) {
                case Q_LOW:
                    // Strict comparisons keep the first of two resources with equal bitrates.
                    if (best == null || r.getBitrate() < best.getBitrate()) {
                        best = r;
                    }
                    break;
                case Q_HIGH:
                    // FLAC resources are never chosen here; if every resource is FLAC, the result
                    // is null.
                    if (!r.isFLAC() && (best == null || r.getBitrate() > best.getBitrate())) {
                        best = r;
                    }
                    break;
                default:
                    // FLAC beats non-FLAC whatever the bitrate; between two of the same kind, the
                    // higher bitrate wins.
                    if (best == null || (r.isFLAC() && !best.isFLAC())
                            || (r.isFLAC() == best.isFLAC() && r.getBitrate() > best.getBitrate())) {
                        best = r;
                    }
                    break;
            }
        }
        return best;
    }

    /** The resources as one text for the database: a JSON array of NetResource.toResourceString. */
    public String getResourceStringForDatabase() {
        JsonArray array = new JsonArray();
        JsonParser parser = new JsonParser();
        for (NetResource r : resources) {
            // Each resource's text is parsed into a JSON element, so the array nests it as JSON
            // rather than as a quoted string.
            array.add(parser.parse(r.toResourceString()));
        }
        return array.toString();
    }

    /** Reads back what {@link #getResourceStringForDatabase()} wrote; bad text leaves no resource. */
    public void parseResourceStringFromDatabase(String text) {
        // Cleared first, so the result never mixes old resources with newly read ones.
        resources.clear();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            JsonElement root = new JsonParser().parse(text);
            // A valid JSON value that is not an array, such as an object, leaves the list empty.
            if (!root.isJsonArray()) {
                return;
            }
            for (JsonElement e : root.getAsJsonArray()) {
                // Each element is written back to text and parsed by NetResource; entries it
                // rejects with null are skipped and the rest are kept.
                NetResource r = NetResource.parseResourceString(e.toString());
                if (r != null) {
                    resources.add(r);
                }
            }
        } catch (RuntimeException e) {
            // Any runtime failure, such as malformed JSON, drops even the entries already read.
            resources.clear();
        }
    }

    // ------------------------------------------------------------------ identity

    /** Identity hash of this object, unlike {@link #hashCode()} which follows {@link #equals}. */
    public int realHashCode() {
        // Two equal copies of one song share hashCode, while their values here come from object
        // identity instead.
        return System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Music)) {
            return false;
        }
        Music other = (Music) o;
        // A positive mid on either side decides on its own: mid 5 and mid 0 are unequal even with
        // the same file path.
        if (mid > 0 || other.mid > 0) {
            return mid == other.mid;
        }
        // Without mids, a non-empty sign on either side decides, by exact text.
        if (!TextUtils.isEmpty(sign) || !TextUtils.isEmpty(other.sign)) {
            return TextUtils.equals(sign, other.sign);
        }
        // With no mid or sign on either side, only equal non-empty paths match, so two songs with
        // none of the three are never equal unless they are the same object.
        return !TextUtils.isEmpty(filePath) && filePath.equals(other.filePath);
    }

    @Override
    public int hashCode() {
        // Hashes the same key equals uses, in the same priority, so equal songs get equal hashes;
        // the long mid is folded to an int the way Long.hashCode does it.
        if (mid > 0) {
            return (int) (mid ^ (mid >>> 32));
        }
        if (!TextUtils.isEmpty(sign)) {
            return sign.hashCode();
        }
        // A song with no key at all hashes to 0.
        return filePath == null ? 0 : filePath.hashCode();
    }

    /** Same song, whether or not either copy carries its file: as {@link #equals}. */
    public boolean equalsEx(Music other) {
        // A null other is treated as unequal rather than passed on.
        return other != null && equals(other);
    }

    /** Same local file. */
    public boolean equalsPath(Music other) {
        // Two songs with different mids but the same path match here, though not in equals.
        return other != null && !TextUtils.isEmpty(filePath) && filePath.equals(other.filePath);
    }

    /** A copy with its own resource list; null when copying fails. */
    @Override
    public Music clone() {
        try {
            // super.clone copies every field shallowly, so videoBg stays shared; only the resource
            // list is rebuilt from clones of its entries.
            Music m = (Music) super.clone();
            m.resources = new ArrayList<NetResource>(resources.size());
            for (NetResource r : resources) {
                m.resources.add(r.clone());
            }
            return m;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "Music{mid=" + mid + ", name=" + name + ", artist=" + artist + "}";
    }

    // ------------------------------------------------------------------ Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    /** The order here and in Music(Parcel) must match field for field. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mid);
        dest.writeString(name);
        dest.writeString(artist);
        dest.writeLong(artistId);
        dest.writeString(album);
        dest.writeString(albumPic);
        dest.writeInt(duration);
        // Booleans travel as the ints 1 and 0 and are read back as true for any non-zero value.
        dest.writeInt(faved ? 1 : 0);
        dest.writeInt(copyRight ? 1 : 0);
        dest.writeInt(pay);
        dest.writeString(psrc);
        dest.writeInt(aid);
        dest.writeString(sign);
        dest.writeString(filePath);
        dest.writeString(fileFormat);
        dest.writeLong(downSize);
        dest.writeLong(fileSize);
        dest.writeLong(storageId);
        dest.writeLong(userid);
        dest.writeLong(createDate);
        dest.writeInt(localFileState);
        dest.writeInt(interCut ? 1 : 0);
        dest.writeInt(playFail ? 1 : 0);
        dest.writeInt(selected ? 1 : 0);
        // The quality travels as its enum ordinal, with -1 for null.
        dest.writeInt(downQuality == null ? -1 : downQuality.ordinal());
        dest.writeInt(encryptType);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(extRecommend);
        // videoBg travels as a nested Parcelable and resources as a typed list; reading uses the
        // PhraseBean class loader and NetResource.CREATOR to match.
        dest.writeParcelable(videoBg, flags);
        dest.writeTypedList(resources);
    }

    protected Music(Parcel in) {
        mid = in.readLong();
        name = in.readString();
        artist = in.readString();
        artistId = in.readLong();
        album = in.readString();
        albumPic = in.readString();
        duration = in.readInt();
        faved = in.readInt() != 0;
        copyRight = in.readInt() != 0;
        pay = in.readInt();
        psrc = in.readString();
        aid = in.readInt();
        sign = in.readString();
        filePath = in.readString();
        fileFormat = in.readString();
        downSize = in.readLong();
        fileSize = in.readLong();
        storageId = in.readLong();
        userid = in.readLong();
        createDate = in.readLong();
        localFileState = in.readInt();
        interCut = in.readInt() != 0;
        playFail = in.readInt() != 0;
        selected = in.readInt() != 0;
        int q = in.readInt();
        // -1, or an ordinal outside Quality's values, becomes Q_AUTO instead of throwing; for
        // example, the -1 written for null comes back as Q_AUTO.
        downQuality = q < 0 || q >= Quality.values().length ? Quality.Q_AUTO : Quality.values()[q];
        encryptType = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
        extRecommend = in.readString();
        videoBg = in.readParcelable(PhraseBean.class.getClassLoader());
        resources = new ArrayList<NetResource>();
        in.readTypedList(resources, NetResource.CREATOR);
    }

    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };
}
