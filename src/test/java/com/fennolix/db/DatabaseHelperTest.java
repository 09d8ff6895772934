/*
 * Checks how DatabaseHelper prepares its database. On first use it is created at version 44 with 9
 * stops and no favorites. Over a hand-made version-43 file, the stops are replaced while the
 * favorite rows are carried over. dbErrorFix then empties the favorites.
 */
package com.fennolix.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * Runs a single-value query and returns column 0 of the first row as an int. It suits count(*)
     * queries, which always return exactly one row.
     */
    private static int broj(SQLiteDatabase db, String sql) {
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    @Test
    public void prvoOtvaranjeKopiraBazuIzAssets() {
        Context context = RuntimeEnvironment.getApplication();
        // The file must not exist yet, so createDataBase takes its first-time path.
        assertFalse(context.getDatabasePath(DatabaseHelper.DATABASE_NAME).exists());
        DatabaseHelper helper = new DatabaseHelper(context);
        helper.createDataBase();
        SQLiteDatabase db = helper.getReadableDatabase();
        assertEquals(44, db.getVersion());
        assertEquals(9, broj(db, "SELECT count(*) FROM stanice"));
        assertEquals(0, broj(db, "SELECT count(*) FROM odabrane"));
        helper.close();
    }

    @Test
    public void starijaBazaSeZamenjujeAOdabraneSePrenose() {
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath(DatabaseHelper.DATABASE_NAME);
        file.getParentFile().mkdirs();
        // Writes a minimal version-43 database: a stanice table with no rows and one favorite,
        // (245, 'Pijaca').
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE stanice (_id INTEGER PRIMARY KEY, naziv_stanice_lat TEXT)");
        old.execSQL("CREATE TABLE odabrane (_id INTEGER PRIMARY KEY, naziv_stanice TEXT)");
        old.execSQL("INSERT INTO odabrane VALUES (245, 'Pijaca')");
        old.setVersion(43);
        old.close();

        DatabaseHelper helper = new DatabaseHelper(context);
        helper.createDataBase();
        SQLiteDatabase db = helper.getReadableDatabase();
        // After the upgrade the version is 44 and stanice has the full 9 rows, yet the favorite is
        // still there. The favorites are therefore copied across, not kept or dropped along with
        // the whole file.
        assertEquals(44, db.getVersion());
        assertEquals(9, broj(db, "SELECT count(*) FROM stanice"));
        assertEquals(1, broj(db, "SELECT count(*) FROM odabrane WHERE _id = 245 AND naziv_stanice = 'Pijaca'"));

        // dbErrorFix leaves the favorites table empty.
        helper.dbErrorFix();
        assertEquals(0, broj(helper.getReadableDatabase(), "SELECT count(*) FROM odabrane"));
        helper.close();
    }
}
