/*
 * Stand-in for Huawei's Push Kit (com.huawei.hms.push, not served): a received push message,
 * whose data fields come from the bundle it is made from.
 */
package com.huawei.hms.push;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getDataOfMap() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet())
            data.put(key, bundle.getString(key));
        return data;
    }
}
