/*
 * Renders one Checkbox or Dropdown field from an Item and writes the user's choice back into that
 * item. render fills the inflated layout, shows either the radio group under a label or the single
 * checkbox, and installs listeners that write into the item and hide the error text. setError
 * shows that text and scrolls to the field. The instance registers itself as the item's listener,
 * and getView hands back this object.
 */
package com.mivalio.customviews;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.models.userdata.Dropdown;
import com.mivalio.models.userdata.Item;
import com.mivalio.utility.Utils;

/**
 * A Checkbox or Dropdown custom field on the checkout screen. A checkbox writes "true" or "false"
 * into the item's data; a dropdown writes the value of the option chosen.
 */
public class CustomFieldCheckbox implements Item.Listener {

    private final Context context;
    private final View view;
    private final TextView tvLabel;
    private final CheckBox cbCustomField;
    private final RadioGroup rgDropdown;
    private final TextView tvError;
    private Item item;

    public CustomFieldCheckbox(Context context) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.layout_custom_field_checkbox, null);
        tvLabel = view.findViewById(R.id.tvLabel);
        cbCustomField = view.findViewById(R.id.cbCustomField);
        rgDropdown = view.findViewById(R.id.rgDropdown);
        tvError = view.findViewById(R.id.tvError);
    }

    /**
     * render needs non-null item data, as it reads it through toString, and it appends new radio
     * buttons to the group on each call.
     */
    public View render(Item item) {
        this.item = item;
        this.item.setListener(this);
        String data = item.getData().toString();
        if ("Dropdown".equals(item.getDataType())) {
            tvLabel.setText(item.getDisplayName());
            cbCustomField.setVisibility(View.GONE);
            if (item.getDropdown() != null) {
                for (Dropdown option : item.getDropdown()) {
                    RadioButton rbOption = new RadioButton(context);
                    rbOption.setId(View.generateViewId());
                    rbOption.setText(option.getValue());
                    rbOption.setEnabled(!item.isReadOnly());
                    rgDropdown.addView(rbOption);
                    // Only options whose value equals the data as text start checked; if several
                    // values are equal, the last one checked stays selected.
                    if (option.getValue() != null && option.getValue().equals(data)) {
                        rgDropdown.check(rbOption.getId());
                    }
                }
            }
            // The listener is set after the initial check, so restoring the saved choice neither
            // writes to the item nor hides the error.
            rgDropdown.setOnCheckedChangeListener((group, checkedId) -> {
                tvError.setVisibility(View.GONE);
                RadioButton rbChecked = group.findViewById(checkedId);
                this.item.setData(rbChecked.getText().toString());
            });
        } else {
            tvLabel.setVisibility(View.GONE);
            rgDropdown.setVisibility(View.GONE);
            cbCustomField.setText(item.getDisplayName());
            // Data of "TRUE" is lowercased to "true" and ticks the box, while "1.0" or "yes"
            // leaves it unticked.
            cbCustomField.setChecked(Utils.isEqualToAnyone(data.toLowerCase(), "true", "1"));
            cbCustomField.setEnabled(!item.isReadOnly());
            // Installed after setChecked, so only changes by the user store "true" or "false".
            cbCustomField.setOnCheckedChangeListener((buttonView, isChecked) -> {
                tvError.setVisibility(View.GONE);
                this.item.setData(String.valueOf(isChecked));
            });
        }
        return view;
    }

    public void setError(String error, NestedScrollView nestedScrollView) {
        tvError.setText(error);
        tvError.setVisibility(View.VISIBLE);
        Utils.scrollToView(nestedScrollView, view);
    }

    /**
     * Returns this field object rather than the Android view that render returns.
     */
    @Override
    public Object getView() {
        return this;
    }
}
