/*
 * Gson fills array from the group's entries. The field starts empty, so a group sent without array
 * gives no providers instead of null.
 */
package com.mivalio.models.getServiceProviders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of service providers.
 */
public class Datum {

    @SerializedName("array")
    @Expose
    private List<Array> array = new ArrayList<>();

    public List<Array> getArray() {
        return array;
    }
}
