/*
 * Shares one light-sensor subscription among any number of app listeners. The first addListener
 * call gets the system SensorManager and registers a single internal SensorEventListener for the
 * default light sensor at normal delay. Each reading is then stored in a static field and
 * forwarded to every registered SensorListener in list order.
 */
package com.pelvonor.chat;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;

public class LKSensorManager {
    private static LKSensorManager lksensorManager;
    private ArrayList<SensorListener> all_listeners;
    /**
     * Latest reading, in lux for the light sensor; 0 until the first event arrives.
     */
    private static float value;
    private Sensor sensor;
    private SensorManager sensorManager;

    private SensorEventListener listener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // For TYPE_LIGHT, values[0] is the ambient light level in lux.
            value = event.values[0];
            if (all_listeners != null) {
                for (int i = 0; i < all_listeners.size(); i++) {
                    SensorListener mSensorListener = all_listeners.get(i);
                    // Null entries are skipped, since addListener can store a null once.
                    if (mSensorListener != null)
                        mSensorListener.onSensorChanged(value);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public interface SensorListener {
        void onSensorChanged(float value);
    }

    /**
     * Created on the first call; every later call returns the same instance.
     */
    public static LKSensorManager getInstance() {
        if (lksensorManager == null) {
            lksensorManager = new LKSensorManager();
        }
        return lksensorManager;
    }

    public static float getValue() {
        return value;
    }

    public void addListener(SensorListener mSensorListener) {
        if (all_listeners == null)
            all_listeners = new ArrayList<>();
        // System registration happens only on the first addListener; removeListener only edits the
        // list, so the registration stays in place after the last listener leaves.
        if (sensorManager == null) {
            sensorManager = (SensorManager) MyApplication.applicationContext.getSystemService(Context.SENSOR_SERVICE);
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        // The contains check keeps a listener from being added twice and notified twice per
        // reading.
        if (!all_listeners.contains(mSensorListener))
            all_listeners.add(mSensorListener);
    }

    public void removeListener(SensorListener mSensorListener) {
        if (all_listeners != null) {
            if (all_listeners.contains(mSensorListener)) {
                all_listeners.remove(mSensorListener);
            }
        }
    }
}
