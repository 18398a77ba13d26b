/*
 * Counts down from time to 0, one value per interval, delivered on the Android main thread.
 */
package cn.zenrevik.common.util;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class RxCountDown {

    /**
     * 倒计时，按秒计算
     */
    public static Observable<Integer> countDownSeconds(int time) {
        return countDownWithInterval(time, 1000);
    }

    /**
     * 带间隔的倒计时
     *
     * @param intervalUnit 间隔单位为毫秒
     */
    public static Observable<Integer> countDownWithInterval(int time, int intervalUnit) {
        // Negative times become 0, which emits just 0.
        if (time < 0) time = 0;
        final int countTime = time;
        // Example: time 3 at 1000 ms emits 3 at once, then 2, 1 and 0 a second apart, and take(4)
        // completes after 0.
        return Observable.interval(0, intervalUnit, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(increaseTime -> countTime - increaseTime.intValue())
                .take(countTime + 1);
    }

}
