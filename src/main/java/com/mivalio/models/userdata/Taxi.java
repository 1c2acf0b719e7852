package com.mivalio.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A vehicle of a taxi category.
 */
public class Taxi implements Serializable {

    /**
     * Minutes until the vehicle can arrive.
     */
    @SerializedName("eta")
    @Expose
    private Double eta;

    /**
     * Null when eta is absent. Unboxing a null into a double throws NullPointerException.
     */
    public Double getEta() {
        return eta;
    }
}
