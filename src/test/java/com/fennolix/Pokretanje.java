/*
 * Plays the host's part in a launch: it grants the permission, sets a GPS location and lets
 * LauncherActivity choose the map. The launcher only starts that map and finishes, so the map
 * activity is then built from the captured intent. It waits for the map to settle, prints every
 * marker title and renders the window into a PNG file.
 */
package com.fennolix;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.fennolix.activities.LauncherActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: under Robolectric it does the host's part (grants the location
 * permission and gives the device the location -Dlokacija=lat,lng, Belgrade by default), launches
 * the launcher activity, prints which map opened and its markers, and saves a screenshot to
 * -Dsnimak (target/snimak.png by default). Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Pokretanje {

    @Test
    public void pokreni() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The property is split at its comma and each half is trimmed, so "44.80, 20.46" works; a
        // value without a comma has no second part and fails.
        String[] lokacija = System.getProperty("lokacija", "44.8100,20.4630").split(",");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(lokacija[0].trim()));
        location.setLongitude(Double.parseDouble(lokacija[1].trim()));
        // A current time makes this fix the newest one, which the launcher's last-known search
        // picks.
        location.setTime(System.currentTimeMillis());
        // Only the GPS provider gets a location; other providers have none.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        Robolectric.buildActivity(LauncherActivity.class).setup();
        // The launcher's startActivity is recorded, not run, so the map intent is taken from the
        // application's queue of started activities.
        Intent intent = shadowOf(app).getNextStartedActivity();
        System.out.println("Lokacija: " + location.getLatitude() + ", " + location.getLongitude());
        System.out.println("Otvorena mapa: " + intent.getComponent().getShortClassName() + " " + intent.getExtras());

        Activity activity;
        List<String> naslovi = new java.util.ArrayList<>();
        // The chosen class decides which map type to build; any other class is treated as the
        // Huawei map.
        if (intent.getComponent().getClassName().equals(MapActivity.class.getName())) {
            MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
            GoogleMap google = MapActivityStopsTest.mapa(map);
            // With a location the wait ends at zoom 13; without the scenario extra there are no
            // stops to wait for, so it ends at once.
            Cekanje.dok(() -> google.getZoom() == 13 || !intent.hasExtra("scenario"));
            for (Marker marker : google.getMarkers())
                naslovi.add(marker.getTitle());
            activity = map;
        } else {
            HuaweiMapActivity map = Robolectric.buildActivity(HuaweiMapActivity.class, intent).setup().get();
            HuaweiMap[] huawei = new HuaweiMap[1];
            ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> huawei[0] = m);
            // The Huawei map must also have arrived through its callback before its zoom is read.
            Cekanje.dok(() -> huawei[0] != null && (huawei[0].getZoom() == 13 || !intent.hasExtra("scenario")));
            for (com.huawei.hms.maps.model.Marker marker : huawei[0].getMarkers())
                naslovi.add(marker.getTitle());
            activity = map;
        }
        System.out.println("Oznake na mapi (" + naslovi.size() + "):");
        for (String naslov : naslovi)
            System.out.println("  " + naslov);

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and native graphics mode makes the
        // drawing hold real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File snimak = new File(System.getProperty("snimak", "target/snimak.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(snimak)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Snimak ekrana: " + snimak);
    }
}
