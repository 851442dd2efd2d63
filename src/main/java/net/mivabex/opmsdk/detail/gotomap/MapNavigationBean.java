/*
 * Holds the destination handed to the map launcher: its coordinates, a display name, and a flag
 * that picks the travel mode. Fields are public with defaults, so a fresh bean has coordinates
 * 0.0, 0.0 and an empty address.
 */
package net.mivabex.opmsdk.detail.gotomap;

public class MapNavigationBean {
    public double vehicleLat = 0.0;
    public double vehicleLng = 0.0;
    public String address = "";
    /**
     * True selects driving (Baidu) or t=0 (amapuri); false selects walking or t=2.
     */
    public boolean isKm = false;

    @Override
    public String toString() {
        return "MapNavigationBean{" +
                "vehicleLat=" + vehicleLat +
                ", vehicleLng=" + vehicleLng +
                ", address='" + address + '\'' +
                ", isKm=" + isKm +
                '}';
    }

    public String getAddress() {
        return this.address;
    }

    public double getVehicleLat() {
        return this.vehicleLat;
    }

    public double getVehicleLng() {
        return this.vehicleLng;
    }

    public boolean isKm() {
        return this.isKm;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setKm(boolean isKm) {
        this.isKm = isKm;
    }

    public void setVehicleLat(double vehicleLat) {
        this.vehicleLat = vehicleLat;
    }

    public void setVehicleLng(double vehicleLng) {
        this.vehicleLng = vehicleLng;
    }
}
