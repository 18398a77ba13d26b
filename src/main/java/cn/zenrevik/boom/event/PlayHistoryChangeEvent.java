/*
 * Empty marker event; receivers react to its type, not data.
 */
package cn.zenrevik.boom.event;

public class PlayHistoryChangeEvent {
}
