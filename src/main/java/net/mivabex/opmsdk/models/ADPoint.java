package net.mivabex.opmsdk.models;

/**
 * 自动驾驶路径上的一个点
 */
public class ADPoint {
    /**
     * Both default to 0.0 until set, so an unset point reads as 0,0.
     */
    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
