/*
 * Lets the user pick service-provider agents for a booking, then either hands off to payment or
 * books the task directly. onCreate reads the booking maps and flags from intent extras.
 * getServiceProviders then asks the server for agents near a location and filtered by the tags of
 * the selected products, removes duplicate fleet ids and shows the agents through AgentsAdapter.
 * On continue, the adapter's selected fleet ids are read. With payment enabled all state goes to
 * MakePaymentActivity; otherwise, after a confirmation dialog, a recurring task (built by
 * getRecurringTaskMap) or a single task is created and success opens the booking-success screen.
 * hashMap is shared mutable state: the continue handler writes fleet_id into it and the recurring
 * builder removes and adds keys in place.
 */
package com.mivalio.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivalio.R;
import com.mivalio.adapters.AgentsAdapter;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.models.BaseModel;
import com.mivalio.models.SendPaymentTask.SendPaymentForTask;
import com.mivalio.models.getServiceProviders.Array;
import com.mivalio.models.getServiceProviders.GetServiceProviders;
import com.mivalio.models.repeatTask.RepeatTaskModel;
import com.mivalio.models.userdata.Category;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.Log;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class SelectAgentActivity extends BaseActivity {
    private RecyclerView rvServiceProviders;
    private TextView tvContinue;
    private TextView tvNoAgents, tvHeading, tvRetry;
    private ImageView ivNoAgents;
    private UserData userData;
    private AgentsAdapter agentsAdapter;
    /**
     * Fleet ids chosen in the adapter. After continue this refers to the adapter's own list, and
     * String.valueOf renders it in list form, e.g. ids 12 and 15 become "[12, 15]", which is the
     * text sent as fleet_id.
     */
    private ArrayList<Integer> currentFleetId = new ArrayList<>();
    /**
     * hashMap holds the checkout's booking params (extra keyed by CheckOutActivity's class name),
     * hashMapCreateTask the create-task params, and hashMapFareEstimate is only forwarded to
     * payment. Whether hashMap is null decides where getServiceProviders takes its location from.
     */
    private HashMap<String, String> hashMap, hashMapCreateTask, hashMapFareEstimate;
    private boolean isPaymentEnabled = false;
    private boolean isScheduledBooking = false;
    private Category categoryDetail;
    private SendPaymentForTask sendPayment;
    /**
     * Passed unchanged to MakePaymentActivity under VALUE_PAYMENT; 0 when the extra is absent.
     */
    private int valueEnabledPayment;
    public boolean isAgentSelected;
    /**
     * A recurring booking is made only when this flag is true and repeatTaskModel is non-null;
     * otherwise a single task is created.
     */
    boolean isRepeatTask = false;
    RepeatTaskModel repeatTaskModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_agents);
        mActivity = this;
        Bundle extras = getIntent().getExtras();
        // All booking state comes from the extras. The keys read here are the same ones
        // gotoPaymentActivity writes out, so the payment screen receives an identical set.
        if (extras != null) {
            hashMapFareEstimate = (HashMap<String, String>) getIntent().getSerializableExtra("fare_estimate_builder");
            hashMapCreateTask = (HashMap<String, String>) getIntent().getSerializableExtra("create_task_builder");
            hashMap = (HashMap<String, String>) getIntent().getSerializableExtra(CheckOutActivity.class.getName());
            categoryDetail = (Category) getIntent().getSerializableExtra("categoryDetail");
            isPaymentEnabled = getIntent().getBooleanExtra("is_payment_enabled",false);
            isScheduledBooking = getIntent().getBooleanExtra("is_scheduled_booking",false);
            sendPayment = extras.getParcelable("send_payment");
            valueEnabledPayment  = getIntent().getIntExtra("VALUE_PAYMENT",0);
            userData = (UserData) getIntent().getExtras().getSerializable(UserData.class.getName());
            isRepeatTask = getIntent().getExtras().getBoolean("is_repeat_task", false);
            repeatTaskModel = getIntent().getExtras().getParcelable("repeat_task_model");
        }
        rvServiceProviders = findViewById(R.id.rvServiceProviders);
        tvNoAgents = findViewById(R.id.tvNoAgents);
        tvContinue = findViewById(R.id.tvContinue);
        tvHeading = findViewById(R.id.tvHeading);
        tvRetry = findViewById(R.id.tvRetry);
        ivNoAgents  = findViewById(R.id.ivNoAgents);
        findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rvServiceProviders.setLayoutManager(new LinearLayoutManager(this));
        // Swaps the English word for driver in the template for the app's own fleet term from
        // Utils.callFleetAs, so one string resource serves every naming.
        String no_driv = getString(R.string.no_drivers_available).replace(getString(R.string.driver_en), Utils.callFleetAs(this,true));
        tvNoAgents.setText(no_driv);
        tvNoAgents.setVisibility(View.GONE);
        ivNoAgents.setVisibility(View.GONE);
        // The list and continue button stay in their layout state until getServiceProviders
        // succeeds and toggles visibility.
        setHeading();
        getServiceProviders();

        tvRetry.setOnClickListener(view-> getServiceProviders());
        tvContinue.setOnClickListener(view -> {

            // Drops rapid repeat taps so one tap cannot open two payment screens or two booking
            // dialogs.
            if (!Utils.preventMultipleClicks())
                return;
            // agentsAdapter is created only after a non-empty provider response, and the continue
            // button is made visible only in that case.
            currentFleetId = agentsAdapter.currentSelectedFleetId;
            // Nothing selected shows a snackbar. Here the lowercased driver word is replaced,
            // matching how it appears inside that sentence.
            if(currentFleetId.size()<1){
                String selectServiceProvider = getString(R.string.please_select_driver).replace(getString(R.string.driver_en).toLowerCase(), Utils.callFleetAs(this,true));
                Utils.snackBar(this, selectServiceProvider, tvContinue);
            }
            else {
                // On the payment path no booking is made here; fleet ids and every map are
                // forwarded to MakePaymentActivity.
                if (isPaymentEnabled) {
                    gotoPaymentActivity();
                } else {
                    // Opened from the create-task flow without the checkout's params, the task's
                    // own params are the ones booked.
                    if (hashMap == null) hashMap = hashMapCreateTask;
                    // Adds the selection to the shared map, e.g. "[12]", so whichever create call
                    // follows sends it in its params.
                    hashMap.put("fleet_id", String.valueOf(currentFleetId));
                    // Builds the confirmation text, replacing the lowercased task word with the
                    // user's own name for tasks.
                    String bookTask = getString(R.string.are_you_sure_book_this_task).replace(getString(R.string.task_en).toLowerCase(), Utils.getCallTaskAs(userData,true,false));

                    OptionsDialog.Builder builder = new OptionsDialog.Builder(mActivity)
                            .message(bookTask)
                            .listener(new OptionsDialog.Listener() {
                                @Override
                                public void performPositiveAction(int requestCode, Bundle dialogBundle) {
                                    // The create request fires only on the positive action; the
                                    // negative action just dismisses.
                                    if (isRepeatTask && repeatTaskModel != null)
                                        apiCreateRecurringTask();
                                    else
                                        apiCreateTaskViaVendor();
                                }

                                @Override
                                public void performNegativeAction(int requestCode, Bundle dialogBundle) {
                                }
                            });
                    builder.build().show();
                }
            }
        });

        tvRetry.setOnClickListener(view -> getServiceProviders());
    }

    /**
     * A null builder means either a JSON error or an end date not after the start day. In the
     * second case getRecurringTaskMap has already shown an alert, and the snackbar appears as
     * well.
     */
    final void apiCreateRecurringTask() {
        CommonParams.Builder builder = getRecurringTaskMap();
        if (builder == null) {
            Utils.snackBar(this, R.string.something_went_wrong);
            return;
        }

        Call<BaseModel> call = RestClient.getApiInterface(this).createRecurringTaskViaVendor(builder.build().getMap());
        call.enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {

            @Override
            protected void success(BaseModel responseModel) {
                Log.e("Success", "Api hit success");

                Bundle bundle = new Bundle();
                bundle.putString("success_message", responseModel.getMessage());
                bundle.putSerializable(UserData.class.getName(), userData);

                // Clears the selected flag on every vendor promo in userData before the success
                // screen gets it, so a later booking does not begin with a promo still selected.
                for (int i = 0; i < userData.getData().getVendorPromos().getPromos().size(); i++) {
                    userData.getData().getVendorPromos().getPromos().get(i).setSelected(false);
                }
                Transition.transitBookingSuccess(mActivity, bundle);

            }

            @Override
            protected void failure(APIError error) {

            }
        });
    }

    /**
     * Sends hashMap as it stands, including the fleet_id the continue handler put in. On success
     * the server message and userData go to the booking-success screen.
     */
    final void apiCreateTaskViaVendor() {

        Call<BaseModel> call = RestClient.getApiInterface(this).createTaskViaVendor(hashMap);
        call.enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
            @Override
            public void success(BaseModel responseModel) {
                Bundle bundle = new Bundle();
                bundle.putString("success_message", responseModel.getMessage());
                bundle.putSerializable(UserData.class.getName(), userData);
                Transition.transitBookingSuccess(mActivity, bundle);
            }
            @Override
            public void failure(APIError error) {

            }
        });
    }

    /**
     * Builds the request for the recurring task service.
     *
     * @return the builder with the schedule and task details, or null if the end date is invalid or building fails.
     */
    private CommonParams.Builder getRecurringTaskMap() {
        try {
            // cycle_def maps each weekday entry's list index to its value, e.g. weekdays [1, 3]
            // give {"0":1,"1":3}, sent as a string.
            JSONObject jsonObject = new JSONObject();
            for (int i = 0; i < repeatTaskModel.getRepeatTaskWeekDays().size(); i++) {
                jsonObject.put("" + i, repeatTaskModel.getRepeatTaskWeekDays().get(i));
            }

            CommonParams.Builder builder = new CommonParams.Builder();
            JSONObject createTaskObject = new JSONObject();
            createTaskObject.put("app_access_token", userData.getData().getAppAccessToken());
            createTaskObject.put("has_pickup", hashMap.get("has_pickup"));
            createTaskObject.put("has_delivery", hashMap.get("has_delivery"));
            createTaskObject.put("timezone", -Dependencies.getTimeZoneInMinutes());
            createTaskObject.put("layout_type", hashMap.get("layout_type"));

            builder.add("app_access_token", userData.getData().getAppAccessToken());
            builder.add("app_device_type", Dependencies.getDeviceType(this) + "");
            builder.add("cycle", Dependencies.getCycleValue(this, repeatTaskModel.getRepeatTaskMode()));
            builder.add("layout_type", hashMap.get("layout_type"));
            // The occurrence count is sent only in "ends after" mode; in "ends on" mode the end
            // date is enough.
            if (repeatTaskModel.isEndsAfter())
                builder.add("occurences", repeatTaskModel.getEndsAfterOccurances());
            builder.add("cycle_def", jsonObject + "");
            Type listType;
            ArrayList<String> pickups;
            ArrayList<String> deliveries;
            // If the pickups value is not a JSON string array, Gson throws and the raw value is
            // wrapped as a one-element list. A missing key gives null from fromJson, which the
            // null check below skips.
            try {

                Gson gson = new Gson();
                listType = new TypeToken<ArrayList<String>>() {
                }.getType();
                pickups = gson.fromJson(hashMap.get("pickups"), listType);

            } catch (Exception e) {
                pickups = new ArrayList<>();
                pickups.add(hashMap.get("pickups"));
            }
            // Same parse-or-wrap fallback as for pickups, applied to deliveries.
            try {
                Gson gson = new Gson();
                listType = new TypeToken<ArrayList<String>>() {
                }.getType();
                deliveries = gson.fromJson(hashMap.get("deliveries"), listType);

            } catch (Exception e) {
                deliveries = new ArrayList<>();
                deliveries.add(hashMap.get("deliveries"));
            }
            if (pickups != null)
                createTaskObject.put("pickups", pickups);
            if (deliveries != null)
                createTaskObject.put("deliveries", deliveries);

            Calendar calendar = Calendar.getInstance();
            // The model's start time is epoch milliseconds and feeds both start fields and the
            // end-date calculation.
            calendar.setTimeInMillis(repeatTaskModel.getStartDate());

            // The same instant is sent twice: startOn in 12-hour month/day/year form with AM/PM,
            // start_date in 24-hour year-month-day form.
            builder.add("startOn", DateUtils.getInstance().getFormattedDate(calendar.getTime(), "MM/dd/yyyy hh:mm aa"));
            builder.add("start_date", DateUtils.getInstance().getFormattedDate(calendar.getTime(), "yyyy-MM-dd HH:mm:ss"));
            Log.e(TAG, "Start Date :: ");

            // In "ends on" mode the start is formatted down to its day (yyyy-MM-dd) and parsed
            // back. The end date must be strictly after that day value; an equal or earlier end
            // shows an alert and returns null so nothing is sent.
            if (repeatTaskModel.isEndsOn()) {
                String startDate = DateUtils.getInstance().getFormattedDate(calendar.getTime(), "yyyy-MM-dd");
                Date startDay = DateUtils.getInstance().getDate(startDate);
                if (startDay.before(repeatTaskModel.getEndsOnDate())) {
                    builder.add("end_date", DateUtils.getInstance().getFormattedDate(repeatTaskModel.getEndsOnDate(), "yyyy-MM-dd HH:mm:ss"));
                } else {
                    new AlertDialog.Builder(this).message(getString(R.string.repeat_end_time_compare_pickup_start_time)).build().show();
                    return null;
                }
            } else {
                // In occurrence mode the end date is derived by Dependencies from the start time
                // and the repeat model.
                String endDate = Dependencies.getEndDateForOccurance(this, calendar.getTime(), repeatTaskModel);
                builder.add("end_date", endDate);
            }

            // Edits the shared hashMap in place before it becomes task_body. Removed keys stay
            // removed for any later use of the map in this activity, and currency_id is added.
            hashMap.remove("job_pickup_datetime");
            hashMap.remove("job_delivery_datetime");
            hashMap.put("currency_id", Utils.getCurrencyId());
            hashMap.remove("access_id");
            hashMap.remove("promo_id");


            // Deduplicates product tags in first-seen order, e.g. tags A, B, A give "A,B". An
            // empty selection gives an empty string.
            if (AppConfig.getConfig(mActivity).getIsTagsEnabled()) {

                StringBuilder tags = new StringBuilder();
                ArrayList<String> arrayListTags = new ArrayList<>();
                for (int i = 0; i < Dependencies.getSelectedProductsArrayList().size(); i++) {
                    String tagName = Dependencies.getSelectedProductsArrayList().get(i).getTag();
                    Log.e("tagName", "<<<<<< " + tagName);

                    boolean isTagAdded = false;

                    for (int j = 0; j < arrayListTags.size(); j++) {
                        if (arrayListTags.get(j).equals(tagName)) {
                            isTagAdded = true;
                        }
                    }
                    if (!isTagAdded) {
                        arrayListTags.add(tagName);
                        if (tags.length() > 0) {
                            tags.append(",");
                        }
                        tags.append(tagName);
                    }

                }
                Log.e(TAG, "<<<<<< " + tags);
                hashMap.put("tags", tags.toString());
            }
            // The whole modified hashMap travels as the task_body JSON object next to the schedule
            // fields.
            builder.add("task_body", new JSONObject(hashMap));
            return builder;
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * Setting heading according to the app.
     * If healthcare then show "Select Doctor" in heading, otherwise the select text with the app's name for the fleet.
     */
    private void setHeading() {
        String packageName = this.getPackageName();
        // A substring match on the package name picks the healthcare heading for any package name
        // containing that word.
        if (packageName.contains("healthcare"))
            tvHeading.setText(getString(R.string.select_doctor));
        else {
            String select_driv = getString(R.string.select_driver_text).replace(getString(R.string.driver_en), Utils.callFleetAs(this,true));
            tvHeading.setText(select_driv);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    /**
     * Forwards every extra this activity read, plus the selected fleet ids as list text, so the
     * payment screen can complete the same booking. Request code 509 marks the result.
     */
    private void gotoPaymentActivity() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(UserData.class.getName(), userData);
        bundle.putInt("VALUE_PAYMENT", valueEnabledPayment);
        bundle.putBoolean("is_payment_enabled",isPaymentEnabled);
        bundle.putBoolean("is_scheduled_booking",isScheduledBooking);
        bundle.putString("fleet_id",String.valueOf(currentFleetId));
        bundle.putSerializable("categoryDetail", categoryDetail);
        bundle.putSerializable("fare_estimate_builder", hashMapFareEstimate);
        bundle.putSerializable("create_task_builder", hashMapCreateTask);
        bundle.putSerializable(CheckOutActivity.class.getName(), hashMap);

        bundle.putBoolean("is_repeat_task", isRepeatTask);
        bundle.putParcelable("repeat_task_model", repeatTaskModel);
        bundle.putParcelable("send_payment",sendPayment);
        Transition.transitForResult(mActivity, MakePaymentActivity.class, 509, bundle);

    }

    /**
     * Builds the provider query: credentials, location, the first form's id and the comma-joined
     * product tags. It then shows either the deduplicated agent list or the empty state with
     * retry. Both onCreate and the retry button call it.
     */
    private void getServiceProviders() {
        StringBuilder tags = new StringBuilder();
        ArrayList<String> arrayListTags = new ArrayList<>();
        // Same first-seen tag deduplication as the recurring builder, e.g. A, B, A becomes "A,B".
        for (int i = 0; i < Dependencies.getSelectedProductsArrayList().size(); i++) {
            String tagName = Dependencies.getSelectedProductsArrayList().get(i).getTag();
            Log.e("tagName", "<<<<<< " + tagName);

            boolean isTagAdded = false;

            for (int j = 0; j < arrayListTags.size(); j++) {
                if (arrayListTags.get(j).equals(tagName)) {
                    isTagAdded = true;
                }
            }
            if (!isTagAdded) {
                arrayListTags.add(tagName);
                if (tags.length() > 0) {
                    tags.append(",");
                }
                tags.append(tagName);
            }


        }
        Log.e("SelectAgentTags", "<<<<<< " + tags);
        CommonParams.Builder builder = new CommonParams.Builder();
        builder.add("access_token", Dependencies.getAccessToken(mActivity))
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("app_device_type", Dependencies.getDeviceType(this))
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .add("app_access_token", userData.getData().getVendorDetails().getAppAccessToken());

        // Without checkout params the location comes from create-task keys. Latitude and longitude
        // are each taken independently from the first key present, in the order job_pickup, plain,
        // pickup, destination; when none is present that coordinate is not sent.
        if (hashMap == null) {
            if (hashMapCreateTask.containsKey("job_pickup_latitude"))
                builder.add("latitude", hashMapCreateTask.get("job_pickup_latitude"));
            else if (hashMapCreateTask.containsKey("latitude")) {
                builder.add("latitude", hashMapCreateTask.get("latitude"));
            } else if (hashMapCreateTask.containsKey("pickup_latitude")) {
                builder.add("latitude", hashMapCreateTask.get("pickup_latitude"));
            }else if (hashMapCreateTask.containsKey("destinationLatitude")) {
                builder.add("latitude", hashMapCreateTask.get("destinationLatitude"));
            }
            if (hashMapCreateTask.containsKey("job_pickup_longitude"))
                builder.add("longitude", hashMapCreateTask.get("job_pickup_longitude"));
            else if (hashMapCreateTask.containsKey("longitude")) {
                builder.add("longitude", hashMapCreateTask.get("longitude"));
            } else if (hashMapCreateTask.containsKey("pickup_longitude")) {
                builder.add("longitude", hashMapCreateTask.get("pickup_longitude"));
            }else if (hashMapCreateTask.containsKey("destinationLongitude")) {
                builder.add("longitude", hashMapCreateTask.get("destinationLongitude"));
            }
        } else {
            // With checkout params the coordinates come from a LatLng extra keyed by its class
            // name.
            LatLng latLng = getIntent().getParcelableExtra(LatLng.class.getName());
            builder.add("latitude", latLng.latitude);
            builder.add("longitude", latLng.longitude);
        }
        // Only the first form setting's id is sent, so userData must hold at least one form
        // setting.
        builder.add("form_id", userData.getData().getFormSettings().get(0).getFormId());
        builder.add("tags", tags.toString());
        Call<BaseModel> call = RestClient.getApiInterface(this).getServiceProviders(builder.build().getMap());
        call.enqueue(new ResponseResolver<BaseModel>(this, true, false) {
            @Override
            public void success(BaseModel responseModel) {
                GetServiceProviders getServiceProviders = new GetServiceProviders();
                // A parse failure is logged and leaves the data unset, which the check below
                // treats the same as an empty response.
                try {
                    getServiceProviders.setData(new ArrayList<>(Arrays.asList(responseModel.toResponseModel(com.mivalio.models.getServiceProviders.Datum[].class))));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Nothing to show: hides list and continue, and shows the no-agents message, image
                // and retry.
                if (getServiceProviders.getData() == null || getServiceProviders.getData().size() == 0) {
                    tvNoAgents.setVisibility(View.VISIBLE);
                    ivNoAgents.setVisibility(View.VISIBLE);
                    rvServiceProviders.setVisibility(View.GONE);
                    tvContinue.setVisibility(View.GONE);
                    tvRetry.setVisibility(View.VISIBLE);
                }
                else {
                    Log.v("Success", "ServiceProvidersAPiSuccessFull");
                    tvNoAgents.setVisibility(View.GONE);
                    ivNoAgents.setVisibility(View.GONE);
                    rvServiceProviders.setVisibility(View.VISIBLE);
                    tvContinue.setVisibility(View.VISIBLE);
                    tvRetry.setVisibility(View.GONE);

                    // Merges every group's agents into one list, keeping the first agent seen for
                    // each fleet id. For example, groups [7] and [7, 9] give agents 7 and 9.
                    List<Array> array = new ArrayList<>();
                    for (int i = 0; i < getServiceProviders.getData().size(); i++) {
                        for (int j = 0; j < getServiceProviders.getData().get(i).getArray().size(); j++) {
                            boolean isAdded = false;
                            for (int k = 0; k < array.size(); k++)
                                if (getServiceProviders.getData().get(i).getArray().get(j).getFleetId().equals(array.get(k).getFleetId()))
                                    isAdded = true;
                            if (!isAdded)
                                array.add(getServiceProviders.getData().get(i).getArray().get(j));

                        }
                    }

                    // Each successful load builds a new adapter, so a retry drops any earlier
                    // selection along with the old list.
                    agentsAdapter = new AgentsAdapter(SelectAgentActivity.this, array);
                    rvServiceProviders.setAdapter(agentsAdapter);
                }
                // The success event is logged after every successful response, including the empty
                // case.
                Bundle bundle = new Bundle();
                bundle.putString("item_id", "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", bundle);
            }

            @Override
            public void failure(APIError error) {
                // A failed request shows the same empty state as an empty result, with retry so
                // the user can run the query again.
                tvNoAgents.setVisibility(View.VISIBLE);
                ivNoAgents.setVisibility(View.VISIBLE);
                rvServiceProviders.setVisibility(View.GONE);
                tvContinue.setVisibility(View.GONE);
                Bundle bundle = new Bundle();
                bundle.putString("item_id", "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", bundle);
                tvRetry.setVisibility(View.VISIBLE);
            }

        });

    }
}
