/*
 * Marker interface that joins the MessageObserver type with no members of its own.
 */
package cn.zenrevik.player.messagemgr;

public interface IObserverBase extends MessageObserver { }
