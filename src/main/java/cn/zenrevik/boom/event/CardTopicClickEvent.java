/*
 * Immutable holder of one topic string, set by the constructor and never checked for null or
 * empty.
 */
package cn.zenrevik.boom.event;

/**
 * Posted when a topic tag inside card text is tapped; carries the tapped topic text.
 */
public class CardTopicClickEvent {

    private String topic;

    public CardTopicClickEvent(String topic) {
        this.topic = topic;
    }

    public String getTopic() {
        return topic;
    }
}
