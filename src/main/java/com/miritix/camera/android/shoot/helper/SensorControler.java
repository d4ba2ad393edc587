/*
 * Registers for accelerometer readings and compares each one with the reading before. A reading
 * whose summed change exceeds MOVE marks the phone as moved. The first calm reading after that
 * calls onSettled once and clears the mark. start begins the readings and stop ends them.
 */
package com.miritix.camera.android.shoot.helper;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer while the camera shows: once the phone was moved and is held still
 * again, the listener is told (the preview focuses anew).
 */
public class SensorControler implements SensorEventListener {

    public interface OnSettledListener {
        void onSettled();
    }

    /** Change of acceleration (m/s²) that counts as a move. */
    private static final float MOVE = 1.4f;

    private final SensorManager sensorManager;
    private final OnSettledListener listener;
    private float lastX, lastY, lastZ;
    private boolean hasLast;
    private boolean moved;

    public SensorControler(Context context, OnSettledListener listener) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.listener = listener;
    }

    public void start() {
        // The first reading after start only sets the baseline, so a reading from before stop is
        // never compared.
        hasLast = false;
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        if (hasLast) {
            // For example, (0, 0, 9.8) followed by (1, 0.5, 9.8) gives 1.5, which counts as a
            // move; if the next change is 0.2, onSettled fires.
            float change = Math.abs(x - lastX) + Math.abs(y - lastY) + Math.abs(z - lastZ);
            if (change > MOVE) {
                moved = true;
            } else if (moved) {
                moved = false;
                listener.onSettled();
            }
        }
        lastX = x;
        lastY = y;
        lastZ = z;
        hasLast = true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
