package com.mivalio.models.taskdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of a task's history.
 */
public class TaskHistory implements Serializable {

    /**
     * "task_assignment" or "state_changed"; other types are not shown.
     */
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * UTC time as yyyy-MM-dd'T'HH:mm:ss.SSS'Z'.
     */
    @SerializedName("creation_datetime")
    @Expose
    private String creationDatetime;

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The trailing Z is quoted in the pattern, so a parser must be set to UTC itself; it reads no
     * zone from the text.
     */
    public String getCreationDatetime() {
        return creationDatetime;
    }
}
