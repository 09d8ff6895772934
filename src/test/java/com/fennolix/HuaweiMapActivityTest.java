/*
 * Drives the Huawei map through one whole session: nearest stops for a location, choosing a stop,
 * receiving vehicles by push, filtering lines and the next vehicle update. The token goes through
 * the Huawei messaging service, so it is saved the way a real one would be. Each push payload is
 * taken from the push queue for that token on the hms channel and fed back into the same service.
 */
package com.fennolix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolix.services.FennoLixMessagingServiceHuawei;
import com.fennolix.tools.StaticMethodsAndFields;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapFragment;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.push.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.TreeSet;

import static com.fennolix.MapActivityStopsTest.tekst;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs against the server stand-in (stubs/server), whose push queue plays Huawei's push service. */
@RunWith(RobolectricTestRunner.class)
public class HuaweiMapActivityTest {

    @Test
    public void najblizeStaniceVozilaIFilterNaHuaweiMapi() {
        // A fresh token per run keeps this run's queued pushes apart from any earlier ones.
        String token = "huawei-" + System.nanoTime();
        FennoLixMessagingServiceHuawei service = Robolectric.buildService(FennoLixMessagingServiceHuawei.class).create().get();
        service.onNewToken(token);
        // Marking the device as HMS keeps the app on its Huawei paths.
        StaticMethodsAndFields.setDeviceAsHMS(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HuaweiMapActivity.class)
                .putExtra("scenario", 1).putExtra("latitude", 44.81).putExtra("longitude", 20.463);
        HuaweiMapActivity activity = Robolectric.buildActivity(HuaweiMapActivity.class, intent).setup().get();
        HuaweiMap[] maps = new HuaweiMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> maps[0] = m);
        // Waits until the map callback has run and the nearest stops have been placed.
        Cekanje.dok(() -> maps[0] != null && !activity.stopsMarkers.isEmpty());
        HuaweiMap map = maps[0];

        Marker slavija = map.getMarkers().stream().filter(m -> "89 ( Slavija )".equals(m.getTitle())).findFirst().get();
        map.tapMarker(slavija);
        assertEquals("Slavija", tekst(map.getShownInfoWindow(), R.id.title));
        assertTrue(tekst(map.getShownInfoWindow(), R.id.distance).matches("~ \\d+ m"));
        // Tapping the stop's info window selects the stop and removes every stop marker.
        map.tapInfoWindow();
        assertTrue(activity.stopsMarkers.isEmpty());

        service.onMessageReceived(new RemoteMessage(Push.sacekaj(token, "hms")));
        shadowOf(Looper.getMainLooper()).idle();
        TreeSet<String> lines = new TreeSet<>();
        for (Marker marker : activity.vehiclesMarkers.keySet())
            lines.add(marker.getTitle());
        assertEquals("[19, 21, 22]", lines.toString());
        assertEquals("89 ( Slavija )", activity.selectedStopMarker.getTitle());

        activity.findViewById(R.id.filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView items = dialog.getListView();
        service.onMessageReceived(new RemoteMessage(MapActivityVehiclesTest.azuriranje("2", "19", "21", "22")));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < items.getCount(); i++)
            if (items.getItemAtPosition(i).toString().equals("21"))
                shadowOf(items).performItemClick(i);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("21", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        // Advancing the looper clock by ten seconds lets the next vehicle request go out with the
        // filter applied, and its answer holds only vehicle 1011.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        service.onMessageReceived(new RemoteMessage(Push.sacekaj(token, "hms")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.vehiclesMarkers.size());
        assertEquals("1011", activity.vehiclesMarkers.values().iterator().next().getId());
    }
}
