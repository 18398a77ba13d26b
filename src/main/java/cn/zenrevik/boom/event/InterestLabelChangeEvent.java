/*
 * Carries no data; receivers react to the event type alone.
 */
package cn.zenrevik.boom.event;

/**
 * 兴趣标签更改事件
 */

public class InterestLabelChangeEvent {

    public InterestLabelChangeEvent() {
    }
}
