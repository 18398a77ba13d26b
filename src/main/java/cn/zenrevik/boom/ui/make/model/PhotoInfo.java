/*
 * Describes one picked image and carries it between Android components as a Parcelable; VideoInfo
 * extends it and appends its own fields after these. Identity is the file path alone, so equals
 * treats two instances with the same path as one item. An optional transform matrix travels with
 * the item only once setMatrix has been called.
 */
package cn.zenrevik.boom.ui.make.model;

import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 展示照片相关的对象信息
 * <p>
 * 主要包括一下内容
 * 1、path 照片存放的路径
 * 2、width 照片的宽度
 * 3、height 照片的高度
 * 4、index 角标索引
 */
public class PhotoInfo implements Parcelable {

    private int index;
    private String path;
    private int width;
    private int height;
    private boolean gif;
    private long size;
    private int orientation;
    /**
     * Public and parceled, so the selection state survives a parcel round trip.
     */
    public boolean selected;
    /**
     * Kept private: setMatrix copies values into it and getMatrix returns a new Matrix built from
     * it.
     */
    private Matrix matrix = new Matrix();
    /**
     * The matrix values are written to the parcel only when this flag is set.
     */
    private boolean hasMatrix = false;

    public PhotoInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field in
     * one without the other shifts every later read, including VideoInfo's duration and dataPath.
     */
    protected PhotoInfo(Parcel in) {
        index = in.readInt();
        path = in.readString();
        width = in.readInt();
        height = in.readInt();
        gif = in.readByte() != 0;
        size = in.readLong();
        orientation = in.readInt();
        hasMatrix = in.readByte() != 0;
        if (hasMatrix) {
            // Nine floats, matching the 3x3 value array writeToParcel stores.
            matrix.setValues(in.createFloatArray());
        }
        selected = in.readByte() != 0;
    }

    public Matrix getMatrix() {
        // Returns null until setMatrix has run; hasMatrix is set only there or when reading a
        // parcel, and nothing sets it back to false.
        if (!hasMatrix) {
            return null;
        }
        return new Matrix(matrix);
    }

    public void setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
        hasMatrix = true;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof PhotoInfo)) {
            return false;
        }
        PhotoInfo photo = (PhotoInfo) obj;
        if (photo == null) {
            return false;
        }
        // TextUtils.equals also counts two null paths as equal.
        return TextUtils.equals(photo.getPath(), this.getPath());
    }

    public boolean isGif() {
        return gif;
    }

    public void setGif(boolean gif) {
        this.gif = gif;
    }

    public int getOrientation() {
        return orientation;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<PhotoInfo> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return newPhoto(in);
        }

        @Override
        public Object[] newArray(int size) {
            return newPhotoArray(size);
        }

        public PhotoInfo newPhoto(Parcel in) {
            return new PhotoInfo(in);
        }

        public PhotoInfo[] newPhotoArray(int size) {
            return new PhotoInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.index);
        dest.writeString(this.path);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeByte(this.gif ? (byte) 1 : (byte) 0);
        dest.writeLong(this.size);
        dest.writeInt(this.orientation);
        // The flag byte tells the reader whether a float array follows.
        dest.writeByte(this.hasMatrix ? (byte) 1 : (byte) 0);
        if (this.hasMatrix) {
            float[] values = new float[9];
            this.matrix.getValues(values);
            dest.writeFloatArray(values);
        }
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    public boolean isVideo() {
        return false;
    }
}
