package cn.zenrevik.player.messagemgr;

/**
 * Marker interface with no methods; any type can implement it. Listeners of MessageCenter extend
 * it.
 */
public interface MessageItem extends MessageObserver {
}
