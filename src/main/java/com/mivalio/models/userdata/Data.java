/*
 * Holds the user payload Gson reads from the auth responses, and is Serializable so it travels
 * inside UserData between screens. Most members have setters, so callers change the payload in
 * place; signupTemplateData, formSettings and vendorPromos start as empty objects, while the three
 * option sets and categories start null.
 */
package com.mivalio.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * User data returned by login, token login, signup and change password. The form settings hold
 * the offering in use at index 0; choosing another offering replaces that entry and copies its
 * options here.
 */
public class Data implements Serializable {

    /**
     * Both tokens are returned exactly as sent and are null when the response has none.
     */
    @SerializedName("access_token")
    @Expose
    private String accessToken;
    @SerializedName("app_access_token")
    @Expose
    private String appAccessToken;
    /**
     * Device type the server wants this app to use; null keeps the local one.
     */
    @SerializedName("android_device_type")
    @Expose
    private Integer androidDeviceType;
    /**
     * Replaces the vendor's user id when present.
     */
    @SerializedName("new_user_id")
    @Expose
    private Integer newUserId;
    @SerializedName("vendor_details")
    @Expose
    private VendorDetails vendorDetails;
    /**
     * Starts empty so size checks are safe when the key is absent; reading index 0 of an empty
     * list still throws IndexOutOfBoundsException.
     */
    @SerializedName("form_settings")
    @Expose
    private List<Datum> formSettings = new ArrayList<>();
    @SerializedName("signup_template_data")
    @Expose
    private ArrayList<Item> signupTemplateData = new ArrayList<>();
    /**
     * Defaults to an empty VendorPromos so getVendorPromos is not null when the key is absent.
     */
    @SerializedName("vendor_promos")
    @Expose
    private VendorPromos vendorPromos = new VendorPromos();
    /**
     * The three option sets share the UserOptions type and have no default, so their getters
     * return null until the response or a setter fills them.
     */
    @SerializedName("userOptions")
    @Expose
    private UserOptions userOptions;
    @SerializedName("deliveryOptions")
    @Expose
    private UserOptions deliveryOptions;
    @SerializedName("additionalOptions")
    @Expose
    private UserOptions additionalOptions;
    @SerializedName("delivery_type_templates")
    @Expose
    private String deliveryTypeTemplates;
    @SerializedName("categories")
    @Expose
    private List<Category> categories;

    public String getAccessToken() {
        return accessToken;
    }

    public String getAppAccessToken() {
        return appAccessToken;
    }

    /**
     * Boxed so a missing value stays null; unboxing a null from here or from getNewUserId throws
     * NullPointerException, so callers check for null first.
     */
    public Integer getAndroidDeviceType() {
        return androidDeviceType;
    }

    public Integer getNewUserId() {
        return newUserId;
    }

    public VendorDetails getVendorDetails() {
        return vendorDetails;
    }

    public void setVendorDetails(VendorDetails vendorDetails) {
        this.vendorDetails = vendorDetails;
    }

    public List<Datum> getFormSettings() {
        return formSettings;
    }

    public ArrayList<Item> getSignupTemplateData() {
        return signupTemplateData;
    }

    public void setSignupTemplateData(ArrayList<Item> signupTemplateData) {
        this.signupTemplateData = signupTemplateData;
    }

    public VendorPromos getVendorPromos() {
        return vendorPromos;
    }

    public UserOptions getUserOptions() {
        return userOptions;
    }

    public void setUserOptions(UserOptions userOptions) {
        this.userOptions = userOptions;
    }

    public UserOptions getDeliveryOptions() {
        return deliveryOptions;
    }

    public void setDeliveryOptions(UserOptions deliveryOptions) {
        this.deliveryOptions = deliveryOptions;
    }

    public UserOptions getAdditionalOptions() {
        return additionalOptions;
    }

    public void setAdditionalOptions(UserOptions additionalOptions) {
        this.additionalOptions = additionalOptions;
    }

    public void setDeliveryTypeTemplates(String deliveryTypeTemplates) {
        this.deliveryTypeTemplates = deliveryTypeTemplates;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }
}
