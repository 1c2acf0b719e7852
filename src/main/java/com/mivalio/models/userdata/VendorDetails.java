/*
 * Holds one customer's account as Gson reads it from the server's JSON, each field bound to the
 * key in its SerializedName and marked Expose. The boxed fields userId, vendorId, credits and
 * isPhoneChanged stay null when their key is missing. The primitive fields pendingAmount,
 * isPhoneVerified and registrationStatus fall back to 0, so a missing is_phone_verified reads the
 * same as an unverified phone. Only userId has a setter; every other value comes from
 * deserialization.
 */
package com.mivalio.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The customer's account, inside user data and as the updateProfile response.
 */
public class VendorDetails implements Serializable {

    @SerializedName("user_id")
    @Expose
    private Integer userId;
    @SerializedName("vendor_id")
    @Expose
    private Integer vendorId;
    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("phone_no")
    @Expose
    private String phoneNo;
    @SerializedName("vendor_image")
    @Expose
    private String vendorImage;
    @SerializedName("app_access_token")
    @Expose
    private String appAccessToken;
    /**
     * Boxed, so getCredits returns null when the response has no credits key, and unboxing that
     * into a double would throw a NullPointerException.
     */
    @SerializedName("credits")
    @Expose
    private Double credits;
    @SerializedName("pending_amount")
    @Expose
    private double pendingAmount;
    /**
     * 0 while the phone number still needs OTP confirmation.
     */
    @SerializedName("is_phone_verified")
    @Expose
    private int isPhoneVerified;
    /**
     * 1 means registered; 2 to 6 and 8 send the user to the signup custom fields.
     */
    @SerializedName("registration_status")
    @Expose
    private int registrationStatus;
    /**
     * 1 when a profile update changed the phone number, which must then be confirmed by OTP.
     */
    @SerializedName("is_phone_changed")
    @Expose
    private Integer isPhoneChanged;

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getVendorId() {
        return vendorId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getVendorImage() {
        return vendorImage;
    }

    public String getAppAccessToken() {
        return appAccessToken;
    }

    public Double getCredits() {
        return credits;
    }

    public double getPendingAmount() {
        return pendingAmount;
    }

    public int getIsPhoneVerified() {
        return isPhoneVerified;
    }

    public int getRegistrationStatus() {
        return registrationStatus;
    }

    /**
     * Returns null rather than 0 when the response carried no is_phone_changed, so a check against
     * 1 has to allow for null.
     */
    public Integer getIsPhoneChanged() {
        return isPhoneChanged;
    }
}
