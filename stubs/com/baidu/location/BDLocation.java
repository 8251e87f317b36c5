/*
 * Holds only latitude, longitude, province and city, whereas Baidu's fix also carries address,
 * accuracy radius and location type.
 */
package com.baidu.location;

/**
 * Plain stand-in for the Baidu location SDK's position fix.
 */
public class BDLocation {
    private double latitude;
    private double longitude;
    private String province;
    private String city;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
