/*
 * Holds one promo as Gson reads it, Serializable for passing between screens, with getters named
 * after the snake_case JSON keys. Ids and value are boxed and may be null, while benefit_type and
 * promo_type default to 0 when missing, which reads as credits and global.
 */
package com.mivalio.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A promo the customer can apply at payment. The selected flag is screen state, not part of the
 * response.
 */
public class Promos implements Serializable {

    @SerializedName("access_id")
    @Expose
    private Integer access_id;
    @SerializedName("promo_id")
    @Expose
    private Integer promo_id;
    /**
     * 0 credits, 1 amount, 2 task, 3 percentage.
     */
    @SerializedName("benefit_type")
    @Expose
    private int benefit_type;
    @SerializedName("promo_value")
    @Expose
    private Double promo_value;
    /**
     * 0 global, 1 user specific.
     */
    @SerializedName("promo_type")
    @Expose
    private int promo_type;
    @SerializedName("promo_code")
    @Expose
    private String promo_code;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("details")
    @Expose
    private String details;
    /**
     * Expiry is kept as raw UTC text; no parsing happens here.
     */
    @SerializedName("expiry_datetime_utc")
    @Expose
    private String expiry_datetime_utc;

    /**
     * Not transient, so Java serialization keeps it; it is false until setSelected is called.
     */
    private boolean selected;

    public Integer getAccess_id() {
        return access_id;
    }

    public Integer getPromo_id() {
        return promo_id;
    }

    public int getBenefit_type() {
        return benefit_type;
    }

    /**
     * Null when the response has no promo_value; unboxing it then throws NullPointerException.
     */
    public Double getPromo_value() {
        return promo_value;
    }

    public int getPromo_type() {
        return promo_type;
    }

    public String getPromo_code() {
        return promo_code;
    }

    public String getDescription() {
        return description;
    }

    public String getDetails() {
        return details;
    }

    public String getExpiry_datetime_utc() {
        return expiry_datetime_utc;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
