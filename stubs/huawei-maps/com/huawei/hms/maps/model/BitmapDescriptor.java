/*
 * Stand-in for the Huawei Map Kit (com.huawei.hms.maps needs Huawei Mobile Services on a
 * device and is not served here): a marker's icon, from a resource or a bitmap.
 */
package com.huawei.hms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    public final int resourceId;
    public final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
