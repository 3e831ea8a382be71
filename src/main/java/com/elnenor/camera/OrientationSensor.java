/*
 * Integrates gyroscope angular velocity into running angles and calls onAngleChanged whenever any
 * axis has moved at least the threshold since the angle last stored for it. The constructor
 * registers the listener right away, and pause unregisters it and drops the sensor. resume looks
 * the sensor up and registers again. release drops the manager, after which resume does nothing.
 * The integrated angles are never reset, so they carry across pause and resume.
 */
package com.elnenor.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 基于陀螺仪积分的朝向传感器。
 * <p>
 * 通过 lastAzimuth/Pitch/Roll 与 threshold 实现简单的阈值滤波，避免微小动作频繁触发回调。
 * </p>
 */
public class OrientationSensor implements SensorEventListener {
    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * Converts sensor timestamp differences, which are in nanoseconds, to seconds.
     */
    private final float nanosToSeconds = 1.0e-9f;
    /**
     * A value of 0 means there is no previous sample, so the next event only records its
     * timestamp.
     */
    private long lastTimestamp = 0;
    /**
     * Holds the running angle per axis in radians, indexed like the event's values array.
     */
    private float[] angles = new float[3];
    

    public OrientationSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    public void release() {
        // 反注册监听并释放引用。
        if (sensorManager != null && sensor != null) {
            sensorManager.unregisterListener(this, sensor);
            sensor = null;
        }
        // With the manager and angles dropped, the object cannot be resumed afterwards.
        sensorManager = null;
        angles = null;
    }
    
    public void pause() {
        // 暂停采样，可通过 resume 恢复。
        lastTimestamp = 0;
        // Because the timestamp was reset above, the paused interval is left out of the
        // integration, and the first event after resume only records its timestamp.
        if (sensorManager != null && sensor != null) {
            sensorManager.unregisterListener(this, sensor);
            sensor = null;
        }
    }
    
    public void resume() {
        if (sensorManager != null) {
            if (sensor == null) {
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            }
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private float lastAzimuth = 0;
    private float lastPitch = 0;
    private float lastRoll = 0;

    private float threshold = 13;   // 角度阈值（度），只有变化超过它才触发 onAngleChanged。


    @Override
    public void onSensorChanged(SensorEvent event) {
        if(event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            // Unreliable events are ignored without updating the timestamp, so the next reliable
            // event integrates over the whole gap.
            if (event.accuracy != SensorManager.SENSOR_STATUS_UNRELIABLE) {
                if(lastTimestamp != 0) {
                    // 陀螺仪输出的是角速度（rad/s），对时间积分得到角度后转换为度。
                    final float dT = (event.timestamp - lastTimestamp) * nanosToSeconds;
                    // For example, events 20,000,000 ns apart give dT 0.02 s, so 1 rad/s adds 0.02
                    // rad, about 1.15 degrees.
                    angles[0] += event.values[0] * dT;
                    angles[1] += event.values[1] * dT;
                    angles[2] += event.values[2] * dT;
                    final float azimuth = (float)Math.toDegrees(angles[0]);
                    final float pitch = (float)Math.toDegrees(angles[1]);
                    final float roll = (float)Math.toDegrees(angles[2]);
                    // Counts the axes whose angle moved past the threshold in this event.
                    float unchanged = 0;
                    // A stored angle of exactly 0 counts as unset, so the first reading is stored
                    // without firing. If the stored value is 5 and the new one is 18.5, the
                    // difference of 13.5 passes the threshold, so 18.5 is stored and the counter
                    // rises.
                    if (lastAzimuth != 0) {
                        if (Math.abs(lastAzimuth - azimuth) >= threshold) {
                            lastAzimuth = azimuth;
                            unchanged++;
                        }
                    } else {
                        lastAzimuth = azimuth;
                    }
                    if (lastPitch != 0) {
                        if (Math.abs(lastPitch - pitch) >= threshold) {
                            lastPitch = pitch;
                            unchanged++;
                        }
                    } else {
                        lastPitch = pitch;
                    }
                    if (lastRoll != 0) {
                        if (Math.abs(lastRoll - roll) >= threshold) {
                            lastRoll = roll;
                            unchanged++;
                        }
                    } else {
                        lastRoll = roll;
                    }
                    // Fires once per event, however many axes crossed the threshold.
                    if (unchanged > 0) {
                        onAngleChanged();
                    }
                }
                lastTimestamp = event.timestamp;
            }
        }
    }

    // 需由子类覆盖，基类实现直接抛出异常。
    public void onAngleChanged() {
        throw new NullPointerException();
    }
}
