package com.mivalio.models.createBookingData;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Data of a booking response. No caller reads any of its members; it only travels inside
 * CreateBookingResponse's parcel.
 */
public class Data implements Parcelable {

    public Data() {
    }

    /**
     * Reads nothing, to match writeToParcel, which writes nothing. A new field must be added to
     * both, in the same order.
     */
    private Data(Parcel in) {
    }

    public static final Creator<Data> CREATOR = new Creator<Data>() {
        @Override
        public Data createFromParcel(Parcel in) {
            return new Data(in);
        }

        @Override
        public Data[] newArray(int size) {
            return new Data[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
    }
}
