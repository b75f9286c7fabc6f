// Stand-in for AMap location SDK's AMapLocationClient: reports, once and on the main thread,
// the last known fix of Android's LocationManager (GPS, then network); no fix gives an error code.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static final int ERROR_NO_FIX = 4;
    private static final int ERROR_NO_PERMISSION = 12;

    private final Context context;
    private AMapLocationListener listener;
    private AMapLocationClientOption option;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /**
     * The option is never read here: a single callback reports Android's last known fix, whereas
     * the AMap client computes a fresh fix and repeats unless once-location is set.
     */
    public void startLocation() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onLocationChanged(locate());
        });
    }

    private AMapLocation locate() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return new AMapLocation(null, LocationManager.GPS_PROVIDER, ERROR_NO_FIX);
        try {
            Location fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix == null) fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            return fix != null ? new AMapLocation(fix, fix.getProvider(), 0)
                    : new AMapLocation(null, LocationManager.GPS_PROVIDER, ERROR_NO_FIX);
        } catch (SecurityException e) {
            return new AMapLocation(null, LocationManager.GPS_PROVIDER, ERROR_NO_PERMISSION);
        }
    }
}
