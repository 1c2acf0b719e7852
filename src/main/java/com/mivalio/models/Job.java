package com.mivalio.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One task in a job picker list.
 */
public class Job {

    /**
     * Both fields are primitive ints, so a missing job_id or job_type reads as 0.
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

    public int getJobId() {
        return jobId;
    }

    public int getJobType() {
        return jobType;
    }
}
