/*
 * Mid-range tier, whose only member is toString, naming mainstream mid-range phones.
 */
package cn.zenrevik.player.performance;

public class DefaultPerformanceStrategy implements IPerformanceStrategy {
	@Override
    public String toString() {
		return "主流中端性能手机设备";
	}
}
