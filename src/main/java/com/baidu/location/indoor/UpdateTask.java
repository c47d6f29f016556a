package com.baidu.location.indoor;

import java.util.TimerTask;

/**
 * The HeadingSensor's timer tick (every 30 ms while it runs): evaluates the latest samples.
 */
class UpdateTask extends TimerTask {

    private final HeadingSensor sensor;

    UpdateTask(HeadingSensor sensor) {
        this.sensor = sensor;
    }

    @Override
    public void run() {
        sensor.processSensorData();
    }
}
