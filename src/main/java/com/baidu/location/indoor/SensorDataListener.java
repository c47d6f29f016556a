package com.baidu.location.indoor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.baidu.location.indoor.mapversion.MapVersionHelper;

/**
 * Feeds a HeadingSensor: accelerometer readings, with gravity filtered out, become its latest
 * acceleration (and their energy goes into its recent-energy history); orientation readings become
 * its latest heading, pitch and roll and also feed the smoothed heading of MapVersionHelper.
 */
class SensorDataListener implements SensorEventListener {

    private final HeadingSensor sensor;

    SensorDataListener(HeadingSensor sensor) {
        this.sensor = sensor;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER: {
                float[] linear = sensor.highPassFilter(event.values[0], event.values[1], event.values[2]);
                System.arraycopy(linear, 0, sensor.rawAccel, 0, 3);
                sensor.energyHistory[sensor.pendingCount % sensor.historyLength] =
                        linear[0] * linear[0] + linear[1] * linear[1] + linear[2] * linear[2];
                sensor.pendingCount = (sensor.pendingCount + 1) % sensor.historyLength;
                sensor.sampleCount++;
                break;
            }
            case Sensor.TYPE_ORIENTATION: {
                sensor.headingSamples[0] = event.values[0];
                sensor.headingSamples[1] = event.values[1];
                sensor.headingSamples[2] = event.values[2];
                sensor.warmupCount++;
                MapVersionHelper.update(event.values);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor s, int accuracy) {
        // the readings are used whatever their accuracy
    }
}
