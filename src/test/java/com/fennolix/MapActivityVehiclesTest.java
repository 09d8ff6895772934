/*
 * Tests vehicle tracking on the Google map: following a stop tapped on the map or opened from
 * search, filtering by line and by the optimized flag, requests stopping on pause, and saving a
 * stop as a favourite. Each test registers a fresh token through the Firebase messaging service,
 * so the activity's requests carry it. dostavi then feeds the next push payload for that token
 * back through the same service, as a real push would arrive.
 */
package com.fennolix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolix.db.DatabaseHelper;
import com.fennolix.services.FennoLixMessagingService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

import static com.fennolix.MapActivityStopsTest.mapa;
import static com.fennolix.MapActivityStopsTest.tekst;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs against the server stand-in (stubs/server), whose push queue plays the push service. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityVehiclesTest {
    /**
     * nanoTime makes the token unique, so pushes queued for other tests or runs are not picked up.
     */
    private final String token = "google-" + System.nanoTime();
    private FennoLixMessagingService service;

    @Before
    public void token() {
        service = Robolectric.buildService(FennoLixMessagingService.class).create().get();
        service.onNewToken(token);
    }

    /**
     * Idling the main looper lets the local broadcast reach the activity before the test asserts.
     */
    private void dostavi() {
        service.onMessageReceived(new RemoteMessage(Push.sacekaj(token, "fcm")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets requests sent before now reach the server stand-in. */
    private static void spavaj() {
        try {
            // Requests go out on background threads, so real time must pass; idling the looper
            // alone does not wait for them.
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sorting the titles makes the result independent of marker order, and equal titles collapse
     * into one.
     */
    static String linije(Map<Marker, ?> markers) {
        TreeSet<String> titles = new TreeSet<>();
        for (Marker marker : markers.keySet())
            titles.add(marker.getTitle());
        return titles.toString();
    }

    /**
     * Builds the scenario 2 intent with a chosen stop's id, name, coordinates and route list.
     */
    static Intent stanica(String id, String name, double latitude, double longitude, String routes) {
        return new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).putExtra("scenario", 2)
                .putExtra("STOP_ID", id).putExtra("STOP_NAME_KEY", name).putExtra("STOP_LATITUDE_KEY", latitude)
                .putExtra("STOP_LONGITUDE_KEY", longitude).putExtra("STOP_ROUTE_LIST_KEY", routes);
    }

    /** A vehicle update as the push service delivers it, one vehicle on each given line. */
    static Bundle azuriranje(String... linije) {
        StringBuilder json = new StringBuilder();
        for (String linija : linije)
            json.append(json.length() == 0 ? "" : ",").append("{\"i\":\"9").append(linija).append("\",\"n\":\"P\",\"lc\":\"")
                    .append(linija).append("\",\"lt\":\"44.81\",\"lg\":\"20.46\",\"o\":\"1\",\"t\":\"1\"}");
        Bundle bundle = new Bundle();
        bundle.putString("UPDATE_JSON", "{\"lines\":[" + json + "]}");
        return bundle;
    }

    /**
     * Looks up the marker of the vehicle with the given id; get fails the test when there is none.
     */
    private Marker vozilo(MapActivity activity, String id) {
        return activity.vehiclesMarkers.entrySet().stream().filter(e -> e.getValue().getId().equals(id))
                .findFirst().get().getKey();
    }

    @Test
    public void dodirStaniceNaMapiPratiVozila() {
        // Building from najblize's intent keeps a controller, which the end of the test needs in
        // order to pause the activity.
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class,
                MapActivityStopsTest.najblize(44.81, 20.463).getIntent()).setup();
        MapActivity activity = controller.get();
        GoogleMap map = mapa(activity);
        Cekanje.dok(() -> !activity.stopsMarkers.isEmpty());
        Marker slavija = map.getMarkers().stream().filter(m -> "89 ( Slavija )".equals(m.getTitle())).findFirst().get();

        map.tapMarker(slavija);
        // After the info window tap the map is empty, the location marker included, until vehicles
        // arrive.
        map.tapInfoWindow();
        assertTrue(activity.stopsMarkers.isEmpty());
        assertEquals(0, map.getMarkers().size());

        dostavi();
        assertEquals("[19, 21, 22]", linije(activity.vehiclesMarkers));
        assertEquals("89 ( Slavija )", activity.selectedStopMarker.getTitle());
        // The route list is compared as a sorted set, so its order does not matter.
        assertEquals("[19, 21, 22]", new TreeSet<>(Arrays.asList(activity.selectedStop.getRouteList().split(", "))).toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.optimized).getVisibility());

        // Vehicles 1010 and 1011 differ in their type text and in whether the optimized icon
        // shows.
        map.tapMarker(vozilo(activity, "1010"));
        View window = map.getShownInfoWindow();
        assertEquals("zglobni autobus", tekst(window, R.id.subtitle));
        assertTrue(tekst(window, R.id.distance), tekst(window, R.id.distance).matches("~ \\d+ m"));
        assertEquals(View.VISIBLE, window.findViewById(R.id.optimizedIcon).getVisibility());
        map.tapMarker(vozilo(activity, "1011"));
        assertEquals("autobus", tekst(map.getShownInfoWindow(), R.id.subtitle));
        assertEquals(View.INVISIBLE, map.getShownInfoWindow().findViewById(R.id.optimizedIcon).getVisibility());

        // Emptying the queue and then advancing ten seconds must bring a new push, so requests
        // repeat while the activity runs.
        Push.preuzmi(token);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Push.sacekaj(token, "fcm");

        // After pause, the queue is emptied again and thirty seconds pass; an empty queue then
        // shows that no request went out while paused.
        controller.pause();
        spavaj();
        Push.preuzmi(token);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        spavaj();
        assertEquals(0, Push.preuzmi(token).size());
    }

    @Test
    public void stanicaIzPretragePratiSeOdmah() {
        // A stop opened from search is followed at once, without a tap.
        MapActivity activity = Robolectric.buildActivity(MapActivity.class,
                stanica("245", "Đeram pijaca", 44.8055, 20.4837, "2, 5, 7")).setup().get();
        GoogleMap map = mapa(activity);
        dostavi();
        assertEquals("[2, 5, 7]", linije(activity.vehiclesMarkers));
        assertEquals("245 ( Đeram pijaca )", activity.selectedStopMarker.getTitle());
        assertEquals(44.8055, map.getCameraTarget().latitude, 1e-9);
        assertEquals(20.4837, map.getCameraTarget().longitude, 1e-9);
        // The camera centres on the stop at zoom 15, not at the nearest-stops zoom of 13.
        assertEquals(15, map.getZoom(), 0);
    }

    @Test
    public void filterLinijaINiskopodnih() {
        MapActivity activity = Robolectric.buildActivity(MapActivity.class,
                stanica("21", "Studentski trg", 44.8188, 20.4572, "26, 31, 37")).setup().get();
        dostavi();
        // Three lines give four vehicles.
        assertEquals(4, activity.vehiclesMarkers.size());

        activity.findViewById(R.id.filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView items = dialog.getListView();
        service.onMessageReceived(new RemoteMessage(azuriranje("2", "26", "31", "37")));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < items.getCount(); i++)
            if (!items.getItemAtPosition(i).toString().equals("31"))
                shadowOf(items).performItemClick(i);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String title = ((TextView) activity.findViewById(R.id.title)).getText().toString();
        assertEquals("[26, 37]", new TreeSet<>(Arrays.asList(title.split(","))).toString());

        // Ten seconds later the next request uses the filter and returns vehicles 1001, 1002 and
        // 1004.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        dostavi();
        assertEquals("[1001, 1002, 1004]", new TreeSet<>(activity.vehiclesMarkers.values().stream()
                .map(v -> v.getId()).collect(java.util.stream.Collectors.toList())).toString());

        // Turning on the optimized filter leaves only vehicle 1001.
        activity.findViewById(R.id.optimized).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        dostavi();
        assertEquals(1, activity.vehiclesMarkers.size());
        assertEquals("1001", activity.vehiclesMarkers.values().iterator().next().getId());
    }

    @Test
    public void cuvanjeStaniceSaMape() {
        MapActivity activity = Robolectric.buildActivity(MapActivity.class,
                stanica("89", "Slavija", 44.8027, 20.4666, "19, 21, 22")).setup().get();
        // With a stop shown, the save item starts an activity that carries the stop's id and name
        // as item_id and item_text.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.sacuvaj_stanicu_u_odabrane));
        Intent save = shadowOf(activity).getNextStartedActivity();
        assertEquals("89", save.getStringExtra("item_id"));
        assertEquals("Slavija", save.getStringExtra("item_text"));

        // Once stop 89 is a favourite, saving it again only shows the already-saved toast.
        new DatabaseHelper(activity).insertFavorite(89, "Slavija");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.sacuvaj_stanicu_u_odabrane));
        assertEquals("Stanica je već u listi odabranih.", ShadowToast.getTextOfLatestToast());

        // With no stop selected, the save item asks the user to pick one.
        MapActivity empty = Robolectric.buildActivity(MapActivity.class).setup().get();
        empty.onOptionsItemSelected(new RoboMenuItem(R.id.sacuvaj_stanicu_u_odabrane));
        assertEquals("Odaberite stanicu koju želite sačuvati.", ShadowToast.getTextOfLatestToast());
    }
}
