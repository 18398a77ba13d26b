/*
 * Holds talent flags as ints, a broadcaster id and a song-list description, all filled through
 * plain setters. Each is* check treats a flag as set only when it is above zero, so zero and
 * negative values both read as unset. isTalent combines four of the flags into one answer, and
 * getTalentList turns three of them into display labels. The string constants are not read
 * anywhere in this class.
 */
package cn.zenrevik.player.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 才艺对象
 */
public class TalentInfo implements Serializable{
    /**
     * Each key constant pairs with one of the flag fields below, and the last one pairs with the
     * broadcaster id.
     */
    public static final String TALENT_MUSICIAN = "kuwoMusician"; //音乐人
    public static final String TALENT_SONGLIST = "menuTalentType"; //歌单达人
    public static final String TALENT_COMMENT = "commentTalentType"; //评论达人
    public static final String TALENT_KSING = "singTalentType"; //K歌达人
    public static final String TALENT_BROADCASTER = "broadcaster"; //是否是广播的房主
    public static final String TALENT_VIDEO="videoTalentType";//视频
    public static final String TALENT_BROADCASTER_ID = "broadcasterId"; //广播的ID

    private int musician; //是否是音乐人
    private int songList; //是否是歌单达人
    private int comment; //是否是评论达人
    private int kSing; //是否是K歌达人
    private int broadCaster; //是否是广播的房主
    private int videoTalent; //是否视频达人
    /**
     * Stored separately from broadCaster; nothing here requires the id to be set when the flag is.
     */
    private long broadCasterId; //广播的ID


    private String menuTalentDesc;//歌单达人描述

    public int getMusician() {
        return musician;
    }

    public int getSongList() {
        return songList;
    }

    public int getComment() {
        return comment;
    }

    public int getKSing() {
        return kSing;
    }

    public int getBroadCaster() {
        return broadCaster;
    }

    public long getBroadCasterId() {
        return broadCasterId;
    }


    public int getVideoTalent() {
        return videoTalent;
    }

    public boolean isMusician(){return musician > 0;}
    public boolean isVideoTalent(){return videoTalent > 0;}


    public boolean isSongList(){
        return songList > 0;
    }

    public boolean isComment(){
        return comment > 0;
    }

    public boolean isKSing(){
        return kSing > 0;
    }
    public boolean isBroadCaster(){return broadCaster>0;}

    public boolean isTalent(){
        // Musician, song list, comment and video flags count here, while the K-song and
        // broadcaster flags do not.
        return isMusician()||isSongList()||isComment()||isVideoTalent();
    }

    public List<String> getTalentList(){
        // Labels are added in a fixed order: musician, song list, then comment. The video, K-song
        // and broadcaster flags add no label, and with none of the three set the result is an
        // empty list rather than null.
        List<String> list = new ArrayList<String>();
        if(isMusician()){
            list.add("示例音乐人");
        }
        if(isSongList()){
            list.add("歌单达人");
        }
        if(isComment()){
            list.add("评论达人");
        }

        return list;
    }

    public void setVideoTalent(int videoTalent) {
        this.videoTalent = videoTalent;
    }

    public void setMusician(int musician) {
        this.musician = musician;
    }

    public void setSongList(int songList) {
        this.songList = songList;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public void setKSing(int kSing) {
        this.kSing = kSing;
    }

    public void setBroadCaster(int broadCaster) {
        this.broadCaster = broadCaster;
    }


    public void setMenuTalentDesc(String desc){
        menuTalentDesc=desc;
    }

    public String getMenuTalentDesc(){
        return menuTalentDesc;
    }

    public void setBroadCasterId(long broadCasterId) {
        this.broadCasterId = broadCasterId;
    }

    @Override
    public String toString() {
        // broadCasterId and menuTalentDesc are left out of this text.
        return "TalentInfo{" +
                "musician=" + musician +
                ", songList=" + songList +
                ", comment=" + comment +
                ", kSing=" + kSing +
                ", broadCaster=" + broadCaster +
                ", videoTalent=" + videoTalent +
                '}';
    }
}
