/* Stand-in for the AMap location SDK: one fix, or an error code (0 = ok). */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final int errorCode;
    private final String errorInfo;

    public AMapLocation(Location location) {
        super(location);
        errorCode = 0;
        errorInfo = "success";
    }

    public AMapLocation(int errorCode, String errorInfo) {
        super("amap");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
