/*
 * Extends the image record with a video's duration and data path, keeping PhotoInfo's parcel
 * layout intact and appending its two fields after it. isVideo returns true here, so callers
 * holding a PhotoInfo can branch on it without a type check.
 */
package cn.zenrevik.boom.ui.make.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 展示视频相关的对象信息
 */
public class VideoInfo extends PhotoInfo implements Parcelable {
    /**
     * Same value that selectOrder starts with.
     */
    public static int defaultSelectOrder = -1;
    private long    duration;
    private String dataPath;
    /**
     * Not written to the parcel, so a copy rebuilt from one starts at -1 again.
     */
    private int selectOrder = -1;

    public VideoInfo() {
    }

    /**
     * super reads the whole PhotoInfo block first; only then do duration and dataPath follow,
     * mirroring writeToParcel.
     */
    protected VideoInfo(Parcel in) {
        super(in);
        duration = in.readLong();
        dataPath = in.readString();

    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public int getSelectOrder() {
        return selectOrder;
    }

    public void setSelectOrder(int selectOrder) {
        this.selectOrder = selectOrder;
    }

    public static final Creator<VideoInfo> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return newVideo(in);
        }

        @Override
        public Object[] newArray(int size) {
            return newVideoArray(size);
        }

        public VideoInfo newVideo(Parcel in) {
            return new VideoInfo(in);
        }

        public VideoInfo[] newVideoArray(int size) {
            return new VideoInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields must be written first so the Parcel constructor reads them back in the
        // same order.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.duration);
        dest.writeString(this.dataPath);
    }

    @Override
    public boolean isVideo() {
        return true;
    }
}
