package com.mivalio.models.taskdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of getJobDetails: the requested task, as the only element of the list.
 */
public class TaskDetails {

    @SerializedName("data")
    @Expose
    private List<TaskData> data = new ArrayList<>();

    public List<TaskData> getData() {
        return data;
    }

    public void setData(ArrayList<TaskData> data) {
        this.data = data;
    }
}
