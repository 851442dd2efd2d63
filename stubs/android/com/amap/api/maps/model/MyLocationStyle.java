/* Stand-in for the AMap map SDK: the options of the my-location layer. */
package com.amap.api.maps.model;

public class MyLocationStyle {
    public long interval;
    public boolean showMyLocation;
    public int type;
    public BitmapDescriptor icon;

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        showMyLocation = show;
        return this;
    }

    /**
     * Both colour setters drop their argument here, unlike AMap, which keeps them for the accuracy
     * circle's outline and fill.
     */
    public MyLocationStyle strokeColor(int color) {
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        this.type = type;
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
