package com.mivalio.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.adapters.PaymentListAdapter;
import com.mivalio.adapters.PromosAdapter;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.models.BaseModel;
import com.mivalio.models.billBreakdown.BillBreakdown;
import com.mivalio.models.paymentMethodData.Datum;
import com.mivalio.models.repeatTask.RepeatTaskModel;
import com.mivalio.models.userdata.Promos;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.CommonAPIUtils;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Pays the bill of a booking handed in by the checkout (or the agent picker) and then books it, or
 * pays the pending amount of a user who signs in ("is_pending_payment") and then goes on to the
 * offerings. The user picks one payment method and may apply one promo.
 */
public class MakePaymentActivity extends BaseActivity {

    private UserData userData;
    private HashMap<String, String> hashMap, hashMapCreateTask, hashMapFareEstimate;
    private boolean isPendingPayment, isRepeatTask;
    private RepeatTaskModel repeatTaskModel;
    private int valueEnabledPayment;
    private String fleetId;

    private List<Datum> paymentMethods = new ArrayList<>();
    private int adapterPosition = -1;
    private String selectedCardId;
    private boolean isCardSelected;
    private Integer promoId, accessId;
    private String promoLabel;

    private PromosAdapter promosAdapter;
    private RecyclerView rvPaymentMethods;
    private TextView tvSubTotal, tvDiscountLabel, tvDiscount, tvTotal;
    private Button btnPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_payment);
        Bundle extras = getIntent().getExtras();
        // The extras are required: userData is read unchecked here and in onCreate.
        userData = (UserData) extras.getSerializable(UserData.class.getName());
        valueEnabledPayment = extras.getInt("VALUE_PAYMENT", 0);
        isPendingPayment = extras.getBoolean("is_pending_payment", false);
        // hashMap comes from the checkout and hashMapCreateTask from the taxi flow. Either may be
        // null, and both are null for a pending payment.
        hashMap = (HashMap<String, String>) extras.getSerializable(CheckOutActivity.class.getName());
        hashMapCreateTask = (HashMap<String, String>) extras.getSerializable("create_task_builder");
        hashMapFareEstimate = (HashMap<String, String>) extras.getSerializable("fare_estimate_builder");
        isRepeatTask = extras.getBoolean("is_repeat_task", false);
        repeatTaskModel = extras.getParcelable("repeat_task_model");
        fleetId = extras.getString("fleet_id");

        ((TextView) findViewById(R.id.tvHeading)).setText(isPendingPayment ? R.string.payment_pending_heading : R.string.payment_heading);
        findViewById(R.id.ibBack).setOnClickListener(v -> onBackPressed());
        tvSubTotal = findViewById(R.id.tvSubTotal);
        tvDiscountLabel = findViewById(R.id.tvDiscountLabel);
        tvDiscount = findViewById(R.id.tvDiscount);
        tvTotal = findViewById(R.id.tvTotal);
        btnPay = findViewById(R.id.btnPay);
        btnPay.setOnClickListener(v -> {
            // Guards against a double tap sending two payments.
            if (Utils.preventMultipleClicks()) {
                makePayment();
            }
        });

        rvPaymentMethods = findViewById(R.id.rvPaymentMethods);
        rvPaymentMethods.setLayoutManager(new LinearLayoutManager(this));

        // Promos apply to a booking only, and only when the app asks for them.
        List<Promos> promos = userData.getData().getVendorPromos() == null ? null : userData.getData().getVendorPromos().getPromos();
        RecyclerView rvPromos = findViewById(R.id.rvPromos);
        // Flags left selected by an earlier screen are cleared, so no promo shows as applied while
        // promoId is null.
        if (!isPendingPayment && AppConfig.getConfig(this).getIsPromoRequired() && Utils.hasData(promos)) {
            for (Promos promo : promos) {
                promo.setSelected(false);
            }
            rvPromos.setLayoutManager(new LinearLayoutManager(this));
            promosAdapter = new PromosAdapter(this, promos);
            rvPromos.setAdapter(promosAdapter);
        } else {
            Utils.setVisibility(View.GONE, findViewById(R.id.tvPromosTitle), rvPromos);
        }

        // The first bill is fetched with no promo.
        getBillBreakdowns(null, null, null);
        getPaymentMethods();
    }

    /**
     * Called back by PromosAdapter: the promo to apply, or none (nulls).
     */
    public void setPromoIDnAccessID(Integer accessId, Integer promoId) {
        this.accessId = accessId;
        this.promoId = promoId;
    }

    /**
     * Called back by PromosAdapter in the taxi app: the promo goes with the fare estimate's
     * params (or leaves them, for nulls) and the bill is worked out again.
     */
    public void setBenefitTypePromoValueToHashmapFareEstimate(Integer benefitType, Double promoValue, String label) {
        // Only the taxi flow hands in fare-estimate params; otherwise this just fetches the bill
        // again.
        if (hashMapFareEstimate != null) {
            if (benefitType == null) {
                hashMapFareEstimate.remove("benefit_type");
                hashMapFareEstimate.remove("promo_value");
            } else {
                hashMapFareEstimate.put("benefit_type", String.valueOf(benefitType));
                hashMapFareEstimate.put("promo_value", String.valueOf(promoValue));
            }
        }
        getBillBreakdowns(benefitType, promoValue, label);
    }

    /**
     * Fetches and shows the bill with the promo set by setPromoIDnAccessID (none for nulls). The
     * server works the discount out from the promo; its benefit type and value only describe it,
     * and the label names it on the discount line.
     */
    public void getBillBreakdowns(Integer benefitType, Double promoValue, String label) {
        // The label is kept in a field so the asynchronous success below names the promo this call
        // was made for.
        promoLabel = label;
        if (promosAdapter != null) {
            promosAdapter.notifyDataSetChanged();
        }
        RestClient.getApiInterface(this).getBillBreakdowns(getBillParams().build().getMap())
                .enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
                    @Override
                    protected void success(BaseModel baseModel) {
                        BillBreakdown bill = baseModel.toResponseModel(BillBreakdown.class);
                        tvSubTotal.setText(amount(bill.getSubTotal()));
                        tvTotal.setText(amount(bill.getTotal()));
                        tvDiscount.setText("- " + amount(bill.getDiscount()));
                        tvDiscountLabel.setText(Utils.isEmpty(promoLabel) ? getString(R.string.payment_discount)
                                : getString(R.string.payment_discount_with_promo, promoLabel));
                        // The discount line shows only while a promo is applied, as promoId stands
                        // when the response arrives.
                        Utils.setVisibility(promoId == null ? View.GONE : View.VISIBLE, tvDiscountLabel, tvDiscount);
                    }

                    @Override
                    protected void failure(APIError error) {
                    }
                });
    }

    /**
     * Called back by PaymentListAdapter with the tapped method's position.
     */
    public void setAdapterPosition(int adapterPosition) {
        this.adapterPosition = adapterPosition;
    }

    /**
     * Called back by PaymentListAdapter: the tapped method's card id (null for cash).
     */
    public void setSelectedCardId(String selectedCardId) {
        this.selectedCardId = selectedCardId;
    }

    /**
     * Called back by PaymentListAdapter once a method is chosen.
     */
    public void setCardSelected(boolean cardSelected) {
        isCardSelected = cardSelected;
    }

    private String amount(double amount) {
        return Utils.getCurrencyCode() + Utils.convertToTwoDecimal(amount);
    }

    /**
     * The booking's params (the checkout's, else the taxi's), or null for a pending payment.
     */
    private HashMap<String, String> getBookingMap() {
        // When both maps are present, the checkout's wins.
        return hashMap != null ? hashMap : hashMapCreateTask;
    }

    /**
     * What the bill is worked out from: the booking's params, or the pending flag, with the promo.
     */
    private CommonParams.Builder getBillParams() {
        CommonParams.Builder builder = new CommonParams.Builder();
        if (getBookingMap() != null) {
            for (Map.Entry<String, String> entry : getBookingMap().entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        // The payment reuses these params, so it is charged on the same booking and promo the
        // shown bill was worked from.
        return builder.add("access_token", Dependencies.getAccessToken(this))
                .add("app_device_type", Dependencies.getDeviceType(this))
                .add("is_pending_payment", isPendingPayment ? 1 : 0)
                .add("promo_id", promoId)
                .add("access_id", accessId);
    }

    private void getPaymentMethods() {
        CommonParams.Builder builder = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("app_device_type", Dependencies.getDeviceType(this))
                .add("payment_method", valueEnabledPayment);
        RestClient.getApiInterface(this).getPaymentMethods(builder.build().getMap())
                .enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
                    @Override
                    protected void success(BaseModel baseModel) {
                        // The list is replaced, and positions reported by the adapter index into
                        // this new list.
                        paymentMethods = new ArrayList<>(Arrays.asList(baseModel.toResponseModel(Datum[].class)));
                        rvPaymentMethods.setAdapter(new PaymentListAdapter(mActivity, paymentMethods));
                    }

                    @Override
                    protected void failure(APIError error) {
                    }
                });
    }

    /**
     * Pays the bill with the chosen method; then books the task, or, for a pending payment, goes
     * on to the offerings.
     */
    private void makePayment() {
        // Both checks are needed: adapterPosition stays -1 until a method is tapped.
        if (!isCardSelected || adapterPosition < 0) {
            Utils.snackBar(this, getString(R.string.payment_select_method), btnPay);
            return;
        }
        // The method's code comes from the tapped entry. card_id is null when paying by cash.
        final int paymentMethod = paymentMethods.get(adapterPosition).getPaymentMethod();
        CommonParams.Builder builder = getBillParams()
                .add("payment_method", paymentMethod)
                .add("card_id", selectedCardId);
        RestClient.getApiInterface(this).makePayment(builder.build().getMap())
                .enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
                    @Override
                    protected void success(BaseModel baseModel) {
                        // A pending payment has no booking map, so it never reaches bookTask.
                        if (isPendingPayment) {
                            CommonAPIUtils.getSuperCategories(userData, mActivity, true, true);
                        } else {
                            bookTask(paymentMethod);
                        }
                    }

                    @Override
                    protected void failure(APIError error) {
                    }
                });
    }

    /**
     * Books the paid task with the params handed in, the method it was paid with, the promo and the
     * chosen agent: as a recurring task when asked to repeat, else once.
     */
    private void bookTask(int paymentMethod) {
        // This is the map handed in, changed in place. Later calls to getBillParams therefore also
        // carry payment_method, the promo and fleet_id.
        HashMap<String, String> map = getBookingMap();
        map.put("payment_method", String.valueOf(paymentMethod));
        // The promo is added only when one was applied.
        if (promoId != null) {
            map.put("promo_id", String.valueOf(promoId));
            map.put("access_id", String.valueOf(accessId));
        }
        if (fleetId != null) {
            map.put("fleet_id", fleetId);
        }
        // A repeat flag without a schedule model books the task once.
        if (isRepeatTask && repeatTaskModel != null) {
            CommonParams.Builder builder = getRecurringTaskMap(map);
            // The builder is null when the end date check fails (its alert is already shown) or
            // the JSON fails; the generic message is shown too.
            if (builder == null) {
                Utils.snackBar(this, R.string.something_went_wrong);
                return;
            }
            RestClient.getApiInterface(this).createRecurringTaskViaVendor(builder.build().getMap())
                    .enqueue(new BookingResolver());
        } else {
            RestClient.getApiInterface(this).createTaskViaVendor(map).enqueue(new BookingResolver());
        }
    }

    /**
     * Ends the booking on the home screen with the server's message; the promo is used up.
     */
    private class BookingResolver extends ResponseResolver<BaseModel> {

        BookingResolver() {
            super(mActivity, true, true);
        }

        @Override
        protected void success(BaseModel baseModel) {
            // userData goes on to the home screen, so promo flags are cleared there as well.
            if (userData.getData().getVendorPromos() != null) {
                for (Promos promo : userData.getData().getVendorPromos().getPromos()) {
                    promo.setSelected(false);
                }
            }
            Bundle bundle = new Bundle();
            bundle.putString("success_message", baseModel.getMessage());
            bundle.putSerializable(UserData.class.getName(), userData);
            Transition.transitBookingSuccess(mActivity, bundle);
        }

        @Override
        protected void failure(APIError error) {
        }
    }

    /**
     * The recurring booking's request, as the checkout makes it: the schedule, and the task's
     * params as task_body without the one-off times and the promo.
     *
     * @return null when the schedule ends before it starts
     */
    private CommonParams.Builder getRecurringTaskMap(HashMap<String, String> map) {
        try {
            JSONObject weekDays = new JSONObject();
            // Week days are keyed by list index, e.g. entries a, b become {"0": a, "1": b}.
            for (int i = 0; i < repeatTaskModel.getRepeatTaskWeekDays().size(); i++) {
                weekDays.put("" + i, repeatTaskModel.getRepeatTaskWeekDays().get(i));
            }
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(repeatTaskModel.getStartDate());

            // The same start goes out twice: startOn in 12-hour "MM/dd/yyyy hh:mm aa", and
            // start_date in 24-hour "yyyy-MM-dd HH:mm:ss".
            CommonParams.Builder builder = new CommonParams.Builder()
                    .add("app_access_token", userData.getData().getAppAccessToken())
                    .add("app_device_type", String.valueOf(Dependencies.getDeviceType(this)))
                    .add("cycle", Dependencies.getCycleValue(this, repeatTaskModel.getRepeatTaskMode()))
                    .add("layout_type", map.get("layout_type"))
                    .add("cycle_def", String.valueOf(weekDays))
                    .add("startOn", DateUtils.getInstance().getFormattedDate(start.getTime(), "MM/dd/yyyy hh:mm aa"))
                    .add("start_date", DateUtils.getInstance().getFormattedDate(start.getTime(), "yyyy-MM-dd HH:mm:ss"));
            if (repeatTaskModel.isEndsAfter()) {
                builder.add("occurences", repeatTaskModel.getEndsAfterOccurances());
            }
            if (repeatTaskModel.isEndsOn()) {
                // Formatting to "yyyy-MM-dd" and parsing back drops the time, so only the start
                // day is compared. An end on the same day is rejected.
                Date startDay = DateUtils.getInstance().getDate(DateUtils.getInstance().getFormattedDate(start.getTime(), "yyyy-MM-dd"));
                if (!startDay.before(repeatTaskModel.getEndsOnDate())) {
                    new AlertDialog.Builder(this).message(getString(R.string.repeat_end_time_compare_pickup_start_time)).build().show();
                    return null;
                }
                builder.add("end_date", DateUtils.getInstance().getFormattedDate(repeatTaskModel.getEndsOnDate(), "yyyy-MM-dd HH:mm:ss"));
            } else {
                // Without an end date, the end is worked out from the start and the model.
                builder.add("end_date", Dependencies.getEndDateForOccurance(this, start.getTime(), repeatTaskModel));
            }

            // This is a copy, so the booking map keeps its one-off times and promo; only task_body
            // drops them.
            HashMap<String, String> taskBody = new HashMap<>(map);
            taskBody.remove("job_pickup_datetime");
            taskBody.remove("job_delivery_datetime");
            taskBody.remove("access_id");
            taskBody.remove("promo_id");
            taskBody.put("currency_id", Utils.getCurrencyId());
            if (AppConfig.getConfig(mActivity).getIsTagsEnabled()) {
                LinkedHashSet<String> tags = new LinkedHashSet<>();
                // The set drops repeated tags and keeps cart order, e.g. tags A, B, A give "A,B".
                for (int i = 0; i < Dependencies.getSelectedProductsArrayList().size(); i++) {
                    tags.add(Dependencies.getSelectedProductsArrayList().get(i).getTag());
                }
                taskBody.put("tags", TextUtils.join(",", tags));
            }
            builder.add("task_body", new JSONObject(taskBody));
            return builder;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
