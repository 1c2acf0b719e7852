package com.mivalio.customviews;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.models.userdata.Item;
import com.mivalio.models.userdata.UserData;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.Utils;

/**
 * Shows a task's text-like custom field read-only: its name and its value ("-" when empty). Dates
 * are shown in local time, and a checkbox as yes or no.
 */
public class TaskDetailsCustomField {

    private final Activity activity;
    private final View view;
    private final TextView tvLabel, tvPlaceHolder;

    /**
     * The user data is what the details screen hands every field view; showing a value needs none
     * of it.
     */
    public TaskDetailsCustomField(Activity activity, UserData userData) {
        this.activity = activity;
        view = LayoutInflater.from(activity).inflate(R.layout.layout_custom_field_task_details, null);
        tvLabel = view.findViewById(R.id.tvLabel);
        tvPlaceHolder = view.findViewById(R.id.tvPlaceHolder);
    }

    public View render(Item item) {
        tvLabel.setText(item.getDisplayName());
        // Data must not be null, and a null data type throws in the switch.
        String data = item.getData().toString();
        String value;
        switch (item.getDataType()) {
            case "Checkbox":
                // The value is trimmed and lowercased. "true", "1" and "1.0" show yes, e.g. a
                // number 1 stored as a double prints as "1.0". Anything else, empty included,
                // shows no.
                value = activity.getString(Utils.isEqualToAnyone(data.trim().toLowerCase(), "true", "1", "1.0") ? R.string.yes : R.string.no);
                break;
            case "Date":
            case "Date-Future":
            case "Date-Past":
            case "Date-Today":
                value = DateUtils.getInstance().parseDateAs(data, "dd MMM, yyyy");
                break;
            case "Date-Time":
            case "Datetime-Future":
            case "Datetime-Past":
                value = DateUtils.getInstance().parseDateAs(data, DateUtils.DISPLAY_PATTERN);
                break;
            default:
                value = data;
                break;
        }
        tvPlaceHolder.setText(Utils.assign(value, "-"));
        return view;
    }
}
