// Stand-in for the AMap (Gaode) location, geofence and search SDK (com.amap.api): plain, no location service or search here.
package com.amap.api.fence;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.DPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the fences it is given; with no location service here, none is ever entered or left.
 */
public class GeoFenceClient {
    public static final int GEOFENCE_IN = 1;
    public static final int GEOFENCE_OUT = 2;
    public static final int GEOFENCE_STAYED = 4;

    private final List<GeoFence> fences = new ArrayList<>();
    private GeoFenceListener listener;

    public GeoFenceClient(Context context) {
    }

    public PendingIntent createPendingIntent(String action) {
        return null;
    }

    public void setGeoFenceListener(GeoFenceListener listener) {
        this.listener = listener;
    }

    public void setActivateAction(int action) {
    }

    public void addGeoFence(DPoint point, float radius, String customId) {
        final GeoFence fence = new GeoFence();
        fences.add(fence);
        if (listener != null) {
            final List<GeoFence> created = new ArrayList<>();
            created.add(fence);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) listener.onGeoFenceCreateFinished(created, GeoFence.ADDGEOFENCE_SUCCESS, customId);
            });
        }
    }

    public void removeGeoFence() {
        fences.clear();
    }
}
