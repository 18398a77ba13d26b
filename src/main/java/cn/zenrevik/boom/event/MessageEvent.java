package cn.zenrevik.boom.event;

/**
 * 关注消息
 */

public class MessageEvent {
}
