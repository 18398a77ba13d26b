/*
 * Turns accelerometer samples into shake events for a single listener. init() must come first to
 * supply the sensor manager and listener; start() and stop() register and unregister the
 * accelerometer at UI rate, and release() drops both. onSensorChanged() looks only at values[0]
 * and takes a sample at most every 100 ms. It counts sharp changes and fires onShake after four of
 * them with no gap over 500 ms, at most once a second.
 */
package cn.zenrevik.player.playcontrol;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 该类用于检测手机当前的晃动状况，当满足条件时，产生晃动事件
 */
public class ShakeDetector implements SensorEventListener {

    /**
     * 晃动监听器
     */
    public interface ShakeListener {

        /**
         * 手机在晃动之中
         *
         * @param direction 晃动的朝向，正向为1，负向为0
         */
        void onShake(int direction);

    }

    private static ShakeDetector INSTANCE = new ShakeDetector();

    public static ShakeDetector getInstance() {
        return INSTANCE;
    }

    private ShakeListener listener;
    private SensorManager sensorManager;

    private boolean registered = false;

    private long lastPeakTime;
    private long lastSampleTime;
    //上次触发晃动事件的时间
    private long lastShakeTime;
    private int shakeCount = 0;

    private float lastValue = -1f;

    public void init(Context context, ShakeListener listener) {
        // 初始化SensorManager
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        this.listener = listener;
    }

    public void release() {
        listener = null;
        sensorManager = null;
    }

    public void start() {
        // Repeated start() calls register once, and without init() nothing is registered.
        if (registered) {
            return;
        }

        if (null == sensorManager) {
            return;
        }

        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
        // Counting restarts and the baseline goes back to -1, so the first sample's change is
        // measured from -1.
        shakeCount = 0;
        lastValue = -1f;
        registered = true;
    }

    public void stop() {
        if (!registered) {
            return;
        }

        // After release() the sensor manager is null, so stop() then returns without
        // unregistering.
        if (null == sensorManager) {
            return;
        }

        sensorManager.unregisterListener(this);
        registered = false;
    }

     @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }

        long currentTime = System.currentTimeMillis();

        // More than 500 ms since the last sharp change resets the count.
        if (currentTime - lastPeakTime > 500) {
            // 间隔时间大于0.5秒，重置加速震动次数
            shakeCount = 0;
        }

        long difTime = (currentTime - lastSampleTime);
        // 间隔时间大于0.1秒，重新采样
        if (difTime > 100) {

            float value = event.values[0] - lastValue;
            // The change is scaled by the sample gap: a change of 6 over 110 ms gives 6 * 10000 /
            // 110, about 545, which passes the 500 threshold.
            float valueofG = (value) * 10000 / difTime;

            if (Math.abs(valueofG) > 500) {
                shakeCount++;
                // Fires on the fourth sharp change, and only if the last shake was over 1000 ms
                // ago; otherwise the count keeps growing.
                if (shakeCount >= 4 && currentTime - lastShakeTime > 1000) {
                    lastShakeTime = currentTime;
                    shakeCount = 0;
                    if (null != listener) {
                        // Direction is 0 for a negative change and 1 otherwise.
                        listener.onShake(valueofG < 0 ? 0 : 1);
                    }
                }
                // The peak time is updated even when no event fires.
                lastPeakTime = currentTime;
            }
            lastSampleTime = currentTime;
            // The raw x value becomes the baseline for the next sample.
            lastValue = event.values[0];
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

}
