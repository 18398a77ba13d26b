/*
 * Getters a player reads from any item it can play.
 */
package cn.zenrevik.player.bean;

/**
 * What the video players need of an item they play: its stream URL (getAudio), cover picture
 * and song id.
 */
public interface BaseBean {

    String getAudio();

    String getCoverImage();

    String getMid();
}
