package cn.zenrevik.player.bean.event;

/**
 * EventBus event: the play list has been read back from the database.
 */
public class PlayListLoadDBFinishEvent {
}
