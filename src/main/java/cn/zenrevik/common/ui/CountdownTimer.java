/*
 * Emits a countdown from sec down to 0 as an RxJava Observable on the Android main thread. For sec
 * = 3 with the default 1000 ms step it emits 3, 2, 1, 0 at 0, 1000, 2000 and 3000 ms, then
 * completes.
 */
package cn.zenrevik.common.ui;

import java.util.concurrent.TimeUnit;

public class CountdownTimer {

    public static io.reactivex.Observable<Integer> countdown(int sec) {

        return countdownWithInterval(sec, 1000);
    }

    public static io.reactivex.Observable<Integer> countdownWithInterval(int sec, int interval) {

        if (sec < 0) {
            sec = 0;
        }
        final int finalSec = sec;

      // take(sec + 1) uses the clamped value, so a negative sec emits a single 0 immediately and
      // completes.
      return io.reactivex.Observable.interval(0, interval, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(aLong -> finalSec - aLong.intValue())
              .take(sec + 1);
    }
}
