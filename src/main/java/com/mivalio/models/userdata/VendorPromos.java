/*
 * Holds the customer's promos under the "promos" key; the list starts out empty, so a response
 * without that key gives an empty list rather than null.
 */
package com.mivalio.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The promos offered to this customer.
 */
public class VendorPromos implements Serializable {

    @SerializedName("promos")
    @Expose
    private List<Promos> promos = new ArrayList<>();

    public List<Promos> getPromos() {
        return promos;
    }
}
