/* Stand-in for the AMap map SDK: a marker on the recorded map. */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {
    private final AMap map;
    private LatLng position;
    private BitmapDescriptor icon;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void destroy() {
        map.markers.remove(this);
    }
}
