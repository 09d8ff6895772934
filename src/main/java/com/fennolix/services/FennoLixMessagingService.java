package com.fennolix.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fennolix.tools.StaticMethodsAndFields;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives the push token, which the vehicle request sends as REGID, and the server's vehicle
 * answers, which it hands to the map as the local UPDATE_VEHICLE_ACTION broadcast.
 */
public class FennoLixMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        Log.d("fennolix", "new token: " + token);
        StaticMethodsAndFields.saveStringPreferences(this, StaticMethodsAndFields.FCM_ID_KEY, token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        sendVehicleUpdate(this, message.getData().get(StaticMethodsAndFields.UPDATE_JSON));
    }

    /**
     * Broadcasts the vehicle JSON of a push message to the map; a message without it is ignored.
     */
    static void sendVehicleUpdate(Context context, String update) {
        if (update != null) {
            Intent intent = new Intent(StaticMethodsAndFields.UPDATE_VEHICLE_ACTION);
            intent.putExtra(StaticMethodsAndFields.UPDATE_JSON, update);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
