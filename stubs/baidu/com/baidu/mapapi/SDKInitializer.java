// Stand-in for Baidu Map SDK (native, needs Baidu's cloud and key; not served): SDK start-up and coordinate type.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    /**
     * Does nothing here; Baidu's initialize sets up the map SDK.
     */
    public static void initialize(Context context) {
    }

    public static void setCoordType(CoordType coordType) {
    }
}
