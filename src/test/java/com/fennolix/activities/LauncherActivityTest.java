/*
 * Tests the launch flow that picks a map screen. With fine-location permission and a last known
 * GPS fix, the launcher finishes at once and starts the map in scenario 1 with those coordinates.
 * With the com.huawei.hwid package installed, it starts HuaweiMapActivity instead. Without
 * permission it asks for it; on denial it starts MapActivity with no extras, and with the
 * rationale flag set it first shows a dialog. The last test checks where the map's menu items
 * lead. Started intents are read from the shared application's shadow.
 */
package com.fennolix.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.fennolix.Cekanje;
import com.fennolix.HuaweiMapActivity;
import com.fennolix.MapActivity;
import com.fennolix.R;
import com.fennolix.inputstreamdownloader.FileDownloadActivity;
import com.fennolix.tools.StaticMethodsAndFields;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    /**
     * The test application, whose shadow grants permissions, installs packages and records the
     * activities started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The host's part: the permission, a known location. */
    private void uredjaj(double latitude, double longitude) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Builds the launcher, requires that it has already finished, meaning it handed off at once,
     * and returns the activity it started.
     */
    private Intent pokreni() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void otvaraMapuNaNajblizimStanicama() {
        uredjaj(44.81, 20.463);
        Intent intent = pokreni();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("scenario", 0));
        assertEquals(44.81, intent.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(20.463, intent.getDoubleExtra("longitude", 0), 1e-9);

        // Passes the launcher's intent on to the map and polls until stopsMarkers is filled,
        // because the markers arrive after setup returns. Near (44.81, 20.463) the test expects
        // the title "88 ( Zeleni venac )" on the first key of the map.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        Cekanje.dok(() -> !map.stopsMarkers.isEmpty());
        assertEquals("88 ( Zeleni venac )", map.stopsMarkers.keySet().iterator().next().getTitle());
    }

    @Test
    public void huaweiUredjajBezGoogleUslugaDobijaHuaweiMapu() {
        // Registering a package with this name makes isHMSDevice report true, and the launcher
        // then starts HuaweiMapActivity, still in scenario 1.
        PackageInfo hms = new PackageInfo();
        hms.packageName = "com.huawei.hwid";
        hms.applicationInfo = new ApplicationInfo();
        hms.applicationInfo.packageName = hms.packageName;
        shadowOf(app.getPackageManager()).installPackage(hms);
        uredjaj(44.81, 20.463);

        Intent intent = pokreni();
        assertEquals(HuaweiMapActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("scenario", 0));
        assertTrue(StaticMethodsAndFields.isHMSDevice(app));
    }

    @Test
    public void bezDozvoleMapaBezLokacije() {
        // Without the permission granted, the launcher stays open and requests fine location. The
        // denial is delivered by calling onRequestPermissionsResult directly with the activity's
        // own request code.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertFalse(launcher.isFinishing());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(launcher).getLastRequestedPermission().requestedPermissions[0]);
        launcher.onRequestPermissionsResult(launcher.RC_PERMISSION_LOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});

        // After a denial the map opens with no extras at all, so it gets neither a scenario nor
        // coordinates. With no package registered, isHMSDevice is false.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(intent.getExtras());
        assertFalse(StaticMethodsAndFields.isHMSDevice(app));

        // With the rationale flag set, a new launcher shows a dialog first. Its positive button
        // leads to the permission request, which is checked after the main looper has run.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(launcher).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void meniOtvaraOAplikacijiAzuriranjeIPonovoPokretanje() {
        // The map is built without an intent. Each getNextStartedActivity call removes one
        // recorded intent, so the three checks read the three menu results in order.
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        map.onOptionsItemSelected(new RoboMenuItem(R.id.o_aplikaciji));
        assertEquals(About.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        map.onOptionsItemSelected(new RoboMenuItem(R.id.azuriranje_baze_stanica));
        assertEquals(FileDownloadActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        map.onOptionsItemSelected(new RoboMenuItem(R.id.pronadji_najblize_stanice));
        assertEquals(LauncherActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
