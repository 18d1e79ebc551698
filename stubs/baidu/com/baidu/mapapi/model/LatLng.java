// Stand-in for Baidu Map SDK (not served): a latitude/longitude pair; toString() has Baidu's format.
package com.baidu.mapapi.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        if (Double.isNaN(latitude) || Double.isNaN(longitude)
                || Double.isInfinite(latitude) || Double.isInfinite(longitude)) {
            this.latitude = 0;
            this.longitude = 0;
        } else {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    @Override
    public String toString() {
        return "latitude: " + latitude + ", longitude: " + longitude;
    }
}
