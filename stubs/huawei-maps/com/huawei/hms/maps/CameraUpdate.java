/*
 * Stand-in for the Huawei Map Kit (com.huawei.hms.maps needs Huawei Mobile Services on a
 * device and is not served here): a camera move to a target, a zoom, or both.
 */
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
