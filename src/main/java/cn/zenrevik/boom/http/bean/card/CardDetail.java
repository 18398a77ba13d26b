/*
 * Holds one card as Gson maps it from JSON, with type choosing the card kind among the CARD_TYPE
 * values. Several getters derive display values rather than return raw fields: getCover picks its
 * source by type, count getters swap empty or zero for label text, and list getters store an empty
 * list in place of null. getImgOrAlbum can rebuild img from the playlist, which then changes what
 * getImg and getCover return.
 */
package cn.zenrevik.boom.http.bean.card;

import android.text.TextUtils;

import cn.zenrevik.player.bean.Music;

import com.blankj.utilcode.util.ObjectUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CardDetail implements Cloneable {
    public static int CARD_TYPE_RECOMMEND = 5;
    public static int CARD_TYPE_ARTIST = 2;
    public static int CARD_TYPE_STYLE = 3;
    public static int CARD_TYPE_SONG_LIST = 1;
    public static int CARD_TYPE_LABEL = 4;
    public static int CARD_TYPE_PERSONAL = 6;
    public static int CARD_TYPE_VIDEO = 7;
    private String id;
    private int type;
    private String cover;
    private String name;
    private String intro;
    private String is_like;
    private String like_time;
    private List<CardTag> tag;
    private List<Artist> artists;
    private List<Music> playlist;
    @SerializedName("comment_count")
    private String commentCount;
    private List<CardPersonalImage> img;
    private long time;
    private CardPersonalInfo user;
    @SerializedName("like_count")
    private String likeCount;
    @SerializedName("is_deleted")
    private boolean deleted=false;
    private CardVideo video;
    private boolean showSoftInput;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCover() {
        // Personal cards take the first image's thumbnail via getImgOrAlbum, so a card without
        // images falls back to the first song's album art; if both are empty, the stored cover
        // field is returned.
        if (type == CARD_TYPE_PERSONAL){
            List<CardPersonalImage> imgList = getImgOrAlbum();
            if (ObjectUtils.isNotEmpty(imgList)){
                return imgList.get(0).getThumbnail();
            }
        }else if (type == CARD_TYPE_VIDEO){
            // Video cards take the cover from the video object and ignore the cover field.
            return video.getImg();
        }
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntro() {
        if (intro==null){
            intro = "";
        }
        return intro;
    }

    public String getIntroOrDefault() {
        // Both null and empty intro give the fixed prompt text; any other intro is returned
        // unchanged.
        return TextUtils.isEmpty(intro) ? "当你听到这首歌，你在想些什么？" : intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getIs_like() {
        return is_like;
    }

    public Boolean isLike() {
        return TextUtils.equals("1", is_like);
    }

    public void setIs_like(String is_like) {
        this.is_like = is_like;
    }

    public List<CardTag> getTag() {
        // A null list is replaced by a stored empty list, as in the other list getters, so items
        // added to the returned list stay on this card.
        if (tag == null){
            tag = new ArrayList<>();
        }
        return tag;
    }

    public void setTag(List<CardTag> tag) {
        this.tag = tag;
    }

    public List<Artist> getArtists() {
        if (artists == null){
            artists = new ArrayList<>();
        }
        return artists;
    }

    public void setArtists(List<Artist> artists) {
        this.artists = artists;
    }

    public List<Music> getPlaylist() {
        if (playlist == null){
            playlist = new ArrayList<>();
        }
        return playlist;
    }

    public void setPlaylist(List<Music> playlist) {
        this.playlist = playlist;
    }

    public List<CardPersonalImage> getImg() {
        if (img == null){
            img = new ArrayList<>();
        }
        return img;
    }

    public String getCommentCount() {
        // Null, empty or "0" yields label text instead of a number, so the result is not always
        // numeric; use getCommentCountInt for arithmetic.
        if (TextUtils.isEmpty(commentCount) || commentCount.equals("0"))
            return "评论";
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public List<CardPersonalImage> getImgOrAlbum() {
        // A non-empty img is returned as is. Otherwise img becomes a new list holding one image
        // from the first song's album picture, or stays empty with no playlist; for example, no
        // images and three songs leave a one-element img.
        if (ObjectUtils.isNotEmpty(img)){
            return img;
        }
        img = new ArrayList<>();
        if (ObjectUtils.isNotEmpty(playlist)){
            img.add(new CardPersonalImage(playlist.get(0).getAlbumPic()));
        }
        return img;
    }

    public void setImg(List<CardPersonalImage> img) {
        this.img = img;
    }

    public CardPersonalInfo getUser() {
        if (user == null){
            user =new CardPersonalInfo();
        }
        return user;
    }

    public void setUser(CardPersonalInfo user) {
        this.user = user;
    }

    public String getLikeCount() {
        if (TextUtils.isEmpty(likeCount) || TextUtils.equals("0", likeCount))
            return "点赞";
        return likeCount;
    }

    public int getLikeCountInt() {
        // Null or empty gives 0; anything else goes through Integer.parseInt, which throws
        // NumberFormatException for non-numeric text.
        if (TextUtils.isEmpty(likeCount)) {
            return 0;
        }
        return Integer.parseInt(likeCount);
    }

    public int getCommentCountInt() {
        if (TextUtils.isEmpty(commentCount)) {
            return 0;
        }
        return Integer.parseInt(commentCount);
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getLike_time() {
        return like_time;
    }

    public void setLike_time(String like_time) {
        this.like_time = like_time;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public CardVideo getVideo() {
        return video;
    }

    public void setVideo(CardVideo video) {
        this.video = video;
    }

    public boolean isShowSoftInput() {
        return showSoftInput;
    }

    public void setShowSoftInput(boolean showSoftInput) {
        this.showSoftInput = showSoftInput;
    }

    @Override
    public CardDetail clone() {
        try {
            // Object.clone copies fields shallowly, so the clone shares the tag, artist, playlist,
            // image, user and video objects with this card.
            return (CardDetail) super.clone();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is and no
        // RuntimeException is ever returned.
        throw (T) thrown;
    }
}
