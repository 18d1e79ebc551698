// Stand-in for Baidu Map SDK (native, needs Baidu's cloud and key; not served): SDK start-up and coordinate type.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context sContext;
    private static CoordType sCoordType = CoordType.BD09LL;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void setCoordType(CoordType coordType) {
        sCoordType = coordType;
    }
}
