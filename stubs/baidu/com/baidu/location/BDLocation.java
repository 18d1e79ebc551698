// Stand-in for Baidu Location SDK (not served): one location fix (type, lat/lng, address parts, POIs).
// The setters are how a run or test describes the fix handed to LocationClient.setFix.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

public class BDLocation {

    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private double latitude;
    private double longitude;
    private String province;
    private String city;
    private String district;
    private String addrStr;
    private List<Poi> poiList = new ArrayList<>();

    public BDLocation() {
    }

    /**
     * A copy with its own POI list, so a receiver may change the list it gets.
     */
    public BDLocation(BDLocation other) {
        latitude = other.latitude;
        longitude = other.longitude;
        province = other.province;
        city = other.city;
        district = other.district;
        addrStr = other.addrStr;
        poiList = other.poiList == null ? null : new ArrayList<>(other.poiList);
    }

    /**
     * Always 161 here, whatever the fix; Baidu's SDK gives the type of the real fix or an error
     * code.
     */
    public int getLocType() {
        return TypeNetWorkLocation;
    }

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

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }

    public void setPoiList(List<Poi> poiList) {
        this.poiList = poiList;
    }
}
