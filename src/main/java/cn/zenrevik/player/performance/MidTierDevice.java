/*
 * Marker tier for mid-range phones; toString returns its Chinese label.
 */
package cn.zenrevik.player.performance;

/**
 * 主流中端性能手机设备等级
 */
public class MidTierDevice implements DeviceTier {


    @Override
    public String toString() {
        return "主流中端性能手机设备";
    }

}
