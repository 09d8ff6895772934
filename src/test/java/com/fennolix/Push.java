package com.fennolix;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper playing the device's part of push: fetches the messages that the server stand-in
 * queued for a token, as the push service would deliver them.
 */
public final class Push {
    private Push() {
    }

    /** The messages queued for the token now, removed from the queue. */
    public static List<JSONObject> preuzmi(String token) {
        try (InputStream in = new URL("https://api.transit.example/push/" + token).openStream()) {
            JSONArray array = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            List<JSONObject> messages = new ArrayList<>();
            for (int i = 0; i < array.length(); i++)
                messages.add(array.getJSONObject(i));
            return messages;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for messages for the token and returns the data of the last one as a push bundle. */
    public static Bundle sacekaj(String token, String service) {
        List<JSONObject> messages = new ArrayList<>();
        Cekanje.dok(() -> messages.addAll(preuzmi(token)));
        JSONObject last = messages.get(messages.size() - 1);
        try {
            if (!service.equals(last.getString("service")))
                throw new AssertionError("pushed through " + last.getString("service"));
            Bundle bundle = new Bundle();
            bundle.putString("UPDATE_JSON", last.getJSONObject("data").getString("UPDATE_JSON"));
            return bundle;
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }
}
