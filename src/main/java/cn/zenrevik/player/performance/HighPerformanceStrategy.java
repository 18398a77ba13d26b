/*
 * High tier, whose only member is toString, naming high-performance phone devices.
 */
package cn.zenrevik.player.performance;

public class HighPerformanceStrategy implements IPerformanceStrategy {
	@Override
    public String toString() {
		return "高性能手机设备";
	}
}
