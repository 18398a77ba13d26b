package cn.zenrevik.player.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 定时器：按固定间隔回调 {@link TimerListener#onTimer}，可限定次数。
 *
 * <p>Ticks run on the looper of the thread that calls {@link #start} (the main thread when that
 * thread has none). {@code start(interval)} ticks until stopped; {@code start(interval, count)}
 * stops by itself after count ticks. {@link #getTickCount()} counts the ticks of the current run,
 * the one being delivered included.
 */
public class CountdownTimer {

    public interface TimerListener {
        void onTimer(CountdownTimer timer);
    }

    private TimerListener listener;
    private Handler handler;
    private int interval;
    private int totalTicks = -1;
    private int tickCount = 0;
    private boolean running = false;
    private long nextTime;
    private int generation = 0;

    public CountdownTimer(TimerListener listener) {
        this.listener = listener;
    }

    public void setListener(TimerListener listener) {
        this.listener = listener;
    }

    /** Ticks every intervalMillis until stopped. */
    public void start(int intervalMillis) {
        start(intervalMillis, -1);
    }

    /** Ticks every intervalMillis, count times (a count below 1 means without end). */
    public void start(int intervalMillis, int count) {
        stop();
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        interval = Math.max(1, intervalMillis);
        totalTicks = count < 1 ? -1 : count;
        tickCount = 0;
        running = true;
        final int run = ++generation;
        nextTime = SystemClock.uptimeMillis() + interval;
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                tick(this, run);
            }
        }, nextTime);
    }

    private void tick(Runnable self, int run) {
        if (!running || run != generation) {
            return;
        }
        tickCount++;
        boolean last = totalTicks > 0 && tickCount >= totalTicks;
        if (last) {
            running = false;
        } else {
            nextTime += interval;
            long now = SystemClock.uptimeMillis();
            if (nextTime < now) {
                nextTime = now + interval;
            }
            handler.postAtTime(self, nextTime);
        }
        TimerListener l = listener;
        if (l != null) {
            l.onTimer(this);
        }
    }

    public void stop() {
        running = false;
        generation++;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void cancel() {
        stop();
    }

    public boolean isRunning() {
        return running;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Ticks still to come in a counted run; -1 when the run has no end. */
    public int getRemainingTicks() {
        return totalTicks < 0 ? -1 : Math.max(0, totalTicks - tickCount);
    }

    public int getInterval() {
        return interval;
    }
}
