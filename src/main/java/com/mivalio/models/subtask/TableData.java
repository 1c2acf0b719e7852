/*
 * Groups a table's head, body and sub-head rows as three typed lists and makes them Parcelable.
 * The Parcel constructor rebuilds the lists with each element type's CREATOR, in the same head,
 * body, subHead order that writeToParcel writes them. The getters hand back a fresh empty list in
 * place of a null field.
 */
package com.mivalio.models.subtask;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TableData implements Parcelable {


    protected TableData(Parcel parcel) {
        head = parcel.createTypedArrayList(Head.CREATOR);
        body = parcel.createTypedArrayList(BodyList.CREATOR);
        subHead = parcel.createTypedArrayList(SubHead.CREATOR);
    }

    public static final Creator<TableData> CREATOR = new Creator<TableData>() {
        @Override
        public TableData createFromParcel(Parcel in) {
            return new TableData(in);
        }

        @Override
        public TableData[] newArray(int size) {
            return new TableData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // These three writes must keep the order of the reads in the Parcel constructor.
        parcel.writeTypedList(this.head);
        parcel.writeTypedList(this.body);
        parcel.writeTypedList(this.subHead);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private List<Head> head;
    private List<BodyList> body;
    private List<SubHead> subHead;

    public TableData(){

    }

    public List<Head> getHead() {
        // The empty list made for a null field is new on each call and is not stored, so adding to
        // it leaves this object unchanged; use the setters to attach data.
        return this.head == null ? new ArrayList<Head>() : this.head;
    }

    public void setBody(List<BodyList> body) { this.body = body; }

    public List<BodyList> getBody() {
        return this.body == null ? new ArrayList<BodyList>() : this.body;
    }

    public List<SubHead> getSubHead() {
        return this.subHead == null ? new ArrayList<SubHead>() :this.subHead;
    }

    public void setSubHead(List<SubHead> subHeads) {
        this.subHead = subHeads;
    }

}
