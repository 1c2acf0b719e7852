package com.mivalio.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A service category of an offering (a taxi type, or a service with a base fare).
 */
public class Category implements Serializable {

    @SerializedName("category_name")
    @Expose
    private String categoryName;
    @SerializedName("category_image")
    @Expose
    private String categoryImage;
    @SerializedName("selected_category_image")
    @Expose
    private String selectedCategoryImage;
    /**
     * This field is primitive, so a missing or null base_fare reads 0.0, the same as a category
     * with no fare.
     */
    @SerializedName("base_fare")
    @Expose
    private double baseFare;
    /**
     * 0 when absent. There is no setter, so a quantity the customer picks is not kept here.
     */
    @SerializedName("selected_quantity")
    @Expose
    private int selectedQuantity;
    /**
     * Vehicles in this category; null when the category has none listed.
     */
    @SerializedName("taxis")
    @Expose
    private List<Taxi> taxis;

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public String getSelectedCategoryImage() {
        return selectedCategoryImage;
    }

    public double getBaseFare() {
        return baseFare;
    }

    public int getSelectedQuantity() {
        return selectedQuantity;
    }

    public List<Taxi> getTaxis() {
        return taxis;
    }
}
