package com.fennolix.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.fennolix.HuaweiMapActivity;
import com.fennolix.MapActivity;
import com.fennolix.tools.StaticMethodsAndFields;

/**
 * The app's start: asks for the location permission, marks a device with Huawei Mobile Services
 * and without Google Play services as HMS, and opens that device's map on the stops nearest the
 * last known location (scenario 1). Without permission or location the map opens at its default
 * centre.
 */
public class LauncherActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isInstalled("com.google.android.gms") && isInstalled("com.huawei.hwid")) {
            StaticMethodsAndFields.setDeviceAsHMS(this);
        }
        if (checkIfAlreadyhaveLocationPermission()) {
            openMap(lastKnownLocation());
        } else {
            requestLocationPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RC_PERMISSION_LOCATION) {
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            openMap(granted ? lastKnownLocation() : null);
        }
    }

    private boolean isInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The newest last known location of the enabled providers, or null.
     */
    @SuppressLint("MissingPermission")
    private Location lastKnownLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    private void openMap(Location location) {
        Intent intent = new Intent(this, StaticMethodsAndFields.isHMSDevice(this) ? HuaweiMapActivity.class : MapActivity.class);
        if (location != null) {
            Log.d("fennolix", "location: " + location.getLatitude() + ", " + location.getLongitude());
            intent.putExtra("scenario", 1);
            intent.putExtra("latitude", location.getLatitude());
            intent.putExtra("longitude", location.getLongitude());
        }
        startActivity(intent);
        finish();
    }
}
