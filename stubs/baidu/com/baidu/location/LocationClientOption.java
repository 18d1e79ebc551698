// Stand-in for Baidu Location SDK (not served): what a fix should carry (address, POIs).
package com.baidu.location;

public class LocationClientOption {

    boolean isNeedAddress;
    boolean isNeedPoiList;

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setIsNeedLocationPoiList(boolean isNeedPoiList) {
        this.isNeedPoiList = isNeedPoiList;
    }
}
