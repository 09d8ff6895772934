/*
 * Lets the user save an item as a favorite under a name of their choice. onCreate reads the item
 * id and text from the launching intent's extras, prefills the name field with the text and opens
 * the DatabaseHelper. The save button calls save, which inserts the favorite with the parsed id
 * and the typed name, and then closes the activity. The helper opened in onCreate is closed in
 * onDestroy.
 */
package com.fennolix.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fennolix.R;
import com.fennolix.db.DatabaseHelper;

public class SaveStation extends Activity {
    /**
     * Stays empty when the activity starts without extras, and Integer.parseInt("") in save then
     * throws NumberFormatException.
     */
    private String selectedItemId = "";
    private String selectedItemText = "";
    private EditText editText;
    protected SQLiteDatabase db;
    private DatabaseHelper databaseHelper;
    @SuppressLint("MissingInflatedId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_station);

        Bundle b = getIntent().getExtras();

        editText = findViewById(R.id.stationName_save);

        // Extras are read only when present; both values come from the keys item_id and item_text.
        if(b != null)
        {
            selectedItemId = b.getString("item_id");
            selectedItemText = b.getString("item_text");
            editText.setText(selectedItemText, TextView.BufferType.EDITABLE);
        }

        databaseHelper = new DatabaseHelper(this);
        try {
            databaseHelper.openDatabase();
        } catch (SQLException sqle) {
            throw sqle;
        }

        db = databaseHelper.getWritableDatabase();
        Button saveStation = findViewById(R.id.save_station_button);

        saveStation.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // save runs before finish, so the insert completes while the activity and its
                // helper are still open.
                save();
                finish();
            }
        }));
    }

    public void save()
    {
        String customName = editText.getText().toString();

        // The id must be a decimal integer string, e.g. "142" becomes 142; the name is stored
        // exactly as typed, including an empty string.
        databaseHelper.insertFavorite(Integer.parseInt(selectedItemId), customName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the helper opened in onCreate, so save must not run after this point.
        databaseHelper.close();
    }

}
