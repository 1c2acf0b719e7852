package com.mivalio.models.taskdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mivalio.models.userdata.Item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The custom fields filled in for a task. Items labelled "totalFare" and "currencySymbol" carry
 * the fare shown for finished tasks.
 */
public class Fields implements Serializable {

    @SerializedName("custom_field")
    @Expose
    private List<Item> customField = new ArrayList<>();

    public List<Item> getCustomField() {
        return customField;
    }
}
