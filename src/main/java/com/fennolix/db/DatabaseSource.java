package com.fennolix.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.fennolix.data.models.Stop;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Searches the stanice table of the bundled database. Each search returns the matching stops, or
 * null when none matches, so that callers can fall back to another alphabet.
 */
public class DatabaseSource {
    private final DatabaseHelper databaseHelper;
    private SQLiteDatabase database;

    public DatabaseSource(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }

    /**
     * Copies the database from the assets when the device has none (or an older one), then opens
     * it.
     */
    public void open() throws SQLException, IOException {
        databaseHelper.createDataBase();
        database = databaseHelper.getWritableDatabase();
    }

    public void close() {
        databaseHelper.close();
    }

    public ArrayList<Stop> searchStaniceAscii(String term) {
        return searchStanice("naziv_stanice_ascii LIKE ?", "%" + term + "%");
    }

    public ArrayList<Stop> searchStaniceLatinica(String term) {
        return searchStanice("naziv_stanice_lat LIKE ?", "%" + term + "%");
    }

    public ArrayList<Stop> searchStaniceCirilica(String term) {
        return searchStanice("naziv_stanice_cir LIKE ?", "%" + term + "%");
    }

    /**
     * Stops whose number begins with the term, lowest number first.
     */
    public ArrayList<Stop> searchStaniceByNumber(String term) {
        return searchStanice("_id LIKE ?", term + "%");
    }

    private ArrayList<Stop> searchStanice(String where, String argument) {
        ArrayList<Stop> stops = new ArrayList<>();
        Cursor cursor = database.query("stanice",
                new String[]{"_id", "naziv_stanice_lat", "latitude", "longitude", "lista_linija"},
                where, new String[]{argument}, null, null, "_id");
        while (cursor.moveToNext()) {
            Stop stop = new Stop();
            stop.setId(cursor.getString(0));
            stop.setName(cursor.getString(1));
            stop.setLatitude(cursor.getDouble(2));
            stop.setLongitude(cursor.getDouble(3));
            stop.setRouteList(cursor.getString(4));
            stops.add(stop);
        }
        cursor.close();
        return stops.isEmpty() ? null : stops;
    }
}
