// Stand-in for Baidu Location SDK (a device; native + Baidu's cloud, not served): once started, reports the
// current fix to its listeners on the main thread, and again whenever the fix changes.
// The fix: LocationClient.setFix(BDLocation) if a run set one; else system properties baidu.location.province,
// .city, .district, .address, .lat, .lng, .pois (comma-separated POI names) when .city is given; else a fixed
// spot in 浙江省杭州市西湖区.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static BDLocation sFix;
    private static final List<LocationClient> sStarted = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    /**
     * The context is ignored here; Baidu's client uses it to reach its location service.
     */
    public LocationClient(Context context) {
    }

    /**
     * Sets where the device is; every started client reports it.
     */
    public static void setFix(BDLocation fix) {
        List<LocationClient> clients;
        synchronized (sStarted) {
            sFix = fix;
            clients = new ArrayList<>(sStarted);
        }
        for (LocationClient client : clients) {
            client.report();
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        synchronized (sStarted) {
            if (started) {
                return;
            }
            started = true;
            sStarted.add(this);
        }
        report();
    }

    /**
     * Reports a preset or default fix without locating; Baidu's client measures the device's
     * position.
     */
    private void report() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(fixFor(option));
                }
            }
        });
    }

    /**
     * The current fix with only what the option asks for.
     */
    private static BDLocation fixFor(LocationClientOption option) {
        BDLocation fix;
        synchronized (sStarted) {
            fix = new BDLocation(sFix != null ? sFix : defaultFix());
        }
        if (!option.isNeedAddress) {
            fix.setProvince(null);
            fix.setCity(null);
            fix.setDistrict(null);
            fix.setAddrStr(null);
        }
        if (!option.isNeedPoiList) {
            fix.setPoiList(null);
        }
        return fix;
    }

    private static BDLocation defaultFix() {
        BDLocation fix = new BDLocation();
        String city = System.getProperty("baidu.location.city");
        if (city != null) {
            fix.setProvince(System.getProperty("baidu.location.province", ""));
            fix.setCity(city);
            fix.setDistrict(System.getProperty("baidu.location.district", ""));
            fix.setAddrStr(System.getProperty("baidu.location.address", ""));
            fix.setLatitude(Double.parseDouble(System.getProperty("baidu.location.lat", "0")));
            fix.setLongitude(Double.parseDouble(System.getProperty("baidu.location.lng", "0")));
            String pois = System.getProperty("baidu.location.pois", "");
            for (String name : pois.split(",")) {
                if (!name.trim().isEmpty()) {
                    fix.getPoiList().add(new Poi(name.trim()));
                }
            }
            return fix;
        }
        fix.setProvince("浙江省");
        fix.setCity("杭州市");
        fix.setDistrict("西湖区");
        fix.setAddrStr("中国浙江省杭州市西湖区北山街");
        fix.setLatitude(30.265);
        fix.setLongitude(120.158);
        fix.getPoiList().add(new Poi("西湖风景名胜区"));
        fix.getPoiList().add(new Poi("断桥残雪"));
        fix.getPoiList().add(new Poi("浙江省博物馆"));
        return fix;
    }
}
