package com.mivalio.models.getServiceProviders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Result of getServiceProviders: groups of agents, in which the same agent may appear more than
 * once.
 */
public class GetServiceProviders {

    /**
     * Unlike the groups' lists there is no default here, so a response without data leaves this
     * null.
     */
    @SerializedName("data")
    @Expose
    private ArrayList<Datum> data;

    public ArrayList<Datum> getData() {
        return data;
    }

    public void setData(ArrayList<Datum> data) {
        this.data = data;
    }
}
