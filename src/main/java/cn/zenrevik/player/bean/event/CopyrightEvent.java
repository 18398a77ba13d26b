package cn.zenrevik.player.bean.event;

/**
 * EventBus event: the copyright check found that playback is not allowed from the user's region.
 */
public class CopyrightEvent {
}
