package com.mivalio.models.getCountryCode;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Country and continent codes of the caller's IP address, e.g. "IN" and "AS".
 */
public class Data {

    /**
     * Both codes are plain strings as sent and null when missing. Nothing here checks their length
     * or case.
     */
    @SerializedName("continent_code")
    @Expose
    private String continentCode;
    @SerializedName("country_code")
    @Expose
    private String countryCode;

    public String getContinentCode() {
        return continentCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
