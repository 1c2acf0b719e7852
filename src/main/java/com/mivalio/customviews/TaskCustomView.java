/*
 * Builds and drives one task card (appointment, pickup or delivery) on the checkout screen. It
 * inflates a layout, binds it to a JobDetails in render, and copies each edit of name, email,
 * phone, start/end time and order-now state back into that JobDetails. It renders custom fields
 * from one of several option sources as child views. Later callbacks from those children and from
 * activity results (images, documents, barcodes, permissions) go to the child at
 * customFieldPosition, which the children set through setCustomFieldPosition. The text watchers
 * and the order-now listener write into jobDetails, so render must run before any of them fire.
 */
package com.mivalio.customviews;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.CountryPickerListener;
import com.mivalio.R;
import com.mivalio.activity.CheckOutActivity;
import com.mivalio.activity.FavLocationActivity;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.listener.CustomFieldListener;
import com.mivalio.listener.JobItemListener;
import com.mivalio.models.userdata.Category;
import com.mivalio.models.userdata.Item;
import com.mivalio.models.userdata.JobDetails;
import com.mivalio.models.userdata.UserData;
import com.mivalio.models.userdata.UserOptions;
import com.mivalio.plugin.MaterialEditText;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.Log;
import com.mivalio.utility.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as click handler, country-picker listener, custom-field listener and JobDetails listener
 * for the card it inflates.
 */
public class TaskCustomView implements View.OnClickListener, CountryPickerListener, CustomFieldListener, JobDetails.Listener {
    private String TAG = TaskCustomView.class.getName();
    private TextView tvTaskDetailsHeader;
    private MaterialEditText etTaskDetailsAddress;
    private MaterialEditText etTaskDetailsName;
    private MaterialEditText etStartTime;
    private TextView tvTaskDetailsCountryCode;
    private MaterialEditText etTaskDetailsPhoneNumber;
    private MaterialEditText etEndDateTime;
    private MaterialEditText etTaskDetailsEmail;
    private LinearLayout llTaskCustomFields;
    private LinearLayout llTaskDetailsChild;
    private TextView tvTaskDetailsRemove;
    private Context mContext;
    /**
     * Set by render from the layout type: false only for type 4. It chooses user or delivery
     * options in renderCustomFields and is passed to every JobItemListener call.
     */
    private boolean isPickup = true;
    private JobItemListener jobItemListener;
    private CountryPicker countryPicker;
    private View view;
    private UserData mUserData;
    private List<Category> seletedServicesArrayList;
    /**
     * Index into jobDetails.getItems() of the custom field that last reported itself. It starts at
     * 0, so before any report the lookup helpers examine the first item.
     */
    private int customFieldPosition;
    /**
     * Filled by renderCustomFields from items labelled address, lat and long; they stay null when
     * no such item exists, and the last matching item wins.
     */
    private String mDeliveryAddress, mDeliveryLatitude, mDeliveryLongitude;
    private RelativeLayout rlPhone;
    private CheckOutActivity mActivity;
    private Switch cbOrderNow;
    private JobDetails jobDetails;
    private NestedScrollView scrollView;

    public TaskCustomView(CheckOutActivity activity, UserData userData, List<Category> mSeletedServicesArrayList) {
        this.mActivity = activity;
        this.jobItemListener = activity;
        this.mUserData = userData;
        this.seletedServicesArrayList = mSeletedServicesArrayList;
        // Inflated with no parent; the caller attaches the view that render returns.
        view = LayoutInflater.from(activity).inflate(R.layout.layout_custom_task, null);
        mContext = view.getContext();
        tvTaskDetailsHeader = view.findViewById(R.id.tvTaskDetailsHeader);
        etTaskDetailsAddress = view.findViewById(R.id.etTaskDetailsAddress);
        etTaskDetailsName = view.findViewById(R.id.etTaskDetailsName);
        etStartTime = view.findViewById(R.id.etStartDateTime);
        tvTaskDetailsCountryCode = view.findViewById(R.id.tvCountryCode);
        etTaskDetailsPhoneNumber = view.findViewById(R.id.etTaskDetailsPhone);
        etEndDateTime = view.findViewById(R.id.etEndDataTime);
        etTaskDetailsEmail = view.findViewById(R.id.etTaskDetailsEmail);
        llTaskCustomFields = view.findViewById(R.id.llTaskCustomFields);
        llTaskDetailsChild = view.findViewById(R.id.llTaskDetailsChild);
        tvTaskDetailsRemove = view.findViewById(R.id.tvTaskDetailsRemove);
        RelativeLayout rlTaskDetailsHeader = view.findViewById(R.id.rlTaskDetailsHeader);
        LinearLayout llCountryCode = view.findViewById(R.id.llCountryCode);
        rlPhone = view.findViewById(R.id.rlPhone);
        cbOrderNow = view.findViewById(R.id.cbOrderNow);
        // The start and end time fields are wired as clickable, so tapping them opens the
        // date/time picker in onClick.
        Utils.setOnClickListener(this, tvTaskDetailsRemove, rlTaskDetailsHeader, etTaskDetailsAddress, etStartTime, llCountryCode, etEndDateTime);
        // Registered before any JobDetails exists; until render assigns jobDetails, a text change
        // or switch toggle would dereference null.
        setAllTextChangeListeners();
        setOnCheckedListener();

    }


    /**
     * Binds this card to jobDetails, resets the time fields, and configures labels by layout type.
     * It then renders custom fields, opens the card, pre-fills contact data and sets the initial
     * times. It returns the same inflated view on every call.
     */
    public View render(JobDetails jobDetails, NestedScrollView scrollView, boolean useTemplate) {
        this.jobDetails = jobDetails;
        this.jobDetails.setListener(this);
        this.scrollView = scrollView;
        etTaskDetailsAddress.setText(Utils.assign(jobDetails.getAddress()));
        Country country = Country.getCountryFromSIM(mContext);
        // Falls back to "+1" when no country can be read from the SIM.
        tvTaskDetailsCountryCode.setText((country != null) ? country.getDialCode() : "+1");
        etStartTime.setText("");
        etEndDateTime.setText("");
        // Collapsed first so that openTaskDetails below sees GONE, expands the card and tells the
        // listener to close the other cards.
        llTaskDetailsChild.setVisibility(View.GONE);
        tvTaskDetailsRemove.setVisibility(jobDetails.isHideRemove() ? View.GONE : View.VISIBLE);
        // Types 1 and 2 show start/end labels with the end field visible, 3 is pickup and 4 is
        // delivery with the address field hidden. Any other value leaves the previous labels and
        // isPickup unchanged.
        switch (jobDetails.getLayoutType()) {
            case 1:
            case 2:
                etStartTime.setFloatingLabelText(mContext.getString(R.string.start_time));
                etStartTime.setHint(mContext.getString(R.string.enter_start_time));
                isPickup = true;
                etEndDateTime.setVisibility(View.VISIBLE);
                tvTaskDetailsHeader.setText(String.format("%s %s", Utils.getCallTaskAs(mUserData, true, true), mContext.getString(R.string.details)));
                tvTaskDetailsHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_appointment, 0, 0, 0);
                break;
            case 3:
                tvTaskDetailsHeader.setText(R.string.pick_up_details);
                etStartTime.setFloatingLabelText(mContext.getString(R.string.pickup_time));
                etStartTime.setHint(mContext.getString(R.string.enter_pickup_time));
                isPickup = true;
                tvTaskDetailsHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pickup_heading, 0, 0, 0);
                break;
            case 4:
                etStartTime.setFloatingLabelText(mContext.getString(R.string.delivery_time));
                etStartTime.setHint(mContext.getString(R.string.enter_delivery_time));
                isPickup = false;
                tvTaskDetailsHeader.setText(R.string.delivery_details);
                tvTaskDetailsHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delivery_heading, 0, 0, 0);
                etTaskDetailsAddress.setVisibility(View.GONE);
                break;
        }
        // Must follow the switch, because renderCustomFields reads isPickup to choose between user
        // and delivery options.
        renderCustomFields(useTemplate);
        setEndTimeAccessibility();
        openTaskDetails();
        // Pre-filling is skipped only for a delivery card (type 4) under workflow 0. A setting of
        // 0 disables it, 1 also clears a phone number that cannot be split, and 2 hides the
        // contact fields after filling them.
        if ((!(mUserData.getData().getFormSettings().get(0).getWorkFlow() == 0 && jobDetails.getLayoutType() == 4))) {
            if (AppConfig.getShowPreFilledData(mContext) != 0) {
                etTaskDetailsName.setText(jobDetails.getUsername());
                etTaskDetailsEmail.setText(jobDetails.getEmail());
                try {
                    // Expects [dialCode, localNumber]. Any exception, such as a null or
                    // unparseable number, restores the SIM dial code instead.
                    String[] result = Utils.splitNumberByCode(mContext, jobDetails.getPhoneNumber());
                    tvTaskDetailsCountryCode.setText(result[0]);
                    etTaskDetailsPhoneNumber.setText(result[1]);
                } catch (Exception e) {
                    tvTaskDetailsCountryCode.setText((country != null) ? country.getDialCode() : "+1");
                    if (AppConfig.getShowPreFilledData(mActivity) == 1) {
                        jobDetails.setPhoneNumber("");
                    }

                }
                if (AppConfig.getShowPreFilledData(mActivity) == 2) {
                    Utils.setVisibility(View.GONE, etTaskDetailsName, etTaskDetailsEmail, rlPhone);
                }
            }
        }
        int workFlow = mUserData.getData().getFormSettings().get(0).getWorkFlow();
        // Workflows 3 and 4 count as 0 here, so the order-now switch can appear for workflows 0, 3
        // and 4.
        workFlow = workFlow == 3 || workFlow == 4 ? 0 : workFlow;
        // Runs before the switch is checked. If the switch was off, setChecked(true) fires the
        // listener, which disables the start field and recomputes the time without the buffer.
        setDateTime(true);
        if (Dependencies.isOrderNow(mContext) && workFlow == 0) {
            cbOrderNow.setVisibility(View.VISIBLE);
            cbOrderNow.setChecked(true);
        } else {
            cbOrderNow.setVisibility(View.GONE);
        }
        return view;
    }

    public boolean isOrderNow() {
        return cbOrderNow.isChecked();
    }

    /**
     * The base time is the stored pickup time, or the current time when none is stored. addBuffer
     * adds 15 minutes, so with nothing stored at 10:00 the start becomes 10:15. The workflow
     * decides which fields are written. Any exception is printed and the fields keep their
     * previous text.
     */
    public void setDateTime(boolean addBuffer) {
        Calendar calendar = Calendar.getInstance();
        if (jobDetails.getPickupTime() != 0) {
            calendar.setTimeInMillis(jobDetails.getPickupTime());
        }
        if (addBuffer) {
            calendar.add(Calendar.MINUTE, 15);
        }
        try {
            switch (mUserData.getData().getFormSettings().get(0).getWorkFlow()) {
                // Under workflow 0, only pickup (3) and delivery (4) cards are updated here; other
                // layout types are left untouched.
                case 0:
                    if (jobDetails.getLayoutType() == 3) {
                        jobDetails.setPickupTime(calendar.getTimeInMillis());
                        if (cbOrderNow.isChecked()) {
                            etStartTime.setText(R.string.order_now);
                        } else {
                            etStartTime.setText(DateUtils.getInstance().getFormattedDate(calendar.getTime(), "dd MMM, yyyy, hh:mm aa"));
                        }
                    }
                    if (jobDetails.getLayoutType() == 4) {
                        // A delivery start ignores the base time and always becomes 15 minutes
                        // after the activity's latest pickup, so a 12:00 pickup gives 12:15.
                        calendar.setTimeInMillis(mActivity.getMaxPickupTime());
                        calendar.add(Calendar.MINUTE, 15);
                        jobDetails.setPickupTime(calendar.getTimeInMillis());
                        if (cbOrderNow.isChecked()) {
                            etStartTime.setText(R.string.order_now);
                        } else {
                            etStartTime.setText(DateUtils.getInstance().getFormattedDate(calendar.getTime(), "dd MMM, yyyy, hh:mm aa"));
                        }
                    }
                    break;
                case 3:
                case 4:
                    jobDetails.setPickupTime(calendar.getTimeInMillis());
                    if (cbOrderNow.isChecked()) {
                        etStartTime.setText(R.string.order_now);
                    } else {
                        etStartTime.setText(DateUtils.getInstance().getFormattedDate(calendar.getTime(), "dd MMM, yyyy, hh:mm aa"));
                    }
                    break;
                // Every other workflow sets both start and the derived end through
                // setDateTimeText.
                default:
                    setDateTimeText(calendar.getTime(), true);
                    Log.e(TAG, "Start Time :: " + jobDetails.getPickupTime());
                    Log.e(TAG, "End Time :: " + jobDetails.getDeliveryTime());
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums duration × selected quantity over selected products that have a duration. Any positive
     * total locks and greys the end field, because setEndTimeBuffer then derives the end from the
     * start.
     */
    private void setEndTimeAccessibility() {
        long duration = 0;

        for (com.mivalio.models.ProductCatalogueData.Datum datum : Dependencies.getSelectedProductsArrayList()) {
            if (datum.hasDuration()) {
                duration += datum.getDuration() * datum.getSelectedQuantity();
            }
        }
        if (duration > 0) {
            etEndDateTime.setEnabled(false);
        } else {
            etEndDateTime.setEnabled(true);
        }

        etEndDateTime.setTextColor(ContextCompat.getColor(mActivity, duration > 0 ? R.color.black_30 : R.color.et_text_color));
    }

    /**
     * Treats duration as seconds and splits it into hours, minutes and seconds before adding each
     * part. For example, 5430 gives 30 seconds, then 90 → 30 minutes, then 1 hour. The cast to int
     * keeps hours within int range.
     */
    private void timeConversion(long duration, Calendar calendar) {
        int seconds = (int) (duration % 60);
        duration /= 60;
        int minutes = (int) (duration % 60);
        duration /= 60;
        int hours = (int) duration;
        calendar.add(Calendar.SECOND, seconds);
        calendar.add(Calendar.MINUTE, minutes);
        calendar.add(Calendar.HOUR, hours);
        Log.e(TAG, hours + " hours " + minutes + " minutes " + seconds + " seconds");
    }

    /**
     * Mutates the caller's calendar in place, and setDateTimeText reads it back as the end time.
     * With a positive total, for example duration 900 × quantity 2 = 1800, the end is 30 minutes
     * after the start and locked. Otherwise it is 15 minutes after the start and editable.
     */
    private void setEndTimeBuffer(Calendar calendar) {
        long duration = 0;
        for (com.mivalio.models.ProductCatalogueData.Datum datum : Dependencies.getSelectedProductsArrayList()) {
            if (datum.hasDuration()) {
                duration += datum.getDuration() * datum.getSelectedQuantity();
            }
        }
        if (duration > 0) {
            timeConversion(duration, calendar);
            etEndDateTime.setEnabled(false);

        } else {
            calendar.add(Calendar.MINUTE, 15);
            etEndDateTime.setEnabled(true);
        }
    }

    /**
     * Builds a new Item from each entry, so the list stored in jobDetails holds instances distinct
     * from those in the product's option list.
     */
    private List<Item> getCopiedItemList(List<Item> itemList) {
        List<Item> copiedItemList = new ArrayList<>();
        for (Item item : itemList) {
            copiedItemList.add(new Item(item));
        }
        return copiedItemList;
    }

    /**
     * With useTemplate, items come from the activity's template when it has any. Otherwise they
     * come from the first selected product when all products share its parent category, and
     * finally from the global options for this card's side. Without useTemplate, the global
     * additional options are used. Each call clears and rebuilds the field views.
     */
    public void renderCustomFields(boolean useTemplate) {
        UserOptions userOptions = new UserOptions();
        llTaskCustomFields.removeAllViews();
        boolean isSet = false;
        ArrayList<com.mivalio.models.ProductCatalogueData.Datum> datumList = Dependencies.getSelectedProductsArrayList();

        if (useTemplate) {
            if (Utils.hasData(mActivity.getDeliveryTypeTemplateItems())) {
                userOptions.setItems(mActivity.getDeliveryTypeTemplateItems());
            } else {
                if (!Utils.isEmpty(datumList)) {
                    boolean areMerchantEqual = true;
                    for (int i = 0; i < datumList.size(); i++) {
                        // Fails as soon as the first product's parent id is null or any product
                        // differs. Ids A, A, B stop at index 2 with false.
                        if (!(datumList.get(0).getParentCategoryId() != null && datumList.get(0).getParentCategoryId().equals(datumList.get(i).getParentCategoryId()))) {
                            areMerchantEqual = false;
                            break;
                        }
                    }
                    if (areMerchantEqual) {
                        if (datumList.get(0).getUserOptions() != null || datumList.get(0).getDeliveryOptions() != null) {
                            // isSet becomes true only when the option set for this card's side
                            // exists. A delivery card whose product has user options but no
                            // delivery options still falls through to the global delivery options.
                            isSet = isPickup ? datumList.get(0).getUserOptions() != null : datumList.get(0).getDeliveryOptions() != null;
                            if (isPickup) {
                                if (datumList.get(0).getUserOptions() != null) {
                                    userOptions.setItems(getCopiedItemList(datumList.get(0).getUserOptions().getItems()));
                                }
                            } else if (datumList.get(0).getDeliveryOptions() != null) {
                                userOptions.setItems(getCopiedItemList(datumList.get(0).getDeliveryOptions().getItems()));
                            }
                        }
                    }
                }
                if (!isSet) {
                    if (isPickup) {
                        if (Dependencies.getUserOptions(mActivity) != null) {
                            // Template and global items are used as returned, unlike product
                            // options, which go through getCopiedItemList.
                            userOptions.setItems(Dependencies.getUserOptions(mActivity).getItems());
                        }
                    } else {
                        if (Dependencies.getDeliveryOptions(mActivity) != null) {
                            userOptions.setItems(Dependencies.getDeliveryOptions(mActivity).getItems());
                        }
                    }
                }
            }
        } else {
            if (Dependencies.getAdditionalOptions(mActivity) != null) {
                userOptions.setItems(Dependencies.getAdditionalOptions(mActivity).getItems());
            }
        }


        // With no items, jobDetails keeps whatever items it already had and no field views are
        // added.
        if (Utils.isEmpty(userOptions.getItems())) {
            return;
        } else {
            // This list becomes jobDetails' items, so the edits in this loop (data, app side) land
            // on the items jobDetails holds.
            ArrayList<Item> itemList = new ArrayList<>(userOptions.getItems());
            jobDetails.setItems(itemList);
            for (int i = 0; i < itemList.size(); i++) {
                Item item = itemList.get(i);
                if (item.getLabel().equalsIgnoreCase("task_details")) {
                    // The task_details item is filled with the generated description only in
                    // multi-category or n-level setups; otherwise its data is kept.
                    if (Utils.isMultipleCategoryApp()||mUserData.getData().getFormSettings().get(0).getIsNlevel()) {
                        item.setData(getJobDescription());
                    }
                }

                if (Utils.isEqualToAnyone(item.getLabel(), "promoUsed",
                        "discount", "tipGiven", "tollCharge")) {
                    item.setAppSide("2");
                }

                if (item.getLabel().equalsIgnoreCase("address")) {
                    mDeliveryAddress = item.getData().toString();
                }
                if (item.getLabel().equalsIgnoreCase("lat")) {
                    mDeliveryLatitude = item.getData().toString();
                }
                if (item.getLabel().equalsIgnoreCase("long")) {
                    mDeliveryLongitude = item.getData().toString();
                }
                // Hidden items get no view, and data types not listed below produce none either.
                if (item.isShow()) {
                    View addView = null;
                    switch (item.getDataType()) {
                        case "Email":
                            addView = new CustomFieldTextView(mContext, this).render(item);
                            break;
                        case "Number":
                        case "Telephone":
                        case "URL":
                        case "Text":
                            addView = new CustomFieldTextView(mContext, this).render(item);
                            break;
                        case "Date":
                        case "Date-Today":
                        case "Date-Past":
                        case "Date-Future":
                        case "Datetime-Future":
                        case "Datetime-Past":
                        case "Date-Time":
                            addView = new CustomFieldTextView(mContext, this).render(item);
                            break;
                        case "Barcode":
                            addView = new CustomFieldTextView(mContext, this).render(item);
                            break;
                        case "Document":
                            addView = new CustomFieldDocumentView(mActivity, this, 0).render(item);
                            break;
                        case "Checkbox":
                        case "Dropdown":
                            addView = new CustomFieldCheckbox(mContext).render(item);
                            break;
                        case "Image":
                            addView = new CustomFieldImageView(mContext, this).render(item);
                            break;
                        case "Table":
                            addView = new CustomFieldTableView(mContext, this).render(item);
                            break;
                    }
                    if (addView != null) {
                        // Views for items displayed as "Order Details" or "Task Details" are still
                        // built but are not added to the layout.
                        if (!item.getDisplayName().equalsIgnoreCase("Order Details") && !item.getDisplayName().equalsIgnoreCase("Task Details")) {
                            llTaskCustomFields.addView(addView);
                        }
                    }
                }
            }
        }
    }

    /**
     * In n-level setups this returns the product list description. In multi-category apps it
     * returns one line per selected service, with no trailing newline. Otherwise it returns an
     * empty string. For example, quantity 2 with base fare 10 yields a line starting "2X\t", then
     * the name, two tabs, the currency code and the amount 20.
     */
    private String getJobDescription() {

        StringBuilder jobDescription = new StringBuilder();
        if (mUserData.getData().getFormSettings().get(0).getIsNlevel()) {
            jobDescription = new StringBuilder(Dependencies.getProductListDescription(false));
        } else {
            if (Utils.isMultipleCategoryApp()) {
                if (Utils.hasData(seletedServicesArrayList)) {
                    for (int i = 0; i < seletedServicesArrayList.size(); i++) {
                        jobDescription.append(seletedServicesArrayList.get(i).getSelectedQuantity());
                        jobDescription.append("X\t");
                        jobDescription.append(seletedServicesArrayList.get(i).getCategoryName());
                        jobDescription.append("\t\t");
                        jobDescription.append(Utils.getCurrencyCode());
                        jobDescription.append(seletedServicesArrayList.get(i).getSelectedQuantity() * seletedServicesArrayList.get(i).getBaseFare());
                        jobDescription.append(i == seletedServicesArrayList.size() - 1 ? "" : "\n");
                    }
                }
            }
        }
        return jobDescription.toString();
    }

    /**
     * Dispatches by view id. Ids without a case, such as the phone field, do nothing here.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.etStartDateTime:
                openDateTimePicker(true);
                break;

            case R.id.etEndDataTime:
                openDateTimePicker(false);
                break;

            case R.id.rlTaskDetailsHeader:
                if (llTaskDetailsChild.getVisibility() == View.GONE) {
                    openTaskDetails();
                } else {
                    closeTaskDetails();
                }
                break;

            case R.id.tvTaskDetailsRemove:
                // Removal itself is left to the listener; this card only reports its view and
                // side.
                jobItemListener.onTaskRemoved(view, isPickup);
                break;

            case R.id.etTaskDetailsAddress:
                if (!Utils.internetCheck(mContext)) {
                    new AlertDialog
                            .Builder(mActivity)
                            .message(mContext.getString(R.string.no_internet_try_again))
                            .build()
                            .show();
                } else {
                    gotoFavLocationActivity();
                }
                break;

            case R.id.llCountryCode:
                Utils.hideSoftKeyboard(mContext, etTaskDetailsPhoneNumber);
                // The picker is created once and reused on later taps, with this card as its
                // listener.
                if (countryPicker == null) {
                    countryPicker = CountryPicker.newInstance(
                            mContext.getString(R.string.select_country));
                    countryPicker.setListener(this);
                }
                countryPicker.show(mActivity.getSupportFragmentManager(), "COUNTRY_PICKER");

        }
    }

    /**
     * Calls setTaskItemPosition with this card's view before launching, the same call the
     * custom-field callbacks make. The serialized UserData goes with the request under code 513.
     */
    private void gotoFavLocationActivity() {
        jobItemListener.setTaskItemPosition(view, isPickup);
        Bundle bundle = new Bundle();
        bundle.putSerializable(UserData.class.getName(), mUserData);
        Intent favourites = new Intent(mContext, FavLocationActivity.class);
        favourites.putExtras(bundle);
        mActivity.startActivityForResult(favourites, 513);

    }

    @Override
    public void onSelectCountry(String name, final String code, String dialCode, int flagDrawableResID) {
        tvTaskDetailsCountryCode.setText(dialCode);
        etTaskDetailsPhoneNumber.requestFocus();
        if (Utils.isEmpty(Utils.get(etTaskDetailsPhoneNumber))) {
            jobDetails.setPhoneNumber("");
        } else {
            jobDetails.setPhoneNumber(dialCode + Utils.get(etTaskDetailsPhoneNumber));
        }
        countryPicker.dismiss();
    }

    /**
     * The picker opens at the stored start or end time. Only future choices are accepted; a past
     * one shows a dialog whose button reopens the picker for the same field.
     */
    private void openDateTimePicker(final boolean isStartDateTime) {
        Utils.hideSoftKeyboard(mContext, etStartTime);
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(isStartDateTime ? jobDetails.getPickupTime() : jobDetails.getDeliveryTime());
        Utils.getDateAndTime(mActivity, calendar.getTime(), System.currentTimeMillis(), date -> {
            if (date.getTime() > System.currentTimeMillis()) {
                if (isStartDateTime && jobDetails.getLayoutType() == 4) {
                    calendar.setTimeInMillis(mActivity.getMaxPickupTime());
                    calendar.add(Calendar.MINUTE, 15);
                    // A delivery start must be at least 15 minutes after the latest pickup. For
                    // example, with a pickup at 12:00, 12:10 is refused and 12:15 is accepted.
                    if (calendar.getTimeInMillis() > date.getTime()) {
                        new AlertDialog.Builder(mActivity)
                                .message(R.string.invalid_delivery_time)
                                .button(R.string.ok_text)
                                .build()
                                .show();
                        return;
                    } else {
                        // An accepted delivery start goes through the start branch, so the end
                        // time is also derived from it.
                        setDateTimeText(date, true);
                    }
                } else {
                    setDateTimeText(date, isStartDateTime);
                }
            } else {

                new AlertDialog.Builder(mActivity).message(R.string.invalid_selected_date).button(R.string.ok_text)
                        .listener((which, id) -> openDateTimePicker(isStartDateTime)).build().show();
            }
        });
    }

    /**
     * The start branch stores the pickup time, then derives and stores the end. For example, a
     * 10:00 start with no product durations gets a 10:15 end. The end branch stores only the
     * delivery time and leaves the start alone.
     */
    private void setDateTimeText(Date time, boolean isStartDateTime) {
        if (isStartDateTime) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(time);
            jobDetails.setPickupTime(calendar.getTimeInMillis());
            etStartTime.setText(DateUtils.getInstance().getFormattedDate(calendar.getTime(), "dd MMM, yyyy, hh:mm aa"));
            setEndTimeBuffer(calendar);
            jobDetails.setDeliveryTime(calendar.getTimeInMillis());
            etEndDateTime.setText(DateUtils.getInstance().getFormattedDate(calendar.getTime(), "dd MMM, yyyy, hh:mm aa"));
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(time);
            jobDetails.setDeliveryTime(calendar.getTimeInMillis());
            etEndDateTime.setText(DateUtils.getInstance().getFormattedDate(calendar.getTime(), "dd MMM, yyyy, hh:mm aa"));
        }
    }

    @Override
    public void setCustomFieldPosition(Item item) {
        for (int i = 0; i < jobDetails.getItems().size(); i++) {
            if (item.getLabel().equals(jobDetails.getItems().get(i).getLabel())) {
                customFieldPosition = i;
                jobDetails.getItems().set(i, item);

                break;
            }
        }
        jobItemListener.setTaskItemPosition(view, isPickup);
    }

    /***
     * Replaces the item with the same label, keeping the listener of the replaced item.
     * @param item table item to store
     */
    private void setCustomFieldForTable(Item item) {
        // The old item's listener is carried over because getCustomTableView finds the table view
        // through the item's listener, not through getView.
        Item.Listener listener = null;
        for (int i = 0; i < jobDetails.getItems().size(); i++) {
            if (item.getLabel().equals(jobDetails.getItems().get(i).getLabel())) {
                customFieldPosition = i;
                listener = jobDetails.getItems().get(i).getListener();
                jobDetails.getItems().set(i, item);
                jobDetails.getItems().get(i).setListener(listener);
                break;
            }
        }
        jobItemListener.setTaskItemPosition(view, isPickup);
    }


    /**
     * The table replacement runs first so the incoming item receives the old listener.
     * setCustomFieldPosition then stores that same object again, keeping the listener, and the
     * table view is looked up at the recorded position.
     */
    public void updateTableFields(Item item) {
        setCustomFieldForTable(item);
        setCustomFieldPosition(item);
        CustomFieldTableView view = getCustomTableView();
        if (view != null) {
            view.updateData(item);
        }
    }

    /**
     * Returns null when there are no items or when the item at customFieldPosition has no table
     * view as its listener.
     */
    private CustomFieldTableView getCustomTableView() {
        List<Item> items = jobDetails.getItems();
        CustomFieldTableView view = null;
        if (items != null && !items.isEmpty()) {
            Log.e(TAG, "Item Position :: " + customFieldPosition);
            Item.Listener listener = items.get(customFieldPosition).getListener();
            if (listener instanceof CustomFieldTableView) {
                view = (CustomFieldTableView) listener;
            }
        }
        return view;
    }

    /**
     * Unlike the table lookup, this one and the two below read the item's view object. A
     * mismatched type yields null.
     */
    private CustomFieldImageView getCustomFieldImageView() {
        List<Item> items = jobDetails.getItems();
        CustomFieldImageView view = null;
        if (items != null && !items.isEmpty()) {
            Log.e(TAG, "Item Position :: " + customFieldPosition);
            Object o = items.get(customFieldPosition).getView();
            if (o instanceof CustomFieldImageView) {
                view = (CustomFieldImageView) o;
            }
        }
        return view;
    }

    private CustomFieldTextView getCustomFieldBarcode() {
        List<Item> items = jobDetails.getItems();
        CustomFieldTextView view = null;
        if (items != null && !items.isEmpty()) {
            Object o = items.get(customFieldPosition).getView();
            if (o instanceof CustomFieldTextView) {
                view = (CustomFieldTextView) o;
            }
        }
        return view;
    }

    private CustomFieldDocumentView getCustomFieldDocumentView() {
        List<Item> items = jobDetails.getItems();
        CustomFieldDocumentView view = null;
        if (items != null && !items.isEmpty()) {
            Object o = items.get(customFieldPosition).getView();
            if (o instanceof CustomFieldDocumentView) {
                view = (CustomFieldDocumentView) o;
            }
        }
        return view;
    }

    /**
     * Each result router below acts only when the field at customFieldPosition has the matching
     * view type; otherwise the result is dropped.
     */
    public void onDocumentPicked(String path) {
        CustomFieldDocumentView view = getCustomFieldDocumentView();
        if (view != null) {
            view.uploadCustomFieldImage(path);
        }
    }

    @Override
    public void deleteCustomFieldDocument(int position) {
        CustomFieldDocumentView documentView = getCustomFieldDocumentView();
        if (documentView != null) {
            documentView.deleteImage(position);
        }
    }

    public void onCameraImagePicked() {
        CustomFieldImageView view = getCustomFieldImageView();
        if (view != null) {
            view.compressAndSaveImageBitmap();
        }
    }

    /**
     * The picked file is copied before compression. A read failure shows a snackbar and nothing is
     * saved.
     */
    public void onGalleryImagePicked(Uri selectedImageUri) {
        CustomFieldImageView view = getCustomFieldImageView();
        if (view != null) {
            try {
                view.imageUtils.copyFileFromUri(selectedImageUri);
                view.compressAndSaveImageBitmap();
            } catch (IOException e) {
                e.printStackTrace();
                Utils.snackBar(mActivity, mContext.getString(R.string.could_not_read_image));
            }
        }
    }

    /**
     * Updates both the visible field and the model, including the coordinates that validation and
     * checkout read from jobDetails.
     */
    public void setTaskAddress(String address, double latitude, double longitude) {
        etTaskDetailsAddress.setText(address);
        jobDetails.setAddress(address);
        jobDetails.setLatitude(latitude);
        jobDetails.setLongitude(longitude);
    }

    public void onBarcodeScanned(String barcode) {
        CustomFieldTextView view = getCustomFieldBarcode();
        if (view != null) {
            view.addBarcode(barcode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        CustomFieldImageView view = getCustomFieldImageView();
        if (view != null) {
            view.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void deleteImage(int position) {
        CustomFieldImageView view = getCustomFieldImageView();
        if (view != null) {
            view.deleteImage(position);
        }
    }

    public void closeTaskDetails() {
        llTaskDetailsChild.setVisibility(View.GONE);
    }

    /**
     * Acts only when the card is collapsed, so closeOtherItems is sent only on an actual
     * expansion.
     */
    private void openTaskDetails() {
        if (llTaskDetailsChild.getVisibility() == View.GONE) {
            llTaskDetailsChild.setVisibility(View.VISIBLE);
            jobItemListener.closeOtherItems(view, isPickup);
        }
    }

    /**
     * Each error setter expands the card first so the target field is laid out before scrolling to
     * it.
     */
    public void setEmailError(String error) {
        openTaskDetails();
        Utils.snackBar(mActivity, error);
        Utils.setErrorAndRequestFoucs(etTaskDetailsEmail, error);
        Utils.scrollToView(scrollView, etTaskDetailsEmail);

    }

    public void setAddressError(String error) {
        openTaskDetails();
        Utils.snackBar(mActivity, error);
        Utils.setErrorAndRequestFoucs(etTaskDetailsAddress, error);
        Utils.scrollToView(scrollView, etTaskDetailsAddress);
    }

    public void setPhoneError(String error) {
        openTaskDetails();
        Utils.snackBar(mActivity, error);
        Utils.setErrorAndRequestFoucs(etTaskDetailsPhoneNumber, error);
        Utils.scrollToView(scrollView, etTaskDetailsPhoneNumber);

    }

    /**
     * The start field gets no inline error here, only the snackbar and the scroll.
     */
    public void setStartTimeError(String error) {
        openTaskDetails();
        Utils.snackBar(mActivity, error);
        Utils.scrollToView(scrollView, etStartTime);
    }

    public void setEndTimeError(String error) {
        openTaskDetails();
        Utils.snackBar(mActivity, error);
        Utils.setErrorAndRequestFoucs(etEndDateTime, error);
        Utils.scrollToView(scrollView, etEndDateTime);
    }

    /**
     * Only text, checkbox and image field views show an inline error; other kinds get just the
     * snackbar.
     */
    public void setCustomFieldTextViewError(String error, Item item) {
        openTaskDetails();
        Utils.snackBar(mActivity, error);
        if (item.getView() != null) {
            if (item.getView() instanceof CustomFieldTextView) {
                ((CustomFieldTextView) item.getView()).setError(error, scrollView);
            } else if (item.getView() instanceof CustomFieldCheckbox) {
                ((CustomFieldCheckbox) item.getView()).setError(error, scrollView);
            } else if (item.getView() instanceof CustomFieldImageView) {
                ((CustomFieldImageView) item.getView()).setError(error, scrollView);
            }
        }
    }

    /**
     * Name and email are stored on every change as typed. The phone number is stored with the
     * current dial code prefixed, so "+1" and 555 store "+1555", while an empty field stores ""
     * rather than a bare code.
     */
    private void setAllTextChangeListeners() {
        etTaskDetailsName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                jobDetails.setUsername(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etTaskDetailsPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                jobDetails.setPhoneNumber(s.toString().isEmpty() ? "" : Utils.get(tvTaskDetailsCountryCode) + s.toString());
            }
        });
        etTaskDetailsEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                jobDetails.setEmail(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * When checked, the start field is disabled and the time is recomputed without the 15-minute
     * buffer. setDateTime then shows the order-now text in place of a formatted time.
     */
    private void setOnCheckedListener() {
        cbOrderNow.setOnCheckedChangeListener((buttonView, isChecked) -> {
            etStartTime.setEnabled(!isChecked);
            jobDetails.setDeliverNow(cbOrderNow.isChecked());
            setDateTime(false);
        });
    }

    /**
     * These three return null until renderCustomFields has seen items with matching labels.
     */
    public String getDeliveryAddress() {
        return mDeliveryAddress;
    }

    public String getDeliveryLatitude() {
        return mDeliveryLatitude;
    }

    public String getDeliveryLongitude() {
        return mDeliveryLongitude;
    }

    /**
     * Returns this card object rather than the inflated layout; the layout is what render returns.
     */
    @Override
    public Object getView() {
        return this;
    }
}
