package com.mivalio.models.appConfiguration;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Holder of the app configuration returned by fetchAppConfig.
 */
public class AppConfigurationModel {

    /**
     * Null when the response has no data key, so check it before reading any flag.
     */
    @SerializedName("data")
    @Expose
    private Datum data;

    public Datum getData() {
        return data;
    }

    public void setData(Datum data) {
        this.data = data;
    }
}
