package com.mivalio.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mivalio.models.superCategories.SuperCategoriesData;
import com.mivalio.models.userdata.Datum;

import java.util.ArrayList;

/**
 * The stored list of offerings (form settings) that the multiple-workflow home screen shows.
 */
public class SuperCategories {

    /**
     * Never null after these constructors. Gson parsing a JSON null for data can still set it to
     * null.
     */
    @SerializedName("data")
    @Expose
    private ArrayList<Datum> data = new ArrayList<>();

    public SuperCategories() {
    }

    /**
     * Takes the offerings of a super-categories response; a response without them gives an empty
     * list.
     */
    public SuperCategories(SuperCategoriesData superCategoriesData) {
        // An empty list from the response is kept. Only a null response or null settings leave the
        // empty default.
        if (superCategoriesData != null && superCategoriesData.getFormSettings() != null) {
            data = superCategoriesData.getFormSettings();
        }
    }

    public ArrayList<Datum> getData() {
        return data;
    }
}
