package cn.zenrevik.player.performance;

/**
 * 【性能策略】
 * 
 * 【分级逻辑】
 * Android版本 < 3.0，lowPerformance [API version < 11]
 * 内存 < 64M                         lowPerformance
 * 内存 == 64M 且 分辨为 > 540         defaultPerformance
 * 小米手机 且 分辨 > 540 且 总内存 < 900用defaultPerformance
 * 其余                               highPerformance
 */
public interface IPerformanceStrategy {
}
