package com.mivalio.models.superCategories;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mivalio.models.userdata.Datum;

import java.util.ArrayList;

/**
 * Data of the super-categories response: the offerings (form settings) the customer can choose
 * from. It is stored as a SuperCategories.
 */
public class SuperCategoriesData {

    /**
     * Empty, not null, when form_settings is absent, since Gson keeps the initializer. An explicit
     * JSON null still replaces it.
     */
    @SerializedName("form_settings")
    @Expose
    private ArrayList<Datum> formSettings = new ArrayList<>();

    public ArrayList<Datum> getFormSettings() {
        return formSettings;
    }
}
