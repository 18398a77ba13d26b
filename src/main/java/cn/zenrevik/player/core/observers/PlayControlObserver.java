/*
 * Narrows the general observer to two hooks for the lyrics view: onContinue becomes onResume, and
 * the detailed onStop becomes onStop(canceled).
 */
package cn.zenrevik.player.core.observers;

import cn.zenrevik.player.bean.Music;

/**
 * Play control observer of the lyrics view: start, pause, resume and stop, where stop tells
 * whether playback was cut short (canceled) or ran to its end.
 */
public class PlayControlObserver extends cn.zenrevik.player.callback.impl.PlayControlObserver {

    @Override
    public void onContinue() {
        onResume();
    }

    @Override
    public void onStop(Music music, int stopType, int errorType, boolean finished) {
        // canceled is the inverse of finished; the general observer always passes finished false,
        // so this reports true.
        onStop(!finished);
    }

    public void onResume() {
    }

    public void onStop(boolean canceled) {
    }
}
