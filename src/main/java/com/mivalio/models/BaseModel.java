package com.mivalio.models;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every API response: status, message and an untyped data payload. Each screen turns
 * the payload into its own model with toResponseModel.
 * <p>
 * Subclasses that declare their own "data" field (CreateBookingResponse, SendPaymentForTask) clash
 * with this one under Gson's reflection, so they are built by hand rather than parsed.
 */
public class BaseModel {

    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Kept as a JSON tree, so numbers and strings reach the typed model exactly as sent.
     */
    @SerializedName("data")
    @Expose
    public JsonElement data;
    /**
     * geo and original stay untyped, as whatever Gson builds for an Object: maps, lists, strings,
     * booleans, or numbers as Double.
     */
    @SerializedName("geo")
    @Expose
    private Object geo;
    @SerializedName("original")
    @Expose
    private Object original;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns Object so that subclasses can narrow it to their own data type.
     */
    public Object getData() {
        // Returns the JSON tree itself, not a typed model.
        return data;
    }

    public Object getGeo() {
        return geo;
    }

    public Object getOriginal() {
        return original;
    }

    /**
     * Converts the data payload to the given type (an array class for a JSON array). A payload of
     * the wrong shape throws JsonSyntaxException; a missing payload gives null.
     */
    public <T> T toResponseModel(Class<T> classOfT) {
        // A plain Gson is built on each call. It reads the target type's fields whether or not
        // they carry @Expose.
        return new Gson().fromJson(data, classOfT);
    }
}
