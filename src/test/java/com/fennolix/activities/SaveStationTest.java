/*
 * Opens the save screen with a stop id and name in the intent, edits the name and saves. It then
 * queries the odabrane table directly to check that row 89 holds the edited name. createDataBase
 * runs first, so the activity and the query both work on a prepared database.
 */
package com.fennolix.activities;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.fennolix.R;
import com.fennolix.db.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SaveStationTest {

    @Test
    public void cuvaStanicuUOdabranePodIzmenjenimNazivom() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        helper.createDataBase();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveStation.class)
                .putExtra("item_id", "89").putExtra("item_text", "Slavija");
        SaveStation activity = Robolectric.buildActivity(SaveStation.class, intent).setup().get();
        EditText name = activity.findViewById(R.id.stationName_save);
        // The name field starts prefilled from the item_text extra.
        assertEquals("Slavija", name.getText().toString());

        name.setText("Moja Slavija");
        activity.findViewById(R.id.save_station_button).performClick();

        // Saving finishes the screen. The row is stored under _id 89, taken from the string extra
        // item_id.
        assertTrue(activity.isFinishing());
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT naziv_stanice FROM odabrane WHERE _id = 89", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Moja Slavija", cursor.getString(0));
        cursor.close();
    }
}
