/*
 * Finds stops by number as the user types and opens the chosen one on a map. As in the name
 * search, setup waits for the write-storage permission, then initiate opens DatabaseSource and
 * adds a text watcher. The differences here are a single number search and scenario value 3.
 * Pressing Done or Next on the keyboard taps the first row.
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
import android.view.inputmethod.EditorInfo;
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
public class FindCustomStationByNumber extends BaseActivity {

	private final String TAG = "fennolix";
	// False until initiate finishes, so onResume and onPause leave ds alone while the permission
	// is pending.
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
		setContentView(R.layout.custom_station);
		if (checkIfAlreadyhaveWritePermission()) {
			initiate();
		} else {
			requestWriteExternalStoragePermission();
		}
	}

	private void clickOnFirst() {
		try {
			// Simulates a tap on row 0, which runs the click listener that search set. Any
			// exception is swallowed, so the key press then does nothing.
			listView.performItemClick(listView.getChildAt(0), 0, listView.getItemIdAtPosition(0));
		} catch (Exception ignored) {
		}
	}

	private void initiate() {
		Log.d(TAG, "FindCustomStationByNumber Activity started");

		editText = findViewById(R.id.inputStationNumber);
		listView = findViewById(R.id.stations_list);

		editText.setOnEditorActionListener((v, actionId, event) -> {
			boolean handled = false;
			// Done and Next are treated alike. Returning true marks the action handled, so the
			// keyboard's default action for it does not run.
			if (EditorInfo.IME_ACTION_DONE == actionId || EditorInfo.IME_ACTION_NEXT == actionId) {
				if (listView != null) {
					clickOnFirst();
				}
				handled = true;
			}
			return handled;
		});

		ds = new DatabaseSource(this);
		try {
			ds.open();
		} catch (SQLException | IOException e) {
			// An open failure is only printed, and setup continues.
			e.printStackTrace();
		}
		editText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// An empty field removes the adapter instead of searching for an empty string.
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
		// The typed text is passed as it stands. A null result leaves the previous list and its
		// listener in place.
		ArrayList<Stop> stops = ds
				.searchStaniceByNumber(term);

		if (stops != null) {
			StopsAdapter adapter = new StopsAdapter(this, stops);
				listView.setAdapter(adapter);
				// The listener is replaced on each search and reads the item through listView, so
				// it matches the current adapter.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Stop stopItem = (Stop) listView.getItemAtPosition(position);
						Intent i = new Intent(getApplicationContext(), MapActivity.class);
						if (StaticMethodsAndFields.isHMSDevice(getApplicationContext()))
							i = new Intent(getApplicationContext(), HuaweiMapActivity.class);
						// Scenario value is 3 here, where the name search and Favorites send 2.
						i.putExtra("scenario", 3);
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

	@Override
	protected void onResume() {
		super.onResume();
		// Reopens the source that onPause closed. On first start, initiate has already opened it
		// before this runs.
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
		// Only code 100 is handled. An empty grantResults, as from an interrupted request, counts
		// as a denial and closes the screen after the dialog.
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
