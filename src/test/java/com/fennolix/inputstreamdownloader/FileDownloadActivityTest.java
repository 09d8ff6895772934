/*
 * Drives the stop-database update screen, reading each step from the latest alert dialog. The
 * first test accepts the offered update, cancels the progress dialog and answers the follow-up
 * prompt with its negative button. It then waits for the success toast, checks that the saved
 * version is 2 and the new stops can be searched, and confirms that a second run reports the
 * latest version. The second test feeds broken stop records to the sync task and expects an error
 * toast each time, with the version left at 0.
 */
package com.fennolix.inputstreamdownloader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.TextView;

import com.fennolix.Cekanje;
import com.fennolix.R;
import com.fennolix.db.DatabaseSource;
import com.fennolix.tools.StaticMethodsAndFields;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs against the server stand-in (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadActivityTest {

    /**
     * Polls until the newest alert dialog's message starts with the given text, then returns that
     * dialog. Dialogs replace one another, so matching the prefix confirms that the expected step
     * has been reached.
     */
    private static AlertDialog dijalog(String pocetak) {
        Cekanje.dok(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(pocetak));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void azuriranjeBazeStanica() throws Exception {
        FileDownloadActivity activity = Robolectric.buildActivity(FileDownloadActivity.class).setup().get();
        // When the offer appears, the button is already enabled and the info text shows the latest
        // version's date and size.
        AlertDialog offer = dijalog("Imate stariju bazu stanica.");
        assertTrue(activity.findViewById(R.id.button).isEnabled());
        String info = ((TextView) activity.findViewById(R.id.text)).getText().toString();
        assertTrue(info, info.startsWith("Poslednja verzija baze stanica od:\n15.12.2026\n\nVeličina baze:\n"));

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Cancelling the progress dialog does not end the sync. It brings up a prompt that the
        // operation is still running; after its negative button is pressed, the update still
        // completes.
        dijalog("Sinhronizacija...").cancel();
        dijalog("Operacija je još uvek u toku.").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Cekanje.dok(() -> "Baza stanica ažurirana.".equals(ShadowToast.getTextOfLatestToast()));
        // Success stores version 2 under DB_VERSION. A separate DatabaseSource then reads the new
        // stops: the Latin search for "Ušće" returns a result, and the ASCII form "Usce" finds
        // stop 3003.
        assertEquals(2, StaticMethodsAndFields.loadSavedIntPreferences(activity, StaticMethodsAndFields.DB_VERSION));
        activity.finish();

        DatabaseSource ds = new DatabaseSource(RuntimeEnvironment.getApplication());
        ds.open();
        assertNotNull(ds.searchStaniceLatinica("Ušće"));
        assertEquals("3003", ds.searchStaniceAscii("Usce").get(0).getId());
        ds.close();

        // A fresh screen after the update finds the stored version current and says so.
        Robolectric.buildActivity(FileDownloadActivity.class).setup();
        dijalog("Već imate poslednju verziju baze stanica");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void neispravnaStanicaNeCuvaNovuVerziju() throws Exception {
        FileDownloadActivity activity = Robolectric.buildActivity(FileDownloadActivity.class).setup().get();
        dijalog("Imate stariju bazu stanica.");
        // LongOperation is an inner AsyncTask that the test cannot reach directly, so it is built
        // by reflection with the activity as its enclosing instance.
        Constructor<?> sinhronizacija = Class.forName(FileDownloadActivity.class.getName() + "$LongOperation")
                .getDeclaredConstructor(FileDownloadActivity.class);
        sinhronizacija.setAccessible(true);
        String dobra = "{\"lista_linija\":\"26\",\"_id\":20,\"naziv_stanice_lat\":\"Trg Republike\",\"naziv_stanice_cir\":"
                + "\"Трг Републике\",\"naziv_stanice_ascii\":\"Trg Republike\",\"latitude\":\"44.81\",\"longitude\":\"20.46\"}";
        // Each broken record is the good one with one field spoiled: first the latitude is
        // emptied, then _id is dropped. Each is sent after a good record, and in both cases the
        // toast starts "Error: " and DB_VERSION stays 0, so the good record does not get a new
        // version saved.
        for (String losa : new String[]{dobra.replace("44.81", ""), dobra.replace("\"_id\":20,", "")}) {
            AsyncTask<JSONArray, Void, String> task = (AsyncTask<JSONArray, Void, String>) sinhronizacija.newInstance(activity);
            task.execute(new JSONArray("[" + dobra + "," + losa + "]"));
            // Polls the task's status until FINISHED before reading the toast and the preference.
            Cekanje.dok(() -> task.getStatus() == AsyncTask.Status.FINISHED);
            String toast = String.valueOf(ShadowToast.getTextOfLatestToast());
            assertTrue(toast, toast.startsWith("Error: "));
            assertEquals(0, StaticMethodsAndFields.loadSavedIntPreferences(activity, StaticMethodsAndFields.DB_VERSION));
        }
    }
}
