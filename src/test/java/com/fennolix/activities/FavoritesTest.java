/*
 * Seeds two favorite stops through DatabaseHelper, then drives the Favorites list: reading its
 * rows, tapping one to open the map, and deleting another through the context menu. The test
 * relies on the helper and the activity reading the same database, so rows inserted before the
 * activity is built appear in its list, and a delete made in the activity shows up in the later
 * query.
 */
package com.fennolix.activities;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.fennolix.MapActivity;
import com.fennolix.R;
import com.fennolix.db.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /**
     * Renders the row at a position through the adapter with no recycled view and reads its
     * station-name TextView; callers use it only for rows after the header.
     */
    private static String tekst(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.naziv_stanice_lat)).getText().toString();
    }

    @Test
    public void listaOtvaranjeIBrisanjeOdabranih() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        helper.createDataBase();
        helper.insertFavorite(20, "Trg");
        helper.insertFavorite(89, "Moja Slavija");
        Favorites activity = Robolectric.buildActivity(Favorites.class).setup().get();
        ListView list = activity.getListView();

        // The list holds one header row plus one row per favorite, so two inserts give a count of
        // 3.
        assertEquals(3, list.getCount());
        assertEquals("Odabrane stanice", ((TextView) ((android.view.ViewGroup) list.getAdapter()
                .getView(0, null, list)).getChildAt(0)).getText().toString());
        assertEquals("20, Trg", tekst(list, 1));
        assertEquals("89, Moja Slavija", tekst(list, 2));

        // Position 2 is favorite 89, because position 0 is the header. insertFavorite was given no
        // coordinates, so the latitude and longitude in the scenario 2 intent come from the stop
        // data for id 89 and not from the favorite row.
        shadowOf(list).performItemClick(2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("scenario", 0));
        assertEquals("89", intent.getStringExtra("STOP_ID"));
        assertEquals(44.8027, intent.getDoubleExtra("STOP_LATITUDE_KEY", 0), 1e-9);
        assertEquals(20.4666, intent.getDoubleExtra("STOP_LONGITUDE_KEY", 0), 1e-9);

        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // The context menu is built by hand for row 1 (favorite 20). Item 1 of that menu removes
        // the favorite from both the list and the odabrane table, leaving only 89.
        activity.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list, 1, 0));
        activity.onContextItemSelected(menu.getItem(1));

        assertEquals(2, list.getCount());
        assertEquals("89, Moja Slavija", tekst(list, 1));
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT _id FROM odabrane", null);
        assertEquals(1, cursor.getCount());
        cursor.close();
    }
}
