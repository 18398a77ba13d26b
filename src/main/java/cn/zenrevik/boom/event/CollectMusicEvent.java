package cn.zenrevik.boom.event;

/**
 * 收藏歌曲事件
 */

public class CollectMusicEvent {
}
