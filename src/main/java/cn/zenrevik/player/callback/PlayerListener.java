package cn.zenrevik.player.callback;

import cn.zenrevik.player.messagemgr.MessageItem;

/**
 * Sent through the message system as a MessageItem.
 */
public interface PlayerListener extends MessageItem {

    void onPrepared();
    void onStopped();
    void onStateChanged(boolean isPlaying, boolean isBuffering);

    /** The app is about to exit. */
    void onAppExit();

    /** The app went to the background. */
    void onAppBackground();

}
