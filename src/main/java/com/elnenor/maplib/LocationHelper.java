/*
 * Keeps one location client that fetches a fix on demand, caches it in a reused LocationBean and
 * signals success or failure through a callback. It also manages one circular geofence whose
 * broadcasts are filtered by fence id and forwarded as outside or inside events. The constructor
 * sets privacy consent and builds the client. Callers then set the callback, call startLocation
 * and read getLocationInfo once the callback reports true. clean releases the client, the fence
 * and the receiver and drops the context, after which the instance cannot be used again.
 */
package com.elnenor.maplib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.fence.GeoFenceListener;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.DPoint;

import java.util.List;

public class LocationHelper {
    /**
     * Same text as the literal used for the pending intent, the intent filter and the receiver's
     * check.
     */
    private static final String GEO_FENCE_BROADCAST_ACTION = "com.example.geofence.round";
    private GeoFenceClient mFenceClient;
    private String mFenceId;
    private LocationHelper.GeoFenceCallback mGeoFenceCallback;
    private LocationBean mLocationBean;
    private LocationHelper.LocationCompleteCallback mLocationCallback;
    /**
     * Updates the same bean on each good fix, so a reference taken from getLocationInfo sees later
     * fixes. A failed fix leaves the previous values in place, and city code and extra data are
     * never filled here.
     */
    private AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null && location.getErrorCode() == 0) {
                if (LocationHelper.this.mLocationBean == null) {
                    LocationHelper.this.mLocationBean = new LocationBean();
                }
                LocationHelper.this.mLocationBean.setLocationTime(System.currentTimeMillis());
                LocationHelper.this.mLocationBean.setCountry(location.getCountry());
                LocationHelper.this.mLocationBean.setProvince(location.getProvince());
                LocationHelper.this.mLocationBean.setCity(location.getCity());
                LocationHelper.this.mLocationBean.setDistrict(location.getDistrict());
                LocationHelper.this.mLocationBean.setAddress(location.getAddress());
                LocationHelper.this.mLocationBean.setStreet(location.getStreet());
                LocationHelper.this.mLocationBean.setStreetNum(location.getStreetNum());
                LocationHelper.this.mLocationBean.setPoiName(location.getPoiName());
                LocationHelper.this.mLocationBean.setLongitude(location.getLongitude());
                LocationHelper.this.mLocationBean.setLatitude(location.getLatitude());
                if (LocationHelper.this.mLocationCallback != null) {
                    LocationHelper.this.mLocationCallback.onResult(true);
                }
            } else if (LocationHelper.this.mLocationCallback != null) {
                LocationHelper.this.mLocationCallback.onResult(false);
            }
        }
    };
    /**
     * Also receives connectivity-change broadcasts through the same filter; those fail the action
     * check and are ignored.
     */
    private BroadcastReceiver mGeoFenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before any fence was added are dropped.
            if (LocationHelper.this.mFenceId == null) {
                return;
            }
            if (intent != null && intent.getAction() != null && intent.getAction().equals("com.example.geofence.round")) {
                Bundle extras = intent.getExtras();
                String fenceId = extras.getString("fenceid");
                // Only the fence added last is reported, and all other fence ids are ignored.
                if (fenceId != null && fenceId.equals(LocationHelper.this.mFenceId)) {
                    int event = extras.getInt("event");
                    if (LocationHelper.this.mGeoFenceCallback != null) {
                        // event 2 means the device left the fence
                        LocationHelper.this.mGeoFenceCallback.onOutsideOfFence(event == 2);
                    }
                }
            }
        }
    };
    private GeoFenceListener mGeoFenceListener = new GeoFenceListener() {
        @Override
        public void onGeoFenceCreateFinished(List<GeoFence> list, int code, String message) {
            // Reports creation failures only, and only while clean has not yet cleared the
            // context.
            if (code != 0 && LocationHelper.this.mContext != null) {
                Toast.makeText(LocationHelper.this.mContext.getApplicationContext(),
                        "添加围栏失败 " + code, Toast.LENGTH_SHORT).show();
            }
        }
    };
    private Context mContext;
    private AMapLocationClient mLocationClient;

    /**
     * With a null context nothing is set and the client stays null, so startLocation and
     * stopLocation do nothing. Consent is pushed to the SDK before the client is built.
     */
    public LocationHelper(Context context, boolean isAgree) {
        if (context == null) {
            return;
        } else {
            this.mContext = context;
            LocationClient.updateClientPrivacy(this.mContext, isAgree);

            try {
                this.mLocationClient = new AMapLocationClient(this.mContext.getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            AMapLocationClient mLocationClient = this.mLocationClient;
            if (mLocationClient != null) {
                AMapLocationClientOption option = this.getDefaultOption();
                mLocationClient.setLocationOption(option);
                this.mLocationClient.disableBackgroundLocation(true);
                this.mLocationClient.setLocationListener(this.mLocationListener);
            }

        }
    }

    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setInterval(60000L);
        // Requests one fix per startLocation call.
        option.setOnceLocation(true);
        return option;
    }

    public void addGeoFence(String fenceId, double latitude, double longitude, int radius, int extra, LocationHelper.GeoFenceCallback callback) {
        // Invalid input is ignored silently, with no callback. This covers a null id, a negative
        // latitude or longitude, or a radius outside 100 to 10000, such as 50 or 20000.
        if (fenceId != null && !(latitude < 0.0D) && !(longitude < 0.0D) && radius >= 100 && radius <= 10000) {
            if (this.mFenceClient != null) {
                // Removes the fences of the previous client, so only one fence is tracked at a
                // time.
                this.mFenceClient.removeGeoFence();
            }
            this.mFenceClient = new GeoFenceClient(this.mContext.getApplicationContext());
            this.mFenceClient.createPendingIntent("com.example.geofence.round");
            this.mFenceClient.setGeoFenceListener(this.mGeoFenceListener);
            this.mFenceClient.setActivateAction(3);
            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            filter.addAction("com.example.geofence.round");
            // From Android 13 on, the receiver is registered as not exported to other apps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.mContext.registerReceiver(this.mGeoFenceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.mContext.registerReceiver(this.mGeoFenceReceiver, filter);
            }

            // Id and callback are stored before the fence is added, so its first broadcast already
            // matches.
            this.mFenceId = fenceId;
            this.mGeoFenceCallback = callback;
            DPoint point = new DPoint(latitude, longitude);
            this.mFenceClient.addGeoFence(point, radius, fenceId);
        }

    }

    public void clean() {
        if (this.mLocationClient != null) {
            this.mLocationClient.stopLocation();
            this.mLocationClient.onDestroy();
            this.mLocationClient = null;
        }

        // The receiver is unregistered only here, because it is registered only together with a
        // fence client.
        if (this.mFenceClient != null) {
            this.mFenceClient.removeGeoFence();
            this.mFenceClient = null;
            this.mContext.unregisterReceiver(this.mGeoFenceReceiver);
        }

        this.mLocationBean = null;
        this.mLocationCallback = null;
        this.mGeoFenceCallback = null;
        // Clearing the context ends the use of this instance; create a new helper for further
        // requests.
        this.mContext = null;
    }

    /**
     * Null until the first good fix; check isExpired before relying on an old value.
     */
    public LocationBean getLocationInfo() {
        return this.mLocationBean;
    }

    public void setLocationCompleteCallback(LocationHelper.LocationCompleteCallback callback) {
        this.mLocationCallback = callback;
    }

    public void startLocation() {
        if (this.mLocationClient != null) {
            // The result arrives asynchronously through mLocationListener.
            this.mLocationClient.startLocation();
        }

    }

    public void stopLocation() {
        if (this.mLocationClient != null) {
            this.mLocationClient.stopLocation();
        }

    }

    public interface GeoFenceCallback {
        void onOutsideOfFence(boolean outside);
    }

    public interface LocationCompleteCallback {
        void onResult(boolean success);
    }
}
