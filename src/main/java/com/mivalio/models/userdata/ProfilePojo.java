/*
 * Wraps the data object of the updateProfile response for Gson; getData is null when the response
 * has no data.
 */
package com.mivalio.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Holder of the vendor details returned by updateProfile.
 */
public class ProfilePojo {

    @SerializedName("data")
    @Expose
    private VendorDetails data;

    public VendorDetails getData() {
        return data;
    }

    public void setData(VendorDetails data) {
        this.data = data;
    }
}
