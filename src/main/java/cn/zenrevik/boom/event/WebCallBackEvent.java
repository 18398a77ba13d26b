/*
 * Immutable event holding one string type, fixed at construction with no setter.
 */
package cn.zenrevik.boom.event;

public class WebCallBackEvent {
    private final String eventType;

    public WebCallBackEvent(String eventType) {
        this.eventType = eventType;
    }

    public String getEventType() {
        return eventType;
    }
}
