/*
 * Observer contract for app lifecycle events: moving to foreground, moving to background, and
 * visibility state changes.
 */
package cn.zenrevik.player.observers;

import cn.zenrevik.player.messagemgr.IObserverBase;

/**
 * 消息机制：app App级消息集合
 */
public interface IAppObserver extends IObserverBase {
    void onAppForeground();
    void onAppStateChanged(boolean appVisiable, boolean isSwitchState);
    void onAppBackground();
}
