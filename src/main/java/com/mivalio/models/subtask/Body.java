package com.mivalio.models.subtask;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A cell of a table custom field. val holds what the cell stores: text, a status index, or for a
 * location cell its Location as a JSON object or JSON text. updatedValue and position are screen
 * state: an edit not yet saved, and the row the cell is shown in. They are transient, so they are
 * not written to JSON, but they travel in the parcel.
 */
public class Body implements Parcelable {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("head")
    @Expose
    private String head;
    @SerializedName("val")
    @Expose
    private Object val;
    /**
     * Address text of a location cell.
     */
    @SerializedName("loc")
    @Expose
    private String loc;
    @SerializedName("editable")
    @Expose
    private boolean editable;

    private transient String updatedValue;
    private transient int position;

    public Body() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setVal(String val) {
        this.val = val;
    }

    /**
     * Stores a status cell's selected index.
     */
    public void setVal(int val) {
        this.val = val;
    }

    /**
     * The stored value as text, never null. For "location" an object value is given as its JSON
     * text, so it can be parsed into a Location; whole numbers are given without a decimal part
     * (1, not 1.0).
     */
    public String getVal(String type) {
        if (val == null) {
            return "";
        }
        // A location the server sent as an object is held as the map Gson built for it, so it is
        // turned back into JSON text. Text stored through setVal is returned as it is.
        if ("location".equalsIgnoreCase(type) && !(val instanceof String)) {
            return new Gson().toJson(val);
        }
        // Gson reads a JSON number into an Object field as a Double, so status index 2 comes back
        // as 2.0 and is shown as "2"; 2.5 stays "2.5". Infinity and NaN fail the test and keep
        // their Double text.
        if (val instanceof Number) {
            double number = ((Number) val).doubleValue();
            if (number == Math.rint(number) && !Double.isInfinite(number)) {
                return String.valueOf((long) number);
            }
        }
        return String.valueOf(val);
    }

    /**
     * The address of a location cell. When loc was never set, the address inside the stored
     * Location is used; "" when there is neither.
     */
    public String getLoc() {
        if (loc != null) {
            return loc;
        }
        try {
            // When val is null, getVal gives "", which Gson parses to null. Plain address text is
            // not a JSON object and makes Gson throw, which is caught below.
            Location location = new Gson().fromJson(getVal("location"), Location.class);
            if (location != null && location.getAdd() != null) {
                return location.getAdd();
            }
        } catch (RuntimeException e) {
            // Not a location value.
        }
        return "";
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public String getUpdatedValue() {
        return updatedValue;
    }

    public void setUpdatedValue(String updatedValue) {
        this.updatedValue = updatedValue;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Body(Parcel in) {
        id = in.readInt();
        head = in.readString();
        // writeValue records the runtime type, so val comes back as the same kind of value:
        // String, Integer, Double or a map.
        val = in.readValue(Body.class.getClassLoader());
        loc = in.readString();
        editable = in.readByte() != 0;
        updatedValue = in.readString();
        position = in.readInt();
    }

    public static final Creator<Body> CREATOR = new Creator<Body>() {
        @Override
        public Body createFromParcel(Parcel in) {
            return new Body(in);
        }

        @Override
        public Body[] newArray(int size) {
            return new Body[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Keep in step with Body(Parcel). The parcel has no field names, so an added or moved
        // field shifts every read after it.
        parcel.writeInt(id);
        parcel.writeString(head);
        parcel.writeValue(val);
        parcel.writeString(loc);
        parcel.writeByte((byte) (editable ? 1 : 0));
        parcel.writeString(updatedValue);
        parcel.writeInt(position);
    }
}
