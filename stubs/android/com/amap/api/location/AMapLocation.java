// Stand-in for AMap location SDK's AMapLocation: a fix (android.location.Location) with an error code.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final int errorCode;

    public AMapLocation(Location fix, String provider, int errorCode) {
        super(fix != null ? fix : new Location(provider));
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
