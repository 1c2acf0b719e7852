package com.mivalio.models.subtask;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The value of a location cell: coordinates as text and the address.
 */
public class Location {

    @SerializedName("lat")
    @Expose
    private String lat;
    @SerializedName("lng")
    @Expose
    private String lng;
    @SerializedName("add")
    @Expose
    private String add;

    public Location(String lat, String lng, String add) {
        this.lat = lat;
        this.lng = lng;
        this.add = add;
    }

    /**
     * Package-private; Body.getLoc reads it.
     */
    String getAdd() {
        return add;
    }

    /**
     * Throws NumberFormatException when a coordinate is empty or not a number.
     */
    public LatLng getLatLng() {
        // Lat "12.5" and lng "-3.25" give LatLng(12.5, -3.25). A null coordinate throws
        // NullPointerException.
        return new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
    }
}
