package com.fennolix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Helper that ships a prebuilt database in assets and copies it into the app's databases folder.
 * DATABASE_SH_VERSION is compared with the version stored in the device file, not with
 * SQLiteOpenHelper's own upgrade path, which is why onCreate and onUpgrade do nothing.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    // Database Version
    public static final int DATABASE_SH_VERSION = 44;

    // Database Name
    public static final String DATABASE_NAME = "fennolix.db";

    /**
     * Static and shared by every instance; each constructor overwrites it. copyDatabase,
     * checkIfDatabaseExists and both open methods build the file path from it.
     */
    private static String DATABASE_PATH = "";
    private Context fennoLixContext = null;

    private SQLiteDatabase fennoLixDatabase;

    public DatabaseHelper(Context context){
        super(context, DATABASE_NAME,null, DATABASE_SH_VERSION);

        Log.d("DJOLE", "" +context.getDatabasePath(DATABASE_NAME));

        this.fennoLixContext = context;
        if (Build.VERSION.SDK_INT >= 4.2) {
            DATABASE_PATH = context.getApplicationInfo().dataDir + "/databases/";
        }
        else {
            DATABASE_PATH = "/data/data/" + context.getPackageName() + "/databases/";
        }
    }

    //-----------------------------------------------------
    /**
     *  onUpgrade method needed for overriding..
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) { // implemented but empty body due to requirement in extended SQLite helper class
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) { // implemented but empty body due to requirement in extended SQLite helper class
    }

    //-----------------------------------------------------
    /**
     * Creates a empty database on the system and rewrites it with your own database.
     */
    public void createDataBase(){

        // When a file is present but its stored version is below DATABASE_SH_VERSION, the rows of
        // "odabrane" are read, the file is replaced from assets, and the rows are written back.
        // The copied asset must itself carry version 44 or higher, otherwise this branch runs
        // again on every call.
        if(checkIfDatabaseExists())
        {
            Log.d("DJOLE", "FennoLix: Database exists...");
            SQLiteDatabase tempDb = SQLiteDatabase.openDatabase(DATABASE_PATH+DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            if(tempDb.getVersion()<DATABASE_SH_VERSION)  // proverava da li je verzija postojece baze na uredjaju niza od baze u assets direktorijumu
            {
                Log.d("DJOLE", "FennoLix: Database version mismatch");
                // Favourites are kept only in memory as [id as string, name] pairs, so they are
                // lost if the copy below throws.
                ArrayList<ArrayList<String>> favsList =new ArrayList<ArrayList<String>>();
                try {
                Cursor cursor;
                cursor = tempDb.rawQuery("SELECT _id, naziv_stanice FROM odabrane", null);
                cursor.moveToFirst();

                while(!cursor.isAfterLast())
                {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String name = cursor.getString(cursor.getColumnIndex("naziv_stanice"));

                    ArrayList<String> favourites = new ArrayList<>();
                    favourites.add(Integer.toString(id));
                    favourites.add(name);
                    favsList.add(favourites);
                    cursor.moveToNext();
                }

                cursor.close();
                tempDb.close();
                }
                catch (Exception err)
                {
                    // Ako stara baza nema tabelu "odabrane", omiljene stanice se jednostavno ne
                    // prenose; baza se samo zatvara
                    tempDb.close();
                }
                // ako verzija baze koja se nalazi na uredjaju nije najnovija, u tom slucaju se fajl obrise (databases folder) da bi se kopirala
                // novija verzija iz assets direktorijuma
                this.fennoLixContext.deleteDatabase(DatabaseHelper.DATABASE_NAME);

                // The copy runs after deleteDatabase, so the asset is written to a fresh file
                // rather than over the old one.
                try {
                    copyDatabase();
                }
                catch (IOException ez){
                    Log.d("DJOLE","Error copying database");
                    // A failed copy becomes an Error, not a checked exception, so callers catching
                    // Exception do not see it.
                    throw new Error("Error copying database");
                }

                // Rows go back through insertFavorite, which uses the helper's cached writable
                // database and ignores duplicate ids.
                for (ArrayList<String> s : favsList) {
                    insertFavorite(Integer.parseInt(s.get(0)), s.get(1));
                }

            }
            else
                tempDb.close();
        }
        else {
            Log.d("DJOLE", "FennoLix: No database...");
            // Opening through the helper creates the databases folder and a file, so
            // FileOutputStream in copyDatabase has a path to write to. The handle is closed before
            // that file is overwritten.
            this.getReadableDatabase();
            this.close();
            try {
                Log.d("DJOLE","copyDatabase");
                copyDatabase();
            } catch (IOException e) {
                Log.d("DJOLE","error copyDatabase");
                throw new Error("Error copying database");
            }
        }


    }


    //-----------------------------------------------------
    public void dbErrorFix()
    {

            // Overwrites the file from assets whatever its state or version, without saving
            // favourites first.
            this.getReadableDatabase();
            this.close();
            try {
                Log.d("DJOLE","copyDatabase");
                copyDatabase();
            } catch (IOException e) {
                Log.d("DJOLE","error copyDatabase");
                throw new Error("Error copying database");
            }

    }

    //-----------------------------------------------------
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     *
     * Ova metoda proverava da li vec postoji baza u direktorijumu aplikacije, vraca true ukoliko
     * fajl postoji i moze se otvoriti, a false u suprotnom.
     */
    private boolean checkIfDatabaseExists(){
        Log.d("DJOLE", "FennoLix: Checking if db exists...");
        boolean bDatabaseExists = false;
        SQLiteDatabase tempDatabase;

        try {
            String CURRENT_DBNAME = DATABASE_PATH + DATABASE_NAME;
            File f = new File(CURRENT_DBNAME);

            // A missing path or a directory counts as absent, and no open is attempted.
            if(!f.exists() || f.isDirectory())
                return bDatabaseExists;
            // Opening read-write also checks that the file is a usable database; an
            // SQLiteException is treated as "does not exist", so a corrupt file gets recopied.
            tempDatabase = SQLiteDatabase.openDatabase(CURRENT_DBNAME, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        catch (SQLiteException e){
            bDatabaseExists = false;
            return bDatabaseExists;
        }
        if(tempDatabase != null){
            tempDatabase.close();
        }
        bDatabaseExists = ( (tempDatabase != null) ? true : false);

        return bDatabaseExists;
    }

    //-----------------------------------------------------
    /**
     * Copies your database from your local assets-folder to the just created empty database
     * in the system folder, from where it can be accessed and handled.
     * This is done by transfering bytestream.
     * */

    private void copyDatabase() throws IOException {
        Log.d("DJOLE", "FennoLix: Copying db...");

        //Open your local db as the input stream
        InputStream myInput = fennoLixContext.getAssets().open(DATABASE_NAME);

        // Path to the just created empty db
        String outFileName = DATABASE_PATH + DATABASE_NAME;

        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[2048];
        int length;
        // read returns -1 at end of stream, which ends the loop.
        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
        Log.d("DJOLE", "FennoLix: Copying db finished...");
    }

    //-----------------------------------------------------
    /**
     * This is used to open the database for reading.
     * @throws SQLException
     */
    public void openDatabase() throws SQLException{
        Log.d("DJOLE", "FennoLix: Opening db...");
        //Open the database
        String myPath = DATABASE_PATH + DATABASE_NAME;
        // The read-only handle is stored in fennoLixDatabase, replacing any earlier one; close()
        // releases it.
        fennoLixDatabase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    //-----------------------------------------------------
    /**
     * This is used to open the database for reading and writing.
     * @throws SQLException
     */
    public void openDatabaseForReadWrite() throws SQLException{
        Log.d("DJOLE", "FennoLix: Opening db...");
        //Open the database
        String myPath = DATABASE_PATH + DATABASE_NAME;
        fennoLixDatabase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    //-----------------------------------------------------
    @Override
    public synchronized void close() {
        Log.d("DJOLE", "FennoLix: Closing db...");
        // Closes both handles: the one opened by openDatabase or openDatabaseForReadWrite, and the
        // one the helper caches through super.close().
        if(fennoLixDatabase != null)
            fennoLixDatabase.close();
        super.close();
    }

    //-----------------------------------------------------
    /**
     * Inserts a favorite bus stop into the db; an already existing one is ignored.
     * @param id
     * @param mWriteStopName
     */
    public void insertFavorite(int id, String mWriteStopName){

        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("naziv_stanice", mWriteStopName);
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // insertOrThrow raises SQLiteConstraintException on a duplicate _id. Catching it keeps
            // the existing row, so re-adding a favourite is a no-op.
            db.insertOrThrow("odabrane", null, values);
        }
        catch (SQLiteConstraintException e)
        {
            // intentionally left empty
        }
    }

    /**
     * With openDb true, fennoLixDatabase is first made open and read-only. With false, it must
     * already be open, because it is queried directly.
     */
    public boolean isTableExists(String tableName, boolean openDb)
    {
        if(openDb)
        {
            if(fennoLixDatabase == null || !fennoLixDatabase.isOpen())
            {
                fennoLixDatabase = getReadableDatabase();
            }

            // A handle that is not read-only is closed and replaced with a fresh readable one.
            if(!fennoLixDatabase.isReadOnly())
            {
                fennoLixDatabase.close();
                fennoLixDatabase = getReadableDatabase();
            }
        }

        // The name is passed as a bound argument. Index and trigger entries also carry their
        // table's name in tbl_name, so DISTINCT collapses them and any count above zero means the
        // table is present.
        Cursor cursor = fennoLixDatabase.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tableName});
        if(cursor!=null)
        {
            if(cursor.getCount()>0)
            {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }


}
