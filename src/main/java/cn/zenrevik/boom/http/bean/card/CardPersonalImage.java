/*
 * Holds a thumbnail and a full-size url for one card image, with each getter filling its own empty
 * field from the other; it can be passed between Android components as a Parcelable.
 */
package cn.zenrevik.boom.http.bean.card;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class CardPersonalImage implements Parcelable {
    private String thumbnail;
    private String url;

    public CardPersonalImage(String album_pic) {
        this.thumbnail = album_pic;
    }

    public String getThumbnail() {
        // Copies url into an empty thumbnail and keeps it; if both are empty, the result is url's
        // value, which may be null.
        if (TextUtils.isEmpty(thumbnail)){
            thumbnail = url;
        }
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getUrl() {
        // Mirror of getThumbnail: an empty url takes the thumbnail value and keeps it.
        if (TextUtils.isEmpty(url)){
            url = thumbnail;
        }
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public CardPersonalImage() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.thumbnail);
        dest.writeString(this.url);
    }

    protected CardPersonalImage(Parcel in) {
        this.thumbnail = in.readString();
        this.url = in.readString();
    }

    public static final Creator<CardPersonalImage> CREATOR = new Creator<CardPersonalImage>() {
        @Override
        public CardPersonalImage createFromParcel(Parcel source) {
            return new CardPersonalImage(source);
        }

        @Override
        public CardPersonalImage[] newArray(int size) {
            return new CardPersonalImage[size];
        }
    };
}
