package com.mivalio.models.jungleworks;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A place from the maps service's reverse geocoding or place search: its id, its address and
 * its coordinates.
 */
public class PlaceData {

    @SerializedName("place_id")
    @Expose
    private String placeId;
    @SerializedName("address")
    @Expose
    private String address;
    /**
     * Primitive doubles, so missing coordinates read as 0 and getLatLng then gives the point 0, 0
     * rather than null.
     */
    @SerializedName("lat")
    @Expose
    private double lat;
    @SerializedName("lng")
    @Expose
    private double lng;

    public String getPlaceId() {
        return placeId;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        // A new LatLng on each call. LatLng clamps latitude to -90..90 and wraps longitude into
        // -180..180.
        return new LatLng(lat, lng);
    }
}
