package cn.zenrevik.player.messagemgr;

/**
 * Marker interface with no methods; any type can implement it.
 */
public interface MessageItem {
}
