package com.fennolix.parcelable;

/**
 * A saved stop as Favorites reads it from the stanice table, with every value kept as a string.
 */
public class Stop {
    private String id = "";
    private String name = "";
    private String routeList = "";
    private String latitude = "";
    private String longitude = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRouteList(String routeList) {
        this.routeList = routeList;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
