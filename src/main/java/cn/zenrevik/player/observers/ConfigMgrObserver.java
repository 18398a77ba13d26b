/*
 * Empty adapter whose onConfigChanged ignores the name and value passed in.
 */
package cn.zenrevik.player.observers;

/**
 * 消息集合：ConfigMgr的消息集合
 */
public class ConfigMgrObserver implements IConfigMgrObserver {
    @Override
    public void onConfigChanged(String name, String value) {

    }
}
