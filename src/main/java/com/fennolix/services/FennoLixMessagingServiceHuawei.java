/*
 * Handles Huawei push tokens and messages with the same storage key and broadcast as the Firebase
 * service, so the map behaves alike on either push system.
 */
package com.fennolix.services;

import android.util.Log;

import com.fennolix.tools.StaticMethodsAndFields;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

/**
 * Same as FennoLixMessagingService, for Huawei push on HMS devices.
 */
public class FennoLixMessagingServiceHuawei extends HmsMessageService {

    @Override
    public void onNewToken(String token) {
        Log.d("fennolix", "new token: " + token);
        StaticMethodsAndFields.saveStringPreferences(this, StaticMethodsAndFields.FCM_ID_KEY, token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // A message whose data lacks UPDATE_JSON yields null here, and sendVehicleUpdate ignores
        // it.
        FennoLixMessagingService.sendVehicleUpdate(this, message.getDataOfMap().get(StaticMethodsAndFields.UPDATE_JSON));
    }
}
