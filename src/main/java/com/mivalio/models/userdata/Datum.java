/*
 * Configuration record for one form, filled by Gson from server JSON through the @SerializedName
 * keys. Most flags are Integers or ints that the getters return unchanged. A few getters derive
 * their value. getWorkFlow replaces a zero work flow with a value chosen from the pickup/delivery
 * flag, and getDeliveryOptions picks between the two option sets by that derived value.
 * getAdditionalOptions hides an option set that has no items. Several int flags become booleans
 * only when they equal 1.
 */
package com.mivalio.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mivalio.utility.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Datum implements Serializable {

    @SerializedName("vertical")
    @Expose
    private Integer vertical;
    @SerializedName("creation_datetime")
    @Expose
    private String creationDatetime;
    @SerializedName("payment_step")
    @Expose
    private Integer paymentStep;
    @SerializedName("is_tip_enabled")
    @Expose
    private Integer isTipEnabled;
    @SerializedName("tip_default_values")
    @Expose
    private String tipDefaultVlues;
    @SerializedName("tip_type")
    @Expose
    private Integer tip_type;
    @SerializedName("waiting_screen_time")
    @Expose
    private Integer waitingScreenTime;
    @SerializedName("show_waiting_screen")
    @Expose
    private Integer showWaitingScreen;
    /**
     * Declared as a primitive int, so a missing key leaves 0, whereas the Integer fields stay
     * null.
     */
    @SerializedName("show_prefilled_data")
    @Expose
    private int isShowPrefilledData;
    @SerializedName("is_rating_required")
    @Expose
    private Integer isRatingRequired;
    @SerializedName("pickup_delivery_flag")
    @Expose
    private Integer pickupDeliveryFlag;
    @SerializedName("is_scheduling_enabled")
    @Expose
    private Integer isSchedulingEnabled;
    @SerializedName("schedule_offset_time")
    @Expose
    private Integer scheduleOffsetTime;

    @SerializedName("is_destination_required")
    @Expose
    private Integer isDestinationRequired;
    @SerializedName("form_id")
    @Expose
    private Integer formId;
    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("form_name")
    @Expose
    private String formName;
    @SerializedName("color")
    @Expose
    private String color;
    @SerializedName("logo")
    @Expose
    private String logo;
    @SerializedName("userOptions")
    @Expose
    private UserOptions userOptions;
    @SerializedName("work_flow")
    @Expose
    private Integer workFlow;
    /**
     * The empty list is only a default for when the key is absent from the JSON; the value Gson
     * reads replaces it.
     */
    @SerializedName("categories")
    @Expose
    private List<Category> categories = new ArrayList<>();

    @SerializedName("deliveryOptions")
    @Expose
    private UserOptions deliveryOptions;
    @SerializedName("selected_template")
    @Expose
    private String selectedTemplate;
    @SerializedName("force_pickup_delivery")
    @Expose
    private int forcePickupDelivery;

    @SerializedName("cancel_config")
    @Expose
    private List<CancelConfig> cancelConfig = new ArrayList<>();

    @SerializedName("payment_methods")
    @Expose
    private List<PaymentMethod> paymentMethods = new ArrayList<>();

    @SerializedName("call_tasks_as")
    @Expose
    private String callTasksAs;

    @SerializedName("is_nlevel")
    @Expose
    private int isNlevel;

    @SerializedName("multiple_agents")
    @Expose
    private int multipleAgents;

    @SerializedName("is_multiple_task_allowed")
    @Expose
    private int is_multiple_task_allowed;

    /**
     * Typed as Object, so Gson stores whatever JSON shape arrives here (object, array, string or
     * number) without converting it.
     */
    @Expose
    @SerializedName("font")
    private Object font;

    @SerializedName("user_id")
    @Expose
    private Integer userId;

    @SerializedName("additionalOptions")
    @Expose
    private UserOptions additionalOptions;

    @SerializedName("recurring")
    @Expose
    private int recurring;

    @SerializedName("referral_image")
    @Expose
    private String referralImage;

    @Expose
    @SerializedName("delivery_type_templates")
    private String deliveryTypeTemplates;

    @Expose
    @SerializedName("delivery_template")
    private String deliveryTemplate;

    public String getReferralImage() {
        return referralImage;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public Integer getShowServiceProviders() {
        return showServiceProviders;
    }

    /**
     * Gson maps fields by annotation, not by where they sit in the class, so declaring this after
     * its getter changes nothing.
     */
    @SerializedName("show_service_providers")
    @Expose
    private Integer showServiceProviders;

    public Integer getScheduleOffsetTime() {
        // A missing offset is reported as 0.
        return scheduleOffsetTime == null ? 0 : scheduleOffsetTime;
    }

    public Integer getIsSchedulingEnabled() {
        return isSchedulingEnabled;
    }

    public Integer getShowWaitingScreen() {
        return showWaitingScreen;
    }

    public Integer getWaitingScreenTime() {
        return waitingScreenTime;
    }

    public int getIsShowPrefilledData() {
        return isShowPrefilledData;
    }

    public Integer getTip_type() {
        return tip_type;
    }

    public Integer getIsDestinationRequired() {
        return isDestinationRequired;
    }

    public String getDeliveryTemplate() {
        return deliveryTemplate;
    }

    public Integer getVertical() {
        return vertical;
    }

    public void setVertical(Integer vertical) {
        this.vertical = vertical;
    }

    public int getForcePickupDelivery() {
        return forcePickupDelivery;
    }

    public Integer getPaymentStep() {
        return paymentStep;
    }

    public List<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    public Integer getIsRatingRequired() {
        return isRatingRequired;
    }

    public Integer getFormId() {
        return formId;
    }

    public Integer getIsTipEnabled() {
        return isTipEnabled;
    }

    public String getTipDefaultVlues() {
        return tipDefaultVlues;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    /**
     * For example, a work_flow of 0 with pickupDeliveryFlag 0 gives 3 and with 1 gives 4. With any
     * other flag, such as 2, the stored 0 is returned unchanged. A non-zero work_flow is always
     * returned as it is.
     */
    public Integer getWorkFlow() {
        // A zero work flow is derived from the pickup/delivery flag
        if (workFlow == 0) {
            if (pickupDeliveryFlag == 0)
                return 3;
            else if (pickupDeliveryFlag == 1)
                return 4;
        }
        return workFlow;
    }

    public String getSelectedTemplate() {
        return selectedTemplate;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getLogo() {
        return logo;
    }

    public Object getFont() {
        return font;
    }

    public void setFont(Object font) {
        this.font = font;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getCreationDatetime() {
        return creationDatetime;
    }

    public String getCallTasksAs() {
        return callTasksAs;
    }

    public String getFormName() {
        return formName;
    }

    public UserOptions getUserOptions() {
        return userOptions;
    }

    public void setUserOptions(UserOptions userOptions) {
        this.userOptions = userOptions;
    }

    public UserOptions getDeliveryOptions() {
        // The derived work flow stays 0 only when the pickup/delivery flag is neither 0 nor 1. So
        // deliveryOptions is returned only in that case, for example work_flow 0 with flag 2, and
        // userOptions in every other case.
        return (this.getWorkFlow() == 0) ? deliveryOptions : userOptions;
    }

    public List<CancelConfig> getCancelConfig() {
        return cancelConfig;
    }

    public boolean getIsNlevel() {
        // Only exactly 1 counts as true; 0, 2 or any other value is false.
        return isNlevel==1;
    }

    public int getMultipleAgents() {
        return multipleAgents;
    }

    public boolean isMultipleTaskAllowed() {
        return is_multiple_task_allowed == 1;
    }

    public void setAdditionalOptions(UserOptions additionalOptions) {
        this.additionalOptions = additionalOptions;
    }

    public UserOptions getAdditionalOptions() {
        // Returns null both when no additional options were sent and when Utils.isEmpty reports
        // their items as empty, so callers have one case to test.
        return additionalOptions != null && !Utils.isEmpty(additionalOptions.getItems()) ? additionalOptions : null;
    }

    public boolean isRecurring() {
        return recurring == 1;
    }

    public String getDeliveryTypeTemplates() {
        return deliveryTypeTemplates;
    }

    public void setDeliveryTypeTemplates(String deliveryTypeTemplates) {
        this.deliveryTypeTemplates = deliveryTypeTemplates;
    }
}
