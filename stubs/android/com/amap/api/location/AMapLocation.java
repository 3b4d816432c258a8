// Stand-in for Amap's com.amap.api.location.AMapLocation (not served): a platform Location with an error code
// (0 when the fix is good) and error text.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    /** no location permission */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    /** no location fix available */
    public static final int ERROR_CODE_FAILURE_NO_FIX = 13;

    private int errorCode;
    private String errorInfo = "success";

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
