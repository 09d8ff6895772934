/*
 * Types stop numbers into the search field and checks the result list, then the keyboard's done
 * action. Pressing done opens the first matching stop on the map in scenario 3, whereas a tapped
 * row in the name search opens it in scenario 2.
 */
package com.fennolix.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FindCustomStationByNumberTest {

    @Test
    public void pretragaPoBrojuIDoneOtvaraPrvuStanicu() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FindCustomStationByNumber activity = Robolectric.buildActivity(FindCustomStationByNumber.class).setup().get();
        EditText editText = activity.findViewById(R.id.inputStationNumber);
        ListView list = activity.findViewById(R.id.stations_list);

        editText.setText("2");
        String ids = "";
        for (int i = 0; i < list.getCount(); i++)
            ids += ((Stop) list.getItemAtPosition(i)).getId() + " ";
        // The rows are in numeric order; in string order the same ids would be 20, 2001, 21, 2150,
        // 245.
        assertEquals("20 21 245 2001 2150 ", ids);

        // Of the stops listed above, only 245 matches "24", so done opens 245 ("Đeram pijaca")
        // without any row being tapped.
        editText.setText("24");
        shadowOf(Looper.getMainLooper()).idle();
        editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("scenario", 0));
        assertEquals("245", intent.getStringExtra("STOP_ID"));
        assertEquals("Đeram pijaca", intent.getStringExtra("STOP_NAME_KEY"));
    }
}
