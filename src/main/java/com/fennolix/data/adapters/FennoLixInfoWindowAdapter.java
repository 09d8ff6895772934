/*
 * Builds the info window contents for Google Maps markers from state held on MapActivity.
 * getInfoWindow returns null, so the map calls getInfoContents, which inflates a fresh info_window
 * layout for each call. It then runs up to four independent checks in order: selected stop marker,
 * own location marker, stop markers and vehicle markers. When several checks match the same
 * marker, a later one overwrites the title, subtitle, distance and icon set by an earlier one.
 * Distances are shown in metres below 1 km and in kilometres otherwise, and the vehicle distance
 * comes from the static distFrom great-circle helper.
 */
package com.fennolix.data.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolix.MapActivity;
import com.fennolix.R;
import com.fennolix.data.models.Stop;
import com.fennolix.data.models.Vehicle;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class FennoLixInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    /**
     * Source of all shared state read here: the selected stop and its marker, the own location
     * marker, the stop and vehicle marker maps, the showing flags, the layout inflater and
     * typeToText.
     */
    MapActivity activity;

    public FennoLixInfoWindowAdapter(MapActivity activity){
        this.activity = activity;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
        // Return null here, so that getInfoContents() is called next.

    }

    @Override
    public View getInfoContents(Marker marker) {
        // Inflate the layouts for the info window, title and snippet.
        View infoWindow = activity.getLayoutInflater().inflate(R.layout.info_window, null);

        ImageView iv = infoWindow.findViewById(R.id.imageView);
        ImageView optimizedIcon = infoWindow.findViewById(R.id.optimizedIcon);
        TextView title = infoWindow.findViewById(R.id.title);
        TextView subtitle = infoWindow.findViewById(R.id.subtitle);
        TextView distance = infoWindow.findViewById(R.id.distance);

        // Markers are matched to the selected stop by LatLng equality rather than by identity, so
        // any marker at exactly that position takes this branch.
        if(activity.selectedStopMarker != null && activity.selectedStopMarker.getPosition().equals(marker.getPosition())
                && activity.selectedStop != null){
            //ako smo na kliknutoj stanici
            if(!activity.selectedStop.getDistance().equals("")){
                // The stored distance is a kilometre value held as a string; an empty string
                // leaves the field blank instead of being parsed.
                double dst = Double.parseDouble(activity.selectedStop.getDistance());

                // Example: 0.4567 km is shown as "~ 457 m", and 2.3456 km as "~ 2.35 km".
                if (dst < 1){
                    distance.setText("~ " + String.format("%.0f", (dst * 1000)) + " m");
                } else {
                    distance.setText("~ " + String.format("%.2f", (dst)) + " km");
                }
            } else {
                distance.setText("");
            }
            optimizedIcon.setVisibility(View.INVISIBLE);
            title.setText(activity.selectedStop.getName());
            // A route list longer than 20 characters is left out entirely rather than shortened,
            // so the window stays narrow.
            if(activity.selectedStop.getRouteList().length() > 20){
                subtitle.setText("");
            } else 
                subtitle.setText(activity.selectedStop.getRouteList());

        }

        if (activity.myLocationMarker != null && activity.myLocationMarker.getPosition().equals(marker.getPosition())){
            //ako smo na nasoj lokaciji
            title.setText(marker.getTitle());
            distance.setText(marker.getSnippet());
            optimizedIcon.setVisibility(View.INVISIBLE);


            // The subtitle shows the raw latitude and longitude on a second line, after the fixed
            // label.
            subtitle.setText("Geolokacija\n"+"( " + marker.getPosition().latitude + " , "+marker.getPosition().longitude+" )");
        } 

        if (activity.isShowingStops()){
            Stop stop = null;
            try{
                // Any exception from the lookup is swallowed, so stop stays null and the block
                // below is skipped.
                stop = activity.stopsMarkers.get(marker);
            } catch (Exception e){
                
            }

            if (stop != null){
                // Unlike the selected stop branch, this branch has no empty string check, so the
                // stop's distance must parse as a number.
                double dst = Double.parseDouble(stop.getDistance());

                if (dst < 1){
                    distance.setText("~ " + String.format("%.0f", (dst * 1000)) + " m");
                } else {
                    distance.setText("~ " + String.format("%.2f", (dst)) + " km");
                }
                title.setText(stop.getName());
                subtitle.setText("");
                optimizedIcon.setVisibility(View.INVISIBLE);
            }
        }

        if (activity.isShowingVehicles()) {
            Vehicle vehicle = null;
            try{
                vehicle = activity.vehiclesMarkers.get(marker);
            } catch (Exception e){

            }


            if (vehicle != null) {
                if(activity.selectedStopMarker != null){
                    // Vehicle distance is measured from the selected stop's marker, not from the
                    // user; with no stop selected the field is cleared.
                    double dst = distFrom(activity.selectedStopMarker.getPosition().latitude, activity.selectedStopMarker.getPosition().longitude,
                    vehicle.getLatitude(), vehicle.getLongitude());

                    if (dst < 1){
                        distance.setText("~ " + String.format("%.0f", (dst * 1000)) + " m");
                    } else {
                        distance.setText("~ " + String.format("%.2f", ((dst))) + " km");
                    }
                } else {
                    distance.setText("");
                }
                title.setText(vehicle.getName());
                subtitle.setText(activity.typeToText(vehicle.getType()));
                // The optimized icon is visible only for vehicles that report isOptimized; every
                // other branch hides it.
                if (vehicle.isOptimized()) {
                    optimizedIcon.setVisibility(View.VISIBLE);
                } else {
                    optimizedIcon.setVisibility(View.INVISIBLE);
                }
            }
        } 

        // Return the info window.
        return infoWindow;
    }

    /**
     * Rounds half up on the exact binary value of the double, e.g. round(0.125, 2) gives 0.13; a
     * negative places value throws IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bigDecimal = new BigDecimal(value);
        bigDecimal = bigDecimal.setScale(places, RoundingMode.HALF_UP);
        return bigDecimal.doubleValue();
    }

    /**
     * Haversine great-circle distance in kilometres on a sphere of radius 6371 km, e.g. one degree
     * of latitude at the same longitude gives about 111.19 km.
     */
    public static float distFrom(double lat1, double lng1, double lat2, double lng2) {
        double earthRadius = 6371.0; // kilometers (or 3958.75 miles)
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);
        double a = sindLat * sindLat
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * sindLng * sindLng;
        double c = Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 2;
        float dist = (float) (c * earthRadius);

        return dist;
    }

}
