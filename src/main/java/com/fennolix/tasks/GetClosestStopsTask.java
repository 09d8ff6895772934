/*
 * Finds the stops nearest a given coordinate off the main thread and passes them to a MapActivity
 * as markers. The caller passes latitude and longitude as strings. doInBackground fetches stops
 * from the web service and copies each one into a Stop with a transliterated name. It stores the
 * list in a field that onPostExecute then hands to createStopsMarkers on the UI thread.
 */
package com.fennolix.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.fennolix.MapActivity;
import com.fennolix.data.models.Stop;
import com.fennolix.tools.ConvertScript;
import com.fennolix.webservices.FennoLix;
import com.fennolix.webservices.RouteStops;
import com.fennolix.webservices.VectorRouteStops;

import java.util.ArrayList;

//get closest station based on location info
public class GetClosestStopsTask extends AsyncTask <String,Void,String> {

    private static final String TAG = "[" + GetClosestStopsTask.class.getSimpleName() + "]";
    /**
     * Written in doInBackground and read in onPostExecute. AsyncTask runs onPostExecute only after
     * doInBackground returns, so the list is complete when it is shown.
     */
    ArrayList<Stop> stops;
    FennoLix fennoLix = new FennoLix();
    private final MapActivity mapActivity;
    private VectorRouteStops wstops;

    public GetClosestStopsTask(MapActivity mapActivity){this.mapActivity = mapActivity;}

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {

        // params must hold at least two numeric strings, latitude first and longitude second. A
        // shorter array or non-numeric text throws before any request is made.
        double latitude = Double.parseDouble(params[0]);
        double longitude = Double.parseDouble(params[1]);

        Log.d("MAPDEV","lat:"+latitude+", "+longitude);

        wstops = fennoLix.getStations(latitude,longitude,3,"");

        stops = new ArrayList<>();

        // A null reply still leaves an empty list, so the activity gets an empty list rather than
        // null.
        if(wstops!=null) {
            for (int i = 0; i < wstops.size(); i++) {
                RouteStops pos = wstops.get(i);

                Stop stop = new Stop();
                // Distance and id are turned into text by string concatenation, e.g. a stopId of
                // 42 becomes "42".
                stop.setDistance("" + pos.distance);
                stop.setId("" + pos.stopId);
                stop.setLatitude(pos.latitude);
                stop.setLongitude(pos.longitude);
                stop.setName(ConvertScript.cyrillic2latin(pos.name));

                stop.setRouteList(pos.allRoutes);

                //add stop into array
                stops.add(stop);

            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        mapActivity.createStopsMarkers(stops);

    }

}
