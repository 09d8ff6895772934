/*
 * Holds one vehicle's identity, line code, coordinates, optimized flag and type code as plain
 * fields, with getters and setters that do no checks or conversion. Unlike the map's Stop, the
 * string fields have no starting value. Any of id, name or code that is never set stays null, and
 * unset numbers and the flag stay 0, 0.0 and false.
 */
package com.fennolix.data.models;

/**
 * A vehicle from the vehicle JSON: garage name, line code, position, optimized flag and the type
 * code that MapActivity.typeToText knows.
 */
public class Vehicle {
    private String id;
    private String name;
    private String code;
    private double latitude;
    private double longitude;
    private boolean optimized;
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isOptimized() {
        return optimized;
    }

    public void setOptimized(boolean optimized) {
        this.optimized = optimized;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
