/*
 * Integrates gyroscope angular-rate events into per-axis angles and calls triggerDoFocus when any
 * axis has turned at least threshold degrees from its reference angle. The constructor registers
 * at once. onPause unregisters and clears the sensor and timestamp, so no interval spans the
 * pause, and onResume fetches and registers again. onDestroy drops the manager and the angle
 * array. triggerDoFocus is empty here, so overriding it is how a caller reacts to movement.
 */
package com.elnenor.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class GyroscopeSensor implements SensorEventListener {
    private SensorManager sensorManager;
    private Sensor gyroSensor;

    private long lastTimestamp = 0;
    /**
     * Radians summed since construction; onPause does not reset them.
     */
    private float[] angles = new float[3];
    private final float nanoToSec = 1.0f / 1000000000.0f;

    private float baseAngleX = 0f;
    private float baseAngleY = 0f;
    private float baseAngleZ  = 0f;

    /**
     * In degrees, compared with the change of the summed angle on each axis.
     */
    private float threshold = 13;

    public GyroscopeSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

            if (gyroSensor != null) {
                sensorManager.registerListener(this, gyroSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    public void onResume(){
        if (sensorManager != null) {
            // onPause nulls gyroSensor, so it must be fetched again here.
            if (gyroSensor == null) {
                gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            }

            if (gyroSensor != null) {
                sensorManager.registerListener(this, gyroSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    public void onPause(){
        if (sensorManager != null && gyroSensor != null) {
            sensorManager.unregisterListener(this, gyroSensor);
            gyroSensor = null;
        }
        lastTimestamp = 0;
    }

    public void onDestroy(){
        if (sensorManager != null && gyroSensor != null) {
            sensorManager.unregisterListener(this, gyroSensor);
            gyroSensor = null;
        }
        sensorManager = null;
        angles = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            // Accuracy 0 (unreliable) events are dropped entirely and don't move lastTimestamp
            // either.
            if (event.accuracy != 0) {
                // The first event after start or pause only records its timestamp, since there is
                // no interval yet.
                if (lastTimestamp != 0) {
                    // Timestamps are in nanoseconds. For example, a 20,000,000 ns gap gives 0.02
                    // s, so a rate of 1.5 rad/s adds 0.03 rad.
                    final float dT = (event.timestamp - lastTimestamp) * nanoToSec;

                    angles[0] += event.values[0] * dT;
                    angles[1] += event.values[1] * dT;
                    angles[2] += event.values[2] * dT;

                    final float currentAngleX = (float) Math.toDegrees(angles[0]);
                    final float currentAngleY = (float) Math.toDegrees(angles[1]);
                    final float currentAngleZ = (float) Math.toDegrees(angles[2]);

                    int triggerNum = 0;
                    // A base of exactly 0 counts as unset, and the current reading becomes the
                    // base without triggering.
                    if (baseAngleX == 0f) {
                        baseAngleX = currentAngleX;
                    } else if (Math.abs(baseAngleX - currentAngleX) >= threshold) {
                        triggerNum++;
                        baseAngleX = currentAngleX;
                    }

                    if (baseAngleY == 0f) {
                        baseAngleY = currentAngleY;
                    } else if (Math.abs(baseAngleY - currentAngleY) >= threshold) {
                        triggerNum++;
                        baseAngleY = currentAngleY;
                    }

                    if (baseAngleZ == 0f) {
                        baseAngleZ = currentAngleZ;
                    } else if (Math.abs(baseAngleZ - currentAngleZ) >= threshold) {
                        triggerNum++;
                        baseAngleZ = currentAngleZ;
                    }

                    // Calls at most once per event, even if several axes crossed.
                    if (triggerNum > 0) {
                        triggerDoFocus();
                    }
                }

                lastTimestamp = event.timestamp;

            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void triggerDoFocus() {}
}
