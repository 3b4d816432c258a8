// Stand-in for Amap's com.amap.api.location.AMapLocationClient (not served). Location is a device: startLocation
// reports, on the main thread, the platform LocationManager's newest last known fix (errorCode 0), or errorCode 12
// without the location permission, 13 when the platform has no fix.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** one location fix, passed to the listener on the main thread */
    public void startLocation() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AMapLocation location = locate();
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    private AMapLocation locate() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        boolean denied = false;
        if (lm != null) {
            for (String provider : lm.getAllProviders()) {
                try {
                    Location l = lm.getLastKnownLocation(provider);
                    if (l != null && (best == null || l.getTime() > best.getTime())) {
                        best = l;
                    }
                } catch (SecurityException e) {
                    denied = true;
                }
            }
        }
        if (best != null) {
            return new AMapLocation(best);
        }
        AMapLocation error = new AMapLocation("");
        if (denied) {
            error.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
            error.setErrorInfo("缺少定位权限");
        } else {
            error.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_NO_FIX);
            error.setErrorInfo("没有可用的定位结果");
        }
        return error;
    }
}
