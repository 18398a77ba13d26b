/*
 * Empty adapter for the app foreground, background and visibility-change callbacks, which a
 * subclass can override one by one.
 */
package cn.zenrevik.player.observers;

/**
 * 消息机制：app App级消息集合
 */
public class AppObserver implements IAppObserver {
    @Override
    public void onAppForeground() {

    }

    @Override
    public void onAppStateChanged(boolean appVisiable, boolean isSwitchState) {

    }

    @Override
    public void onAppBackground() {

    }
}
