package com.mivalio.models.alltaskdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of the task list from getAllTasks: a list of groups, each a list of tasks.
 */
public class AllTaskResponse {

    /**
     * Starts empty, so a page without data has no groups. An explicit JSON null still replaces it
     * with null.
     */
    @SerializedName("data")
    @Expose
    private ArrayList<ArrayList<Data>> data = new ArrayList<>();

    public ArrayList<ArrayList<Data>> getData() {
        return data;
    }

    public void setData(ArrayList<ArrayList<Data>> data) {
        this.data = data;
    }
}
