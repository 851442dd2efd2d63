/* Stand-in for the AMap map SDK. A scroll keeps the target (the stand-in has no projection). */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return current -> position;
    }

    public static CameraUpdate scrollBy(float xPixel, float yPixel) {
        return current -> current;
    }
}
