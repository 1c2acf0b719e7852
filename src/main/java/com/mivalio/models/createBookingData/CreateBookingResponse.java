/*
 * Wraps the booking-creation response's "data" object for Gson and carries it between Android
 * components as a Parcelable that holds just that object.
 */
package com.mivalio.models.createBookingData;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mivalio.models.BaseModel;

public class CreateBookingResponse extends BaseModel implements Parcelable {

    @SerializedName("data")
    @Expose
    private Data data;

    /**
     * Narrows BaseModel's getData to Data, so callers read booking details without a cast.
     */
    @Override
    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    private CreateBookingResponse(Parcel in) {
        data = in.readParcelable(Data.class.getClassLoader());
    }

    public CreateBookingResponse() {
    }

    public static final Creator<CreateBookingResponse> CREATOR = new Creator<CreateBookingResponse>() {
        @Override
        public CreateBookingResponse createFromParcel(Parcel in) {
            return new CreateBookingResponse(in);
        }

        @Override
        public CreateBookingResponse[] newArray(int size) {
            return new CreateBookingResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only data, matching the single readParcelable in the private constructor; adding a
     * field means adding it to both, in the same order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(data, i);
    }
}
