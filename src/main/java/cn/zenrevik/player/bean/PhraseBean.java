/*
 * Holds one shared audio or picture post together with its author's details, and crosses process
 * and storage boundaries in three ways: as a Parcel, through Java serialisation, or as Gson JSON
 * via toString and fromJson. The audio and watermark-audio fields are kept encoded. Their getters
 * decode them through Base64Util with URL_BASE64_KEY, and getAudioFormat works on the decoded
 * audio link. Several int fields double as flags, with boolean views such as isLike, isFocus,
 * isBestAudio, isIntimate, isDelete and isVideo deriving true or false from the stored numbers.
 */
package cn.zenrevik.player.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.zenrevik.player.util.Base64Util;

import com.google.gson.Gson;

import java.io.Serializable;

public class PhraseBean implements Parcelable,BaseBean,Serializable{
    private static final long serialVersionUID = 7995187374914665794L;
    /**
     * Gson also builds instances through this constructor, so field initialisers such as mid = ""
     * and isGif = false apply whenever a JSON key is absent.
     */
    public PhraseBean() {
    }

    /**
     * Reads the 36 values in exactly the order writeToParcel writes them. Changing the order of
     * either method without the other scrambles the fields.
     */
    protected PhraseBean(Parcel in) {
        mPosition = in.readLong();
        mid= in.readString();
        thumbImg= in.readString();
        isLike = in.readInt();
        tagId= in.readString();
        pic= in.readString();
        platform= in.readString();
        duration = in.readInt();
        uid= in.readString();
        digest= in.readString();
        shareText= in.readString();
        watermarkAudio= in.readString();
        share = in.readInt();
        id= in.readString();
        img= in.readString();
        staticImg= in.readString();
        albumPic= in.readString();
        audio= in.readString();
        relationship = in.readInt();
        info= in.readString();
        bestAudio = in.readInt();
        uname= in.readString();
        like = in.readInt();
        intimate = in.readInt();
        topicId= in.readString();
        createTime = in.readLong();
        topicName= in.readString();
        comment = in.readInt();
        type = in.readInt();
        lyricStart = in.readInt();
        showLyric= in.readString();
        isGif = in.readByte() != 0;
        width = in.readInt();
        height = in.readInt();
        status = in.readInt();
        pendant= in.readString();
    }

    public long getPosition() {
        return mPosition;
    }

    public void setPosition(long mPosition) {
        this.mPosition = mPosition;
    }

    public int getIsLike() {
        return isLike;
    }

    /**
     * Only the value 1 counts as liked, so 0, 2 or any other number reads as false.
     */
    public boolean isLike(){
        return isLike == 1;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getWatermarkAudio() {
        // Decodes the stored string with the shared key as UTF-8. Unlike getAudio, this getter has
        // no try/catch, so any exception from Base64Util reaches the caller.
        return Base64Util.decodeWithKey(watermarkAudio, "utf-8", URL_BASE64_KEY);
    }

    public void setWatermarkAudio(String watermarkAudio) {
        this.watermarkAudio = watermarkAudio;
    }

    public int getShare() {
        return share;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public String getStaticImg() {
        return staticImg;
    }

    public void setStaticImg(String staticImg) {
        this.staticImg = staticImg;
    }

    public String getId() {
        // A null id is returned as "", so share code can use it without a null check.
        return id==null? "" : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getAudio() {
        // Decodes the stored link with the shared key. Any exception is printed and turned into
        // "", so callers such as getAudioFormat always receive a non-null string when Base64Util
        // does not return null.
        try {
            return Base64Util.decodeWithKey(audio, "utf-8", URL_BASE64_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public int getRelationship() {
        return relationship;
    }

    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }

    //判断关注
    public boolean isFocus() {
        // A relationship value of 1 or 3 counts as following; every other value, including the
        // default 0, is false.
        if (relationship == 1 || relationship == 3) {
            return true;
        }
        return false;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public boolean isBestAudio(){
        return bestAudio == 1;
    }

    public int getBestAudio() {
        return bestAudio;
    }

    public void setBestAudio(int bestAudio) {
        this.bestAudio = bestAudio;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getIntimate() {
        return intimate;
    }

    /**
     * isPrivate and isIntimate give the same answer: true only when intimate is 1.
     */
    public boolean isPrivate(){
        return intimate ==1;
    }


    public void setIntimate(int intimate) {
        this.intimate = intimate;
    }

    public boolean isIntimate(){
        return getIntimate()==1;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getAlbumPic() {
        return albumPic;
    }

    public void setAlbumPic(String albumPic) {
        this.albumPic = albumPic;
    }

    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    // 是否显示视频
    public boolean isVideo(){
        // Every type except 2, including the default 0, counts as video.
        return type != 2;
    }

    public int getLyricStart() {
        return lyricStart;
    }

    public void setLyricStart(int lyricStart) {
        this.lyricStart = lyricStart;
    }


    public String getShowLyric() {
        return showLyric;
    }

    public void setShowLyric(String showLyric) {
        this.showLyric = showLyric;
    }

    public boolean isShowLyric() {
        // TextUtils.equals handles null, so an unset showLyric gives false, and only the exact
        // string "1" gives true.
        return TextUtils.equals(showLyric,"1");
    }

    public boolean isGif() {
        return isGif;
    }

    public void setGif(boolean gif) {
        isGif = gif;
    }

    @Override
    public String getCoverImage() {
        // Provides the static cover image as the cover required by the interface, not img or
        // thumbImg.
        return this.staticImg;
    }

    @Override
    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public void setThumbImg(String thumbImg) {
        this.thumbImg = thumbImg;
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

    public int getStatus() {
        return status;
    }

    public boolean isDelete() {
        // Any positive status counts as deleted, matching the field note on status; zero and
        // negative values do not.
        return status > 0;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPendant() {
        return pendant;
    }

    public void setPendant(String pendant) {
        this.pendant = pendant;
    }

    // 获取音频的后缀名
    public String getAudioFormat(){
        // Takes the text after the last dot of the decoded audio link: "song.mp3" gives "mp3". A
        // link with no dot, or whose only dot is its first character, gives "".
        String audioUrl = getAudio();
        if (!TextUtils.isEmpty(audioUrl)) {
            int index = audioUrl.lastIndexOf(".");
            // A trailing dot passes this check and yields an empty substring; for "x.", the index
            // is 1 and substring(2) is "".
            if (index > 0 && index < audioUrl.length()) {
                return audioUrl.substring(index + 1);
            }
        }

        return "";
    }

    @Override
    public String toString() {
        // The JSON carries the raw encoded audio fields, not the decoded links, because Gson reads
        // fields directly rather than calling getters. It also includes the public mPosition.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
    public static PhraseBean fromJson(String str) {
        Gson gson = new Gson();
        // The inverse of toString: fields missing from the JSON keep the values set by the no-arg
        // constructor.
        PhraseBean resource = gson.fromJson(str, PhraseBean.class);

        return resource;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mPosition);
        dest.writeString(mid);
        dest.writeString(thumbImg);
        dest.writeInt(isLike);
        dest.writeString(tagId);
        dest.writeString(pic);
        dest.writeString(platform);
        dest.writeInt(duration);
        dest.writeString(uid);
        dest.writeString(digest);
        dest.writeString(shareText);
        dest.writeString(watermarkAudio);
        dest.writeInt(share);
        dest.writeString(id);
        dest.writeString(img);
        dest.writeString(staticImg);
        dest.writeString(albumPic);
        dest.writeString(audio);
        dest.writeInt(relationship);
        dest.writeString(info);
        dest.writeInt(bestAudio);
        dest.writeString(uname);
        dest.writeInt(like);
        dest.writeInt(intimate);
        dest.writeString(topicId);
        dest.writeLong(createTime);
        dest.writeString(topicName);
        dest.writeInt(comment);
        dest.writeInt(type);
        dest.writeInt(lyricStart);
        dest.writeString(showLyric);
        // Parcel has no boolean writer here, so isGif is stored as one byte, 1 or 0, and read back
        // with a != 0 test.
        dest.writeByte((byte) (isGif ? 1 : 0));
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(status);
        dest.writeString(pendant);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PhraseBean> CREATOR = new Creator<PhraseBean>() {
        @Override
        public PhraseBean createFromParcel(Parcel in) {
            return new PhraseBean(in);
        }

        @Override
        public PhraseBean[] newArray(int size) {
            return new PhraseBean[size];
        }
    };

    /**
     * Starts as "" rather than null for objects built through the no-arg constructor. A Parcel or
     * JSON source can still set it to null.
     */
    private String mid = "";//音频mid

    //user相关
    private String uid;//用户id
    private String uname;//用户名
    private String pic;//头像
    private String platform;
    private int status;//大于0为失效
    private String pendant;//头像挂件
    private int isLike;
    private int relationship;
    private String tagId;

    private String info;//简介
    private String thumbImg;//缩略图地址
    private String img;//图片
    private String staticImg;//默认封面图
    private String albumPic;//专辑封面
    private String audio;//音频链接
    private String watermarkAudio;//带水印的音频链接
    private String shareText;//分享文案
    private String digest;//推荐语
    private String topicName;//话题名称
    private String topicId;//话题id
    private String id;//分享id
    private String showLyric;//歌词

    private int width;//图片宽
    private int height;//图片高

    private int comment;//评论数
    private int share;//分享数
    private int like;//点赞数
    private int duration;//时长
    private int type;//类型，2为音频
    private int bestAudio;//精选 0为否，1为是
    private int lyricStart;//歌词开始时间
    private long createTime;//创建时间
    private int intimate;//1为仅自己可见
    private boolean isGif = false;//图片是否为gif

    /**
     * Public and not annotated transient, so it is written to Parcels and included in the Gson
     * JSON along with the private fields.
     */
    public long mPosition;

    /**
     * Passed as the decoding key by both getAudio and getWatermarkAudio.
     */
    public static final String URL_BASE64_KEY = "YOUR_URL_BASE64_KEY";
}
