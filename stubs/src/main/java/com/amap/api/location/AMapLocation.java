// Stand-in for the AMap (Gaode) location, geofence and search SDK (com.amap.api): plain, no location service or search here.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /** 12: no location permission / service here. */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    private int errorCode;
    private String address = "", country = "", province = "", city = "", cityCode = "", street = "",
            streetNum = "", district = "", poiName = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    /** Takes the place from the platform geocoder's address of the fix. */
    public void setAddress(android.location.Address a) {
        address = text(a.getAddressLine(0));
        country = text(a.getCountryName());
        province = text(a.getAdminArea());
        city = text(a.getLocality());
        district = text(a.getSubLocality());
        street = text(a.getThoroughfare());
        streetNum = text(a.getSubThoroughfare());
        poiName = text(a.getFeatureName());
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Only two fixed texts here, chosen by whether the code is 0; the AMap SDK describes the
     * particular error.
     */
    public String getErrorInfo() {
        return errorCode == 0 ? "success" : "location unavailable";
    }

    public String getAddress() {
        return address;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    /**
     * cityCode is never set in this stub, so this always gives an empty string, where the AMap SDK
     * gives the city's code with the address.
     */
    public String getCityCode() {
        return cityCode;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNum() {
        return streetNum;
    }

    public String getDistrict() {
        return district;
    }

    public String getPoiName() {
        return poiName;
    }
}
