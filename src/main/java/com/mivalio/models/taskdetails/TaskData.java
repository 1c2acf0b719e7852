/*
 * Holds one task as Gson reads it from the response, and is Serializable so the whole task, with
 * its nested Fields, TaskHistory and FleetMovement objects, can be passed between screens. Fields,
 * taskHistory and fleetMovement are created empty, so a response that leaves those keys out still
 * gives non-null values to callers.
 */
package com.mivalio.models.taskdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One task as returned by getJobDetails. Flags are sent as 0/1 numbers; the boolean getters are
 * true only for 1. Text the screen shows without a null check comes back as "" when missing.
 */
public class TaskData implements Serializable {

    /**
     * A primitive int, so a missing job_id reads as 0 rather than null.
     */
    @SerializedName("job_id")
    @Expose
    private int jobId;
    @SerializedName("job_hash")
    @Expose
    private String jobHash;
    @SerializedName("order_id")
    @Expose
    private String orderId;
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
    /**
     * jobVertical and formId are also primitives and read as 0 when missing.
     */
    @SerializedName("job_vertical")
    @Expose
    private int jobVertical;
    @SerializedName("form_id")
    @Expose
    private int formId;
    /**
     * Address and date-time text are returned exactly as sent, with null when missing, and parsing
     * the dates is left to callers.
     */
    @SerializedName("job_address")
    @Expose
    private String jobAddress;
    /**
     * Date-time text in the form DateUtils.parseDateAs reads, like jobDeliveryDatetime.
     */
    @SerializedName("job_pickup_datetime")
    @Expose
    private String jobPickupDatetime;
    @SerializedName("job_delivery_datetime")
    @Expose
    private String jobDeliveryDatetime;
    @SerializedName("customer_username")
    @Expose
    private String customerUsername;
    @SerializedName("customer_email")
    @Expose
    private String customerEmail;
    @SerializedName("customer_phone")
    @Expose
    private String customerPhone;
    /**
     * OTP the customer gives the agent; 0 when the task has none.
     */
    @SerializedName("customer_task_otp")
    @Expose
    private int customerTaskOtp;
    /**
     * fleetId is text, unlike jobId; it and the other agent getters return null when missing,
     * except getFleetNotes.
     */
    @SerializedName("fleet_id")
    @Expose
    private String fleetId;
    @SerializedName("fleet_name")
    @Expose
    private String fleetName;
    @SerializedName("fleet_phone")
    @Expose
    private String fleetPhone;
    @SerializedName("fleet_image")
    @Expose
    private String fleetImage;
    @SerializedName("fleet_notes")
    @Expose
    private String fleetNotes;
    @SerializedName("is_call_btn_enabled")
    @Expose
    private int isCallBtnEnabled;
    /**
     * isCompleted, isTaskSuccessful and isTaskCanceled are separate numbers with no rule tying
     * them together here, so each getter reads only its own field.
     */
    @SerializedName("is_completed")
    @Expose
    private int isCompleted;
    @SerializedName("is_task_successful")
    @Expose
    private int isTaskSuccessful;
    @SerializedName("is_task_canceled")
    @Expose
    private int isTaskCanceled;
    @SerializedName("is_job_unassigned")
    @Expose
    private int isJobUnassigned;
    /**
     * The empty defaults hold only when the key is absent, because Gson fills the fields of an
     * object built with this class's no-argument constructor.
     */
    @SerializedName("fields")
    @Expose
    private Fields fields = new Fields();
    @SerializedName("task_history")
    @Expose
    private List<TaskHistory> taskHistory = new ArrayList<>();
    @SerializedName("fleet_movement")
    @Expose
    private List<FleetMovement> fleetMovement = new ArrayList<>();

    public int getJobId() {
        return jobId;
    }

    public String getJobHash() {
        return jobHash;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getJobType() {
        return jobType;
    }

    public int getJobStatus() {
        return jobStatus;
    }

    public int getJobVertical() {
        return jobVertical;
    }

    public int getFormId() {
        return formId;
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

    /**
     * Returns "" for a missing name, so callers can call string methods on it or set it into a
     * view without a null check; getCustomerEmail has no such fallback.
     */
    public String getCustomerUsername() {
        return customerUsername == null ? "" : customerUsername;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public String getCustomerPhone() {
        return customerPhone == null ? "" : customerPhone;
    }

    public int getCustomerTaskOtp() {
        return customerTaskOtp;
    }

    public String getFleetId() {
        return fleetId;
    }

    public String getFleetName() {
        return fleetName;
    }

    public String getFleetPhone() {
        return fleetPhone;
    }

    public String getFleetImage() {
        return fleetImage;
    }

    public String getFleetNotes() {
        return fleetNotes == null ? "" : fleetNotes;
    }

    /**
     * The getter shares the field's name but tests the int: 1 gives true, while 0, 2 or a missing
     * value (read as 0) give false.
     */
    public boolean isCallBtnEnabled() {
        return isCallBtnEnabled == 1;
    }

    public boolean isCompleted() {
        return isCompleted == 1;
    }

    public boolean isTaskSuccessful() {
        return isTaskSuccessful == 1;
    }

    public boolean isTaskCanceled() {
        return isTaskCanceled == 1;
    }

    public boolean isJobUnassigned() {
        return isJobUnassigned == 1;
    }

    public Fields getFields() {
        return fields;
    }

    public List<TaskHistory> getTaskHistory() {
        return taskHistory;
    }

    public List<FleetMovement> getFleetMovement() {
        return fleetMovement;
    }
}
