package cn.zenrevik.player.observers;

import cn.zenrevik.player.messagemgr.IObserverBase;

/**
 * Title: 临时播放列表相关观察者
 */
public interface ITemporaryPlayListChangeObserver extends IObserverBase {
    /**列表发生变化*/
    void onPlayListChanged();
}
