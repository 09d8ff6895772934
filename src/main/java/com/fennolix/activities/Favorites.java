/*
 * Lists the stops saved in the odabrane table and lets each be shown on a map or deleted. onCreate
 * opens the database through both DatabaseHelper and DatabaseSource, fills results with "id, name"
 * strings and binds them under a header row. A tap or context-menu choice parses the id out of
 * that string and loads the stop from stanice. openMap then looks the stop up again through
 * DatabaseSource and starts MapActivity, or HuaweiMapActivity on HMS devices, passing the stop's
 * fields as extras. Deleting a stop reruns the query with a fresh adapter, and onDestroy closes
 * the connections.
 */
package com.fennolix.activities;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolix.HuaweiMapActivity;
import com.fennolix.MapActivity;
import com.fennolix.R;
import com.fennolix.db.DatabaseHelper;
import com.fennolix.db.DatabaseSource;
import com.fennolix.parcelable.Stop;
import com.fennolix.parcelable.StopsParcelable;
import com.fennolix.tools.StaticMethodsAndFields;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("DanglingJavadoc")
public class Favorites extends ListActivity implements AdapterView.OnItemClickListener {
    /**
     * Writable database from the helper. It serves the raw queries on odabrane and stanice and the
     * delete.
     */
    protected SQLiteDatabase db;
    /**
     * Cursor from the last selectNames run, kept so it can be closed later.
     */
    Cursor cursor;
    private StopsParcelable stopsParcelable = new StopsParcelable();
    private ArrayAdapter<String> adapter;
    private DatabaseHelper databaseHelper;
    private DatabaseSource ds;
    private ArrayList<Stop> stops = new ArrayList<>();
    /**
     * Row texts in the form "id, name". Click handlers parse the id from the part before the first
     * comma.
     */
    private ArrayList<String> results = new ArrayList<>();
    private int itemPosition = 0;
    /**
     * Extra keys that openMap attaches to the map intent.
     */
    private static final String STOP_ID_KEY = "STOP_ID";
    private static final String STOP_NAME_KEY = "STOP_NAME_KEY";
    private static final String STOP_LATITUDE_KEY = "STOP_LATITUDE_KEY";
    private static final String STOP_LONGITUDE_KEY = "STOP_LONGITUDE_KEY";
    private static final String STOP_ROUTE_LIST_KEY = "STOP_ROUTE_LIST_KEY";
    /**
     * Set by the latest tap or long press. The context menu's show choice reads it.
     */
    private Stop stop;

    /**
     * Two connections are opened: db serves the list queries and deletes, while ds serves the
     * lookup in openMap. A failure in ds.open is only printed, so the activity carries on with ds
     * possibly unopened.
     */
    public void initiateDB() {
        databaseHelper = new DatabaseHelper(this);
        databaseHelper.createDataBase();
        db = databaseHelper.getWritableDatabase();
        ds = new DatabaseSource(this);
        try {
            ds.open();
        } catch (SQLException | IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite_station);
        initiateDB();
        selectNames();
        adapter = new SimpleAdapter(this, R.layout.station_item, results);
        // Must come after the adapter is created, because displayResultList passes that adapter to
        // setListAdapter.
        displayResultList();
        // Long-pressing a row now leads to onCreateContextMenu.
        registerForContextMenu(getListView());
        getListView().setOnItemClickListener(this);
    }

    /**
     * Builds a bold, centred, grey header row with a fixed title and adds it above the rows.
     * addHeaderView runs before setListAdapter, an order that older Android versions of ListView
     * required.
     */
    private void displayResultList() {
        TextView tv = new TextView(this);
        tv.setPadding(10, 10, 10, 10);
        tv.setTextColor(Color.BLACK);

        LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lparams1.setMargins(2, 0, 0, 0);
        tv.setLayoutParams(lparams1);
        LinearLayout ll = new LinearLayout(this);
        ll.addView(tv);
        tv.setTextSize(18);
        tv.setTypeface(null, Typeface.BOLD);
        // Gravity value 1 is Gravity.CENTER_HORIZONTAL.
        tv.setGravity(1);
        tv.setBackgroundColor(Color.parseColor("#e0e2e4"));
        tv.setText("Odabrane stanice");
        tv.setOnClickListener(null);

        getListView().addHeaderView(ll);
        setListAdapter(adapter);
        getListView().setTextFilterEnabled(true);
    }

    @Override
    public void onItemClick(AdapterView<?> stopRoutes, View view, int position, long id) {
        // the position includes the header view
        String item = results.get(position - 1);
        // Example: "12, Name" splits into "12" and " Name". parts[0] is "12", which
        // Integer.parseInt accepts.
        String[] parts = item.split(",");
        String stationId = parts[0];
        selectedItemId = stationId;
        stop = getStopById(Integer.parseInt(stationId));
        openMap(stop);
    }

    /**
     * Appends rows to results without clearing them first. onCreate starts with an empty list, and
     * deleteEntry clears it before calling this.
     */
    private void selectNames() {
        try {
            Cursor c = db.rawQuery("SELECT _id, naziv_stanice FROM odabrane",
                    null);
            // Kept in a field so finishWorkWithDatabase can close it on destroy; the previous one
            // is closed first.
            if (cursor != null) cursor.close();
            cursor = c;
            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    do {
                        String stationName = cursor.getString(cursor.getColumnIndex("naziv_stanice"));
                        int stationId = cursor.getInt(cursor.getColumnIndex("_id"));
                        // Example: _id 12 with naziv_stanice "Centar" becomes "12, Centar".
                        stationName = stationId + ", " + stationName;
                        results.add(stationName);
                    } while (cursor.moveToNext());
                }
            }
        } catch (SQLiteException se) {
            // A query error is only printed, and results keeps whatever rows were added before it.
            se.printStackTrace();
        }
    }

    /**
     * Closes the list cursor, the helper and the DatabaseSource opened in initiateDB.
     */
    public void finishWorkWithDatabase() {
        // Closes the list cursor, then the helper's database, then the DatabaseSource.
        if (cursor != null) cursor.close();
        databaseHelper.close();
        ds.close();
    }

    @Override
    protected void onDestroy() {
        // Any exception from closing is swallowed so that super.onDestroy still runs.
        try {
            finishWorkWithDatabase();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    /**
     * Only the passed stop's id is used, to query DatabaseSource again. The first match supplies
     * every extra, and a null result starts nothing.
     */
    public void openMap(Stop stop) {
        // get the stop by ID
        ArrayList<com.fennolix.data.models.Stop> stops = ds.searchStaniceByNumber(stop.getId());
        if (stops != null) {
            Intent i = new Intent(getApplicationContext(), MapActivity.class);
            // Devices that report HMS get HuaweiMapActivity instead of MapActivity.
            if (StaticMethodsAndFields.isHMSDevice(getApplicationContext()))
                i = new Intent(getApplicationContext(), HuaweiMapActivity.class);
            i.putExtra("scenario", 2);
            i.putExtra(STOP_ID_KEY, stops.get(0).getId());
            i.putExtra(STOP_NAME_KEY, stops.get(0).getName());
            i.putExtra(STOP_LATITUDE_KEY, stops.get(0).getLatitude());
            i.putExtra(STOP_LONGITUDE_KEY, stops.get(0).getLongitude());
            i.putExtra(STOP_ROUTE_LIST_KEY, stops.get(0).getRouteList());
            startActivity(i);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Besides building the menu, this stores the pressed row's text, its id and its Stop in
        // fields, because onContextItemSelected receives only the MenuItem. If menuInfo is not an
        // AdapterContextMenuInfo, no items are added.
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            e.printStackTrace();
            return;
        }
        // info.position is the index within the adapter including the header view
        String item = results.get(info.position - 1);
        selectedItemText = item;
        String[] parts = selectedItemText.split(",");
        String stationId = parts[0];
        selectedItemId = stationId;
        stop = getStopById(Integer.parseInt(stationId));
        // The item ids MENU_SHOW (0) and MENU_DEL (1) are the values onContextItemSelected checks
        // for.
        menu.add(0, MENU_SHOW, 0, R.string.show);
        menu.add(0, MENU_DEL, 1, R.string.del);
    }

    private final static int MENU_SHOW = 0;
    private final static int MENU_DEL = 1;
    /**
     * Id and text of the row chosen by the latest long press; the id is also updated by a tap.
     * Both start empty.
     */
    private String selectedItemId = "";
    private String selectedItemText = "";

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Show reuses the stop loaded when the menu opened, while delete uses the stored id
        // string.
        if (item.getItemId() == MENU_SHOW) {
            openMap(stop);
            return true;
        } else if (item.getItemId() == MENU_DEL) {
            deleteEntry(selectedItemId);
            return true;
        }
        // Returning false leaves unknown items to other handlers.
        return false;
    }

    /**
     * Reads the first stanice row whose _id matches. If there is no match, it returns a Stop with
     * no fields set rather than null. Numbers become strings by concatenation, so latitude 44.8
     * becomes "44.8".
     */
    public Stop getStopById(int stationId) {
        int id;
        double latitude;
        double longitude;
        String name;
        // This local cursor shadows the field, so this query never replaces the list cursor and is
        // closed here instead.
        Cursor cursor;
        String lines = "";
        Stop s = new Stop();

        String select = "select * from stanice where _id = " + stationId;
        cursor = db.rawQuery(select, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {

                {
                    id = cursor.getInt(cursor.getColumnIndex("_id"));
                    name = cursor.getString(cursor.getColumnIndex("naziv_stanice_lat"));
                    lines = cursor.getString(cursor.getColumnIndex("lista_linija"));
                    latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                    longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));

                    s.setId(id + "");
                    s.setName(name);
                    s.setRouteList(lines);
                    s.setLatitude(latitude + "");
                    s.setLongitude(longitude + "");

                    // Prints the loaded values to standard output.
                    System.out.println(stationId + " - " + name + " - " + lines + " - " + latitude + " - " + longitude);
                }
            }
            cursor.close();
        }
        return s;
    }

    /**
     * The id comes from the parsed row text and goes straight into the where clause. The list is
     * then rebuilt from the table and wrapped in a new adapter.
     */
    public void deleteEntry(String stationId) {
        db.delete("odabrane", "_id = " + stationId, null);
        // Needed because selectNames appends to results.
        results.clear();
        selectNames();
        adapter = new SimpleAdapter(this, R.layout.station_item, results);
        setListAdapter(adapter);
    }

    /**
     * Shows each string in the naziv_stanice_lat text view of the station_item layout. A recycled
     * row reuses the holder kept in its tag, so findViewById runs only once for each new row.
     */
    class SimpleAdapter extends ArrayAdapter<String> {

        Context context;
        int layoutResourceId;
        List<String> data = null;

        public SimpleAdapter(Context context, int layoutResourceId, List<String> data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            SimpleHolder holder;

            if (row == null) {
                // The cast needs the context to be an Activity; Favorites passes itself.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(R.layout.station_item, parent, false);

                holder = new SimpleHolder();
                holder.txtTitle = row.findViewById(R.id.naziv_stanice_lat);

                row.setTag(holder);
            } else {
                holder = (SimpleHolder) row.getTag();
            }

            // data is the same list as results. ListView subtracts the header before calling this,
            // so position starts at 0 for the first row.
            String sample = data.get(position);

            // Assign the data to the text view
            holder.txtTitle.setText(sample);
            return row;
        }

    }

    /**
     * Caches a row's title view; it is stored in the row's tag.
     */
    static class SimpleHolder {
        TextView txtTitle;
    }

}
