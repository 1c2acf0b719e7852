package com.mivalio.models.getCountryCode;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Result of the geo-IP lookup: the codes in data, plus the envelope's geo and original values
 * copied across as received.
 */
public class GetCountryCode {

    /**
     * Null when the lookup sent no data.
     */
    @SerializedName("data")
    @Expose
    private Data data;
    @SerializedName("geo")
    @Expose
    private Object geo;
    @SerializedName("original")
    @Expose
    private Object original;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * geo and original have setters only; nothing in this class reads them back.
     */
    public void setGeo(Object geo) {
        this.geo = geo;
    }

    public void setOriginal(Object original) {
        this.original = original;
    }
}
