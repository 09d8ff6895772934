/*
 * Stand-in for Huawei's Push Kit (com.huawei.hms.push, not served): the service that receives
 * push messages and new push tokens on a Huawei device.
 */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
