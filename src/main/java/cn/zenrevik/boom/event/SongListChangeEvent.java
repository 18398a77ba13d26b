/*
 * Describes a change to a user song list: the list itself, whether it was created, and an optional
 * type code. The one-argument constructor leaves isCreate false and type null, so cancelCollect
 * stays false unless the three-argument constructor or setType supplies "2".
 */
package cn.zenrevik.boom.event;

import android.text.TextUtils;

import cn.zenrevik.boom.http.bean.songlist.UserSongList;

public class SongListChangeEvent {
    private boolean isCreate;
    private UserSongList mSongList;
    private String type;//"2"：取消收藏

    public SongListChangeEvent(UserSongList songList) {
        mSongList = songList;
    }

    public SongListChangeEvent(boolean create, UserSongList songList) {
        isCreate = create;
        mSongList = songList;
    }

    public SongListChangeEvent(boolean create, UserSongList songList, String type) {
        isCreate = create;
        mSongList = songList;
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * TextUtils.equals treats a null type as unequal to "2", so a missing type never counts as a
     * cancel.
     */
    public boolean cancelCollect() {
        return TextUtils.equals("2", type);
    }

    public UserSongList getSongList() {
        return mSongList;
    }

    public void setSongList(UserSongList songList) {
        mSongList = songList;
    }

    public boolean isCreate() {
        return isCreate;
    }

    public void setCreate(boolean create) {
        isCreate = create;
    }
}
