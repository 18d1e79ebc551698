/*
 * Wraps one Baidu LocationClient with a lazily built option that asks for the address and nearby
 * POIs. The constructor creates the client and applies that option. Callers may adjust getOption()
 * before start(), which applies the option again and starts the client only if it is not already
 * running. registerListener refuses null with false.
 */
package cn.valsania.android.pet.helper;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位服务，包装 LocationClient。
 * getOption() 返回的就是 start() 时使用的参数，调用方改过的设置在 start() 时生效。
 */
public class LocationService {

    private LocationClient client = null;
    private LocationClientOption option;
    private final Object objLock = new Object();

    public LocationService(Context locationContext) {
        synchronized (objLock) {
            if (client == null) {
                client = new LocationClient(locationContext);
                client.setLocOption(getOption());
            }
        }
    }

    public boolean registerListener(BDAbstractLocationListener listener) {
        if (listener != null) {
            client.registerLocationListener(listener);
            return true;
        }
        return false;
    }

    /**
     * 默认需要地址信息和周边POI
     */
    public LocationClientOption getOption() {
        if (option == null) {
            option = new LocationClientOption();
            option.setIsNeedAddress(true);
            option.setIsNeedLocationPoiList(true);
        }
        return option;
    }

    public void start() {
        synchronized (objLock) {
            // A client that is already started is left alone, so option changes made after it
            // started are not applied here.
            if (client != null && !client.isStarted()) {
                client.setLocOption(getOption());
                client.start();
            }
        }
    }
}
