/*
 * Carries the toll amounts of a payment result between Android components as a Parcelable.
 * writeToParcel and the private Parcel constructor must keep the same layout: one presence byte,
 * then the list only when it is present.
 */
package com.mivalio.models.SendPaymentTask;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of sendPaymentForTask: the tolls charged, one per delivery task in task order.
 */
public class Data implements Parcelable {

    @SerializedName("toll_taxes")
    @Expose
    private List<Double> tollTaxes;

    public List<Double> getTollTaxes() {
        return tollTaxes;
    }

    public Data() {
    }

    /**
     * Mirrors writeToParcel; a null list comes back as null.
     */
    private Data(Parcel in) {
        if (in.readByte() != 0) {
            tollTaxes = new ArrayList<>();
            // readList fills the new list in place, and the Double class loader resolves the boxed
            // numbers.
            in.readList(tollTaxes, Double.class.getClassLoader());
        }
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
        // Writes 1 or 0 first so the reader knows whether a list follows.
        parcel.writeByte((byte) (tollTaxes != null ? 1 : 0));
        if (tollTaxes != null) {
            parcel.writeList(tollTaxes);
        }
    }
}
