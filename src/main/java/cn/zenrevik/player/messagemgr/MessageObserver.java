package cn.zenrevik.player.messagemgr;

/**
 * Base of every object that can be attached to a message id of MessageCenter or MsgMgr: the
 * MessageItem listeners, the IObserverBase observers and the core observers all are one.
 */
public interface MessageObserver {
}
