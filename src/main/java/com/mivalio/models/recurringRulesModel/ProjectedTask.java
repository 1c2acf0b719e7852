package com.mivalio.models.recurringRulesModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One projected occurrence of a recurring task. checked is screen state, not part of the
 * response.
 */
public class ProjectedTask {

    /**
     * yyyy-MM-dd.
     */
    @SerializedName("date")
    @Expose
    private String date;
    /**
     * 1 when this occurrence has been removed from the schedule.
     */
    @SerializedName("removed")
    @Expose
    private Integer removed;

    /**
     * Starts false for every occurrence parsed from a response.
     */
    private boolean checked;

    public String getDate() {
        return date;
    }

    /**
     * Null when the server omits removed, so unboxing it without a check throws
     * NullPointerException.
     */
    public Integer getRemoved() {
        return removed;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
