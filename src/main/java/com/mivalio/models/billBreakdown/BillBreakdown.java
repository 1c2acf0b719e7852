package com.mivalio.models.billBreakdown;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The bill of a booking or of a pending amount: the amount, the promo's discount and what is left
 * to pay.
 */
public class BillBreakdown {

    /**
     * Each amount is taken as sent. Nothing here checks that total equals sub_total minus
     * discount, and a missing amount reads as 0.
     */
    @SerializedName("sub_total")
    @Expose
    private double subTotal;
    @SerializedName("discount")
    @Expose
    private double discount;
    @SerializedName("total")
    @Expose
    private double total;

    public double getSubTotal() {
        return subTotal;
    }

    public double getDiscount() {
        return discount;
    }

    public double getTotal() {
        return total;
    }
}
