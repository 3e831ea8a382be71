/*
 * Obtains a single device location through the location SDK and can turn it into a list of nearby
 * points of interest. A public location call records which listener and mode are active.
 * initLocation then tears down any earlier client and builds a new one with a 20-second timeout
 * listener, and startLocation begins the request. Whichever comes first, the fix or the timeout,
 * reports through onComplete and then releases the client. In near mode the fix is fed into
 * searchPoi, whose asynchronous result goes to the near listener. Static helpers convert SDK
 * geocode and POI results into LocationBean and push privacy consent into the SDK.
 */
package com.elnenor.maplib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    /**
     * Codes for OnLocationListener. 0 matches the SDK error code of a good fix, 1 covers a failed
     * fix or a missing client, and 2 is sent when the internal timer fires first.
     */
    public static final int STATE_SUCCESS = 0;
    public static final int STATE_TIMEOUT = 2;
    public static final int STATE_UNKNOWN = 1;
    private AMapLocationClient mLocationClient;
    /**
     * True while the current request should end in a POI search instead of a plain location
     * result; set by whichever location overload was called.
     */
    private boolean mNeedSearchNear;
    private OnLocationListener mOnLocationListener;
    private OnNearLocationListener mOnNearLocationListener;
    /**
     * The listener of the request in flight. Callbacks compare themselves with it so that only the
     * active request releases the client.
     */
    private InternalLocationListener mInternalListener;

    private void destroyLocation() {
        // Removes the pending timeout before destroying the client, so a released request can no
        // longer report a timeout afterwards.
        InternalLocationListener internalListener = this.mInternalListener;
        if (internalListener != null) {
            internalListener.mHandler.removeCallbacks(internalListener);
            this.mInternalListener = null;
        }
        AMapLocationClient client = this.mLocationClient;
        if (client != null) {
            client.onDestroy();
            this.mLocationClient = null;
        }
    }

    /**
     * Returns null for null input and otherwise reads the coordinates from the address point
     * without a null check. When the building is empty the formatted address is used instead. For
     * example, building "" and formatted "5 Main Rd" give "5 Main Rd" as both address and POI
     * name.
     */
    public static LocationBean geocodeAddress2LocationBean(GeocodeAddress address) {
        if (address == null) {
            return null;
        } else {
            String building = address.getBuilding();
            String formatAddress = address.getFormatAddress();
            LocationBean bean = new LocationBean();
            bean.setLatitude(address.getLatLonPoint().getLatitude());
            bean.setLongitude(address.getLatLonPoint().getLongitude());
            if (TextUtils.isEmpty(building)) {
                building = formatAddress;
            }

            bean.setAddress(building);
            bean.setCity(address.getCity());
            bean.setPoiName(formatAddress);
            return bean;
        }
    }

    /**
     * Asks for one high-accuracy fix, preferring the latest one, with address lookup and caching
     * enabled. The 30 s HTTP timeout is longer than the 20 s internal timer, so on a slow network
     * the timer reports STATE_TIMEOUT first.
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setGpsFirst(false);
        option.setHttpTimeOut(30000L);
        option.setInterval(2000L);
        option.setNeedAddress(true);
        option.setOnceLocation(true);
        option.setOnceLocationLatest(true);
        // A static call, so it sets the protocol on the option class as a whole, not only on this
        // object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        option.setSensorEnable(false);
        option.setWifiScan(false);
        option.setLocationCacheEnable(true);
        return option;
    }

    private void initLocation(Context context) {
        // Consent comes from the plain listener first, and from the near listener only if the
        // first did not agree. It is pushed to the SDK before the client is built.
        OnLocationListener mListener = this.mOnLocationListener;
        boolean isAgree = false;
        if (mListener != null) {
            isAgree = mListener.isPrivacyAgree();
        }
        OnNearLocationListener nearListener = this.mOnNearLocationListener;
        if (nearListener != null && !isAgree) {
            isAgree = nearListener.isPrivacyAgree();
        }
        updateClientPrivacy(context, isAgree);
        // Stops and destroys any earlier client and cancels its timer, so one instance runs only
        // one request at a time.
        this.releaseLocation();

        try {
            // If construction throws, mLocationClient stays null and startLocation later reports
            // STATE_UNKNOWN.
            this.mLocationClient = new AMapLocationClient(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AMapLocationClient locationClient = this.mLocationClient;
        if (locationClient != null) {
            locationClient.setLocationOption(this.getDefaultOption());
            this.mLocationClient.disableBackgroundLocation(true);
            // Building this listener also registers it as the active one and starts its 20,000 ms
            // timer, before startLocation is even called.
            this.mLocationClient.setLocationListener(new InternalLocationListener(20000) {
                public void onComplete(LocationBean bean, int code, AMapLocation location) {
                    // On failure or timeout the bean is null, so the search still runs, centred on
                    // 0,0 with an empty city. The near listener then gets the search code, not the
                    // location code.
                    if (LocationClient.this.mNeedSearchNear) {
                        double latitude = 0.0D;
                        String city = "";

                        double longitude;
                        if (bean != null) {
                            latitude = bean.getLatitude();
                            longitude = bean.getLongitude();
                            city = bean.getCity();
                        } else {
                            longitude = 0.0D;
                        }

                        LocationClient client = LocationClient.this;
                        client.searchPoi(context, latitude, longitude, city, client.mOnNearLocationListener);
                    } else if (LocationClient.this.mOnLocationListener != null) {
                        if (bean != null) {
                            // The plain listener receives the raw SDK fix through the extra data.
                            bean.setExtraData(location);
                        }

                        LocationClient.this.mOnLocationListener.onComplete(bean, code);
                    }

                }
            });
        }
    }

    /**
     * Builds the address from the city, then the area name when it differs from the snippet, then
     * the snippet. City "A", area "B" and snippet "C Rd" give "ABC Rd"; with area "C Rd" the
     * result is "AC Rd". A null snippet is appended as the text null.
     */
    public static LocationBean poiItem2LocationBean(PoiItem item) {
        if (item == null) {
            return null;
        } else {
            String cityName = item.getCityName();
            String adName = item.getAdName();
            String snippet = item.getSnippet();
            String prefix = "";
            if (!TextUtils.isEmpty(cityName)) {
                prefix = "" + cityName;
            }

            String address;
            if (!TextUtils.isEmpty(adName) && !adName.equals(snippet)) {
                address = prefix + adName;
            } else {
                address = prefix;
            }

            address = address + snippet;
            LocationBean bean = new LocationBean();
            bean.setLatitude(item.getLatLonPoint().getLatitude());
            bean.setLongitude(item.getLatLonPoint().getLongitude());
            bean.setAddress(address);
            bean.setCity(cityName);
            bean.setPoiName(item.getTitle());
            return bean;
        }
    }

    /**
     * The option is set again before each start. Without a client, the plain listener is checked
     * first, so after an earlier plain request a failed near request is reported to that plain
     * listener.
     */
    private void startLocation() {
        AMapLocationClient client = this.mLocationClient;
        if (client != null) {
            client.setLocationOption(this.getDefaultOption());
            this.mLocationClient.startLocation();
        } else {
            OnLocationListener listener = this.mOnLocationListener;
            if (listener != null) {
                listener.onComplete(null, 1);
            } else {
                OnNearLocationListener nearListener = this.mOnNearLocationListener;
                if (nearListener != null) {
                    nearListener.onComplete(null, 1);
                }
            }
        }

    }

    private void stopLocation() {
        AMapLocationClient client = this.mLocationClient;
        if (client != null) {
            client.stopLocation();
        }

    }

    /**
     * Both show flags are always true and only the agree flag varies; errors are printed and
     * otherwise ignored.
     */
    public static void updateClientPrivacy(Context context, boolean isAgree) {
        try {
            AMapLocationClient.updatePrivacyShow(context, true, true);
            AMapLocationClient.updatePrivacyAgree(context, isAgree);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateMapsPrivacy(Context context, boolean isAgree) {
    }

    public static void updateServicePrivacy(Context context, boolean isAgree) {
        try {
            ServiceSettings.updatePrivacyShow(context, true, true);
            ServiceSettings.updatePrivacyAgree(context, isAgree);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * initLocation has to run before startLocation, because startLocation uses the client that
     * initLocation creates.
     */
    public void location(Context context, OnLocationListener listener) {
        this.mNeedSearchNear = false;
        this.mOnLocationListener = listener;
        this.initLocation(context);
        this.startLocation();
    }

    /**
     * Public so that callers can cancel: it cancels the pending timeout and destroys the current
     * client.
     */
    public void releaseLocation() {
        this.stopLocation();
        this.destroyLocation();
    }

    /**
     * Searches page 1 with up to 20 results and sub-POIs, within 5000 m of the point. If the query
     * cannot be built, the listener gets an empty list with code 1.
     */
    public void searchPoi(Context context, final double latitude, final double longitude, String city, final OnNearLocationListener listener) {
        boolean isAgree = false;
        if (listener != null) {
            isAgree = listener.isPrivacyAgree();
        }

        // Consent for the search services is taken from the listener on each call, and is false
        // when there is no listener.
        updateServicePrivacy(context, isAgree);
        PoiSearch mPoiSearch = null;

        try {
            PoiSearch.Query query = new PoiSearch.Query("", "地名地址信息|餐饮服务|生活服务|商务住宅", city);
            query.setPageSize(20);
            query.setPageNum(1);
            query.requireSubPois(true);
            mPoiSearch = new PoiSearch(context, query);
        } catch (AMapException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onComplete(new ArrayList<LocationBean>(), STATE_UNKNOWN);
            }
        }

        if (mPoiSearch != null) {
            // Limits results to a 5000 m radius around the given point.
            mPoiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 5000));
            mPoiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                public void onPoiItemSearched(PoiItem item, int code) {
                }

                public void onPoiSearched(PoiResult result, int code) {
                    // The list stays empty unless the service reports 1000, and the listener is
                    // called in every case with the raw service code.
                    ArrayList<LocationBean> list = new ArrayList<>();
                    // 1000 is the search service's success code
                    if (code == 1000) {
                        ArrayList<PoiItem> pois = result.getPois();
                        if (pois != null) {
                            for (PoiItem item : pois) {
                                LocationBean bean = new LocationBean();
                                bean.setLatitude(item.getLatLonPoint().getLatitude());
                                bean.setLongitude(item.getLatLonPoint().getLongitude());
                                // Only the snippet becomes the address here, whereas
                                // poiItem2LocationBean prefixes it with the city and area.
                                bean.setAddress(item.getSnippet());
                                bean.setCity(item.getCityName());
                                bean.setPoiName(item.getTitle());
                                list.add(bean);
                            }
                        }
                    }

                    OnNearLocationListener nearListener = listener;
                    if (nearListener != null) {
                        nearListener.onComplete(list, code);
                    }

                }
            });
            mPoiSearch.searchPOIAsyn();
        }

    }

    public void location(Context context, OnNearLocationListener listener) {
        this.mNeedSearchNear = true;
        this.mOnNearLocationListener = listener;
        this.initLocation(context);
        this.startLocation();
    }

    /**
     * Combines the SDK listener with a Runnable that acts as the timeout, posted on a main-looper
     * handler. Whichever comes first calls onComplete.
     */
    private abstract class InternalLocationListener implements Runnable, AMapLocationListener {
        private Handler mHandler;

        // Schedules a timeout callback that fires if no location arrives in time.
        public InternalLocationListener(int timeout) {
            Handler handler = new Handler(Looper.getMainLooper());
            this.mHandler = handler;
            LocationClient.this.mInternalListener = this;
            this.mHandler.postDelayed(this, timeout);
        }

        public abstract void onComplete(LocationBean bean, int code, AMapLocation location);

        public void onLocationChanged(AMapLocation location) {
            // Cancels the timeout first so that it cannot also report after a fix.
            this.mHandler.removeCallbacks(this);
            int code = 1;
            LocationBean result = null;
            if (location != null && location.getErrorCode() == 0) {
                code = location.getErrorCode();
                LocationBean bean = new LocationBean();
                // The time is the device clock at delivery, which is what LocationBean.isExpired
                // compares against.
                bean.setLocationTime(System.currentTimeMillis());
                bean.setLatitude(location.getLatitude());
                bean.setLongitude(location.getLongitude());
                bean.setAddress(location.getAddress());
                bean.setCountry(location.getCountry());
                bean.setProvince(location.getProvince());
                bean.setCity(location.getCity());
                bean.setCityCode(location.getCityCode());
                bean.setStreet(location.getStreet());
                bean.setStreetNum(location.getStreetNum());
                bean.setDistrict(location.getDistrict());
                bean.setPoiName(location.getPoiName());
                result = bean;
            }

            this.onComplete(result, code, location);
            // If onComplete started a new request, mInternalListener now points at the new
            // listener and the release is skipped, so the new request is not torn down.
            if (LocationClient.this.mInternalListener == this) {
                LocationClient.this.releaseLocation();
            }
        }

        public void run() {
            // Sent after the 20,000 ms delay, with no bean and no raw fix.
            this.onComplete(null, 2, null);
            if (LocationClient.this.mInternalListener == this) {
                LocationClient.this.releaseLocation();
            }
        }
    }

    /**
     * Codes are the STATE_ constants, and the bean is null unless the code is STATE_SUCCESS.
     */
    public interface OnLocationListener extends PrivacyListener {
        void onComplete(LocationBean bean, int code);
    }

    public interface PrivacyListener {
        /**
         * Asked once per request, before the SDK client or search is created.
         */
        boolean isPrivacyAgree();
    }

    /**
     * The code here is the POI search service code, where 1000 means success, or 1 when no
     * location client exists or the search cannot be built.
     */
    public interface OnNearLocationListener extends PrivacyListener {
        void onComplete(List<LocationBean> list, int code);
    }
}
