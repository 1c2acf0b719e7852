package com.mivalio.models.jungleworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Settings of the maps service: the key that the maps calls send as fm_token.
 */
public class MapConfig {

    /**
     * When the key is absent, the defaults give an empty key rather than null. A JSON null still
     * sets the field to null.
     */
    @SerializedName("jungle_map")
    @Expose
    private JungleMap jungleMap = new JungleMap();

    public JungleMap getJungleMap() {
        return jungleMap;
    }

    public static class JungleMap {

        @SerializedName("android_fm_key")
        @Expose
        private String androidFmKey = "";

        public String getAndroidFmKey() {
            return androidFmKey;
        }
    }
}
