/*
 * Base activity that subclasses extend to get helpers for the write-external-storage and
 * fine-location runtime permissions. The check methods only report whether the permission is
 * granted right now. The request methods start the system request, and its outcome arrives in the
 * subclass's onRequestPermissionsResult. A subclass compares the request code there against these
 * fields, 100 for storage and 101 for location, to tell which request answered.
 */
package com.fennolix.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.fennolix.R;

@SuppressWarnings({"unused", "DanglingJavadoc"})
public class BaseActivity extends AppCompatActivity {
    // These are instance fields, not static, but they are final and set from constants. That makes
    // them constant variables, so subclasses can use them as switch case labels.
    public final int RC_PERMISSION_WRITE_EXTERNAL_STORAGE = 100;
    public final int RC_PERMISSION_LOCATION = 101;


    /**
     * Checks whether the write external storage permission is already granted
     */
    public boolean checkIfAlreadyhaveWritePermission() {
        // Each check logs under the PERMDEBUG tag when it starts and again with its outcome.
        Log.d("PERMDEBUG", "checkIfAlreadyhaveWritePermission");
        // Only PERMISSION_GRANTED yields true; any other result, such as denied, yields false.
        int result = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            Log.d("PERMDEBUG", "no permission");
            return false;
        } else {
            Log.d("PERMDEBUG", "has permission");
            return true;
        }
    }

    /**
     * Checks whether the fine location permission is already granted
     */
    public boolean checkIfAlreadyhaveLocationPermission() {
        Log.d("PERMDEBUG", "checkIfAlreadyhaveLocationPermission");
        int result = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (result != PackageManager.PERMISSION_GRANTED) {
            Log.d("PERMDEBUG", "no permission");
            return false;
        } else {
            Log.d("PERMDEBUG", "has permission");
            return true;
        }
    }

    // Both branches behave the same: a dialog explaining the need is always shown first. The
    // request with code 100 is sent only when OK is pressed, so closing the dialog any other way
    // sends no request.
    public void requestWriteExternalStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.info_title)
                    .setMessage(R.string.write_permission_desc)
                    .setPositiveButton(R.string.ok, (dialog, which) -> ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_PERMISSION_WRITE_EXTERNAL_STORAGE))
                    .show();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.info_title)
                    .setMessage(R.string.write_permission_desc)
                    .setPositiveButton(R.string.ok, (dialog, which) -> ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_PERMISSION_WRITE_EXTERNAL_STORAGE))
                    .show();
        }
    }

    // With a rationale pending, a dialog precedes the request; otherwise fine location is
    // requested at once. Results arrive with code 101.
    public void requestLocationPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.info_title)
                    .setMessage(R.string.location_permission_desc)
                    .setPositiveButton(R.string.ok, (dialog, which) -> ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, RC_PERMISSION_LOCATION))
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, RC_PERMISSION_LOCATION);
        }
    }


}
