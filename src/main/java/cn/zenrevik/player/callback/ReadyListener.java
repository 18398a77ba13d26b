/*
 * A MessageItem listener with a single ready notification.
 */
package cn.zenrevik.player.callback;

import cn.zenrevik.player.messagemgr.MessageItem;

public interface ReadyListener extends MessageItem {

    void onReady();
}
