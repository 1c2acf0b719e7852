/*
 * Builds one labelled row of a task table from a Body value and its Head column description, and
 * writes user edits back into that Body. The constructor inflates the row layout once, and render
 * then fills it for a single column type: number, location, phone, status, or plain text. Edits
 * reach the Body in one of two ways: the TextWatcher callbacks handle typed values, and the
 * spinner listener handles status values. Clicks on the row or its icon either dial the phone
 * number, open navigation to the stored location, or start the address picker for a result. Call
 * render before any click or text event, because those handlers read body and bodyHead.
 */
package com.mivalio.customviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.mivalio.R;
import com.mivalio.activity.GetAddress;
import com.mivalio.activity.SubTaskActivity;
import com.mivalio.appdata.Constants;
import com.mivalio.location.LocationUtils;
import com.mivalio.models.subtask.Body;
import com.mivalio.models.subtask.Head;
import com.mivalio.models.subtask.Location;
import com.mivalio.models.userdata.Item;
import com.mivalio.models.userdata.UserData;
import com.mivalio.plugin.MaterialEditText;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

public class TableField implements Item.Listener, View.OnClickListener, TextWatcher {

    private final String TAG = getClass().getSimpleName();
    private View view;

    private TextView tvTableLabel;
    private LinearLayout llCustomTableField;
    private MaterialEditText tvTableValue;
    private ImageView imgTableFieldType;
    private RelativeLayout rlTableFieldParent;
    private View vEditableLine;
    private AppCompatSpinner spTableField;

    private Body body;
    private Head bodyHead;

    private boolean isEditTask;
    private UserData userData;
    private MaterialEditText materialEditText;
    /**
     * Read once in the constructor and never refreshed, so the address picker always starts from
     * the last fix known when the row was created. It stays null when no fix exists.
     */
    private LatLng latlng = null;
    private Context context;
    private SubTaskActivity activity;
    private String lastData;
    /**
     * The status code is mapped onto indexes 0 to 2 of this array, so the status_type resource
     * needs at least three entries.
     */
    private String[] statusTypes;
    private Constants.ActionEvent event;

    public TableField(Context context) {
        this.context = context;
        // Only a null context stops the setup below. In that case every widget stays unset, and
        // render must not be called.
        activity = (SubTaskActivity) context;
        if (activity == null) {
            return;
        }
        statusTypes = context.getResources().getStringArray(R.array.status_type);

        view = LayoutInflater.from(context).inflate(R.layout.layout_table_field, null);
        tvTableLabel = view.findViewById(R.id.tvTableLabel);
        llCustomTableField = view.findViewById(R.id.llCustomTableField);
        tvTableValue = view.findViewById(R.id.tvTableValue);
        imgTableFieldType = view.findViewById(R.id.imgTableFieldType);
        rlTableFieldParent = view.findViewById(R.id.rlTableFieldParent);
        vEditableLine = view.findViewById(R.id.vEditableLine);

        spTableField = view.findViewById(R.id.spTableField);
        spTableField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Stores the chosen spinner index itself as the status value, matching the 0, 1 or
                // 2 positions that render reads back.
                body.setVal(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The container does not react to taps on its own. Taps go to the parent layout and the
        // type icon, and render later attaches this listener to the container.
        llCustomTableField.setClickable(false);
        Utils.setOnClickListener(this, rlTableFieldParent, imgTableFieldType);
        latlng = LocationUtils.getLastLatLng(context);
    }

    public View render(Body body, Head bodyHead, boolean isEditTask) {
        this.body = body;
        this.bodyHead = bodyHead;
        this.isEditTask = isEditTask;
        // A red asterisk marks mandatory columns only while editing. For example, a mandatory
        // "due_date" renders as "Due date *" with the asterisk in red. The substring call below
        // requires a label of at least one character.
        String label = isEditTask ? (bodyHead.isMandatory() ? bodyHead.getLabel() + " <font color=\"red\">*</font>" : bodyHead.getLabel()) : bodyHead.getLabel();
        label = label.replace("_", " ");
        label = label.substring(0, 1).toUpperCase() + label.substring(1);
        tvTableLabel.setText(Utils.fromHtml(label));

        if (bodyHead.getType().equalsIgnoreCase("status")) {
            if (!Utils.isEmpty(this.body.getVal(bodyHead.getType()))) {
                int position = 0;
                try {
                    // Parsing as a double accepts stored values such as "1.0". Text that cannot be
                    // parsed keeps position 0.
                    position = (int) Double.parseDouble(this.body.getVal(bodyHead.getType()));
                } catch (Exception e) {
                }

                // Codes are clamped to three cases: 0 and 1 map to themselves, and any other value
                // maps to index 2. For example, "2.7" truncates to 2 and "-1" also lands on index
                // 2. The spinner receives the index when editing, and the text field receives the
                // status name when viewing.
                if(position == 0){
                    if(isEditTask){
                        spTableField.setSelection(0);
                    } else {
                        tvTableValue.setText(statusTypes[0]);
                    }
                } else if(position == 1){
                    if(isEditTask){
                        spTableField.setSelection(1);
                    } else {
                        tvTableValue.setText(statusTypes[1]);
                    }
                } else {
                    if(isEditTask){
                        spTableField.setSelection(2);
                    } else {
                        tvTableValue.setText(statusTypes[2]);
                    }
                }
            } else {
                // A missing status value is shown as the first status.
                if(isEditTask){
                    spTableField.setSelection(0);
                } else {
                    tvTableValue.setText(statusTypes[0]);
                }
            }
        } else {
            tvTableValue.setText(this.body.getVal(bodyHead.getType()));
        }

        // The parent starts disabled for every type. Only the location and phone branches below
        // enable it, which makes it the tap target for picking, navigating or dialing.
        rlTableFieldParent.setEnabled(false);
        if (Utils.assign(bodyHead.getType()).equalsIgnoreCase("location")) {
            // Location text never accepts typing. It is only replaced through the address picker
            // result.
            tvTableValue.setEnabled(false);
        } else {
            tvTableValue.setEnabled(isEditTask);
        }

        llCustomTableField.setOnClickListener(this);

        if (isEditTask) {
            tvTableValue.addTextChangedListener(this);
            tvTableValue.setHint(getHint(bodyHead.getType()));
            tvTableValue.setHideUnderline(false);
            tvTableValue.setMetHintTextColor(ContextCompat.getColor(context, R.color.seperator_color));
        } else {
            tvTableValue.setHideUnderline(true);
            tvTableValue.setTextColor(Color.BLACK);
        }
        // These are reset on every render so that a previous status render does not leave the
        // spinner showing.
        tvTableValue.setVisibility(View.VISIBLE);
        spTableField.setVisibility(View.GONE);


        switch (Utils.assign(bodyHead.getType())) {

            case "number":
                tvTableValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                tvTableValue.setSingleLine(false);

                break;
            case "location":
                imgTableFieldType.setVisibility(View.VISIBLE);
                imgTableFieldType.setImageResource(R.drawable.directions);
                // With no stored location, the row stays disabled and shows no address.
                if (!this.body.getVal("location").isEmpty()) {
                    try {
                        if (isEditTask) {
                            if (body.isEditable()) {
                                // An editable location in edit mode is changed only by tapping the
                                // parent, which opens the picker, so the text field itself takes
                                // no focus.
                                tvTableValue.setFocusable(false);
                                tvTableValue.setClickable(false);
                                rlTableFieldParent.setEnabled(true);
                                rlTableFieldParent.setClickable(true);
                            }
                        } else {
                            rlTableFieldParent.setEnabled(true);
                        }
                        tvTableValue.setText(this.body.getLoc());
                    } catch (Exception e) {
                        tvTableValue.setText("");
                        e.printStackTrace();
                    }
                    tvTableValue.setTextColor(Color.BLACK);
                }
                break;
            case "phone":

                tvTableValue.setInputType(InputType.TYPE_CLASS_PHONE);
                imgTableFieldType.setVisibility(View.VISIBLE);
                imgTableFieldType.setImageResource(R.drawable.ic_table_phone);

                // While editing, the number is typed in place and the parent stays disabled. While
                // viewing, the parent is enabled so that a tap dials.
                if (isEditTask) {
                    if (body.isEditable()) {
                        tvTableValue.setEnabled(true);
                    }
                    tvTableValue.addTextChangedListener(this);
                    rlTableFieldParent.setEnabled(false);
                } else {
                    rlTableFieldParent.setEnabled(true);
                }

                break;
            case "status":
                if (isEditTask) {
                    imgTableFieldType.setVisibility(View.GONE);
                    tvTableValue.setVisibility(View.GONE);
                    spTableField.setVisibility(View.VISIBLE);
                }
                break;
            default:
                imgTableFieldType.setVisibility(View.GONE);
                break;
        }
        return view;
    }

    private void enableControls(boolean enable) {
        tvTableValue.setEnabled(enable);
    }

    @Override
    public void onClick(View view) {
        // The three ids fall through to the same handling, so the icon, container and parent act
        // alike.
        switch (view.getId()) {

            case R.id.imgTableFieldType:

            case R.id.llCustomTableField:

            case R.id.rlTableFieldParent:
                switch (bodyHead.getType()) {
                    case "phone":
                        if (!isEditTask) {
                            Utils.openCallDialer(activity, this.body.getVal(""));
                        }
                        break;
                    case "location":
                        if (isEditTask) {
                            Bundle bundle = new Bundle();
                            // When no location fix is known, the picker receives no coordinates
                            // and only the current address text.
                            if (latlng != null) {
                                bundle.putDouble("latitude", latlng.latitude);
                                bundle.putDouble("longitude", latlng.longitude);
                            }
                            bundle.putString("address", Utils.get(tvTableValue));
                            // The row position goes into the bundle so that the result can be
                            // matched to this row.
                            bundle.putInt("position", body.getPosition());
                            bundle.putBoolean("is_edit_task", isEditTask);
                            // 547: request code for the address picker result
                            Transition.transitForResult((Activity) context, GetAddress.class, 547, bundle);
                        } else {
                            try {
                                Gson gson = new Gson();
                                try {
                                    // The stored location value is parsed as JSON into a Location
                                    // model. A parse failure or navigation failure is only
                                    // printed, so the tap does nothing.
                                    Location location = gson.fromJson(body.getVal("location"), Location.class);
                                    Utils.openNavigationApp(activity, location.getLatLng());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Location rows are skipped because their text is set from the picker result rather than
        // typed.
        if (!Utils.assign(bodyHead.getType()).equalsIgnoreCase("location")) {
            body.setUpdatedValue(charSequence.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (!Utils.assign(bodyHead.getType()).equalsIgnoreCase("location")) {
            // Writes the final field text into the Body after each edit.
            body.setVal(tvTableValue.getText().toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public Object getView() {
        // Returns this TableField object rather than the inflated row; the row is returned by
        // render.
        return this;
    }

    private String getHint(String label) {
        // Builds the edit hint from two string resources around the column type, in the form
        // "<add_text> phone <here_text>".
        return activity.getString(R.string.add_text) + " " + label + " " + activity.getString(R.string.here_text);
    }
}
