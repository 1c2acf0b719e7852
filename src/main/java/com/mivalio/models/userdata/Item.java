/*
 * Describes one form field read by Gson from JSON. It holds a label, data type, app_side
 * visibility setting, required flag and dropdown options, plus loosely typed input, data and
 * fleet_data values. A transient Listener links the item to a view object without being
 * serialized. Getters derive read-only and shown state from app_side and a label-based display
 * name. For "Table" items, getDataString and getFleetDataString turn non-string data into JSON
 * with Gson. The copy constructor copies through the getters, so those derived values are what the
 * copy stores.
 */
package com.mivalio.models.userdata;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mivalio.utility.Utils;

import java.io.Serializable;
import java.util.List;

public class Item implements Serializable, Cloneable {

    @SerializedName("label")
    @Expose
    private String label;
    @SerializedName("data_type")
    @Expose
    private String dataType;
    @SerializedName("app_side")
    @Expose
    private String appSide;
    @SerializedName("required")
    @Expose
    private int required;
    @SerializedName("attribute")
    @Expose
    private Integer attribute;
    @SerializedName("template_id")
    @Expose
    private String templateId;
    @SerializedName("dropdown")
    @Expose
    private List<Dropdown> dropdown = null;
    @SerializedName("display_name")
    @Expose
    private String displayName;
    @SerializedName("value")
    @Expose
    private Integer value;
    @SerializedName("input")
    @Expose
    private Object input;
    @SerializedName("data")
    @Expose
    private Object data;

    @SerializedName("fleet_data")
    @Expose
    private Object fleetData;

    private boolean isReadableFromProfile;
    /**
     * Transient, so neither Java serialization nor Gson's default setup carries the listener; an
     * item read from JSON or a stream has none until one is set.
     */
    private transient Listener listener;

    public Item() {
    }

    /**
     * The copy shares the dropdown list, data, input and listener with the source. Because it
     * copies through the getters, a null display name becomes the label-derived name in the copy,
     * and a null data becomes "". A non-string fleet_data is stored as its toString text.
     */
    public Item(Item source) {
        setDisplayName(source.getDisplayName());
        setLabel(source.getLabel());
        setDataType(source.getDataType());
        setAppSide(source.getAppSide());
        setRequired(source.getRequired());
        setFleetData(source.getFleetData());
        setAttribute(source.getAttribute());
        setData(source.getData());
        setValue(source.getValue());
        setInput(source.getInput());
        setTemplateId(source.getTemplateId());
        setListener(source.getListener());
        setDropdown(source.getDropdown());
        setReadableFromProfile(source.isReadableFromProfile);
    }

    public Integer getAttribute() {
        return attribute;
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setInput(Object input) {
        this.input = input;
    }

    public void setAttribute(Integer attribute) {
        this.attribute = attribute;
    }

    public Object getView() {
        // Returns null when no listener is attached.
        return listener != null ? listener.getView() : null;
    }

    public boolean isReadOnly() {
        // True when app_side, after Utils.assign, is "Read Only" or "0", or when the item is
        // marked readable from profile.
        String appSide = Utils.assign(this.appSide);
        return appSide.equals("Read Only") || appSide.equals("0") || isReadableFromProfile;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getAppSide() {
        return appSide;
    }

    public void setAppSide(String appSide) {
        this.appSide = appSide;
    }

    public int getRequired() {
        return required;
    }

    public void setRequired(int required) {
        this.required = required;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    public Object getData() {
        // A null data is returned as an empty string.
        return data == null ? "" : data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getTemplateId() {
        return templateId;
    }

    private void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public List<Dropdown> getDropdown() {
        return dropdown;
    }

    private void setDropdown(List<Dropdown> dropdown) {
        this.dropdown = dropdown;
    }

    public boolean isShow() {
        // Hidden only when app_side converts to 2 through Utils.toInt; every other value is shown.
        return Utils.toInt(appSide) != 2;
    }

    public String getDisplayName() {
        // Without a display name the label is used with underscores turned into spaces and passed
        // to Utils.capitaliseWords; for example "first_name" goes in as "first name".
        return displayName == null ? Utils.capitaliseWords(label.replace("_", " ")) : displayName;
    }

    private void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Object getInput() {
        return input;
    }

    public void setReadableFromProfile(boolean readableFromProfile) {
        isReadableFromProfile = readableFromProfile;
    }

    public interface Listener {
        Object getView();
    }

    public String getFleetData() {
        return fleetData != null ? fleetData.toString() : null;
    }

    public String getFleetDataString() {
        // For a "Table" item, a String is returned as it is, any other object is encoded to JSON
        // with Gson, and null gives "". For other types, toString is used and null stays null.
        if (getDataType().equalsIgnoreCase("Table")) {
            if (this.fleetData instanceof String) {
                return this.fleetData.toString();
            } else {
                Gson gson = new Gson();
                return this.fleetData != null ? gson.toJson(this.fleetData) : "";
            }
        } else {
            return fleetData != null ? fleetData.toString() : null;
        }
    }
    public String getDataString() {
        if (getDataType().equalsIgnoreCase("Table")) {
            if (this.data instanceof String) {
                return this.data.toString();
            } else {
                Gson gson = new Gson();
                return this.data != null ? gson.toJson(this.data) : "";
            }
        } else {
            // Unlike getFleetDataString, a non-table null here becomes "" rather than null.
            return data != null ? data.toString() : "";
        }
    }

    /**
     * Accepts only a String even though the field is an Object that Gson may fill with other JSON
     * shapes.
     */
    public void setFleetData(String fleetData) {
        this.fleetData = fleetData;
    }


}
