package com.mivalio.models.subtask;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A row of a table custom field: its cells in column order. In JSON it is a plain array of cells.
 */
public class BodyList extends ArrayList<Body> implements Parcelable {

    public BodyList() {
    }

    /**
     * Appends the cells in the order writeTypedList wrote them. The list is empty when this
     * constructor starts.
     */
    protected BodyList(Parcel in) {
        in.readTypedList(this, Body.CREATOR);
    }

    public static final Creator<BodyList> CREATOR = new Creator<BodyList>() {
        @Override
        public BodyList createFromParcel(Parcel in) {
            return new BodyList(in);
        }

        @Override
        public BodyList[] newArray(int size) {
            return new BodyList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Each cell is written by Body.writeToParcel.
        parcel.writeTypedList(this);
    }
}
