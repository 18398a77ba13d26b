package cn.zenrevik.player.performance;

/**
 * 设备性能分级
 */
public interface DeviceTier {

}
