package com.mivalio.models.NLevelWorkFlowModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The catalogue categories of an N-level offering: one list per level, so index 0 holds the top
 * level.
 */
public class NLevelWorkFlowData implements Serializable {

    /**
     * Starts empty, so a response without data has no levels rather than null. An explicit JSON
     * null still sets it to null.
     */
    @SerializedName("data")
    @Expose
    private ArrayList<ArrayList<Datum>> data = new ArrayList<>();

    public ArrayList<ArrayList<Datum>> getData() {
        return data;
    }

    public void setData(ArrayList<ArrayList<Datum>> data) {
        this.data = data;
    }
}
