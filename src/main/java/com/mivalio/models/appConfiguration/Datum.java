/*
 * Gson fills every field from the configuration response. After that the fields are only read,
 * since each has a getter and none has a setter. Some flags come out as booleans, while others
 * come out as the raw number that callers compare themselves. Integer fields can tell a missing
 * key (null) apart from 0, but int fields cannot.
 */
package com.mivalio.models.appConfiguration;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mivalio.models.userdata.CancelConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * App configuration from fetchAppConfig. Flags are sent as 0/1 numbers; the boolean getters are
 * true only for 1, and a missing flag reads as 0. Keys shared with userdata.Datum use the same
 * names there.
 */
public class Datum {

    @SerializedName("guest_login")
    @Expose
    private int guestLogin;
    @SerializedName("is_nlevel")
    @Expose
    private int isNlevel;
    /**
     * Integer rather than int, so a response without this key leaves null instead of 0, and
     * callers must check it before unboxing.
     */
    @SerializedName("vertical")
    @Expose
    private Integer vertical;
    @SerializedName("is_scheduling_enabled")
    @Expose
    private int isSchedulingEnabled;
    /**
     * Starts as an empty list, so a response without cancel_config gives no entries rather than
     * null.
     */
    @SerializedName("cancel_config")
    @Expose
    private List<CancelConfig> cancelConfig = new ArrayList<>();
    @SerializedName("is_tip_enabled")
    @Expose
    private int isTipEnabled;
    /**
     * Nullable, like vertical, and handed back boxed by its getter.
     */
    @SerializedName("tip_type")
    @Expose
    private Integer tip_type;
    @SerializedName("payment_step")
    @Expose
    private int paymentStep;
    /**
     * Kept as the text received; nothing in this class parses it.
     */
    @SerializedName("tip_default_values")
    @Expose
    private String tipDefaultVlues;
    @SerializedName("show_prefilled_data")
    @Expose
    private int showPrefilledData;
    @SerializedName("show_service_providers")
    @Expose
    private int showServiceProviders;
    @SerializedName("multiple_agents")
    @Expose
    private int multipleAgents;
    @SerializedName("recurring")
    @Expose
    private int recurring;
    @SerializedName("is_multiple_task_allowed")
    @Expose
    private int is_multiple_task_allowed;
    /**
     * Raw text as received; any structure inside it is left to the caller.
     */
    @SerializedName("delivery_type_templates")
    @Expose
    private String deliveryTypeTemplates;
    @SerializedName("referral_image")
    @Expose
    private String referralImage;
    /**
     * Latest version code in the store; null when the server does not say.
     */
    @SerializedName("app_version")
    @Expose
    private Integer appVersion;
    /**
     * 1 makes an update to appVersion compulsory, 0 optional.
     */
    @SerializedName("is_force")
    @Expose
    private int isForce;
    @SerializedName("show_payment_screen")
    @Expose
    private int showPaymentScreen;
    @SerializedName("is_otp_required")
    @Expose
    private int isOtpRequired;
    @SerializedName("is_customer_signup_template")
    @Expose
    private int isCustomerSignupTemplate;
    @SerializedName("is_facebook_required")
    @Expose
    private int isFacebookRequired;
    @SerializedName("is_hippo_chat_enabled")
    @Expose
    private int isHippoChatEnabled;
    @SerializedName("masking")
    @Expose
    private int masking;
    @SerializedName("is_tags_enabled")
    @Expose
    private int isTagsEnabled;
    @SerializedName("is_promo_required")
    @Expose
    private int isPromoRequired;
    @SerializedName("toll_enabled")
    @Expose
    private int tollEnabled;

    public boolean isGuestLogin() {
        return guestLogin == 1;
    }

    public boolean getIsNLevel() {
        return isNlevel == 1;
    }

    public Integer getVertical() {
        return vertical;
    }

    /**
     * Returns the raw number rather than a boolean, so each caller decides how to treat values
     * other than 0 and 1.
     */
    public int getIsSchedulingEnabled() {
        return isSchedulingEnabled;
    }

    public List<CancelConfig> getCancelConfig() {
        return cancelConfig;
    }

    /**
     * Raw number, like getIsSchedulingEnabled; the key's name starts with is_, but no test against
     * 1 is made here.
     */
    public int getTipEnabled() {
        return isTipEnabled;
    }

    public Integer getTip_type() {
        return tip_type;
    }

    public int getPaymentStep() {
        return paymentStep;
    }

    public String getTipDefaultVlues() {
        return tipDefaultVlues;
    }

    /**
     * The getter's name differs from the key show_prefilled_data, so a search by key should look
     * at the field.
     */
    public int getShowPrefillData() {
        return showPrefilledData;
    }

    public int getShowServiceProvider() {
        return showServiceProviders;
    }

    public int getMultipleAgents() {
        return multipleAgents;
    }

    public boolean isRecurring() {
        return recurring == 1;
    }

    public boolean isMultipleTaskAllowed() {
        return is_multiple_task_allowed == 1;
    }

    public String getDeliveryTypeTemplates() {
        return deliveryTypeTemplates;
    }

    public String getReferralImage() {
        return referralImage;
    }

    /**
     * May return null, and unboxing it straight into an int comparison would throw a
     * NullPointerException.
     */
    public Integer getAppVersion() {
        return appVersion;
    }

    /**
     * Returned as the raw number, unlike the boolean flags, so a caller compares it with 1 itself.
     */
    public int getIsForce() {
        return isForce;
    }

    public boolean getShowPaymentScreen() {
        return showPaymentScreen == 1;
    }

    public boolean getIsOtpRequired() {
        return isOtpRequired == 1;
    }

    public boolean getIsCustomerSignupTemplate() {
        return isCustomerSignupTemplate == 1;
    }

    public boolean getIsFacebookRequired() {
        return isFacebookRequired == 1;
    }

    public boolean getIsHippoChatEnabled() {
        return isHippoChatEnabled == 1;
    }

    public boolean isMasking() {
        return masking == 1;
    }

    public boolean getIsTagsEnabled() {
        return isTagsEnabled == 1;
    }

    public boolean getIsPromoRequired() {
        return isPromoRequired == 1;
    }

    public boolean isTollEnabled() {
        return tollEnabled == 1;
    }
}
