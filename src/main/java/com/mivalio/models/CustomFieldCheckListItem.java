package com.mivalio.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One option of a checklist custom field. The check state is kept as the text "true" or "false",
 * the form in which the list is saved back into the field.
 */
public class CustomFieldCheckListItem {

    @SerializedName("value")
    @Expose
    private String value;
    /**
     * Stored as text so the state goes back into the field in the same form.
     */
    @SerializedName("check")
    @Expose
    private String check;

    /**
     * A missing value becomes "", so callers can trim it without a null check.
     */
    public String getValue() {
        return value == null ? "" : value;
    }

    /**
     * True only for the text "true" (any case); a missing state reads as unchecked.
     */
    public boolean getCheck() {
        // The constant comes first, so a null state reads as false instead of throwing.
        return "true".equalsIgnoreCase(check);
    }

    /**
     * Expects "true" or "false"; any other text reads back as unchecked.
     */
    public void setCheck(String check) {
        this.check = check;
    }
}
