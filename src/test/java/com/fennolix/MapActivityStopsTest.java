/*
 * Checks the Google map's nearest-stops screen: the markers, titles and info windows for a central
 * location, and an empty result far from any stop. Its static helpers build a scenario 1 intent,
 * wait for the map and read a text view, and the other map tests share them.
 */
package com.fennolix;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class MapActivityStopsTest {

    /**
     * getMapAsync answers through the main looper, so the looper is run until the callback has
     * stored the map.
     */
    static GoogleMap mapa(MapActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> map[0] = m);
        Cekanje.dok(() -> map[0] != null);
        return map[0];
    }

    static MapActivity najblize(double latitude, double longitude) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)
                .putExtra("scenario", 1).putExtra("latitude", latitude).putExtra("longitude", longitude);
        return Robolectric.buildActivity(MapActivity.class, intent).setup().get();
    }

    static String tekst(View window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    @Test
    public void najblizeStaniceSaOznakamaIProzorima() {
        MapActivity activity = najblize(44.81, 20.463);
        GoogleMap map = mapa(activity);
        Cekanje.dok(() -> !activity.stopsMarkers.isEmpty());

        List<String> titles = new ArrayList<>();
        for (Marker marker : activity.stopsMarkers.keySet())
            titles.add(marker.getTitle());
        // The expected order is the iteration order of stopsMarkers, with one title per stop
        // written as id ( name ).
        assertEquals("[88 ( Zeleni venac ), 20 ( Trg Republike ), 89 ( Slavija ), 612 ( Njegoševa ), "
                + "21 ( Studentski trg ), 520 ( Vukov spomenik ), 2150 ( Karađorđev park ), 245 ( Đeram pijaca ), "
                + "3003 ( Ušće )]", titles.toString());
        // There is one marker more than there are stops: the location marker.
        assertEquals(titles.size() + 1, map.getMarkers().size());
        assertEquals("Vi ste ovde", activity.myLocationMarker.getTitle());
        assertEquals(44.81, map.getCameraTarget().latitude, 1e-9);
        assertEquals(13, map.getZoom(), 0);

        // Index 0 is the location marker, so index 1 is the first stop, Zeleni venac, and index 6
        // is the sixth, Vukov spomenik.
        Marker zeleniVenac = map.getMarkers().get(1);
        map.tapMarker(zeleniVenac);
        assertEquals("Zeleni venac", tekst(map.getShownInfoWindow(), R.id.title));
        // Distances under a kilometre are shown in whole metres.
        assertEquals("~ 534 m", tekst(map.getShownInfoWindow(), R.id.distance));
        Marker vukovSpomenik = map.getMarkers().get(6);
        vukovSpomenik.showInfoWindow();
        assertEquals("Vukov spomenik", tekst(map.getShownInfoWindow(), R.id.title));
        // A longer distance is shown in kilometres with two decimals.
        assertEquals("~ 1.29 km", tekst(map.getShownInfoWindow(), R.id.distance));

        // Tapping the location marker's info window removes no marker.
        map.tapMarker(activity.myLocationMarker);
        map.tapInfoWindow();
        assertEquals(titles.size() + 1, map.getMarkers().size());
    }

    @Test
    public void bezStanicaUBlizini() {
        MapActivity activity = najblize(44.70, 20.30);
        GoogleMap map = mapa(activity);
        // With no stop nearby, stopsMarkers never fills, so the wait is on the zoom reaching 13
        // instead.
        Cekanje.dok(() -> map.getZoom() == 13);
        assertEquals(0, activity.stopsMarkers.size());
        assertSame(activity.myLocationMarker, map.getMarkers().get(0));
        assertEquals(1, map.getMarkers().size());
    }
}
