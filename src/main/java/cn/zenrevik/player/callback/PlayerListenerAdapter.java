/*
 * Empty PlayerListener, so subclasses override only the player or app callbacks they need.
 */
package cn.zenrevik.player.callback;

public class PlayerListenerAdapter implements PlayerListener {

    @Override
    public void onPrepared() {

    }

    @Override
    public void onStateChanged(boolean isPlaying, boolean isBuffering) {

    }

    @Override
    public void onStopped() {

    }


    @Override
    public void onAppExit() {

    }

    @Override
    public void onAppBackground() {

    }
}
