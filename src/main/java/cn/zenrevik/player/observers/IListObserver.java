package cn.zenrevik.player.observers;

import cn.zenrevik.player.messagemgr.IObserverBase;

/**
 * 用于表示对用户List信息更新的观察List
 */
public interface IListObserver extends IObserverBase {
}
