/*
 * Shows a map that either lists the stops closest to a given location or tracks the vehicles
 * heading to one chosen stop, redrawing them on a timer. Once the map is ready, setupMap reads the
 * launch extras and starts a background task. In vehicle mode it also starts UIUpdater, which
 * fetches again every ten seconds. Fresh vehicle JSON arrives through a local broadcast, is parsed
 * and handed to createVehiclesMarkers. Each redraw wipes the map through secureMapClear and
 * rebuilds the marker-to-model maps, so the lastOpened fields remember which info window to reopen
 * afterwards. Route-code and optimized filters are stored in fields and applied on the next
 * redraw.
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
import com.fennolix.data.adapters.FennoLixInfoWindowAdapterHuawei;
import com.fennolix.data.models.Stop;
import com.fennolix.data.models.Vehicle;
import com.fennolix.db.DatabaseHelper;
import com.fennolix.inputstreamdownloader.FileDownloadActivity;
import com.fennolix.tasks.GetClosestStopsTaskHuawei;
import com.fennolix.tasks.GetVehiclePositionsTaskHuawei;
import com.fennolix.tools.StaticMethodsAndFields;
import com.google.maps.android.ui.IconGenerator;
import com.huawei.hms.maps.CameraUpdate;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapFragment;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.model.BitmapDescriptorFactory;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Owns the map, the database handle and all marker state. The fetch tasks are constructed with
 * this activity as their argument.
 */
public class HuaweiMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Intent extra keys for the stop passed in scenarios 2 and 3. Senders must use exactly these
     * strings, because a missing key reads back as null for strings and 0.0 for doubles.
     */
    private static final String STOP_ID_KEY = "STOP_ID";
    private static final String STOP_NAME_KEY = "STOP_NAME_KEY";
    private static final String STOP_LATITUDE_KEY = "STOP_LATITUDE_KEY";
    private static final String STOP_LONGITUDE_KEY = "STOP_LONGITUDE_KEY";
    private static final String STOP_ROUTE_LIST_KEY = "STOP_ROUTE_LIST_KEY";
    /**
     * Camera target for the first view, shown at zoom 11 before any stop or vehicle is known.
     */
    private static final LatLng belgradeCenterPosition = new LatLng(44.786566666666666, 20.448922222222222);
    /**
     * Null until onMapReady; every method that adds markers or moves the camera depends on it
     * being set.
     */
    private HuaweiMap map;
    private MapFragment mapFragment;
    private ProgressDialog dialog;
    private TextView title;
    private Button filter;
    private RelativeLayout topPanel;
    private UIUpdater mUIUpdater;
    private ImageButton disabledIcon;
    /**
     * Stays true until runBoundsOnVehicles has done its one-time zoom onto the selected stop.
     * After that, each redraw reopens the last info window instead of moving the camera.
     */
    private boolean firstLoading = true;
    public boolean infoWindowShown = false;
    public Marker myLocationMarker;
    public Marker selectedStopMarker;
    /**
     * These three fields track which info window the user last opened so it can be reopened after
     * every redraw. At most one is set at a time: a non-empty vehicle id, or 1 in one of the two
     * int flags, with 0 meaning unset.
     */
    public String lastOpenedVehicleWindow = "";
    public int lastOpenedSelectedStopWindow = 0;
    public int lastOpenedMyLocation = 0;
    /**
     * When true, only vehicles whose isOptimized() is true are drawn; the disabledIcon button
     * flips it.
     */
    private boolean optimizedFilter = false;
    protected SQLiteDatabase db;
    DatabaseHelper databaseHelper;
    /**
     * Launch coordinates for scenario 1; a zero in either one is treated as no location.
     */
    private double latitude = 0, longitude = 0;
    /**
     * Kept so the my-location marker can be added again after each redraw wipes the map.
     */
    public LatLng myLocation = null;
    public Stop selectedStop = null;
    private int calculatedBoundsPadding = 10;
    private boolean showingStops = true;
    private boolean showingVehicles = false;
    private String lastStopId = "";
    /**
     * Distinct route codes seen in the last vehicle list, rebuilt on each redraw from every
     * vehicle, filtered or not. It feeds the filter dialog and the selected stop's route list, and
     * it iterates in HashSet order, not arrival order.
     */
    HashSet<String> vehicleCodesList = new HashSet<>();
    /**
     * Maps each code's first-appearance index to the code; for example, vehicles with codes 26,
     * 37, 26 give {0: 26, 1: 37}.
     */
    HashMap<Integer, String> vehicleCodesHashMap = new HashMap<Integer, String>();
    /**
     * Route codes picked in the filter dialog; an empty list means no code filter is applied.
     */
    final List<String> mSelectedCodes = new ArrayList<String>();
    /**
     * Launch mode from the extras. 1 shows stops near a location, and 2 or 3 follow the vehicles
     * for a given stop. Any other value, including a missing key, only centres the map.
     */
    private int scenario = 0;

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
     * Hides the top panel while stops are shown and reveals it in vehicle mode. topPanel is looked
     * up in setupMap, so this must not be called before the map is ready.
     */
    public void setShowingStops(boolean showing) {
        if (showing) {
            topPanel.setVisibility(View.GONE);
        } else {
            topPanel.setVisibility(View.VISIBLE);
        }
        this.showingStops = showing;
    }

    protected Cursor cursor;
    /**
     * Marker-to-model maps for whatever is on the map now, kept in insertion order. secureMapClear
     * empties both, so lookups only succeed for markers from the latest draw.
     */
    public final LinkedHashMap<Marker, Stop> stopsMarkers = new LinkedHashMap<>();
    public final LinkedHashMap<Marker, Vehicle> vehiclesMarkers = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity_huawei);
        databaseHelper = new DatabaseHelper(this);
        databaseHelper.createDataBase();
        databaseHelper.openDatabase();
        db = databaseHelper.getWritableDatabase();
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Runs once, from onMapReady. It centres the camera, wires the views and listeners, then acts
     * on the launch extras. Views are looked up here rather than in onCreate, so anything touching
     * topPanel, title or disabledIcon depends on the map having loaded.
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
        // Flipping the flag only shows the loading dialog. The change takes effect when the next
        // vehicle update redraws through createVehiclesMarkers, which also hides that dialog.
        disabledIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (optimizedFilter) {
                    optimizedFilter = false;
                    disabledIcon.setImageResource(R.drawable.disabled_icon_disabled);
                } else {
                    optimizedFilter = true;
                    disabledIcon.setImageResource(R.drawable.disabled_icon);
                }
                displayLoading();
            }
        });
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // getInt returns 0 when the key is missing, so no scenario branch runs.
            scenario = extras.getInt("scenario");
            if (scenario == 1) {
                setShowingStops(true);
                latitude = extras.getDouble("latitude");
                longitude = extras.getDouble("longitude");
                // Before the first redraw, the selected-stop window is preset as the one to
                // reopen.
                if (firstLoading) {
                    lastOpenedVehicleWindow = "";
                    lastOpenedSelectedStopWindow = 1;
                    lastOpenedMyLocation = 0;
                }
                // Both coordinates must be non-zero; otherwise no marker is added and no task
                // starts.
                if (latitude != 0 && longitude != 0) {
                    Log.d("fennolix", "latitude intent: " + latitude);
                    Log.d("fennolix", "longitude intent: " + longitude);
                    myLocation = new LatLng(latitude, longitude);
                    addMyLocation(latitude, longitude);
                    dialog = new ProgressDialog(HuaweiMapActivity.this);
                    dialog.setMessage("Učitavanje...");
                    dialog.show();
                    // The coordinates go to the task as strings. The dialog shown just above is
                    // hidden by createStopsMarkers.
                    getClosestStops(Double.toString(latitude), Double.toString(longitude));
                }
            } else if (scenario == 2 || scenario == 3) {
                // The stop is built entirely from the extras, with no database lookup.
                String stopId = extras.getString(STOP_ID_KEY);
                String stopName = extras.getString(STOP_NAME_KEY);
                double stopLatitude = extras.getDouble(STOP_LATITUDE_KEY);
                double stopLongitude = extras.getDouble(STOP_LONGITUDE_KEY);
                String routeList = extras.getString(STOP_ROUTE_LIST_KEY);
                Log.d("DEVTAG", "stopId" + stopId + ",stopName" + stopName + ",stopLatitude" + stopLatitude + ",stopLongitude" + stopLongitude + ",routeList" + routeList + ",");
                selectedStop = new Stop();
                selectedStop.setId(stopId);
                selectedStop.setName(stopName);
                selectedStop.setLatitude(stopLatitude);
                selectedStop.setLongitude(stopLongitude);
                selectedStop.setRouteList(routeList);
                if (firstLoading) {
                    lastOpenedVehicleWindow = "";
                    lastOpenedSelectedStopWindow = 1;
                    lastOpenedMyLocation = 0;
                }
                dialog = new ProgressDialog(HuaweiMapActivity.this);
                dialog.setMessage("Učitavanje...");
                dialog.show();
                // One fetch starts here. startUpdates below then runs the same fetch again at
                // once, and every ten seconds after that.
                getVehiclePositions(stopId);
                setShowingStops(false);
                setShowingVehicles(true);
                // The runnable reads selectedStop at every tick, so replacing selectedStop later
                // redirects the polling to the new stop.
                mUIUpdater = new UIUpdater(new Runnable() {
                    @Override
                    public void run() {
                        getVehiclePositions(selectedStop.getId());
                        setShowingStops(false);
                        setShowingVehicles(true);
                    }
                });
                mUIUpdater.startUpdates();
            }
        }
        // openMarker must run before secureMapClear, because it looks the marker up in
        // stopsMarkers and the clear empties that map. Tapping a vehicle or my-location window
        // only closes it.
        map.setOnInfoWindowClickListener(new HuaweiMap.OnInfoWindowClickListener() {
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
        // Records which kind of marker was tapped. Returning false lets the map apply its default
        // click handling, which opens the info window.
        map.setOnMarkerClickListener(new HuaweiMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                checkClickedMarkerType(marker);
                return false;
            }
        });
        FennoLixInfoWindowAdapterHuawei adapter = new FennoLixInfoWindowAdapterHuawei(this);
        map.setInfoWindowAdapter(adapter);
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRouteSelectChoice();
            }
        });
    }

    private void getClosestStops(final String latitude, final String longitude) {
        GetClosestStopsTaskHuawei getClosestStopsTask = new GetClosestStopsTaskHuawei(this);
        getClosestStopsTask.execute(latitude, longitude);
    }

    private void getVehiclePositions(final String stopId) {
        GetVehiclePositionsTaskHuawei getVehiclePositionsTask = new GetVehiclePositionsTaskHuawei(this);
        getVehiclePositionsTask.execute(stopId);
    }

    /**
     * The returned marker is kept in myLocationMarker so clicks on it can be recognised and its
     * window reopened.
     */
    private void addMyLocation(double latitude, double longitude) {
        myLocationMarker = map.addMarker(new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .title("Vi ste ovde")
                .snippet("Vasa poslednja ažurirana lokacija.")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location_marker)));
    }


    /**
     * Centres on my location at zoom 13 after stops are drawn; without a my-location marker the
     * camera stays where it is.
     */
    public void runBoundsOnStops() {
        if (myLocationMarker != null) {
            CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(myLocationMarker.getPosition().latitude, myLocationMarker.getPosition().longitude));
            CameraUpdate zoom = CameraUpdateFactory.zoomTo(13);
            map.moveCamera(center);
            map.animateCamera(zoom);
        }
    }

    /**
     * Only the first call zooms to the selected stop at 15 and opens its window, and only when
     * selectedStop is set. Every later call leaves the camera alone and reopens the window
     * recorded in the lastOpened fields.
     */
    public void runBoundsOnVehicles() {
        if (firstLoading) {
            Log.d("fennolix", "firstload");
            if (selectedStop != null) {
                CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(selectedStop.getLatitude(), selectedStop.getLongitude()));
                CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);
                map.moveCamera(center);
                map.animateCamera(zoom);
                if (selectedStopMarker != null) {
                    if (!selectedStopMarker.isInfoWindowShown()) {
                        selectedStopMarker.showInfoWindow();
                    }
                }
            }
            firstLoading = false;
        } else {
            Log.d("fennolix", "openLastOpenedWindow");
            openLastOpenedWindow();
        }
    }

    /**
     * Adds one labelled marker per stop and records it in stopsMarkers, without clearing the map
     * first, then centres on my location. A null list skips the camera move, while an empty list
     * still makes it. The loading dialog is hidden in every case.
     */
    public void createStopsMarkers(ArrayList<Stop> stopsList) {
        if (stopsList != null) {
            if (stopsList.size() > 0) {
                for (Stop stop : stopsList) {
                    // A new IconGenerator is made for each stop and renders the stop id as the
                    // marker bitmap.
                    IconGenerator iconFactory = new IconGenerator(this);
                    iconFactory.setStyle(IconGenerator.STYLE_WHITE);
                    Bitmap bitmap = iconFactory.makeIcon(stop.getId());
                    Marker marker = map.addMarker(new MarkerOptions()
                            .position(new LatLng(stop.getLatitude(), stop.getLongitude()))
                            .title(stop.getId() + " ( " + stop.getName() + " )")
                            .snippet("")
                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
                    Log.d("fennolix", "name: " + stop.getName());
                    stopsMarkers.put(marker, stop);
                }
            }
            runBoundsOnStops();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Checks a recorded vehicle id first, then the selected stop, then my location. Vehicles are
     * matched by Vehicle id, not by Marker, because each redraw creates new markers. For example,
     * after a tap on vehicle "X" and a refresh, the new marker whose vehicle has id "X" gets its
     * window opened.
     */
    public void openLastOpenedWindow() {
        if (!lastOpenedVehicleWindow.equals("")) {
            for (Map.Entry<Marker, Vehicle> entry : vehiclesMarkers.entrySet()) {
                try {
                    Marker marker = entry.getKey();
                    Vehicle vehicle = null;
                    try {
                        vehicle = vehiclesMarkers.get(marker);
                    } catch (Exception e) {
                    }
                    if (vehicle != null && vehicle.getId().equals(lastOpenedVehicleWindow)) {
                        marker.showInfoWindow();
                    }
                } catch (IllegalArgumentException ex) {
                }
            }
        } else if (lastOpenedSelectedStopWindow != 0) {
            if (selectedStopMarker != null) {
                selectedStopMarker.showInfoWindow();
            }
        } else if (lastOpenedMyLocation != 0) {
            if (myLocationMarker != null) {
                myLocationMarker.showInfoWindow();
            }
        }
    }


    /**
     * Full redraw for vehicle mode. It wipes every marker, rebuilds the route-code set, draws the
     * vehicles that pass the filters and adds the selected stop again. It then zooms or reopens a
     * window. The my-location marker is not added here; the broadcast receiver does that.
     */
    public void createVehiclesMarkers(ArrayList<Vehicle> vehiclesList) {
        this.secureMapClear();
        vehicleCodesList.clear();
        vehicleCodesHashMap.clear();
        if (vehiclesList != null) {
            if (vehiclesList.size() > 0) {
                // i increases only when a new code appears, so it is the index of each code's
                // first appearance.
                int i = 0;
                for (Vehicle vehicle : vehiclesList) {
                    // Codes are collected from every vehicle before filtering, so the dialog still
                    // lists routes whose vehicles are currently hidden.
                    if (!vehicleCodesList.contains(vehicle.getCode())) {
                        vehicleCodesList.add(vehicle.getCode());
                        vehicleCodesHashMap.put(i, vehicle.getCode());
                        i++;
                    }
                    // When codes are chosen, a vehicle is drawn only if its code is selected and,
                    // with optimizedFilter on, isOptimized() is true. When none are chosen, every
                    // vehicle is drawn unless optimizedFilter is on, which keeps only optimized
                    // ones. For example, with selection [26], the filter on, and vehicles 26
                    // optimized, 26 plain and 37 optimized, only the first is drawn.
                    if (mSelectedCodes != null && mSelectedCodes.size() != 0) {
                        if (optimizedFilter) {
                            if (mSelectedCodes.contains(vehicle.getCode()) && vehicle.isOptimized()) {
                                Log.d("fennolix", "from filter - vehicle code: " + vehicle.getCode());
                                Marker marker = map.addMarker(new MarkerOptions()
                                        .position(new LatLng(vehicle.getLatitude(), vehicle.getLongitude()))
                                        .title(vehicle.getCode())
                                        .snippet(vehicle.getName())
                                        .icon(BitmapDescriptorFactory.fromBitmap(typeToIconGenerator(vehicle.getType(), this).makeIcon(vehicle.getCode()))));
                                vehiclesMarkers.put(marker, vehicle);
                            } else {
                                Log.d("fennolix", "not in filter - ignore vehicle code: " + vehicle.getCode());
                            }
                        } else {
                            if (mSelectedCodes.contains(vehicle.getCode())) {
                                Log.d("fennolix", "from filter - vehicle code: " + vehicle.getCode());
                                Marker marker = map.addMarker(new MarkerOptions()
                                        .position(new LatLng(vehicle.getLatitude(), vehicle.getLongitude()))
                                        .title(vehicle.getCode())
                                        .snippet(vehicle.getName())
                                        .icon(BitmapDescriptorFactory.fromBitmap(typeToIconGenerator(vehicle.getType(), this).makeIcon(vehicle.getCode()))));
                                vehiclesMarkers.put(marker, vehicle);
                            } else {
                                Log.d("fennolix", "not in filter - ignore vehicle code: " + vehicle.getCode());
                            }
                        }
                    } else {
                        if (!optimizedFilter) {
                            Marker marker = map.addMarker(new MarkerOptions()
                                    .position(new LatLng(vehicle.getLatitude(), vehicle.getLongitude()))
                                    .title(vehicle.getCode())
                                    .snippet(vehicle.getName())
                                    .icon(BitmapDescriptorFactory.fromBitmap(typeToIconGenerator(vehicle.getType(), this).makeIcon(vehicle.getCode()))));
                            Log.d("fennolix", "vehicle code: " + vehicle.getCode());
                            vehiclesMarkers.put(marker, vehicle);
                        } else {
                            if (vehicle.isOptimized()) {
                                Marker marker = map.addMarker(new MarkerOptions()
                                        .position(new LatLng(vehicle.getLatitude(), vehicle.getLongitude()))
                                        .title(vehicle.getCode())
                                        .snippet(vehicle.getName())
                                        .icon(BitmapDescriptorFactory.fromBitmap(typeToIconGenerator(vehicle.getType(),
                                                this).makeIcon(vehicle.getCode()))));
                                Log.d("fennolix", "vehicle code: " + vehicle.getCode());
                                vehiclesMarkers.put(marker, vehicle);
                            } else {
                                Log.d("fennolix", "vehicle code: " + vehicle.getCode() + " not with ramp");
                            }
                        }
                    }
                }
            } else {
                Log.d("DEVTAG", "vehicle size < 0");
            }

            // The selected stop marker is drawn again after the clear. Its route list is replaced
            // by the codes of the vehicles just received, for example "26, 37".
            if (selectedStop != null) {
                IconGenerator iconFactory = new IconGenerator(this);
                iconFactory.setStyle(IconGenerator.STYLE_WHITE);
                Bitmap bitmap = iconFactory.makeIcon(selectedStop.getId());
                selectedStop.setRouteList(generateVehicleList());
                selectedStopMarker = map.addMarker(new MarkerOptions()
                        .position(new LatLng(selectedStop.getLatitude(), selectedStop.getLongitude()))
                        .title(selectedStop.getId() + " ( " + selectedStop.getName() + " )")
                        .snippet("")
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
            }
            // The camera step runs even when the list is empty, as long as it is not null.
            runBoundsOnVehicles();
        } else {
            Log.d("DEVTAG", "null vehicles");
        }
        // Hides any loading dialog, including one shown by the filter controls.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Switches from stop mode to vehicle mode for the tapped stop. It sets selectedStop, shows
     * loading, fetches once and starts a ten-second poll. A marker that is not in stopsMarkers,
     * such as a vehicle, only produces a log line.
     */
    private void openMarker(Marker marker) {
        Stop stop = null;
        try {
            stop = stopsMarkers.get(marker);
        } catch (Exception ex) {
        }
        if (stop != null) {
            selectedStop = new Stop();
            selectedStop.setId(stop.getId());
            selectedStop.setName(stop.getName());
            selectedStop.setLatitude(stop.getLatitude());
            selectedStop.setLongitude(stop.getLongitude());
            selectedStop.setRouteList(stop.getRouteList());
            selectedStop.setDistance(stop.getDistance());
            String distance = String.format("%.2f", Double.parseDouble(stop.getDistance()));
            Log.d("fennolix", " stop id: " + stop.getId());
            selectedStop = stop;
            dialog = new ProgressDialog(HuaweiMapActivity.this);
            dialog.setMessage("Učitavanje...");
            dialog.show();
            getVehiclePositions(stop.getId());
            setShowingStops(false);
            setShowingVehicles(true);
            mUIUpdater = new UIUpdater(new Runnable() {
                @Override
                public void run() {
                    getVehiclePositions(selectedStop.getId());
                    setShowingStops(false);
                    setShowingVehicles(true);
                }
            });
            mUIUpdater.startUpdates();
        } else {
            Log.d("fennolix", "Exception marker not stop");
        }
    }

    /**
     * Removes every marker and empties both model maps, then clears the map itself. Each removal
     * catches IllegalArgumentException so one failing marker does not stop the loop.
     * myLocationMarker and selectedStopMarker still hold the removed markers afterwards, so
     * callers that want them visible must add them again.
     */
    private void secureMapClear() {
        for (Map.Entry<Marker, Stop> entry : stopsMarkers.entrySet()) {
            try {
                Marker marker = entry.getKey();
                marker.remove();
            } catch (IllegalArgumentException exception) {
            }
        }
        stopsMarkers.clear();
        for (Map.Entry<Marker, Vehicle> entry : vehiclesMarkers.entrySet()) {
            try {
                Marker marker = entry.getKey();
                marker.remove();
            } catch (IllegalArgumentException exception) {
            }
        }
        vehiclesMarkers.clear();
        if (myLocationMarker != null) {
            myLocationMarker.remove();
        }
        if (selectedStopMarker != null) {
            selectedStopMarker.remove();
        }
        // map.clear() also drops anything that was added outside the two model maps.
        map.clear();
    }


    /**
     * Picks a bubble colour from the vehicle type code, using the same codes as typeToText. Codes
     * 1, 5, 10 and any unlisted code give blue; 6 and 7 give orange; 8, 12, 14 and 15 give red. A
     * new generator is returned on each call, and makeIcon on it draws the vehicle code.
     */
    public IconGenerator typeToIconGenerator(int type, Context context) {
        IconGenerator iconFactory = new IconGenerator(context);

        switch (type) {
            case 1:
                iconFactory.setStyle(IconGenerator.STYLE_BLUE);
                break;
            case 5:
                iconFactory.setStyle(IconGenerator.STYLE_BLUE);
                break;
            case 6:
                iconFactory.setStyle(IconGenerator.STYLE_ORANGE);
                break;
            case 7:
                iconFactory.setStyle(IconGenerator.STYLE_ORANGE);
                break;
            case 8:
                iconFactory.setStyle(IconGenerator.STYLE_RED);
                break;
            case 10:
                iconFactory.setStyle(IconGenerator.STYLE_BLUE);
                break;
            case 12:
                iconFactory.setStyle(IconGenerator.STYLE_RED);
                break;
            case 14:
                iconFactory.setStyle(IconGenerator.STYLE_RED);
                break;
            case 15:
                iconFactory.setStyle(IconGenerator.STYLE_RED);
                break;

            default:
                iconFactory.setStyle(IconGenerator.STYLE_BLUE);
        }
        return iconFactory;
    }

    /**
     * Receives vehicle JSON as the UPDATE_JSON extra of the local UPDATE_VEHICLE_ACTION broadcast.
     * It is registered only between onResume and onPause, so updates sent while paused are never
     * seen. Drawing is posted to the UI thread because it touches the map and views.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("fennolix", "update received");
            if (intent.getAction().equals("UPDATE_VEHICLE_ACTION")) {
                Log.d("fennolix", "UPDATE_VEHICLE_ACTION");
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    final String updateJson = bundle.getString("UPDATE_JSON");
                    Log.d("fennolix", "STRING RECEIVED: " + updateJson);
                    showingVehicles = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The optimized toggle becomes visible only once vehicle data has
                            // arrived.
                            disabledIcon.setVisibility(View.VISIBLE);
                            createVehiclesMarkers(StaticMethodsAndFields.parseVehicles(updateJson));
                            if (myLocation != null) {
                                // Added again because createVehiclesMarkers wiped it.
                                addMyLocation(myLocation.latitude, myLocation.longitude);
                            }
                            // This is a second call after the one inside createVehiclesMarkers. On
                            // the first update, that inner call zooms and clears firstLoading, so
                            // this one reopens the recorded window.
                            runBoundsOnVehicles();
                        }
                    });
                }
            } else {
                Log.d("fennolix", "NOT UPDATE_VEHICLE_ACTION");
            }
        }
    };

    /**
     * On the first resume mUIUpdater is still null, because it is created only after the map is
     * ready. After a pause, this restarts polling with an immediate fetch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("UPDATE_VEHICLE_ACTION"));
        if (mUIUpdater != null) {
            mUIUpdater.startUpdates();
        }
    }

    /**
     * Stops the receiver and the polling together, so nothing redraws while the activity is not in
     * front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        if (mUIUpdater != null) {
            mUIUpdater.stopUpdates();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Joins the route codes with ", " and no trailing separator, because the counter i equals size
     * only on the last element. For example, {26, 37} gives "26, 37", and an empty set gives "".
     */
    public String generateVehicleList() {
        int i = 1;
        String combo = "";
        int size = vehicleCodesList.size();
        for (String vehicle : vehicleCodesList) {
            if (i != size) {
                combo += vehicle + ", ";
            } else {
                combo += vehicle;
            }
            i++;
        }
        return combo;
    }

    @Override
    public void onMapReady(HuaweiMap huaweiMap) {
        this.map = huaweiMap;
        setupMap();
    }

    /**
     * Repeats a task on the main looper: the wrapper runs the task, then posts itself again after
     * UPDATE_INTERVAL. Each startUpdates begins a new chain at once, and stopUpdates cancels the
     * pending post. Start and stop therefore have to alternate to keep a single chain.
     */
    public class UIUpdater {
        private Handler mHandler = new Handler(Looper.getMainLooper());
        private Runnable mStatusChecker;
        /**
         * In milliseconds, as postDelayed expects.
         */
        private int UPDATE_INTERVAL = 10000; // 10sec default

        public UIUpdater(final Runnable uiUpdater) {
            mStatusChecker = new Runnable() {
                @Override
                public void run() {
                    // The task runs before the repost, so a task that throws ends the chain.
                    uiUpdater.run();
                    mHandler.postDelayed(this, UPDATE_INTERVAL);
                }
            };
        }

        /**
         * UPDATE_INTERVAL is set after the wrapper is built, which still works because the wrapper
         * reads the field each time it posts.
         */
        public UIUpdater(final Runnable runnable, int updateInterval) {
            this(runnable);
            UPDATE_INTERVAL = updateInterval;
        }

        public synchronized void startUpdates() {
            // Runs the first tick directly on the calling thread, not through the handler.
            mStatusChecker.run();
        }

        public synchronized void stopUpdates() {
            mHandler.removeCallbacks(mStatusChecker);
        }
    }

    /**
     * Sets exactly one of the three lastOpened trackers for the tapped marker and clears the other
     * two. Vehicles are checked first, then my location, then the selected stop. A tap on a stop
     * marker in stop mode matches none of them and leaves the trackers unchanged.
     */
    public void checkClickedMarkerType(Marker clickedMarker) {
        for (Map.Entry<Marker, Vehicle> entry : vehiclesMarkers.entrySet()) {
            try {
                Marker marker = entry.getKey();
                if (marker.equals(clickedMarker)) {
                    Vehicle vehicle = null;
                    try {
                        vehicle = vehiclesMarkers.get(clickedMarker);
                    } catch (Exception ex) {
                    }
                    if (vehicle != null) {
                        Log.d("fennolix", "vehiclesMarkers opened with id:" + vehicle.getId());
                        lastOpenedVehicleWindow = vehicle.getId();
                        lastOpenedSelectedStopWindow = 0;
                        lastOpenedMyLocation = 0;
                        return;
                    }
                }
            } catch (IllegalArgumentException ex) {
            }
        }
        if (myLocationMarker != null) {
            if (myLocationMarker.equals(clickedMarker)) {
                Log.d("fennolix", "myLocationMarker opened");
                lastOpenedMyLocation = 1;
                lastOpenedVehicleWindow = "";
                lastOpenedSelectedStopWindow = 0;
                return;
            } else {
                Log.d("fennolix", "myLocationMarker not opened");
            }
        }
        if (selectedStop != null) {
            if (selectedStopMarker.equals(clickedMarker)) {
                Log.d("fennolix", "selectedStop opened");
                lastOpenedSelectedStopWindow = 1;
                lastOpenedVehicleWindow = "";
                lastOpenedMyLocation = 0;
                return;
            } else {
                Log.d("fennolix", "selectedStop not opened");
            }
        }
    }

    private void showRouteSelectChoice() {
        // Every time the dialog opens it starts with nothing selected and no items checked, so the
        // previous filter is discarded.
        mSelectedCodes.clear();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Odaberite željene linije");

        // Items come from vehicleCodesList in its iteration order, and which is mapped back
        // through the same array, so a redraw while the dialog is open cannot change them.
        final CharSequence[] codes = vehicleCodesList.toArray(new CharSequence[mSelectedCodes.size()]);
        builder.setMultiChoiceItems(codes, null,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked) {
                            Log.d("DEVTAG", "adding to selected (" + which + ")-> " + codes[which]);
                            mSelectedCodes.add((String) codes[which]);
                        } else if (mSelectedCodes.contains(codes[which])) {
                            Log.d("DEVTAG", "removing from selected (" + which + ") -> " + vehicleCodesHashMap.get(which));
                            mSelectedCodes.remove(codes[which]);
                        }
                    }
                });


        // OK only shows loading and writes the chosen codes, comma-joined, to the title. The new
        // filter is applied by the next vehicle redraw.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                displayLoading();
                Iterator iterator = mSelectedCodes.iterator();
                String selectedCode = "";
                while (iterator.hasNext()) {
                    selectedCode += iterator.next() + ",";
                }
                try {
                    // Drops the trailing comma, so "26,37," becomes "26,37". With nothing selected
                    // the string is empty, substring(0, -1) throws, the title is cleared and the
                    // loading dialog is hidden at once.
                    selectedCode = selectedCode.substring(0, selectedCode.length() - 1);
                    title.setText(selectedCode);
                } catch (StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    title.setText("");
                    hideLoading();
                }
            }
        });

        builder.show();
    }

    /**
     * Each call replaces the dialog reference, so hideLoading and the marker builders act only on
     * the latest dialog.
     */
    private void displayLoading() {
        dialog = new ProgressDialog(HuaweiMapActivity.this);
        dialog.setMessage("Učitavanje...");
        dialog.show();
    }

    private void hideLoading() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mapmenu, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every handled item returns true except the save item, which breaks out and returns false
        // after its work.
        switch (item.getItemId()) {
            case R.id.odabrane_stanice: {
                Intent intent = new Intent(this, Favorites.class);
                startActivity(intent);
                return true;
            }
            case R.id.pretraga_stanica_naziv: {
                Intent intent = new Intent(this, FindCustomStationByName.class);
                startActivity(intent);
                return true;
            }
            case R.id.pretraga_stanica_broj: {
                Intent intent = new Intent(this, FindCustomStationByNumber.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            }
            case R.id.pronadji_najblize_stanice: {
                // Goes through the start again, which reads the current location and opens the
                // map on the stops nearest it.
                reloadActivity();
                return true;
            }
            case R.id.azuriranje_baze_stanica: {
                Intent intent = new Intent(this, FileDownloadActivity.class);
                startActivity(intent);
                return true;
            }
            case R.id.o_aplikaciji: {
                Intent intent = new Intent(this, About.class);
                startActivity(intent);
                return true;
            }
            case R.id.sacuvaj_stanicu_u_odabrane: {
                // Saving requires a selected stop with a non-empty id that is not already in the
                // odabrane table.
                if (selectedStop != null && !selectedStop.getId().equals("")) {
                    if (!checkIfExists(selectedStop.getId())) {
                        Intent intent = new Intent(this, SaveStation.class);
                        intent.putExtra("item_id", selectedStop.getId());
                        intent.putExtra("item_text", selectedStop.getName());
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), "Stanica je već u listi odabranih.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Odaberite stanicu koju želite sačuvati.", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
        return false;
    }

    public void reloadActivity() {
        Intent intent = new Intent(this, LauncherActivity.class);
        startActivity(intent);
    }

    /**
     * Looks for a row in odabrane whose _id equals the argument, passed as a bound parameter; a
     * row count above zero means it exists. The cursor is closed before returning.
     */
    public boolean checkIfExists(String arg) {
        boolean exist;
        String check = "select 1 from odabrane where _id=?";
        Cursor cursor = db.rawQuery(check, new String[]{arg});
        startManagingCursor(cursor);
        exist = cursor.getCount() > 0;
        stopManagingCursor(cursor);
        cursor.close();
        return exist;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Exceptions in this cleanup are swallowed, so the dialog below is still cancelled.
        try {
            if (cursor != null) {
                stopManagingCursor(cursor);
                cursor.close();
            }
            databaseHelper.close();
        } catch (Exception ex) {
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    /**
     * Maps the same type codes as typeToIconGenerator to display labels. Unlisted codes fall back
     * to "autobus", the same label as code 1.
     */
    public String typeToText(int type) {
        String typeText;
        switch (type) {
            case 1:
                typeText = "autobus";
                break;
            case 5:
                typeText = "zglobni autobus";
                break;
            case 10:
                typeText = "minibus";
                break;
            case 6:
                typeText = "trolejbus";
                break;
            case 7:
                typeText = "zglobni trolejbus";
                break;
            case 8:
                typeText = "zglobni tramvaj";
                break;
            case 15:
                typeText = "CAF tramvaj";
                break;
            case 14:
                typeText = "Duwag tramvaj";
                break;
            case 12:
                typeText = "BG voz";
                break;
            default:
                typeText = "autobus";
        }
        return typeText;
    }
}
