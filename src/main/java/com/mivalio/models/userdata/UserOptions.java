package com.mivalio.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A custom-field template: the fields shown for a pickup, delivery or extra task.
 */
public class UserOptions implements Serializable {

    /**
     * Gson leaves this null when the response has no items key, so callers must check before
     * iterating.
     */
    @SerializedName("items")
    @Expose
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }
}
