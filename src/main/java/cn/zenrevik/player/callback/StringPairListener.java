package cn.zenrevik.player.callback;

import cn.zenrevik.player.messagemgr.MessageItem;

/**
 * Sent through the message system as a MessageItem.
 */
public interface StringPairListener extends MessageItem {

    /**
     * 返回一对字符串
     * @param first 第一个值
     * @param second 第二个值
     */
    void onStringPair(String first, String second);
}
