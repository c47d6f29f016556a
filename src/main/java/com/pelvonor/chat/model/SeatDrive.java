/*
 * Wraps a List of RoomDriveCar named data; the getter returns the stored list itself.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class SeatDrive implements Serializable {
    private List<RoomDriveCar> data;

    public List<RoomDriveCar> getData() {
        return data;
    }

    public void setData(List<RoomDriveCar> data) {
        this.data = data;
    }
}
