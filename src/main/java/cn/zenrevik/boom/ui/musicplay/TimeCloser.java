/*
 * Runs a single app-wide sleep timer. start records a mode and a length, then restarts a
 * CountdownTimer that ticks through TimerListener, and every state change is broadcast through
 * MessageCenter to observers of OBSERVER_TIME_CLOSE. When the remaining time reaches zero the
 * listener acts on the mode: 0 exits the app, and 1 or 2 stops playback. Callers read progress
 * through getMode, getRemaining and getTotal, while minutes and stopAfterCurrent are public
 * statics that any code can read or change.
 */
package cn.zenrevik.boom.ui.musicplay;

import android.util.Log;

import cn.zenrevik.boom.bases.BoomApp;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.modulemgr.ModuleManager;
import cn.zenrevik.player.util.CountdownTimer;

public class TimeCloser {
    /**
     * Written by start as seconds divided by 60 with integer division; for example, 1799 seconds
     * gives 29.
     */
    public static int minutes = 30;
    public static boolean stopAfterCurrent = false;

    /**
     * Created eagerly when the class loads, and getInstance always returns this one object.
     */
    private static TimeCloser instance = new TimeCloser();
    private TimeCloser()
    {
    }
    public static TimeCloser getInstance()
    {
        return instance;
    }

    private CountdownTimer timer = null;
    private int mode = -1;     // 启动模式
    private int totalSeconds = 0;   // 延迟时间

    // 返回模式
    public int getMode() {
        return this.mode;
    }

    // 返回剩余时间
    public int getRemaining() {
        // Returns -1 before any start and after stop, because stop resets mode to -1; otherwise
        // 1800 total seconds after 600 ticks gives 1200.
        if (this.mode == -1 || this.timer == null) {
            return -1;
        }
        return totalSeconds - timer.getTickCount();
    }

    // 返回总时间
    public int getTotal() {
        return this.totalSeconds;
    }

    // 开始计时
    public synchronized boolean start(final int mode, final int seconds, boolean isStopAfterCurrent) {
        // Both statics are written before the parameter check, so they change even when start
        // returns false.
        minutes = seconds / 60;
        stopAfterCurrent = isStopAfterCurrent;
        if (mode < 0 || seconds <= 0) {
            Log.d("TimeCloser", "[start] bad params");
            return false;
        }

        // Stopping first resets the state and sends onTimeCloseStop with the previous mode, which
        // is -1 when nothing was running, before the new mode is recorded.
        stop();

        // 记录信息
        this.mode = mode;

        // 启动计时器
        if (this.timer == null) {
            // The timer is created once and reused on every restart, always with a TimerListener
            // bound to this instance.
            this.timer = new CountdownTimer(new TimerListener());
        }
        this.totalSeconds = seconds;
        this.timer.start(1000, seconds);
        MessageCenter.notifyObservers(MsgID.OBSERVER_TIME_CLOSE, new MessageCenter.MessageCallback<cn.zenrevik.player.callback.ProgressListener2>() {
            @Override
            public void call() {
                ob.onTimeCloseStart(mode, seconds);
            }
        });
        return true;
    }

    // 停止计时
    public void stop() {
        if (this.timer != null) {
            timer.stop();
        }
        final int mode = this.mode;
        this.mode = -1;
        this.totalSeconds = 0;
        MessageCenter.notifyObservers(MsgID.OBSERVER_TIME_CLOSE, new MessageCenter.MessageCallback<cn.zenrevik.player.callback.ProgressListener2>() {
            @Override
            public void call() {
                ob.onTimeCloseStop(mode);
            }
        });
    }


    protected class TimerListener implements CountdownTimer.TimerListener {

        @Override
        public void onTimer(CountdownTimer timer) {
            // Each tick counts as one second: with 60 total seconds and 60 ticks, nRemain is 0 and
            // the expiry branch below runs.
            final int nRemain = totalSeconds - timer.getTickCount();

            Log.d("TimeCloserTimerListener", "[onTimer] nRemain = " + nRemain);
            MessageCenter.notifyObservers(MsgID.OBSERVER_TIME_CLOSE, new MessageCenter.MessageCallback<cn.zenrevik.player.callback.ProgressListener2>() {
                @Override
                public void call() {
                    ob.onTimeCloseProgress(mode, totalSeconds, nRemain);
                }
            });

            if (nRemain <= 0) {
                stopAfterCurrent = false;
                totalSeconds = 0;
                int mode = TimeCloser.getInstance().getMode();
                Log.d("TimeCloserTimerListener", "[onTimer] mode = " + mode);
                // Mode 0 exits the app and modes 1 and 2 both stop the play control; any other
                // value only clears totalSeconds and stopAfterCurrent.
                if (mode == 0) {
                    Log.d("TimeCloserTimerListener", "[onTimer] exit app");
                    BoomApp.getInstance().exit();                                                 // 退出应用
                } else if (mode == 1) {  // 暂停播放
                    Log.d("TimeCloserTimerListener", "[onTimer] stop play");
                    ModuleManager.getPlayControl().stop();
                } else if (mode == 2) {                                    // 飞行模式
                    Log.d("TimeCloserTimerListener", "[onTimer] exit and switch to fly mode");
                    ModuleManager.getPlayControl().stop();
                }
            }
        }

    };
}
