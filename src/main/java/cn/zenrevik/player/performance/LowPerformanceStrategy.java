/*
 * Low tier, whose only member is toString, naming low-performance phone devices.
 */
package cn.zenrevik.player.performance;

public class LowPerformanceStrategy implements IPerformanceStrategy {
	@Override
    public String toString() {
		return "低性能手机设备";
	}
}
