/*
 * Renders one text-like custom field from an Item and keeps the item's data equal to what the
 * field shows. render picks the input mode by data type and then adds a text watcher, so typed
 * text, picker results and scanned codes all reach the item through that one watcher. A tap on the
 * scan icon starts a ZXing scan, and a tap on a non-focusable field opens openDatePicker, which
 * writes the formatted date into the field. setError marks the field and scrolls to it.
 */
package com.mivalio.customviews;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.mivalio.R;
import com.mivalio.listener.CustomFieldListener;
import com.mivalio.models.userdata.Item;
import com.mivalio.plugin.MaterialEditText;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.Utils;

import java.util.Calendar;
import java.util.Date;

/**
 * A custom field edited as text on the checkout screen: Text, Number, Email, Telephone, URL, the
 * date and date-time kinds (chosen with pickers) and Barcode (typed or scanned). What the field
 * holds is written into the item's data as it changes.
 */
public class CustomFieldTextView implements Item.Listener, View.OnClickListener {

    /**
     * Date kinds are stored as year-month-day text, and the date-time kinds add hours, minutes and
     * seconds; the seconds are always 00 because the time step sets them to zero.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private final Context context;
    private final CustomFieldListener customFieldListener;
    private final View view;
    private final MaterialEditText etCustomField;
    private final ImageView ivBarcodeScan;
    private Item item;

    public CustomFieldTextView(Context context, CustomFieldListener customFieldListener) {
        this.context = context;
        this.customFieldListener = customFieldListener;
        view = LayoutInflater.from(context).inflate(R.layout.layout_custom_field_text, null);
        etCustomField = view.findViewById(R.id.etCustomField);
        ivBarcodeScan = view.findViewById(R.id.ivBarcodeScan);
    }

    public View render(Item item) {
        this.item = item;
        this.item.setListener(this);
        etCustomField.setHint(item.getDisplayName());
        // The text is set before the watcher is added, so showing the saved value doesn't write it
        // back into the item.
        etCustomField.setText(item.getData().toString());
        // The data type must be non-null, since a switch on a null string throws.
        switch (item.getDataType()) {
            case "Number":
                etCustomField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
                break;
            case "Telephone":
                etCustomField.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case "Email":
                etCustomField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case "URL":
                etCustomField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                break;
            // Barcode keeps the layout's input type, so the code can also be typed; the scan icon
            // is hidden for read-only fields.
            case "Barcode":
                ivBarcodeScan.setVisibility(item.isReadOnly() ? View.GONE : View.VISIBLE);
                ivBarcodeScan.setOnClickListener(this);
                break;
            case "Text":
                etCustomField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                break;
            // Every data type not listed above takes this branch, including unknown ones.
            default:
                // The date kinds are chosen with the pickers, not typed.
                etCustomField.setFocusable(false);
                etCustomField.setOnClickListener(this);
                break;
        }
        // A disabled field gets no clicks, so read-only date fields never open the picker.
        etCustomField.setEnabled(!item.isReadOnly());
        etCustomField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores every change as a string, including the text put in by the pickers and by
                // addBarcode.
                CustomFieldTextView.this.item.setData(s.toString());
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        // A tap on the icon or the field removes the error left by setError.
        etCustomField.setError(null);
        if (v.getId() == R.id.ivBarcodeScan) {
            // The scan result comes back to the activity, which hands it to the field last touched.
            customFieldListener.setCustomFieldPosition(item);
            // The context must be an Activity; the cast fails for any other context.
            new IntentIntegrator((Activity) context).initiateScan();
        } else if (v.getId() == R.id.etCustomField) {
            openDatePicker();
        }
    }

    /**
     * Today only for Date-Today, no later than now for the past kinds and no earlier than today
     * for the future kinds; the date-time kinds then ask for the time.
     */
    private void openDatePicker() {
        final String dataType = item.getDataType();
        final boolean withTime = Utils.isEqualToAnyone(dataType, "Date-Time", "Datetime-Future", "Datetime-Past");
        // The pickers open on the current date and time, and this same calendar carries the chosen
        // date into the time step.
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePicker = new DatePickerDialog(context, (datePickerView, year, month, dayOfMonth) -> {
            // Only the date changes here; the hour and minute still hold the moment the picker
            // opened until the time picker sets them.
            calendar.set(year, month, dayOfMonth);
            if (!withTime) {
                etCustomField.setText(DateUtils.getInstance().getFormattedDate(calendar.getTime(), DATE_PATTERN));
                return;
            }
            new TimePickerDialog(context, (timePickerView, hourOfDay, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                Date date = calendar.getTime();
                // The check runs when the time is chosen: a Datetime-Future set to the current
                // minute has zero seconds, is not after now, and is refused with a snackbar that
                // leaves the field unchanged.
                boolean isFuture = date.getTime() > System.currentTimeMillis();
                if ((dataType.equals("Datetime-Future") && !isFuture) || (dataType.equals("Datetime-Past") && isFuture)) {
                    Utils.snackBar((Activity) context, context.getString(R.string.invalid_selected_date));
                } else {
                    etCustomField.setText(DateUtils.getInstance().getFormattedDate(date, DATE_TIME_PATTERN));
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        long now = System.currentTimeMillis();
        if (Utils.isEqualToAnyone(dataType, "Date-Today", "Date-Future", "Datetime-Future")) {
            // A minimum one second before now still falls on today, so today is the earliest day
            // offered; Date-Today gets both bounds and thus only today.
            datePicker.getDatePicker().setMinDate(now - 1000);
        }
        // Plain Date and Date-Time match neither list and leave the range open.
        if (Utils.isEqualToAnyone(dataType, "Date-Today", "Date-Past", "Datetime-Past")) {
            datePicker.getDatePicker().setMaxDate(now);
        }
        datePicker.show();
    }

    /**
     * Puts the scanned code in the field.
     */
    public void addBarcode(String barcode) {
        // The watcher added in render copies the code into the item.
        etCustomField.setText(barcode);
    }

    /**
     * Scrolls the given scroll view to this field's view so the error is in sight.
     */
    public void setError(String error, NestedScrollView nestedScrollView) {
        Utils.setErrorAndRequestFoucs(etCustomField, error);
        Utils.scrollToView(nestedScrollView, view);
    }

    @Override
    public Object getView() {
        return this;
    }
}
