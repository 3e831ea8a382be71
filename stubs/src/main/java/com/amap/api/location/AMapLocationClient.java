// Stand-in for the AMap (Gaode) location, geofence and search SDK (com.amap.api): plain, no location service or search here.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * No location service of its own: each start answers once with the device's last known fix
 * (LocationManager) and its address from the platform's geocoder, or, where there is no fix, with
 * a location carrying an error code.
 */
public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private boolean started;

    private final Context context;
    private static Geocoder geocoder;
    private static Context geocoderOf;

    /** The phone's geocoder: one for the app, as the platform's geocoding service is one for the phone. */
    public static synchronized Geocoder geocoder(Context context) {
        Context app = context.getApplicationContext();
        if (geocoderOf != app) {
            geocoder = new Geocoder(app);
            geocoderOf = app;
        }
        return geocoder;
    }

    /** The platform geocoder's addresses at that point (at most max), or none. */
    public static List<Address> addresses(Context context, double latitude, double longitude, int max) {
        try {
            return geocoder(context).getFromLocation(latitude, longitude, max);
        } catch (Exception e) { // no geocoding service, or it failed
            return java.util.Collections.emptyList();
        }
    }

    public AMapLocationClient(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    /** The freshest last known fix of the device's location providers, or null (none, or no permission). */
    private android.location.Location lastKnown() {
        try {
            android.location.LocationManager lm = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            android.location.Location best = null;
            for (String provider : lm.getProviders(true)) {
                android.location.Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
            return best;
        } catch (RuntimeException e) { // SecurityException without the location permission
            return null;
        }
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void disableBackgroundLocation(boolean b) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        started = true;
        handler.post(() -> {
            if (started && listener != null) {
                AMapLocation location = new AMapLocation("amap");
                android.location.Location fix = lastKnown();
                if (fix != null) {
                    location.set(fix); // the device's own last fix, where it has one
                    List<Address> found = addresses(context, fix.getLatitude(), fix.getLongitude(), 1);
                    if (!found.isEmpty()) location.setAddress(found.get(0));
                } else {
                    location.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
                }
                listener.onLocationChanged(location);
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        started = false;
        listener = null;
    }
}
