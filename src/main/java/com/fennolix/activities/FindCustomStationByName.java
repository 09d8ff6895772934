/*
 * Searches stops by name as the user types and opens the chosen one on a map. Setup waits on the
 * write-storage permission: onCreate runs initiate at once if it is already granted and otherwise
 * asks for it. onRequestPermissionsResult runs initiate on a grant, or shows a dialog that closes
 * the screen on a denial. initiate opens DatabaseSource and adds a text watcher that searches on
 * every non-empty change. Three search methods are tried in order, and the first non-null result
 * fills the list.
 */
package com.fennolix.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.fennolix.HuaweiMapActivity;
import com.fennolix.MapActivity;
import com.fennolix.R;
import com.fennolix.data.adapters.StopsAdapter;
import com.fennolix.data.models.Stop;
import com.fennolix.db.DatabaseSource;
import com.fennolix.tools.StaticMethodsAndFields;

import java.io.IOException;
import java.util.ArrayList;

@SuppressWarnings({"DanglingJavadoc", "ConstantConditions"})
public class FindCustomStationByName extends BaseActivity {

    private final String TAG = "fennolix";
    // Stays false until initiate finishes. While the permission request is pending ds is still
    // null, so onResume and onPause skip it.
    private boolean initialized = false;
    private static final String STOP_ID_KEY = "STOP_ID";
    private static final String STOP_NAME_KEY = "STOP_NAME_KEY";
    private static final String STOP_LATITUDE_KEY = "STOP_LATITUDE_KEY";
    private static final String STOP_LONGITUDE_KEY = "STOP_LONGITUDE_KEY";
    private static final String STOP_ROUTE_LIST_KEY = "STOP_ROUTE_LIST_KEY";

    private EditText editText;
    private ListView listView;
    private DatabaseSource ds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_station);
        if (checkIfAlreadyhaveWritePermission()) {
            initiate();
        } else {
            requestWriteExternalStoragePermission();
        }
    }

    private void initiate() {
        Log.d(TAG, "FindCustomStationByName Activity started");

        editText = findViewById(R.id.stationName);
        listView = findViewById(R.id.stations_list);

        ds = new DatabaseSource(this);
        try {
            ds.open();
        } catch (SQLException | IOException e) {
            e.printStackTrace();
        }
        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Every edit reruns the query. An empty field clears the list by removing the
                // adapter rather than searching for an empty string.
                if (editText.getText().toString().length() != 0)
                    search(editText.getText().toString());
                else {
                    listView.setAdapter(null);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
        initialized = true;
    }

    public void search(String term) {
        // Fallback order is Ascii, then Latinica, then Cirilica. A method that returns an empty
        // list rather than null ends the chain. If all three return null, nothing changes and the
        // previous results stay on screen.
        ArrayList<Stop> stops = ds.searchStaniceAscii(term);

        if (stops == null) {
            stops = ds.searchStaniceLatinica(term);
            if (stops == null) {
                stops = ds.searchStaniceCirilica(term);
            }
        }
        if (stops != null) {
            StopsAdapter adapter = new StopsAdapter(this, stops);
            listView.setAdapter(adapter);
            // The listener is set again on each search. It reads the item through listView, so it
            // always matches the current adapter.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Stop stopItem = (Stop) listView.getItemAtPosition(position);
                    Intent i = new Intent(getApplicationContext(), MapActivity.class);
                    if (StaticMethodsAndFields.isHMSDevice(getApplicationContext()))
                        i = new Intent(getApplicationContext(), HuaweiMapActivity.class);
                    // Scenario 2 is the same value Favorites sends, while the number search sends
                    // 3.
                    i.putExtra("scenario", 2);
                    i.putExtra(STOP_ID_KEY, stopItem.getId());
                    i.putExtra(STOP_NAME_KEY, stopItem.getName());
                    i.putExtra(STOP_LATITUDE_KEY, stopItem.getLatitude());
                    i.putExtra(STOP_LONGITUDE_KEY, stopItem.getLongitude());
                    i.putExtra(STOP_ROUTE_LIST_KEY, stopItem.getRouteList());
                    startActivity(i);
                }
            });
        }
    }

    // Logs each id and name joined with no separator: id "12" and name "Centar" log as "12Centar".
    private void printResponse(ArrayList<Stop> stops) {
        if (stops != null) {
            for (Stop stop : stops) {
                Log.d(TAG, "" + stop.getId() + stop.getName());
            }
        } else {
            Log.d(TAG, "no data");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause: the source is closed when the screen leaves the foreground and
        // opened again here. On first start, initiate has already opened it before this runs.
        if (initialized) {
            try {
                ds.open();
            } catch (SQLException | IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (initialized) {
            ds.close();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 100 is handled, and other codes do nothing. An interrupted request arrives
        // with empty grantResults, which counts as a denial here.
        switch (requestCode) {
            case RC_PERMISSION_WRITE_EXTERNAL_STORAGE:
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    initiate();
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.info_title)
                            .setMessage(R.string.permission_denied)
                            .setPositiveButton(R.string.ok, (dialog, which) -> finish())
                            .show();
                }
        }
    }


}
