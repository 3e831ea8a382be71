// Stand-in for the AMap (Gaode) location, geofence and search SDK (com.amap.api): plain, no location service or search here.
package com.amap.api.fence;

import java.util.List;

public interface GeoFenceListener {
    void onGeoFenceCreateFinished(List<GeoFence> list, int errorCode, String customId);
}
