/*
 * Shows a Google map that either lists the stops nearest a given position or follows live vehicles
 * around one chosen stop, depending on the "scenario" extra of the launching intent. onCreate
 * opens the database and requests the map asynchronously, and onMapReady then calls setupMap.
 * setupMap reads the intent, starts GetClosestStopsTask or GetVehiclePositionsTask, and wires the
 * marker, info-window and filter listeners. Vehicle data arrives as JSON through a local broadcast
 * and is redrawn by createVehiclesMarkers, which wipes every marker and rebuilds them; a UIUpdater
 * repeats the vehicle request every ten seconds while the activity is resumed. The marker-to-model
 * maps, the last-opened-window fields and the selected route codes are shared state that lets each
 * redraw honour the chosen filters and reopen the info window the user had open.
 */
package com.fennolix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fennolix.activities.About;
import com.fennolix.activities.Favorites;
import com.fennolix.activities.FindCustomStationByName;
import com.fennolix.activities.FindCustomStationByNumber;
import com.fennolix.activities.LauncherActivity;
import com.fennolix.activities.SaveStation;
import com.fennolix.data.adapters.FennoLixInfoWindowAdapter;
import com.fennolix.data.models.Stop;
import com.fennolix.data.models.Vehicle;
import com.fennolix.db.DatabaseHelper;
import com.fennolix.inputstreamdownloader.FileDownloadActivity;
import com.fennolix.tasks.GetClosestStopsTask;
import com.fennolix.tasks.GetVehiclePositionsTask;
import com.fennolix.tools.StaticMethodsAndFields;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Keys for the selected-stop extras read in scenarios 2 and 3; whatever starts this activity
     * must put the stop under these exact strings, or the getters return null or 0.
     */
    private static final String STOP_ID_KEY = "STOP_ID";
    private static final String STOP_NAME_KEY = "STOP_NAME_KEY";
    private static final String STOP_LATITUDE_KEY = "STOP_LATITUDE_KEY";
    private static final String STOP_LONGITUDE_KEY = "STOP_LONGITUDE_KEY";
    private static final String STOP_ROUTE_LIST_KEY = "STOP_ROUTE_LIST_KEY";


    protected Cursor cursor ;
    DatabaseHelper databaseHelper;
    protected SQLiteDatabase db;
    private ProgressDialog dialog;
    private ImageButton disabledIcon;
    /**
     * Repeats the vehicle request for the selected stop; it stays null until a stop is chosen,
     * which is why onResume and onPause check it before starting or stopping it.
     */
    private UIUpdater mUIUpdater;

    private RelativeLayout topPanel;
    private SupportMapFragment supportmapfragment;

    /**
     * Default camera target; setupMap moves here at zoom 11 before any intent data changes the
     * view.
     */
    private static final LatLng belgradeCenterPosition = new LatLng(44.786566666666666, 20.448922222222222);

    /**
     * Stays true until runBoundsOnVehicles has centred on the selected stop once; after that,
     * vehicle refreshes reopen the last info window instead of moving the camera.
     */
    private boolean firstLoading = true;

    private GoogleMap map;
    public boolean infoWindowShown = false;
    /**
     * These three fields record which info window the user last opened, so it can be reopened
     * after each redraw wipes all markers. checkClickedMarkerType sets exactly one of them, and an
     * empty string or 0 means "not this one".
     */
    public String lastOpenedVehicleWindow = "";
    public int lastOpenedSelectedStopWindow = 0;
    public int lastOpenedMyLocation = 0;

    /**
     * When true, only vehicles whose isOptimized() returns true are drawn; the disabledIcon button
     * toggles it.
     */
    private boolean optimizedFilter = false;

    /**
     * Position from the scenario 1 extras; if either value is 0 it is treated as absent and no
     * stops are requested.
     */
    private double latitude = 0;
    private double longitude = 0;

    public LatLng myLocation=null;
    public Marker myLocationMarker;

    public Stop selectedStop = null;
    public Marker selectedStopMarker;

    private int calculatedBoundsPadding = 10;

    private boolean showingStops = true;
    private boolean showingVehicles = false;
    private String lastStopId = "";

    public boolean isShowingVehicles() {
        return showingVehicles;
    }

    public void setShowingVehicles(boolean showingVehicles) {
        this.showingVehicles = showingVehicles;
    }

    public boolean isShowingStops() {
        return showingStops;
    }

    /**
     * topPanel holds the route filter button and title. It is hidden while stops are listed and
     * shown while vehicles are, because the filter only applies to vehicle routes. topPanel is
     * assigned in setupMap, so this must only run after the map is ready.
     */
    public void setShowingStops(boolean showing) {
        if(showing){
            topPanel.setVisibility(View.GONE);

        }else{
            topPanel.setVisibility(View.VISIBLE);

        }

        this.showingStops = showing;
    }

    //filter:
    private Button filter;
    private TextView title;

    /**
     * Distinct route codes from the latest vehicle update, rebuilt on every redraw; they supply
     * the filter dialog's choices and the selected stop's route list.
     */
    HashSet<String> vehicleCodesList = new HashSet<>();
    /**
     * The same codes keyed by order of first appearance, starting at 0; the shown code reads it
     * only for logging in the filter dialog.
     */
    HashMap<Integer, String> vehicleCodesHashMap = new HashMap<>();

    /**
     * Route codes ticked in the filter dialog; an empty list means no route filter is applied.
     */
    final List<String> mSelectedCodes = new ArrayList<>();


    //intent bundle scenario constant
    // 1 - bundle with latitude/longitude
    // 2, 3 - bundle with selected stop



    private int scenario = 0;

    /**
     * Each drawn marker maps back to its model so that clicks and redraws can find the stop or
     * vehicle behind it. Insertion order is kept, and both maps are emptied by secureMapClear.
     */
    public final LinkedHashMap<Marker, Stop> stopsMarkers = new LinkedHashMap<>();
    public final LinkedHashMap<Marker, Vehicle> vehiclesMarkers = new LinkedHashMap<>();
    // Our handler for received Intents. This will be called whenever an Intent
    // with the action "UPDATE_VEHICLE_ACTION" is broadcasted.
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent

            Log.d("fennolix", "update received");
            if (intent.getAction().equals("UPDATE_VEHICLE_ACTION")) {
                Log.d("fennolix","UPDATE_VEHICLE_ACTION");
                Bundle bundle = intent.getExtras();
                if(bundle!=null) {
                    final String updateJson = bundle.getString("UPDATE_JSON");

                    Log.d("fennolix", "STRING RECEIVED: " + updateJson);
                    // Set before the redraw so callers see vehicle mode as soon as an update has
                    // been accepted.
                    showingVehicles = true;

                    // Marker changes must happen on the UI thread; runOnUiThread runs the redraw
                    // there, or immediately if already on it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Stuff that updates the UI
                            disabledIcon.setVisibility(View.VISIBLE);

                            // createVehiclesMarkers clears the whole map, including the
                            // my-location marker, so that marker is added again afterwards.
                            createVehiclesMarkers(StaticMethodsAndFields.parseVehicles(updateJson));
                            if(myLocation!=null)
                                addMyLocation(
                                        myLocation.latitude,
                                        myLocation.longitude
                                );
                            runBoundsOnVehicles();
                        }
                    });


                }
            }else{
                Log.d("fennolix","NOT UPDATE_VEHICLE_ACTION");
            }



        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The database is created if needed and opened before anything queries it; checkIfExists
        // relies on db being set here.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity);
        databaseHelper = new DatabaseHelper(this);
        databaseHelper.createDataBase();
        databaseHelper.openDatabase();
        db = databaseHelper.getWritableDatabase();
        supportmapfragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        // The map arrives later through onMapReady, so nothing in setupMap (views, listeners,
        // intent handling) runs before then.
        initializeMap();

    }

    /**
     * Runs once from onMapReady. It jumps to the default centre and animates the zoom, then
     * handles the intent scenario and registers all map listeners.
     */
    private void setupMap() {
        CameraUpdate center = CameraUpdateFactory.newLatLng(belgradeCenterPosition);
        CameraUpdate zoom = CameraUpdateFactory.zoomTo(11);

        map.moveCamera(center);
        map.animateCamera(zoom);

        filter = findViewById(R.id.filter);
        title = findViewById(R.id.title);
        topPanel = findViewById(R.id.top_panel);
        disabledIcon = findViewById(R.id.optimized);
        disabledIcon.setImageResource(R.drawable.disabled_icon_disabled);
        // Toggling only flips the flag and shows the loading dialog; the new filter takes effect
        // at the next createVehiclesMarkers call, which also hides that dialog.
        disabledIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(optimizedFilter){
                    optimizedFilter = false;
                    disabledIcon.setImageResource(R.drawable.disabled_icon_disabled);
                }else{
                    optimizedFilter = true;
                    disabledIcon.setImageResource(R.drawable.disabled_icon);
                }
                displayLoading();
            }
        });
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        //Obtaining data
        if (bundle != null) {
            // getInt returns 0 when the key is missing; neither branch then runs, and the map
            // stays at the default centre with no markers.
            scenario = bundle.getInt("scenario");
            // nearest stations for the given latitude/longitude
            if(scenario == 1){
                setShowingStops(true);
                latitude = bundle.getDouble("latitude");
                longitude = bundle.getDouble("longitude");

                // firstLoading is still true on this first pass, so the selected-stop window is
                // always marked as the one to reopen.
                if(firstLoading){

                    lastOpenedVehicleWindow = "";
                    lastOpenedSelectedStopWindow = 1;
                    lastOpenedMyLocation = 0;
                }

                // getDouble returns 0 for a missing key, so 0 doubles as "no position given".
                if(latitude!=0 && longitude!=0){
                    Log.d("fennolix","latitude intent: "+latitude);
                    Log.d("fennolix","longitude intent: "+longitude);
                    myLocation = new LatLng(latitude, longitude);
                    addMyLocation(latitude, longitude);

                    dialog = new ProgressDialog(MapActivity.this);
                    dialog.setMessage("Učitavanje...");
                    dialog.show();
                    // Coordinates are passed as strings; the loading dialog shown above is hidden
                    // by createStopsMarkers.
                    getClosestStops(Double.toString(latitude), Double.toString(longitude));
                }
            }
            // bundle given selected stop id, name, lat, long
            else if(scenario == 2 || scenario == 3){

                // Rebuilds the chosen stop from the extras; a missing string key leaves that
                // property null.
                String stopId = bundle.getString(STOP_ID_KEY);
                String stopName = bundle.getString(STOP_NAME_KEY);
                double stopLat = bundle.getDouble(STOP_LATITUDE_KEY);
                double stopLng = bundle.getDouble(STOP_LONGITUDE_KEY);
                String routeList = bundle.getString(STOP_ROUTE_LIST_KEY);

                Log.d("DEVLOG", "stopId"+stopId
                        +",stopName"+stopName
                        +",stopLatitude"+stopLat
                        +",stopLongitude"+stopLng
                        +",routeList"+routeList+",");

                selectedStop = new Stop();
                selectedStop.setId(stopId);
                selectedStop.setName(stopName);
                selectedStop.setLatitude(stopLat);
                selectedStop.setLongitude(stopLng);
                selectedStop.setRouteList(routeList);

                if(firstLoading){
                    lastOpenedVehicleWindow = "";
                    lastOpenedSelectedStopWindow = 1;
                    lastOpenedMyLocation = 0;
                }

                dialog = new ProgressDialog(MapActivity.this);
                dialog.setMessage("Učitavanje...");
                dialog.show();
                // The first request goes out immediately, and startUpdates below runs the same
                // request again at once before repeating every interval.
                getVehiclePositions(stopId);
                setShowingStops(false);
                setShowingVehicles(true);
                //setup updater for selected station vehicles
                mUIUpdater = new UIUpdater(new Runnable() {
                    @Override
                    public void run() {

                        // Reads selectedStop on every tick instead of capturing the id, so it
                        // always polls whichever stop the field holds at that moment.
                        getVehiclePositions(selectedStop.getId());
                        setShowingStops(false);
                        setShowingVehicles(true);
                    }
                });
                mUIUpdater.startUpdates();

            }
        }

        // Tapping a stop's info window switches to tracking that stop. openMarker must run before
        // secureMapClear, because it looks the marker up in stopsMarkers, which secureMapClear
        // empties. The following vehicle update then draws only vehicles and the stop. Any other
        // window only closes.
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                marker.hideInfoWindow();
                if (!stopsMarkers.containsKey(marker))
                    return;
                openMarker(marker);
                secureMapClear();
                showingStops = false;
            }
        });

        // Returning false keeps the map's default handling (centring and showing the info window),
        // while the click is recorded for later reopening.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                checkClickedMarkerType(marker);
                return false;
            }
        });

        FennoLixInfoWindowAdapter customInfoWindow = new FennoLixInfoWindowAdapter(this);
        map.setInfoWindowAdapter(customInfoWindow);


        /**
         * Filter lets the user choose which lines are shown
         */
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRouteSelectChoice();
            }
        });
    }

    /**
     * A new task is built on every call, since an AsyncTask instance can execute only once.
     */
    private void getClosestStops(String latitude, String longitude) {
        GetClosestStopsTask task = new GetClosestStopsTask(this);
        task.execute(latitude, longitude);
    }

    private void getVehiclePositions(String stationId) {
        GetVehiclePositionsTask task = new GetVehiclePositionsTask(this);
        task.execute(stationId);
    }

    //methods for managing markers
    private void addMyLocation(double latitude, double longitude){

        myLocationMarker = map.addMarker(new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .title("Vi ste ovde")
                .snippet("Vasa poslednja ažurirana lokacija.")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location_marker)));
    }

    /**
     * Centres on the my-location marker at zoom 13 instead of fitting all stops; nothing happens
     * if there is no location marker, for example when scenario 1 got zero coordinates.
     */
    public void runBoundsOnStops() {
        if(myLocationMarker!=null) {
            CameraUpdate center =
                    CameraUpdateFactory.newLatLng(new LatLng(myLocationMarker.getPosition().latitude,
                            myLocationMarker.getPosition().longitude));
            CameraUpdate zoom = CameraUpdateFactory.zoomTo(13);

            map.moveCamera(center);
            map.animateCamera(zoom);

        }
    }

    /**
     * On the first vehicle draw it centres on the selected stop at zoom 15 and opens its window,
     * then clears firstLoading. Every later call only reopens the window recorded by
     * checkClickedMarkerType.
     */
    public void runBoundsOnVehicles(){
        if(firstLoading){
            Log.d("fennolix", "firstload");
            if(selectedStop!=null) {
                CameraUpdate center =
                        CameraUpdateFactory.newLatLng(new LatLng(selectedStop.getLatitude(), selectedStop.getLongitude()));
                CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);

                map.moveCamera(center);
                map.animateCamera(zoom);
                if(selectedStopMarker!=null && !selectedStopMarker.isInfoWindowShown())
                    selectedStopMarker.showInfoWindow();
            }

            firstLoading = false;
        }else {
            Log.d("fennolix", "openLastOpenedWindow");
            openLastOpenedWindow();
        }
    }

// Adding stops to map
    public void createStopsMarkers(ArrayList<Stop> stops){
        // Each stop becomes a white label icon showing its id, titled "id ( name )". An empty list
        // still centres the camera, a null list does not, and the loading dialog is hidden in
        // every case.
        if(stops!=null) {
            if(stops.size()>0) {
                for (Stop stop : stops) {
                    IconGenerator iconFactory = new IconGenerator(this);
                    iconFactory.setStyle(IconGenerator.STYLE_WHITE);
                    Bitmap markerBitmap = iconFactory.makeIcon(stop.getId());

                    Marker stopMarker = map.addMarker(new MarkerOptions()
                            .position(new LatLng(stop.getLatitude(), stop.getLongitude()))
                            .title(stop.getId() + " ( " + stop.getName() + " )")
                            .snippet("")
                            .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap)));
                    Log.d("fennolix", "name: " + stop.getName());

                    stopsMarkers.put(stopMarker, stop);
                }

            }

            runBoundsOnStops();
        }

        if(dialog!=null)
            dialog.dismiss();
    }

    /**
     * Priority is vehicle, then selected stop, then my location. Vehicles are matched by id rather
     * than by marker, because every redraw creates new Marker objects for the same vehicles.
     */
    public void openLastOpenedWindow(){
        if(!lastOpenedVehicleWindow.equals("")){

            for (Map.Entry<Marker, Vehicle> entry : vehiclesMarkers.entrySet()) {
                try {
                    Marker key = entry.getKey();
                    Vehicle v = null;
                    try {
                        v = vehiclesMarkers.get(key);
                    }catch (Exception e){

                    }
                    if(v!=null) {
                        if (v.getId().equals(lastOpenedVehicleWindow)) {
                            key.showInfoWindow();
                        }
                    }
                }catch (IllegalArgumentException ae){

                }
            }



        }else if(lastOpenedSelectedStopWindow!=0){
            if(selectedStopMarker!=null) {
                selectedStopMarker.showInfoWindow();
            }

        }else if(lastOpenedMyLocation!=0){
            if(myLocationMarker!=null) {
                myLocationMarker.showInfoWindow();
            }
        }
    }


    //Adding vehicles to map
    public void createVehiclesMarkers(ArrayList<Vehicle> vehicles){
        // Every existing marker is wiped first, so the map shows only this update. Route codes are
        // collected for every vehicle before filtering, so the filter dialog still offers routes
        // the current filter hides.
        secureMapClear();
        vehicleCodesList.clear();
        vehicleCodesHashMap.clear();
        int vehicleItemCounter = 0;
        if(vehicles!=null) {
            if(vehicles.size()>0) {
                for (Vehicle vehicle : vehicles) {
                    //handle for dynamic filterList generation
                    if(!vehicleCodesList.contains(vehicle.getCode())){
                        vehicleCodesList.add(vehicle.getCode());
                        vehicleCodesHashMap.put(vehicleItemCounter, vehicle.getCode());
                        vehicleItemCounter++;
                    }

                    //handling for filter and optional filter
                    if(mSelectedCodes!= null && mSelectedCodes.size()!= 0){
                        if(optimizedFilter){
                            if (mSelectedCodes.contains(vehicle.getCode()) && vehicle.isOptimized()) {
                                Log.d("fennolix", "from filter - vehicle code: " + vehicle.getCode());
                                Marker vehicleMarker = map.addMarker(new MarkerOptions()
                                        .position(new LatLng(vehicle.getLatitude(), vehicle.getLongitude()))
                                        .title(vehicle.getCode())
                                        .snippet(vehicle.getName())
                                        .icon(BitmapDescriptorFactory.fromBitmap(
                                                typeToIconGenerator(vehicle.getType(), this).makeIcon(vehicle.getCode()))));

                                vehiclesMarkers.put(vehicleMarker, vehicle);
                                continue;
                            }else{
                                Log.d("fennolix", "not in filter - ignore vehicle code: " + vehicle.getCode());
                                continue;
                            }


                        }else {
                            if (mSelectedCodes.contains(vehicle.getCode())) {
                                Log.d("fennolix", "from filter - vehicle code: " + vehicle.getCode());
                                Marker vehicleMarker = map.addMarker(new MarkerOptions()
                                        .position(new LatLng(vehicle.getLatitude(), vehicle.getLongitude()))
                                        .title(vehicle.getCode())
                                        .snippet(vehicle.getName())
                                        .icon(BitmapDescriptorFactory.fromBitmap(
                                                typeToIconGenerator(vehicle.getType(), this).makeIcon(vehicle.getCode()))));

                                vehiclesMarkers.put(vehicleMarker, vehicle);
                                continue;
                            } else {
                                Log.d("fennolix", "not in filter - ignore vehicle code: " + vehicle.getCode());
                                continue;
                            }
                        }
                    }else{
                        if(!optimizedFilter) {
                            Marker vehicleMarker = map.addMarker(new MarkerOptions()
                                    .position(new LatLng(vehicle.getLatitude(), vehicle.getLongitude()))
                                    .title(vehicle.getCode())
                                    .snippet(vehicle.getName())
                                    .icon(BitmapDescriptorFactory.fromBitmap(
                                            typeToIconGenerator(vehicle.getType(), this).makeIcon(vehicle.getCode()))));
                            Log.d("fennolix", "vehicle code: " + vehicle.getCode());
                            vehiclesMarkers.put(vehicleMarker, vehicle);
                            continue;
                        }else{
                            if(vehicle.isOptimized()) {
                                Marker vehicleMarker = map.addMarker(new MarkerOptions()
                                        .position(new LatLng(vehicle.getLatitude(), vehicle.getLongitude()))
                                        .title(vehicle.getCode())
                                        .snippet(vehicle.getName())
                                        .icon(BitmapDescriptorFactory.fromBitmap(
                                                typeToIconGenerator(vehicle.getType(), this).makeIcon(vehicle.getCode()))));
                                Log.d("fennolix", "vehicle code: " + vehicle.getCode());
                                vehiclesMarkers.put(vehicleMarker, vehicle);
                                continue;
                            }else{
                                Log.d("fennolix", "vehicle code: " + vehicle.getCode() + " not with ramp");
                                continue;
                            }

                        }
                    }

                }
            }else{
                Log.d("DEVLOG","vehicle size < 0");
            }

            //selected stop generation
            if (selectedStop != null) {
                IconGenerator iconFactory = new IconGenerator(this);
                iconFactory.setStyle(IconGenerator.STYLE_WHITE);
                Bitmap markerBitmap = iconFactory.makeIcon(selectedStop.getId());

                selectedStop.setRouteList(generateVehicleList());

                selectedStopMarker = map.addMarker(new MarkerOptions()
                        .position(new LatLng(selectedStop.getLatitude(), selectedStop.getLongitude()))
                        .title(selectedStop.getId() + " ( " + selectedStop.getName() + " )")
                        .snippet("")
                        .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap)));

            }
            // Runs only for a non-null list, so a null update neither moves the camera nor reopens
            // a window, although the dialog is still hidden below.
            runBoundsOnVehicles();
        }else {
            Log.d("DEVLOG","null vehicles");
        }
        if(dialog!=null)
            dialog.dismiss();
    }

    /**
     * Only markers found in stopsMarkers start tracking; vehicle and location markers only log a
     * message.
     */
    private void openMarker(Marker marker){
        Stop stop = null;
        try {
            stop = stopsMarkers.get(marker);
        }catch (Exception e){

        }
        if(stop!=null){
            selectedStop = new Stop();
            selectedStop.setId(stop.getId());
            selectedStop.setName(stop.getName());
            selectedStop.setLatitude(stop.getLatitude());
            selectedStop.setLongitude(stop.getLongitude());
            selectedStop.setRouteList(stop.getRouteList());
            selectedStop.setDistance(stop.getDistance());

            // Double.parseDouble throws if the stop's distance is null or not numeric, so stops
            // put on the map must carry a numeric distance.
            String distanceK = String.format("%.2f", Double.parseDouble(stop.getDistance()));

            Log.d("fennolix", " stop id: "+stop.getId());

            selectedStop = stop;
            dialog = new ProgressDialog(MapActivity.this);
            dialog.setMessage("Učitavanje...");
            dialog.show();
            getVehiclePositions(stop.getId());
            setShowingStops(false);
            setShowingVehicles(true);
            // Polls the newly chosen stop right away and then every UPDATE_INTERVAL, through the
            // same UIUpdater mechanism used in setupMap.
            mUIUpdater = new UIUpdater(new Runnable() {
                @Override
                public void run() {

                    getVehiclePositions(selectedStop.getId());
                    setShowingStops(false);
                    setShowingVehicles(true);
                }
            });
            mUIUpdater.startUpdates();

        }else {
            Log.d("fennolix","Exception marker not stop");
        }
    }

    /**
     * Removes every tracked marker one by one, ignoring IllegalArgumentException, and empties both
     * maps. map.clear then removes whatever is left. myLocationMarker and selectedStopMarker keep
     * pointing at removed markers until they are reassigned. It must run on the UI thread.
     */
    private void secureMapClear() {

        for (Map.Entry<Marker, Stop> entry : stopsMarkers.entrySet()) {
            try {
                Marker key = entry.getKey();
                key.remove();
            } catch (IllegalArgumentException ae) {

            }
        }
        stopsMarkers.clear();


        for (Map.Entry<Marker, Vehicle> entry : vehiclesMarkers.entrySet()) {
            try {
                Marker key = entry.getKey();
                key.remove();
            } catch (IllegalArgumentException ae) {

            }
        }

        vehiclesMarkers.clear();
        if(myLocationMarker!=null)
            myLocationMarker.remove();
        if(selectedStopMarker!=null)
            selectedStopMarker.remove();
        map.clear();
    }

    /**
     * Uses the same type codes as typeToText. For example, 6 and 7 give orange; 8, 12, 14 and 15
     * give red; 5, 10 and any other value give blue. A fresh generator is returned on each call.
     */
    public IconGenerator typeToIconGenerator(int type, Context context){
        IconGenerator generator = new IconGenerator(context);
        switch (type) {
            case 5:
                generator.setStyle(IconGenerator.STYLE_BLUE);
                break;
            case 6:
                generator.setStyle(IconGenerator.STYLE_ORANGE);
                break;
            case 7:
                generator.setStyle(IconGenerator.STYLE_ORANGE);
                break;
            case 8:
                generator.setStyle(IconGenerator.STYLE_RED);
                break;
            case 10:
                generator.setStyle(IconGenerator.STYLE_BLUE);
                break;
            case 12:
                generator.setStyle(IconGenerator.STYLE_RED);
                break;
            case 14:
                generator.setStyle(IconGenerator.STYLE_RED);
                break;
            case 15:
                generator.setStyle(IconGenerator.STYLE_RED);
                break;
            default:
                generator.setStyle(IconGenerator.STYLE_BLUE);
        }

        return generator;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered on every resume and removed on every pause, so vehicle
        // broadcasts reach the map only while it is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("UPDATE_VEHICLE_ACTION"));
        if (mUIUpdater != null) {
            // Whenever the activity is running, we want automatic updates, so we
            // start them up. Here is where we also ensure that UI will be updated
            // instantly upon entering the activity, without having to wait for
            // UPDATE_INTERVAL to pass.
            mUIUpdater.startUpdates();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering must match the registration in onResume, or the receiver would keep
        // updating a hidden activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        if (mUIUpdater != null) {
            // Don't waste battery by updating the UI when it is not even visible
            // to the user (they are in another Activity!)
            mUIUpdater.stopUpdates();
        }

        // dismiss rather than hide, so that a shown dialog is released with the paused window.
        if(dialog!=null)
            dialog.dismiss();
    }

    /**
     * Repeats a runnable on the main looper. Each run executes the given task and then posts
     * itself again after UPDATE_INTERVAL. Every repost uses the same mStatusChecker instance, so
     * one removeCallbacks call cancels all pending runs, even if startUpdates was called more than
     * once.
     */
    public class UIUpdater {

        private Handler mHandler = new Handler(Looper.getMainLooper());
        /**
         * Delay in milliseconds between runs, here 10 s.
         */
        private int UPDATE_INTERVAL = 10000;
        private Runnable mStatusChecker;
        public UIUpdater(final Runnable uiUpdater) {
            mStatusChecker = new Runnable() {
                @Override
                public void run() {
                    // Run the passed runnable
                    uiUpdater.run();
                    // Re-run it after the update interval
                    mHandler.postDelayed(this, UPDATE_INTERVAL);
                }
            };
        }
        /**
         * The interval is assigned after the runnable is built; this still takes effect because
         * the runnable reads the field each time it reposts.
         */
        public UIUpdater(final Runnable uiUpdater, int UPDATE_INTERVAL) {
            this(uiUpdater);
            this.UPDATE_INTERVAL = UPDATE_INTERVAL;
        }
        public synchronized void  startUpdates(){
            // Runs the task immediately on the calling thread, rather than waiting one interval
            // first.
            mStatusChecker.run();
        }
        public synchronized void  stopUpdates(){
            mHandler.removeCallbacks(mStatusChecker);
        }
    }

    //Filter extension methods
    public String generateVehicleList(){
        int counter = 1;
        String list = "";
        int size = vehicleCodesList.size();
        for (String elem : vehicleCodesList) {
            if(counter!=size)
                list=list+elem+", ";
            else
                list=list+elem;
            counter++;
        }

        return list;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map must be stored before setupMap, which uses it immediately.
        this.map = googleMap;
        setupMap();
    }

    private void initializeMap() {
        // getMapAsync calls onMapReady on the main thread once the map can be used.
        if (map == null) {
            supportmapfragment.getMapAsync(this);
        }
    }

    //DISPATCH OF MARKERS
    public void checkClickedMarkerType(Marker marker){
        boolean found = false;
        for (Map.Entry<Marker, Vehicle> entry : vehiclesMarkers.entrySet()) {
            try {
                Marker key = entry.getKey();
                if (key.equals(marker)) {
                    Vehicle v = null;
                    try {
                        v = vehiclesMarkers.get(marker);
                    }catch (Exception ae){}
                    if(v!=null) {
                        found = true;
                        Log.d("fennolix", "vehiclesMarkers opened with id:" + v.getId());
                        lastOpenedVehicleWindow = v.getId();
                        lastOpenedSelectedStopWindow = 0;
                        lastOpenedMyLocation = 0;
                        break;
                    }
                }
            } catch (IllegalArgumentException ae) {

            }
        }
        if(!found) {
            if(myLocationMarker!=null) {
                if (myLocationMarker.equals(marker)) {
                    Log.d("fennolix", "myLocationMarker opened");
                    lastOpenedMyLocation = 1;
                    lastOpenedVehicleWindow = "";
                    lastOpenedSelectedStopWindow = 0;
                    return;
                }else
                    Log.d("fennolix", "myLocationMarker not opened");
            }
            if(selectedStop!=null) {
                if (selectedStopMarker.equals(marker)) {
                    Log.d("fennolix", "selectedStop opened");

                    lastOpenedSelectedStopWindow = 1;
                    lastOpenedVehicleWindow = "";
                    lastOpenedMyLocation = 0;
                }else
                    Log.d("fennolix", "selectedStop not opened");
            }

        }

    }

    private void showRouteSelectChoice() {
        // Clearing here means each dialog opens with nothing ticked (checkedItems is null),
        // matching an empty selection.
        mSelectedCodes.clear();
        // The codes shown, kept so that a redraw while the dialog is open cannot change them.
        final CharSequence[] codes = vehicleCodesList.toArray(new CharSequence[mSelectedCodes.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(MapActivity.this);
        builder.setTitle("Odaberite željene linije")
                .setMultiChoiceItems(codes, null,
                        new DialogInterface.OnMultiChoiceClickListener() {

                            public void onClick(DialogInterface dialog, int which,
                                                boolean isChecked) {
                                String code = (String) codes[which];
                                if (isChecked) {
                                    Log.d("DEVLOG", "adding to selected ("+which+")" + "-> "+ code);
                                    mSelectedCodes.add(code);
                                }else if (mSelectedCodes.contains(code)) {
                                    Log.d("DEVLOG", "removing from selected ("+which+")" + " -> "+ vehicleCodesHashMap.get(which));
                                    mSelectedCodes.remove(code);
                                }
                            }
                        });

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                displayLoading();
                // Builds "26,31," and cuts off the last comma to get the title "26,31". With
                // nothing ticked, substring(0, -1) throws, the exception is caught, the title is
                // cleared and the loading dialog is hidden; otherwise the dialog stays until the
                // next vehicle redraw.
                String selectedCode="";
                for (String s : mSelectedCodes) {
                    selectedCode = selectedCode+s+",";
                }
                try {
                    selectedCode = selectedCode.substring(0, selectedCode.length() - 1);
                    title.setText(selectedCode);
                }catch (StringIndexOutOfBoundsException e){
                    e.printStackTrace();
                    title.setText("");
                    hideLoading();
                }

            }
        });

        builder.show();
    }


    /**
     * Creates a new dialog on every call; hideLoading and the redraw methods dismiss the one most
     * recently stored in dialog.
     */
    private void displayLoading(){
        dialog = new ProgressDialog(MapActivity.this);
        dialog.setMessage("Učitavanje...");
        dialog.show();
    }

    private void hideLoading(){
        if(dialog!=null)
            dialog.dismiss();
    }


    //SEARCH OF STATION
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mapmenu, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.sacuvaj_stanicu_u_odabrane:
                // A stop can be saved only if one is selected, its id is not empty, and it is not
                // already stored; otherwise a toast explains why.
                if(selectedStop!= null) {
                    if(!selectedStop.getId().equals("")){
                        if(!checkIfExists(selectedStop.getId())) {
                            intent = new Intent(this, SaveStation.class);
                            intent.putExtra("item_id", selectedStop.getId());
                            intent.putExtra("item_text", selectedStop.getName());
                            startActivity(intent);
                        }else{
                            Toast informer = Toast.makeText(getApplicationContext(), "Stanica je već u listi odabranih.", Toast.LENGTH_LONG);
                            informer.show();
                        }
                    }else{

                        Toast informer = Toast.makeText(getApplicationContext(), "Odaberite stanicu koju želite sačuvati.", Toast.LENGTH_LONG);
                        informer.show();
                    }
                }else{
                    Toast informer = Toast.makeText(getApplicationContext(), "Odaberite stanicu koju želite sačuvati.", Toast.LENGTH_LONG);
                    informer.show();
                }
                break;
            case R.id.odabrane_stanice:
                intent = new Intent(this, Favorites.class);
                startActivity(intent);
                return true;
            case R.id.pretraga_stanica_broj:
                intent = new Intent(this, FindCustomStationByNumber.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            case R.id.pretraga_stanica_naziv:
                intent = new Intent(this, FindCustomStationByName.class);
                startActivity(intent);
                return true;
            // reloadActivity goes through the start again, which reads the current location and
            // opens the map on the stops nearest it.
            case R.id.pronadji_najblize_stanice:
                reloadActivity();
                return true;
            case R.id.azuriranje_baze_stanica:
                intent = new Intent(this, FileDownloadActivity.class);
                startActivity(intent);
                return true;
            case R.id.o_aplikaciji:
                intent = new Intent(this, About.class);
                startActivity(intent);
                return true;
        }
        return false;
    }

    public void reloadActivity(){
        Intent intent = new Intent(this, LauncherActivity.class);
        startActivity(intent);

    }

    /**
     * A parameterised query against the odabrane table; the stop exists when at least one row
     * matches, and the cursor is closed before returning.
     */
    public boolean checkIfExists(String id){
        Cursor cursor = db.rawQuery("select 1 from odabrane where _id=?", new String[]{id});
        startManagingCursor(cursor);
        boolean exists = (cursor.getCount() > 0);

        stopManagingCursor(cursor);
        cursor.close();

        return exists;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Failures while closing are swallowed, so the dialog cleanup below still runs.
        try {
            if (cursor != null) {
                stopManagingCursor(cursor);
                cursor.close();
            }
            databaseHelper.close();
        }catch (Exception e){

        }

        if (dialog != null && dialog.isShowing()) {

            dialog.cancel();
        }
    }

    /**
     * Returns the display label for a vehicle type code, using the same codes as
     * typeToIconGenerator; any unlisted code gets the default label.
     */
    public String typeToText(int type){
        switch (type) {
            case 5:
                return "zglobni autobus";
            case 6:
                return "trolejbus";
            case 7:
                return "zglobni trolejbus";
            case 8:
                return "zglobni tramvaj";
            case 10:
                return "minibus";
            case 12:
                return "BG voz";
            case 14:
                return "Duwag tramvaj";
            case 15:
                return "CAF tramvaj";
            default:
                return "autobus";
        }
    }

}
