// Stand-in for Amap's com.amap.api.location.AMapLocationListener (not served): receives a location fix.
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
