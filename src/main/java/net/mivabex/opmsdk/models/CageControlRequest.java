/*
 * Mutable request holder carrying a control int, a forceOpen int, a latitude and longitude pair as
 * doubles, and a vin, all set through setters with no validation.
 */
package net.mivabex.opmsdk.models;

public class CageControlRequest {
    private int control;
    private int forceOpen;
    /**
     * lat and lng default to 0.0 when unset, which reads the same as a real zero coordinate.
     */
    private double lat;
    private double lng;
    private String vin;

    public int getControl() {
        return control;
    }

    public int getForceOpen() {
        return forceOpen;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getVin() {
        return vin;
    }

    public void setControl(int control) {
        this.control = control;
    }

    public void setForceOpen(int forceOpen) {
        this.forceOpen = forceOpen;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }
}
