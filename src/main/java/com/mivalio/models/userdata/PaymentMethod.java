package com.mivalio.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One payment method of an offering.
 */
public class PaymentMethod implements Serializable {

    /**
     * The method's bit, e.g. 2 for card and 8 for cash.
     */
    @SerializedName("value")
    @Expose
    private int value;
    /**
     * 1 when the offering accepts this method.
     */
    @SerializedName("enabled")
    @Expose
    private int enabled;

    /**
     * Each method is one bit, so methods combine into a mask: 2 | 8 = 10 holds card and cash.
     */
    public int getValue() {
        return value;
    }

    public int getEnabled() {
        return enabled;
    }
}
