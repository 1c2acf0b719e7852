package com.mivalio.models.alltaskdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One task of the task list, as AllTasksAdapter shows it; its job id opens the task's details.
 */
public class Data {

    /**
     * Primitive ints, so a missing id, type or status reads as 0.
     */
    @SerializedName("job_id")
    @Expose
    private int jobId;
    /**
     * One of the Constants.TaskType values.
     */
    @SerializedName("job_type")
    @Expose
    private int jobType;
    /**
     * One of the Constants.TaskStatus values.
     */
    @SerializedName("job_status")
    @Expose
    private int jobStatus;
    @SerializedName("job_address")
    @Expose
    private String jobAddress;
    /**
     * Kept as the server's text, not parsed into dates, and null when the key is missing.
     */
    @SerializedName("job_pickup_datetime")
    @Expose
    private String jobPickupDatetime;
    @SerializedName("job_delivery_datetime")
    @Expose
    private String jobDeliveryDatetime;

    public int getJobId() {
        return jobId;
    }

    public int getJobType() {
        return jobType;
    }

    public int getJobStatus() {
        return jobStatus;
    }

    public String getJobAddress() {
        return jobAddress;
    }

    public String getJobPickupDatetime() {
        return jobPickupDatetime;
    }

    public String getJobDeliveryDatetime() {
        return jobDeliveryDatetime;
    }
}
