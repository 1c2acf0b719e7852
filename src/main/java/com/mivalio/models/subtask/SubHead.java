/*
 * Holds one column entry of the sub-header row as text, filled through setters, mapped to JSON by
 * Gson and passed between screens as a Parcelable.
 */
package com.mivalio.models.subtask;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A column entry of the sub-header row, built from the table's heads.
 */
public class SubHead implements Parcelable {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("head")
    @Expose
    private String head;
    @SerializedName("val")
    @Expose
    private String val;

    /**
     * Needed to build entries in code, since the only other constructor reads from a Parcel.
     */
    public SubHead() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public void setVal(String val) {
        this.val = val;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected SubHead(Parcel in) {
        id = in.readInt();
        head = in.readString();
        // readString returns null where null was written, so unset text survives the round trip.
        val = in.readString();
    }

    public static final Creator<SubHead> CREATOR = new Creator<SubHead>() {
        @Override
        public SubHead createFromParcel(Parcel in) {
            return new SubHead(in);
        }

        @Override
        public SubHead[] newArray(int size) {
            return new SubHead[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Written in the order SubHead(Parcel) reads, id then head then val, so both must change
        // together.
        parcel.writeInt(id);
        parcel.writeString(head);
        parcel.writeString(val);
    }
}
