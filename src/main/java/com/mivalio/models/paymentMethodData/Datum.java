package com.mivalio.models.paymentMethodData;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A saved card or other payment method. selectedCard is screen state, not part of the response,
 * but it travels in the parcel with the rest.
 */
public class Datum implements Parcelable {

    /**
     * Null for methods that are not cards, such as cash.
     */
    @SerializedName("card_id")
    @Expose
    private String cardId;
    /**
     * Payment method code, checked with Utils.isCashPayment.
     */
    @SerializedName("payment_method")
    @Expose
    private int paymentMethod;
    /**
     * Kept as text so leading zeros survive. For example, "0042" stays four digits.
     */
    @SerializedName("last4_digits")
    @Expose
    private String last4Digits;

    /**
     * Not sent by the server. It is false after parsing until a screen sets it.
     */
    public boolean selectedCard;

    public String getCardId() {
        return cardId;
    }

    public int getPaymentMethod() {
        return paymentMethod;
    }

    public String getLast4Digits() {
        return last4Digits;
    }

    public Datum() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    private Datum(Parcel in) {
        cardId = in.readString();
        paymentMethod = in.readInt();
        last4Digits = in.readString();
        // A byte carries the boolean; any nonzero value reads as true.
        selectedCard = in.readByte() != 0;
    }

    public static final Creator<Datum> CREATOR = new Creator<Datum>() {
        @Override
        public Datum createFromParcel(Parcel in) {
            return new Datum(in);
        }

        @Override
        public Datum[] newArray(int size) {
            return new Datum[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order must match the parcel constructor. Changing one side alone misreads every
        // later field.
        parcel.writeString(cardId);
        parcel.writeInt(paymentMethod);
        parcel.writeString(last4Digits);
        parcel.writeByte((byte) (selectedCard ? 1 : 0));
    }
}
