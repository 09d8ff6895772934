/*
 * Posts a stop id with the saved user and push ids to a position endpoint in the background. It is
 * built around the activity given to its constructor, which also serves as the Context for
 * preference reads. The endpoint depends on the stored HMS flag. The reply from makeHttpsRequest
 * is written to the log and nothing else: doInBackground returns null and no onPostExecute exists
 * to pass data back.
 */
package com.fennolix.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.fennolix.HuaweiMapActivity;
import com.fennolix.tools.StaticMethodsAndFields;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

//get vehicle positions
public class GetVehiclePositionsTaskHuawei extends AsyncTask<String, Void, String> {

    private final HuaweiMapActivity mapActivity;


    public GetVehiclePositionsTaskHuawei(HuaweiMapActivity mapActivity){ this.mapActivity = mapActivity; }

    @Override
    protected String doInBackground(String... params) {

        // The stop id is taken from the first parameter; any further parameters are ignored.
        String stopId = params[0];

        try {
            List<NameValuePair> nameValuePairsURL = new ArrayList<NameValuePair>(2);
            // Preferences that were never saved give empty strings, which are sent as they are.
            nameValuePairsURL.add(new BasicNameValuePair("AID", StaticMethodsAndFields.loadSavedStringPreferences(mapActivity,StaticMethodsAndFields.USER_ID_KEY)));
            nameValuePairsURL.add(new BasicNameValuePair("REGID", StaticMethodsAndFields.loadSavedStringPreferences(mapActivity,StaticMethodsAndFields.FCM_ID_KEY)));
            nameValuePairsURL.add(new BasicNameValuePair("STOPID", stopId));

            Log.d("transitapp","AID:"+StaticMethodsAndFields.loadSavedStringPreferences(mapActivity,StaticMethodsAndFields.USER_ID_KEY));
            Log.d("transitapp","REGID:"+StaticMethodsAndFields.loadSavedStringPreferences(mapActivity,StaticMethodsAndFields.FCM_ID_KEY));
            Log.d("transitapp","STOPID:"+stopId);

            String getVehicleURL;

            // Uses the first endpoint only when setDeviceAsHMS has stored the flag; otherwise the
            // flag's false default selects the second endpoint.
            if(StaticMethodsAndFields.isHMSDevice(mapActivity))
            {
                getVehicleURL = "https://api.transit.example/ws/HGETPOS.php";
            }
            else
            {
                getVehicleURL = "https://api.transit.example/ws/FGETPOS.php";
            }

            String getVehicleResponse = StaticMethodsAndFields.makeHttpsRequest(getVehicleURL,nameValuePairsURL);

            Log.d("transitapp","GETPOS response:"+getVehicleResponse);

        } catch (Exception e) {
            // Exceptions from the preference reads or the request are printed; the result stays
            // null either way.
            e.printStackTrace();
        }

        return null;
    }


}
