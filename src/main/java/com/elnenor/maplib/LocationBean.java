/*
 * Holds one resolved location (coordinates, a timestamp and address parts) as a plain serializable
 * value that the location helpers pass around. Instances are filled through setters or copied with
 * copyFrom. isExpired compares the stored timestamp with the device clock to decide whether a
 * cached fix can still be used.
 */
package com.elnenor.maplib;

import java.io.Serializable;

public class LocationBean implements Serializable {
    /**
     * Kept fixed so that serialized instances stay readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 4754620883422915329L;
    private String mAddress;
    private String mCity;
    private String mCityCode;
    private String mCountry;
    private String mDistrict;
    /**
     * Holds any attachment, such as the raw fix that LocationClient stores here. Java
     * serialization of the bean fails with NotSerializableException if the object held here is not
     * itself serializable.
     */
    private Object mExtraData;
    private double mLatitude;
    /**
     * Milliseconds since the epoch. The producers set it to the device clock at the moment a fix
     * arrives, and it stays zero until set.
     */
    private long mLocationTime;
    private double mLongitude;
    private String mPoiName;
    private String mProvince;
    private String mStreet;
    private String mStreetNum;

    /**
     * Copies field by field. City code and extra data are not copied and keep their current
     * values, and a null source leaves this bean unchanged.
     */
    public void copyFrom(LocationBean bean) {
        if (bean != null) {
            this.setLocationTime(bean.getLocationTime());
            this.setLatitude(bean.getLatitude());
            this.setLongitude(bean.getLongitude());
            this.setAddress(bean.getAddress());
            this.setCountry(bean.getCountry());
            this.setProvince(bean.getProvince());
            this.setCity(bean.getCity());
            this.setDistrict(bean.getDistrict());
            this.setStreet(bean.getStreet());
            this.setStreetNum(bean.getStreetNum());
            this.setPoiName(bean.getPoiName());
        }
    }

    public String getAddress() {
        return this.mAddress;
    }

    public String getCity() {
        return this.mCity;
    }

    public String getCityCode() {
        return this.mCityCode;
    }

    public String getCountry() {
        return this.mCountry;
    }

    public String getDistrict() {
        return this.mDistrict;
    }

    public Object getExtraData() {
        return this.mExtraData;
    }

    public double getLatitude() {
        return this.mLatitude;
    }

    public long getLocationTime() {
        return this.mLocationTime;
    }

    public double getLongitude() {
        return this.mLongitude;
    }

    public String getPoiName() {
        return this.mPoiName;
    }

    public String getProvince() {
        return this.mProvince;
    }

    public String getStreet() {
        return this.mStreet;
    }

    public String getStreetNum() {
        return this.mStreetNum;
    }

    // A location is considered stale after five minutes.
    public boolean isExpired() {
        // With an unset time of 0, the difference is the whole epoch time, so a fresh bean counts
        // as expired. A time set at 1,000,000 is still valid at 1,299,999 (difference 299,999) and
        // is expired from 1,300,000 on. A time in the future gives a negative difference and is
        // never expired.
        return System.currentTimeMillis() - this.mLocationTime >= 300000L;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public void setCity(String city) {
        this.mCity = city;
    }

    public void setCityCode(String cityCode) {
        this.mCityCode = cityCode;
    }

    public void setCountry(String country) {
        this.mCountry = country;
    }

    public void setDistrict(String district) {
        this.mDistrict = district;
    }

    public void setExtraData(Object extraData) {
        this.mExtraData = extraData;
    }

    public void setLatitude(double latitude) {
        this.mLatitude = latitude;
    }

    public void setLocationTime(long locationTime) {
        this.mLocationTime = locationTime;
    }

    public void setLongitude(double longitude) {
        this.mLongitude = longitude;
    }

    public void setPoiName(String poiName) {
        this.mPoiName = poiName;
    }

    public void setProvince(String province) {
        this.mProvince = province;
    }

    public void setStreet(String street) {
        this.mStreet = street;
    }

    public void setStreetNum(String streetNum) {
        this.mStreetNum = streetNum;
    }

    /**
     * Labels the output LocationInfo, prints null fields as the text null and leaves out the extra
     * data.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("LocationInfo{mLocationTime=");
        builder.append(this.mLocationTime);
        builder.append(", mLatitude=");
        builder.append(this.mLatitude);
        builder.append(", mLongitude=");
        builder.append(this.mLongitude);
        builder.append(", mAddress='");
        builder.append(this.mAddress);
        builder.append('\'');
        builder.append(", mCountry='");
        builder.append(this.mCountry);
        builder.append('\'');
        builder.append(", mProvince='");
        builder.append(this.mProvince);
        builder.append('\'');
        builder.append(", mCity='");
        builder.append(this.mCity);
        builder.append('\'');
        builder.append(", mCityCode='");
        builder.append(this.mCityCode);
        builder.append('\'');
        builder.append(", mDistrict='");
        builder.append(this.mDistrict);
        builder.append('\'');
        builder.append(", mStreet='");
        builder.append(this.mStreet);
        builder.append('\'');
        builder.append(", mStreetNum='");
        builder.append(this.mStreetNum);
        builder.append('\'');
        builder.append(", mPoiName='");
        builder.append(this.mPoiName);
        builder.append('\'');
        builder.append('}');
        return builder.toString();
    }
}
