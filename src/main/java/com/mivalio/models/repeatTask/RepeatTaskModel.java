/*
 * Holds one task's repeat rule and passes it between Android components as a Parcelable. The rule
 * is made of a mode string, the chosen week days, an end either on a date or after a number of
 * occurrences, a summary text and a start timestamp. writeToParcel and the private Parcel
 * constructor must handle the fields in exactly the same order, and CREATOR is how the platform
 * rebuilds an instance from that stream. After construction only the start date can be changed.
 */
package com.mivalio.models.repeatTask;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

public class RepeatTaskModel implements Parcelable {

    private String repeatTaskMode;
    private ArrayList<Integer> repeatTaskWeekDays;
    private boolean isEndsOn, isEndsAfter;
    private String endsOnDateString;
    private Date endsOnDate;
    private int endsAfterOccurances;
    private String summary;
    private long startDate;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The field order written here must match the reads in the Parcel constructor one for one;
        // adding or reordering a field on only one side shifts every later value.
        parcel.writeString(this.repeatTaskMode);
        parcel.writeList(this.repeatTaskWeekDays);
        parcel.writeByte(this.isEndsOn ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.isEndsAfter ? (byte) 1 : (byte) 0);
        parcel.writeString(this.endsOnDateString);
        // A Parcel cannot hold a null long, so a missing end date is written as -1 and the
        // constructor turns -1 back into null.
        parcel.writeLong(this.endsOnDate != null ? this.endsOnDate.getTime() : -1);
        parcel.writeInt(this.endsAfterOccurances);
        parcel.writeString(this.summary);
        parcel.writeLong(this.startDate);
    }

    private RepeatTaskModel(Parcel parcel) {
        this.repeatTaskMode = parcel.readString();
        // readList fills a list that already exists, so an empty list is created first; the
        // Integer class loader is passed to unmarshal the boxed day values.
        this.repeatTaskWeekDays = new ArrayList<>();
        parcel.readList(this.repeatTaskWeekDays, Integer.class.getClassLoader());
        this.isEndsOn = parcel.readByte() != 0;
        this.isEndsAfter = parcel.readByte() != 0;
        this.endsOnDateString = parcel.readString();
        long tmpEndsOnDate = parcel.readLong();
        this.endsOnDate = tmpEndsOnDate == -1 ? null : new Date(tmpEndsOnDate);
        this.endsAfterOccurances = parcel.readInt();
        this.summary = parcel.readString();
        this.startDate = parcel.readLong();
    }

    public static final Creator<RepeatTaskModel> CREATOR = new Creator<RepeatTaskModel>() {
        @Override
        public RepeatTaskModel createFromParcel(Parcel source) {
            return new RepeatTaskModel(source);
        }

        @Override
        public RepeatTaskModel[] newArray(int size) {
            return new RepeatTaskModel[size];
        }
    };

    /**
     * The week-day list is stored by reference, not copied, so later changes the caller makes to
     * it show up in this model.
     */
    public RepeatTaskModel(long startDate, String repeatTaskMode, ArrayList<Integer> repeatTaskWeekDays, boolean isEndsOn,
                           boolean isEndsAfter, String endsOnDateString, Date endsOnDate, int endsAfterOccurances,
                           String summary) {
        this.startDate = startDate;
        this.repeatTaskMode = repeatTaskMode;
        this.repeatTaskWeekDays = repeatTaskWeekDays;
        this.isEndsOn = isEndsOn;
        this.isEndsAfter = isEndsAfter;
        this.endsOnDateString = endsOnDateString;
        this.endsOnDate = endsOnDate;
        this.endsAfterOccurances = endsAfterOccurances;
        this.summary = summary;
    }

    public String getRepeatTaskMode() {
        return repeatTaskMode;
    }

    public ArrayList<Integer> getRepeatTaskWeekDays() {
        return repeatTaskWeekDays;
    }

    public boolean isEndsOn() {
        return isEndsOn;
    }

    public boolean isEndsAfter() {
        return isEndsAfter;
    }

    public String getEndsOnDateString() {
        return endsOnDateString;
    }

    public Date getEndsOnDate() {
        return endsOnDate;
    }

    public int getEndsAfterOccurances() {
        return endsAfterOccurances;
    }

    /**
     * A null summary is given back as an empty string, so callers can use it without a null check.
     */
    public String getSummary() {
        return summary == null ? "" : summary;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

}
