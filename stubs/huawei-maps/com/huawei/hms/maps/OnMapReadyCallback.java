/*
 * Stand-in for the Huawei Map Kit (com.huawei.hms.maps needs Huawei Mobile Services on a
 * device and is not served here): told when the map can be used.
 */
package com.huawei.hms.maps;

public interface OnMapReadyCallback {
    void onMapReady(HuaweiMap huaweiMap);
}
