/*
 * Observer contract with one callback, which gets a config entry's name and value as strings.
 */
package cn.zenrevik.player.observers;

import cn.zenrevik.player.messagemgr.IObserverBase;

/**
 * 消息集合：ConfigMgr的消息集合
 */
public interface IConfigMgrObserver extends IObserverBase {
    void onConfigChanged(String name, String value);
}
