/*
 * Plain mutable holder of a control int, a distance kept as a String, and two identifiers, vin and
 * vinId, reached through paired getters and setters with no validation.
 */
package net.mivabex.opmsdk.models;

public class BatteryControlInfo {
    private int control;
    /**
     * Distance is text, not a number, so it must be parsed before any arithmetic; it is null until
     * set.
     */
    private String distance;
    private String vin;
    private String vinId;

    public int getControl() {
        return control;
    }

    public String getDistance() {
        return distance;
    }

    public String getVin() {
        return vin;
    }

    public String getVinId() {
        return vinId;
    }

    public void setControl(int control) {
        this.control = control;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public void setVinId(String vinId) {
        this.vinId = vinId;
    }
}
