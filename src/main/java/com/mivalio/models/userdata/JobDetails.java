/*
 * Holds the values entered for one job block, with a getter and setter for most fields, mapped by
 * Gson under snake_case keys and Serializable so the list of blocks can be passed between screens.
 * The view is reached through the Listener rather than stored, so getView asks the listener each
 * time and returns null after the object is read back until setListener is called again.
 */
package com.mivalio.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One pickup, delivery or appointment block being filled in on the checkout screen. The listener
 * is the view that shows the block; it is transient, so it is dropped when the object is
 * serialized.
 */
public class JobDetails implements Serializable {

    /**
     * The work flow the block is drawn for, 1 to 4.
     */
    @SerializedName("layout_type")
    @Expose
    private int layoutType;
    @SerializedName("hide_remove")
    @Expose
    private boolean hideRemove;
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("phone_number")
    @Expose
    private String phoneNumber;
    @SerializedName("address")
    @Expose
    private String address;
    /**
     * Coordinates default to 0.0, so a block with no chosen place reads as 0,0 rather than null.
     */
    @SerializedName("latitude")
    @Expose
    private double latitude;
    @SerializedName("longitude")
    @Expose
    private double longitude;
    /**
     * Epoch milliseconds; 0 while not chosen. The same applies to deliveryTime.
     */
    @SerializedName("pickup_time")
    @Expose
    private long pickupTime;
    @SerializedName("delivery_time")
    @Expose
    private long deliveryTime;
    /**
     * deliverNow is kept apart from deliveryTime; setting one does not change the other.
     */
    @SerializedName("deliver_now")
    @Expose
    private boolean deliverNow;
    /**
     * Starts empty, and setItems replaces the list object itself, so a list taken from an earlier
     * getItems call is no longer the block's list after setItems.
     */
    @SerializedName("items")
    @Expose
    private ArrayList<Item> items = new ArrayList<>();
    /**
     * No default and no setter, so it is null unless the JSON has ref_images.
     */
    @SerializedName("ref_images")
    @Expose
    private List<String> refImages;
    /**
     * Boxed Double so null can stand for no toll; unboxing a null getToll result throws
     * NullPointerException.
     */
    @SerializedName("toll")
    @Expose
    private Double toll;

    /**
     * Transient, so Java serialization skips it and Gson skips it by default; it is null on any
     * copy read back.
     */
    private transient Listener listener;

    /**
     * Implemented by whatever shows the block; getView returns Object, so callers cast it to the
     * view type they expect.
     */
    public interface Listener {
        Object getView();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The view showing this block, or null when none is attached.
     */
    public Object getView() {
        return listener != null ? listener.getView() : null;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public boolean isHideRemove() {
        return hideRemove;
    }

    public void setHideRemove(boolean hideRemove) {
        this.hideRemove = hideRemove;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(long pickupTime) {
        this.pickupTime = pickupTime;
    }

    public long getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(long deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public boolean isDeliverNow() {
        return deliverNow;
    }

    public void setDeliverNow(boolean deliverNow) {
        this.deliverNow = deliverNow;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public List<String> getRefImages() {
        return refImages;
    }

    public Double getToll() {
        return toll;
    }

    public void setToll(Double toll) {
        this.toll = toll;
    }
}
