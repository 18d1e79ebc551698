// Stand-in for Baidu Map SDK (not served): coordinate systems (only Baidu's own lat/lng one is used).
package com.baidu.mapapi;

public enum CoordType {
    /**
     * Only BD09LL here; Baidu's enum also has GCJ02.
     */
    BD09LL
}
