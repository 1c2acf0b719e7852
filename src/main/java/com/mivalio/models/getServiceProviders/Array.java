/*
 * Gson fills both fields from one agent entry. fleetId is an Integer, so it stays null when the
 * key is missing.
 */
package com.mivalio.models.getServiceProviders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One service provider (agent).
 */
public class Array {

    @SerializedName("fleet_id")
    @Expose
    private Integer fleetId;
    @SerializedName("fleet_name")
    @Expose
    private String fleetName;

    public Integer getFleetId() {
        return fleetId;
    }

    public String getFleetName() {
        return fleetName;
    }
}
