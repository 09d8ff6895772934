/*
 * Types into the name search field and checks the filtered stop list. A Latin query with
 * diacritics, an ASCII query without them and a Cyrillic query each find their stop; a tap opens
 * the stop on the map; clearing the field removes the adapter.
 */
package com.fennolix.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.fennolix.MapActivity;
import com.fennolix.R;
import com.fennolix.data.models.Stop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FindCustomStationByNameTest {

    @Test
    public void pretragaPoNazivuLatinicomAsciiICirilicom() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FindCustomStationByName activity = Robolectric.buildActivity(FindCustomStationByName.class).setup().get();
        EditText editText = activity.findViewById(R.id.stationName);
        ListView list = activity.findViewById(R.id.stations_list);

        editText.setText("Đeram");
        assertEquals("Đeram pijaca", ((Stop) list.getItemAtPosition(0)).getName());
        // "sumice" has no diacritics yet finds "Šumice", so the search also compares the query
        // against an ASCII form of the names.
        editText.setText("sumice");
        assertEquals("Šumice", ((Stop) list.getItemAtPosition(0)).getName());
        // A Cyrillic prefix narrows the list to exactly one stop, and that stop is shown under its
        // Latin name.
        editText.setText("Слав");
        assertEquals(1, list.getCount());
        assertEquals("Slavija", ((Stop) list.getItemAtPosition(0)).getName());

        // Runs the main looper's pending tasks before the tap. The resulting intent carries
        // scenario 2 with the stop's id, name, coordinates and its routes as one comma-separated
        // string.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).performItemClick(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("scenario", 0));
        assertEquals("89", intent.getStringExtra("STOP_ID"));
        assertEquals("Slavija", intent.getStringExtra("STOP_NAME_KEY"));
        assertEquals(44.8027, intent.getDoubleExtra("STOP_LATITUDE_KEY", 0), 1e-9);
        assertEquals(20.4666, intent.getDoubleExtra("STOP_LONGITUDE_KEY", 0), 1e-9);
        assertEquals("19, 21, 22", intent.getStringExtra("STOP_ROUTE_LIST_KEY"));

        // An empty query leaves the list with no adapter at all rather than an empty one.
        editText.setText("");
        assertNull(list.getAdapter());
    }
}
