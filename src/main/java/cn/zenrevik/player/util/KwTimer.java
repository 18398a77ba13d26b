package cn.zenrevik.player.util;

/**
 * Repeating timer of the lyrics views: calls {@link Listener#onTimer} every interval, on the
 * looper of the thread that started it, until stopped.
 */
public class KwTimer {

    public interface Listener {
        void onTimer(KwTimer timer);
    }

    private Listener listener;
    private final CountdownTimer timer;

    public KwTimer(Listener listener) {
        this.listener = listener;
        this.timer = new CountdownTimer(new CountdownTimer.TimerListener() {
            @Override
            public void onTimer(CountdownTimer t) {
                Listener l = KwTimer.this.listener;
                if (l != null) {
                    l.onTimer(KwTimer.this);
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start(int intervalMillis) {
        timer.start(intervalMillis);
    }

    public void stop() {
        timer.stop();
    }

    public boolean isRunning() {
        return timer.isRunning();
    }

    public int getTickCount() {
        return timer.getTickCount();
    }
}
