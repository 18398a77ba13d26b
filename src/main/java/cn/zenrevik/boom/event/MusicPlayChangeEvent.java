/*
 * Carries no data; receivers react only to the event being posted.
 */
package cn.zenrevik.boom.event;

/**
 * 音乐播放状态改变事件
 */

public class MusicPlayChangeEvent {

    public MusicPlayChangeEvent() {
    }
}
