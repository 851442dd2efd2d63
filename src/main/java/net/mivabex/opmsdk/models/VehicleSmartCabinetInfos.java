/*
 * Describes one cabinet door's state with public fields that also have getters and setters. The
 * accessors store and return values unchanged, and the statuses are raw ints with no mapping here.
 */
package net.mivabex.opmsdk.models;

public class VehicleSmartCabinetInfos {

    public String doorName;
    public int doorStatus;
    public int magneticState;
    /**
     * An int rather than a boolean, so any integer is accepted.
     */
    public int online;
    public int side;

    public String getDoorName() {
        return doorName;
    }

    public int getDoorStatus() {
        return doorStatus;
    }

    public int getMagneticState() {
        return magneticState;
    }

    public int getOnline() {
        return online;
    }

    public int getSide() {
        return side;
    }

    public void setDoorName(String doorName) {
        this.doorName = doorName;
    }

    public void setDoorStatus(int doorStatus) {
        this.doorStatus = doorStatus;
    }

    public void setMagneticState(int magneticState) {
        this.magneticState = magneticState;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public void setSide(int side) {
        this.side = side;
    }

}
