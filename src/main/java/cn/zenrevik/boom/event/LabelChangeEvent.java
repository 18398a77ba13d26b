/*
 * Carries no data; the event's arrival is itself the signal.
 */
package cn.zenrevik.boom.event;

/**
 * 标签变化事件
 */

public class LabelChangeEvent {

    public LabelChangeEvent() {
    }
}
