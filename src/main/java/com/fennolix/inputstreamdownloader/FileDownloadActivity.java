/*
 * Lets the user refresh the local stops table from a server copy. onCreate prepares the bundled
 * database through DatabaseHelper, opens the writable handle kept in db, and starts checkStops.
 * checkStops compares the server's db_version with the version saved in preferences and, if the
 * saved one is lower, enables the button and offers the download. getStops fetches the stop list
 * as a JSON array and hands it to LongOperation, which empties and refills the stanice table off
 * the UI thread and then saves the new version. The inProgress and destroyed flags decide whether
 * onDestroy or the finishing task closes the database, and one shared progress dialog field shows
 * whichever step is running.
 */
package com.fennolix.inputstreamdownloader;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.fennolix.R;
import com.fennolix.db.DatabaseHelper;
import com.fennolix.tools.StaticMethodsAndFields;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileDownloadActivity extends AppCompatActivity {
    Button btn_download;

    int count;

    DatabaseHelper databaseHelper;
    protected SQLiteDatabase db;
    /**
     * The server version read in checkStops. onPostExecute saves it only after an import ends
     * without error or cancellation, so it must be set before getStops runs; the button is enabled
     * only on the path that sets it.
     */
    int dbVersion;

    private ProgressDialog dialog;
    private TextView textInfo;
    AsyncTask<JSONArray, Void, String> updateTask;

    /**
     * True from the moment the stop list arrives until the import ends, fails or is cancelled.
     * While it is true, Back reopens the progress dialog and onDestroy leaves the database open
     * for the task.
     */
    private boolean inProgress = false;
    /**
     * Set in onDestroy so that a task finishing later skips its UI work and closes the database
     * itself.
     */
    private boolean destroyed = false;

    /**
     * Text of the current progress dialog, kept so the same dialog text can be shown again after
     * the user declines to cancel or presses Back.
     */
    String message = "Molimo Vas sačekajte...";
    String jsonResponse;

    String fileSize;
    String fileLastUpdate;
    InputStreamVolleyRequest request;
    JsonArrayRequest jsonArrayReq;
    RequestQueue queue;

    /**
     * Preferences key under which the last imported server version is stored.
     */
    private final String DB_VERSION = "DB_VERSION";
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_download);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        databaseHelper = new DatabaseHelper(this);
        // Must run before any open: it copies the bundled database from assets when it is missing
        // or older than the helper's version, so the file exists at the path opened next.
        databaseHelper.createDataBase();



        try {
            databaseHelper.openDatabaseForReadWrite();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }

        // The handle used by insertRecord, stanicaDelete and the import task. It comes from
        // SQLiteOpenHelper and is separate from the handle opened just above; the helper's close
        // releases both.
        db = databaseHelper.getWritableDatabase();
        //-----------------------btn_download---dugme za download fajla------------

        btn_download = findViewById(R.id.button);

        // Stays disabled until checkStops finds a newer version on the server.
        btn_download.setEnabled(false);
        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getStops();
            }
        });

        textInfo = findViewById(R.id.text);

        queue = Volley.newRequestQueue(this);
        // Check whether a newer stops database version is available on the server
        checkStops();
    }
    public void finishWorkWithDatabase()
    {
        this.databaseHelper.close();
    }

    //---------------------------data table-----------------------------------------------------------------------------
    public boolean stanicaDelete(String _id)
    {
        // True when at least one row with that _id was removed.
        return db.delete("stanice","_id=?",new String[]{_id}) > 0;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        destroyed = true;
        queue.stop();
        // While an import runs, the task is still writing through db, so closing is left to
        // onPostExecute, which sees destroyed set.
        if (!inProgress)
            try {
                finishWorkWithDatabase();
            }
            catch (Exception e)
            { }
    }

    private void checkStops(){
        String url = "https://transit-data.example/checkstops.php";


        showpDialog("Pronalaženje poslednje baze stajališta...");

        // Request a json response from the provided URL
        JsonObjectRequest jsReq = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getString throws JSONException if a key is missing; the dialog is
                            // still hidden in finally, and the button stays disabled.
                            fileSize = response.getString("file_size");
                            fileLastUpdate = response.getString("last_update");

                            textInfo.setText("Poslednja verzija baze stanica od:\n" + fileLastUpdate + "\n\nVeličina baze:\n" + fileSize );

                            dbVersion = response.getInt("db_version");
                            int currVersion = StaticMethodsAndFields.loadSavedIntPreferences(FileDownloadActivity.this, DB_VERSION);
                            // Equal versions keep the button off and say so. A lower saved version
                            // enables it and asks, for example saved 3 against server 5. A saved
                            // value above the server's leaves the button off with no dialog.
                            if (currVersion == dbVersion)
                            {
                                btn_download.setEnabled(false);
                                showVersionUpToDate();
                            }
                            else if (currVersion < dbVersion)
                            {
                                btn_download.setEnabled(true);
                                showLowerVersionDialog(fileSize);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        finally
                        {
                            hidepDialog();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // On a network error only the dialog is hidden, so the button stays
                        // disabled.
                        hidepDialog();
                    }
                });
        queue.add(jsReq);
    }
    //---------------------------------------------------------------------------------------
    private void getStops() {
        String url = "https://transit-data.example/getjsonstops.php";

        message = "Preuzimanje baze...";
        showpDialog(message);
        jsonArrayReq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(final JSONArray jsonArray) {
                        hidepDialog();
                        // Set before the task starts so that Back and onDestroy treat the activity
                        // as busy from here on. Disabling the button prevents a second import over
                        // the same table.
                        inProgress = true;
                        btn_download.setEnabled(false);
                        // Kept in a field so the cancel confirmation can stop the running import.
                        updateTask = new LongOperation();
                        updateTask.execute(jsonArray);
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {

                VolleyLog.d("DJORDJE", "Error: " + volleyError.getMessage());
                Toast.makeText(getApplicationContext(), volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                hidepDialog();
            }
        });
        queue.add(jsonArrayReq);
    }


    private void hidepDialog() {
        if (this.dialog != null) {
            // showpDialog always builds a new one, so only the latest dialog is dismissed here.
            this.dialog.dismiss();
        }
    }
    private void showpDialog(String message) {
        // A new dialog is built on every call and replaces the reference, so hidepDialog only
        // reaches the most recent one.
        dialog = new ProgressDialog(this);

        this.dialog.setMessage(message);
        this.dialog.show();
        // Cancelling the progress dialog, for example with Back, does not stop the work by itself.
        // It only opens a confirmation whose buttons are handled by dialogClickListener.
        this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FileDownloadActivity.this);
                builder.setMessage("Operacija je još uvek u toku.\nDa li ste sigurni da želite prekinuti operaciju?\nBaza stanica može biti nepotpuna.")
                        .setPositiveButton("Da", dialogClickListener)
                        .setNegativeButton("Ne", dialogClickListener).show();
            }
        });
    }

    //acces local db and write to it--------metoda.metoda koju definisemo------------------------------
    private void insertRecord(String lista_linija, int _id, String naziv_stanice_lat, String naziv_stanice_cir, String naziv_stanice_ascii, double latitude,
                              double longitude) {

        ContentValues values = new ContentValues();
        values.put("lista_linija", lista_linija);
        values.put("_id", _id);
        values.put("naziv_stanice_lat", naziv_stanice_lat);
        values.put("naziv_stanice_cir", naziv_stanice_cir);
        values.put("naziv_stanice_ascii", naziv_stanice_ascii);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        // SQLiteDatabase.insert returns -1 instead of throwing when a row fails a constraint, so
        // one bad row is skipped and the loop goes on.
        db.insert("stanice", null, values);
        Log.d("DJORDJE","INSERTING RECORD: " + "(" + lista_linija + "," + _id + "," + naziv_stanice_lat + "," + naziv_stanice_cir + "," + naziv_stanice_ascii+"," + latitude + "," + longitude + ")");
    }


    /**
     * "Da" stops whichever step is running: the import task first, otherwise the pending download
     * request. "Ne" reopens the progress dialog with the saved message.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    hidepDialog();
                    Toast.makeText(FileDownloadActivity.this, "Operacija prekinuta.", Toast.LENGTH_SHORT).show();
                    if (updateTask != null)
                    {
                        Log.d("DJORDJE","Trying to cancel");
                        // With cancel(true), isCancelled becomes true, so the import loop stops at
                        // its next item. onCancelled then runs instead of onPostExecute, the
                        // version is not saved, and the table keeps only the rows inserted so far.
                        updateTask.cancel(true);
                    }
                    // Still downloading: the cancelled request delivers no reply.
                    else if (jsonArrayReq != null)
                        jsonArrayReq.cancel();
                    else
                        Log.d("DJORDJE","Cannot cancel");
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    showpDialog(message);
                    break;
            }
        }
    };
    @Override
    public void onBackPressed()
    {
        // During an import, Back reopens the progress dialog instead of leaving the screen.
        if (inProgress)
            showpDialog(message);
        else
            super.onBackPressed();
    }

    private void showVersionUpToDate()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(FileDownloadActivity.this);
        builder.setMessage("Već imate poslednju verziju baze stanica, nije potrebno ažuriranje.");
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }
    /**
     * "Da" starts the download at once. "Ne" does nothing, which leaves the button enabled for a
     * later try.
     */
    DialogInterface.OnClickListener dialogUpdateListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    getStops();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };
    private void showLowerVersionDialog(String fileSize)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(FileDownloadActivity.this);
        builder.setMessage("Imate stariju bazu stanica.\nDa li želite preuzeti novu bazu?\nVeličina baze: " + fileSize)
                .setPositiveButton("Da", dialogUpdateListener)
                .setNegativeButton("Ne", dialogUpdateListener)
                .show();

    }
    /**
     * Replaces the stops table with the downloaded array in the background. The result is null
     * when a stop could not be read, "" otherwise, and onPostExecute saves the version only for a
     * non-null result.
     */
    private class LongOperation extends AsyncTask<JSONArray, Void, String> {
        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            Log.d("DJORDJE","OP canceled");
            inProgress = false;
        }
        @Override
        protected String doInBackground(JSONArray... jArrays) {

            // An empty array leaves the table untouched but still returns "", so the server
            // version is saved anyway.
            if (jArrays[0].length() > 0)
            {
                // All rows are removed first so the table holds exactly the server list. If the
                // import is cancelled or fails later, the table stays partly filled.
                db.delete("stanice",null,null);
                try {
                    jsonResponse = "";
                    // Parsiranje json niza
                    for (int i = 0; i < jArrays[0].length(); i++) {
                        if (isCancelled())
                            return "";
                        // Each element is cast to JSONObject; the coordinates come as strings and
                        // are parsed below, for example "44.8125" becomes 44.8125.
                        JSONObject stanica = (JSONObject) jArrays[0].get(i);

                        String lista_linija = stanica.getString("lista_linija");
                        int staniceId = stanica.getInt("_id");
                        String nazivStaniceLat = stanica.getString("naziv_stanice_lat");
                        String nazivStaniceCir = stanica.getString("naziv_stanice_cir");
                        String nazivStaniceAscii = stanica.getString("naziv_stanice_ascii");

                        String latitude = stanica.getString("latitude");
                        String longitude = stanica.getString("longitude");
                        // insert u bazu
                        insertRecord(lista_linija, staniceId, nazivStaniceLat, nazivStaniceCir, nazivStaniceAscii,
                                Double.parseDouble(latitude),
                                Double.parseDouble(longitude));

                    }

                } catch (final JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    // Toasts must be shown from the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Error: " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                    // An unreadable stop stops the loop at that item. onPostExecute gets null and
                    // keeps the old version, so the update is offered again.
                    inProgress = false;
                    // Rows inserted before the failing item stay in the table. Because the result
                    // is null, the saved version stays behind the server's and the download is
                    // offered again.
                    return null;
                }
            }

            return "";
        }


        @Override
        protected void onPostExecute(String result) {
            // The version is saved whenever the task finishes uncancelled and every stop was read.
            if (result != null)
                StaticMethodsAndFields.saveIntPreferences(FileDownloadActivity.this, DB_VERSION, dbVersion);
            // Runs on the UI thread after a finished, uncancelled task. The button is turned off
            // whether or not the import succeeded.
            inProgress = false;
            btn_download.setEnabled(false);
            if (!destroyed) {
                hidepDialog();
                if (result != null)
                    Toast.makeText(getApplicationContext(),"Baza stanica ažurirana.", Toast.LENGTH_SHORT).show();
            }
            else
            {
                // The activity is already gone, so the database that onDestroy left open is closed
                // here.
                finishWorkWithDatabase();
            }

        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, replacing the download dialog with the
            // import dialog and its text.
            message = "Sinhronizacija...";
            showpDialog(message);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

}
