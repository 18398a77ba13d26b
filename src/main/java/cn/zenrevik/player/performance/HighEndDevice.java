/*
 * Marker tier for high-end phones; toString returns its Chinese label.
 */
package cn.zenrevik.player.performance;

/**
 * 高性能手机设备等级
 */
public class HighEndDevice implements DeviceTier {

    @Override
    public String toString() {
        return "高性能手机设备";
    }

}
