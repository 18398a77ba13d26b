/*
 * Marker tier for low-end phones; toString returns its Chinese label.
 */
package cn.zenrevik.player.performance;

/**
 * 低性能手机设备等级
 */
public class LowEndDevice implements DeviceTier {

    @Override
    public String toString() {
        return "低性能手机设备";
    }

}
