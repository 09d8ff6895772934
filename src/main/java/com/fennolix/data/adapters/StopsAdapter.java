package com.fennolix.data.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennolix.R;
import com.fennolix.data.models.Stop;

import java.util.ArrayList;

/**
 * List adapter that shows each stop's id and name using the station_item layout.
 */
public class StopsAdapter extends ArrayAdapter<Stop> {

    public StopsAdapter(Context context, ArrayList<Stop> arrayList) {
        // The resource id 0 is unused because getView inflates its own layout.
        super(context, 0, arrayList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Stop stop = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // Inflates only when there is no recycled row. A reused row keeps its old views, so
            // both text fields must be set every time.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.station_item, parent, false);
        }
        // Lookup view for data population
        TextView id = convertView.findViewById(R.id.id);
        TextView naziv_stanice = convertView.findViewById(R.id.naziv_stanice_lat);

        // Populate the data into the template view using the data object
        id.setText(stop.getId());
        // Both fields are overwritten on every bind, so no text from a recycled row is left
        // behind.
        naziv_stanice.setText(stop.getName());
        // Return the completed view to render on screen
        return convertView;
    }
}
