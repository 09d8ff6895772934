/*
 * Provides static helpers shared across the app. These are typed read and write wrappers over the
 * default SharedPreferences, an HTTP POST that returns the body as text, a parser that turns a
 * JSON reply into Vehicle objects, and a registration check. makeHttpsRequest builds a fresh
 * client with getNewHttpClient on every call, sends the pairs as a form body, reads the reply
 * through convertStreamToString and shuts the client down in finally. Checks such as isHMSDevice
 * and isAppRegistered depend on values that other code stored first with the save methods or
 * setDeviceAsHMS.
 */
package com.fennolix.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.fennolix.data.models.Vehicle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaticMethodsAndFields {

    public static final String TAG = "MAPDEV";
    /**
     * Registration and token-refresh endpoints, each with an HMS variant. These fields are not
     * final, so other code can reassign them.
     */
    public static String registrationNoAuthURL = "https://api.transit.example/ws/REGISTER.php";
    public static String registrationNoAuthURLHuawei = "https://api.transit.example/ws/REGISTERHUAWEI.php";
    public static String registrationNewTokenURL = "https://api.transit.example/ws/NEWTOKEN.php";
    public static String registrationNewTokenURLHuawei = "https://api.transit.example/ws/NEWTOKENHUAWEI.php";
    public static final String TRUE = "true";
    public static final String OK = "OK";
    /**
     * Preference keys shared by the save and load helpers; the tasks read FCM_ID_KEY and
     * USER_ID_KEY when building requests.
     */
    public static final String FCM_ID_KEY = "FCM_ID";
    public static final String USER_ID_KEY = "USER_ID";
    public static final String IS_REGISTERED_KEY = "IS_FCM_REGISTERED";
    public static final String APP_VERSION_KEY = "APP_VERSION";
    public static final String HMS_KEY = "HMS";
    public static final String UPDATE_VEHICLE_ACTION = "UPDATE_VEHICLE_ACTION";
    public static final String UPDATE_JSON = "UPDATE_JSON";
    public static final String DB_VERSION = "DB_VERSION";

    //JSON properties
    private static final String TAG_LINES = "lines";
    /**
     * Keys of each object in the "lines" array. parseVehicles reads every one with getString, so a
     * missing key raises JSONException.
     */
    private static final String TAG_ID = "i";
    private static final String TAG_NAME = "n";
    private static final String TAG_LINECODE = "lc";
    private static final String TAG_LATITUDE = "lt";
    private static final String TAG_LONGITUDE = "lg";
    private static final String TAG_OPTIMIZED = "o";
    private static final String TAG_TYPE = "t";


        /**
         * commit writes synchronously, so a load made right after this call sees the new value.
         */
        public static void saveStringPreferences(Context c, String key, String value){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.commit();
        }

        /**
         * Returns an empty string for a key that was never saved, so callers can call equals on
         * the result.
         */
        public static String loadSavedStringPreferences(Context c, String key) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
            String value = prefs.getString(key, "");
            return value;
        }

        /**
         * False unless setDeviceAsHMS has written the flag; no method here sets it back to false.
         */
        public static boolean isHMSDevice(Context c) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
            boolean value = prefs.getBoolean(HMS_KEY, false);
            return value;
        }

        public static void setDeviceAsHMS(Context c){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(HMS_KEY, true);
            editor.commit();
        }
        public static void saveIntPreferences(Context c, String key, int value){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            editor.commit();
        }

        /**
         * Returns 0 for a key that was never saved, which callers cannot tell apart from a stored
         * 0.
         */
        public static int loadSavedIntPreferences(Context c, String key) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
            int value = prefs.getInt(key, 0);
            return value;
        }

        /**
         * Reads versionCode for this app's own package. A lookup failure is rethrown unchecked, so
         * callers need no try block.
         */
        public static int getAppVersion(Context context) {
            try {
                PackageInfo packageInfo = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);
                return packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException("Could not get package name: " + e);
            }
        }

    /**
     * Posts the pairs as a URL-encoded form and returns the whole body as text. A malformed URL
     * throws URISyntaxException to the caller before any connection is made. Encoding, protocol
     * and I/O failures are printed and give an empty string, which looks the same as an empty
     * body.
     */
    public static String makeHttpsRequest(String url, List<NameValuePair> nameValuePairs) throws URISyntaxException {

        URI requestURL = new URI(url);

        HttpPost httppost = new HttpPost(requestURL);
        HttpClient httpclient = getNewHttpClient();

        try {
            // Add form data
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            // convertStreamToString closes this stream after reading it.
            InputStream is = entity.getContent();

            return convertStreamToString(is);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each call makes its own client, so its connections are released here.
            httpclient.getConnectionManager().shutdown();
        }

        return "";
    }

        /**
         * Registers plain sockets on port 80 and the library's default SSL factory on port 443,
         * and sets HTTP/1.1 with UTF-8 content. If any of this setup throws, a default client is
         * returned instead.
         */
        public static HttpClient getNewHttpClient() {
            try {
                SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

                HttpParams params = new BasicHttpParams();
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

                SchemeRegistry registry = new SchemeRegistry();
                registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                registry.register(new Scheme("https", sf, 443));

                ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

                return new DefaultHttpClient(ccm, params);
            } catch (Exception e) {
                return new DefaultHttpClient();
            }
        }



    //files and streams
    private static String convertStreamToString(InputStream is) {
        // Bytes are decoded with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // A newline follows every line, so a body "a\nb" comes back as "a\nb\n" and an
                // empty body as an empty string.
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Expects an object with a "lines" array; text that is not JSON or lacks the array gives an
     * empty list. Values are parsed from strings here, so a non-numeric number throws
     * NumberFormatException, which neither catch handles.
     */
    public static ArrayList<Vehicle> parseVehicles(String response) {

        ArrayList<Vehicle> vehicles = new ArrayList<>();
        try {
            JSONObject jsonObj = new JSONObject(response);

            // Getting JSON Array node
            JSONArray lines = jsonObj.getJSONArray(TAG_LINES);

            // looping through all vehicles in the array
            try {
                // A JSON error partway through ends the loop but keeps the vehicles already added:
                // if the third entry lacks "lc", the list holds two.
                for (int i = 0; i < lines.length(); i++) {
                    Vehicle v = new Vehicle();
                    JSONObject line = lines.getJSONObject(i);

                    String myId = line.getString(TAG_ID);
                    v.setId(myId);
                    String myName = line.getString(TAG_NAME);
                    v.setName(myName);
                    String myLineCode  = line.getString(TAG_LINECODE);
                    v.setCode(myLineCode);
                    double latitude = Double.parseDouble(line.getString(TAG_LATITUDE));
                    v.setLatitude(latitude);
                    double longitude = Double.parseDouble(line.getString(TAG_LONGITUDE));
                    v.setLongitude(longitude);
                    Integer optimized = Integer.parseInt(line.getString(TAG_OPTIMIZED));
                    // Only 1 marks a vehicle optimized; 0 or any other integer leaves it false.
                    if(optimized==1) v.setOptimized(true);
                    else v.setOptimized(false);
                    Integer type = Integer.parseInt(line.getString(TAG_TYPE));
                    v.setType(type);

                    vehicles.add(v);
                }
            }
            catch (JSONException e) {
                // JSON error
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return vehicles;
    }

    //check if app is registered to FCM
    public static boolean isAppRegistered(Context c){
        // The flag is stored as text, so only the exact string "true" counts. A missing key loads
        // as "" and gives false, and so does "True".
        String isFCMregistered = StaticMethodsAndFields.loadSavedStringPreferences(c, StaticMethodsAndFields.IS_REGISTERED_KEY);
        if (isFCMregistered.equals(StaticMethodsAndFields.TRUE)) return true;
        else return false;
    }


}
