package cn.zenrevik.player.callback;

import cn.zenrevik.player.messagemgr.MessageItem;

/**
 * Sent through the message system as a MessageItem.
 */
public interface PlayerListener extends MessageItem {

    void onPrepared();
    void onStopped();
    void onStateChanged(boolean isPlaying, boolean isBuffering);

}
