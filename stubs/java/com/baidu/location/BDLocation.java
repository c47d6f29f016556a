// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation: one location result, as the app reads it.
package com.baidu.location;

/**
 * The fields are package-private and no shown code sets them, so getters give 0 or null, and
 * locType 0 matches none of the constants.
 */
public class BDLocation {

    public static final int TypeGpsLocation = 61;
    /** No fix could be made (no positioning source available). */
    public static final int TypeCriteriaException = 62;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    int locType;
    double latitude;
    double longitude;
    float radius;
    String coorType;
    String addrStr;
    String country;
    String province;
    String city;
    String district;
    String street;
    String locationDescribe;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getCoorType() {
        return coorType;
    }

    public String getAddrStr() {
        return addrStr;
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

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }
}
