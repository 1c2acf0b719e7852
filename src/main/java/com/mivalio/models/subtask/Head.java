/*
 * Describes one column of a table custom field, read from JSON by Gson and passed between screens
 * as a Parcelable. It has no setters, so its values are set only by Gson or by the parcel
 * constructor, which reads the five fields in the same order writeToParcel writes them.
 */
package com.mivalio.models.subtask;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A column of a table custom field.
 */
public class Head implements Parcelable {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("label")
    @Expose
    private String label;
    /**
     * "text", "number", "phone", "location" or "status".
     */
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("mandatory")
    @Expose
    private boolean mandatory;
    @SerializedName("editable")
    @Expose
    private boolean editable;

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Head(Parcel in) {
        id = in.readInt();
        label = in.readString();
        type = in.readString();
        // Each boolean travels as one byte, and any nonzero byte reads back as true, which matches
        // the 1 or 0 that writeToParcel writes.
        mandatory = in.readByte() != 0;
        editable = in.readByte() != 0;
    }

    public static final Creator<Head> CREATOR = new Creator<Head>() {
        @Override
        public Head createFromParcel(Parcel in) {
            return new Head(in);
        }

        @Override
        public Head[] newArray(int size) {
            return new Head[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Changing the order or count of writes here needs the same change in Head(Parcel), or
        // every later field is read from the wrong bytes.
        parcel.writeInt(id);
        parcel.writeString(label);
        parcel.writeString(type);
        parcel.writeByte((byte) (mandatory ? 1 : 0));
        parcel.writeByte((byte) (editable ? 1 : 0));
    }
}
