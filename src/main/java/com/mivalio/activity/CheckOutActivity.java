/*
 * Runs the checkout screen, where the user fills in one or more pickup and delivery task forms,
 * can set a repeat schedule and a delivery-type template, and submits a booking. The workflow
 * value in the first form setting decides three things: which rows are created at start, how each
 * JobDetails row is validated, and which request keys carry the rows (pickups, deliveries or
 * appointments). Each row is a TaskCustomView stored inside its JobDetails. The pickup and
 * delivery lists stay index-aligned with the children of their LinearLayouts, and results from
 * other screens go to the row last reported through setTaskItemPosition. A submit runs
 * proceedToPayClick, then isValidateTask, then createTask, which calls the payment endpoint or the
 * create-task endpoints with parameters rebuilt from current state by getCommonParamsBuilder.
 */
package com.mivalio.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.hippo.HippoConfig;
import com.mivalio.R;
import com.mivalio.adapters.CartAdapter;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.AppManager;
import com.mivalio.appdata.Dependencies;
import com.mivalio.customviews.TaskCustomView;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.dialog.BottomOptionChooser;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.dialog.ProgressDialog;
import com.mivalio.listener.JobItemListener;
import com.mivalio.location.LocationUtils;
import com.mivalio.mapfiles.MapUtils;
import com.mivalio.models.BaseModel;
import com.mivalio.models.ProductCatalogueData.Datum;
import com.mivalio.models.SendPaymentTask.Data;
import com.mivalio.models.SendPaymentTask.SendPaymentForTask;
import com.mivalio.models.UniversalPojo;
import com.mivalio.models.jungleworks.DirectionData;
import com.mivalio.models.jungleworks.DistanceMatrix;
import com.mivalio.models.repeatTask.RepeatTaskModel;
import com.mivalio.models.subtask.TableData;
import com.mivalio.models.userdata.Category;
import com.mivalio.models.userdata.Dropdown;
import com.mivalio.models.userdata.Item;
import com.mivalio.models.userdata.JobDetails;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParamJson;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.DocumentUtils;
import com.mivalio.utility.Log;
import com.mivalio.utility.SideMenuTransition;
import com.mivalio.utility.Transition;
import com.mivalio.utility.UIManager;
import com.mivalio.utility.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Handles clicks for every view registered in initializeFields. Through JobItemListener, each
 * TaskCustomView row reports when it becomes the current row, asks for the other rows to collapse,
 * and asks to be removed.
 */
public class CheckOutActivity extends BaseActivity implements View.OnClickListener, JobItemListener {
    /**
     * Rows in screen order. Index i in each list matches child i of llPickupTaskList or
     * llDeliveryTaskList; getCustomTaskView, onTaskRemoved and setTaskItemPosition all depend on
     * this.
     */
    private ArrayList<JobDetails> pickupArrayList, deliveryArrayList;
    private EditText etDescription;
    private TextView tvSubTotal;
    private LinearLayout llCartChild;
    private ImageView ibArrow;
    private RecyclerView rvCart;
    private TextView tvCartSize;
    private LinearLayout llDeliveryTaskList;
    private LinearLayout llPickupTaskList;
    private TextView tvAddPickup, tvAddDelivery;
    private NestedScrollView svCheckout;
    /**
     * Categories passed in through the intent. Every row view receives them. In multiple-category
     * apps they also supply the subtotal and the job description.
     */
    private List<Category> seletedServicesArrayList;
    private UserData userData;

    private View llNumberOfAgents;
    private TextView tvNumberOfAgents;
    /**
     * Requested agent count. The plus and minus buttons keep it between 1 and 9, and it is sent as
     * no_of_agents.
     */
    private int agentNumber = 1;
    private TextView tvQuantityAgents;
    /**
     * True when the payment value is non-zero. It makes createTask call the payment endpoint
     * first, and it changes the submit label to proceed-to-pay.
     */
    private boolean paymentMethodEnabled = false;
    /**
     * Payment response for the current submit. Each successful payment call replaces it, and its
     * toll list is read when deliveries are serialised. It is set to null when the payment or
     * agent screen returns with request code 509.
     */
    private SendPaymentForTask sendPaymentForTask;
    private DrawerLayout mDrawerLayout;
    /**
     * Payment value from Utils.getValuePayment. It is sent as payment_method and passed on to the
     * side menu and to later screens.
     */
    private int valueEnabledPayment;
    private TextView tvProceedToPay;
    private boolean isPaymentSliderEnabled = false;
    /**
     * Time of the last back press in milliseconds, used for the two-second tap-again-to-exit
     * window in performBackAction.
     */
    private long lastBackPressed;
    private TextView tvCartAction;

    /**
     * Row index and list picked by the last setTaskItemPosition call. The no-argument
     * getCustomTaskView uses them to send picker and permission results to the row that started
     * them.
     */
    private int currentTaskPosition;
    private boolean isPickupPosition;
    private ToggleButton tbRepeatTask;
    private TextView tvRepeatTaskSummary;
    /**
     * Repeat schedule returned by RepeatTaskActivity. It stays null until a schedule is saved, and
     * it is kept when the toggle is switched off.
     */
    private RepeatTaskModel repeatTaskModel;
    private TextView tvHippoChatCount;
    private RelativeLayout rlRepeatTask;
    /**
     * Template name last loaded with items. It is sent as template_name, and
     * setDeliveryTypeTemplate uses it to skip reloading the same template.
     */
    private String selectedDeliveryType;
    /**
     * Comma-split template names from AppConfig, cached after the first successful split.
     */
    private List<String> templateList;
    private LinearLayout llDeliveryType;
    private TextView tvDeliveryTypeValue;
    /**
     * Custom field items of the selected template. They are handed to the first pickup row and the
     * first delivery row.
     */
    private ArrayList<Item> deliveryTypeTemplate;
    /**
     * Route distance and duration written by the map request callbacks before they continue into
     * createTask.
     */
    private String totalDistance, totalTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        Log.e("activity", "Checkout Activity");
        mActivity = this;
        // Clears the shared in-progress flag kept in UIManager when this screen opens.
        UIManager.isGetSuperCategoriesInProgress = false;
        // Starts with an empty payment object, so the toll lookup in getCommonParamsBuilder has
        // something to read before any payment call returns.
        sendPaymentForTask = new SendPaymentForTask();
        // The intent must carry UserData with at least one form setting, because most methods read
        // getFormSettings().get(0) directly.
        userData = (UserData) getIntent().getSerializableExtra(UserData.class.getName());
        Utils.initializeHippo(this, userData);
        seletedServicesArrayList = (List<Category>) getIntent().getExtras().getSerializable("selected_services_list");
        // A message passed in by the previous screen is shown once as a snackbar. If both extras
        // are present, the success message wins.
        if (getIntent().getStringExtra("success_message") != null) {
            Utils.snackbarSuccess(mActivity, getIntent().getStringExtra("success_message"), findViewById(R.id.etDescription));
        } else if (getIntent().getStringExtra("failure_message") != null) {
            Utils.snackBar(mActivity, getIntent().getStringExtra("failure_message"), findViewById(R.id.etDescription));
        }
        // For multiple-workflow, multiple-category and N-level cases, the top-left button becomes
        // a back arrow and the drawer is locked closed. Otherwise it is a menu icon. The ibBack
        // case in onClick checks the same condition to choose between going back and opening the
        // drawer.
        if (AppConfig.isMultipleWorkflow(mActivity) || Utils.isMultipleCategoryApp() || userData.getData().getFormSettings().get(0).getIsNlevel()) {
            ((AppCompatImageButton) findViewById(R.id.ibBack)).setImageResource(R.drawable.ic_back);
            ((DrawerLayout) findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            ((AppCompatImageButton) findViewById(R.id.ibBack)).setImageResource(R.drawable.ic_icon_menu_white);
        }
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Both lists exist before setPredefinedTasks and the template setup add rows to them.
        pickupArrayList = new ArrayList<>();
        deliveryArrayList = new ArrayList<>();

        // Views are bound first, because showPaymentSlider, setHippoCount, setPredefinedTasks and
        // the label code below all use the view fields.
        initializeFields();
        // Sets paymentMethodEnabled, which the submit label chosen further down depends on.
        showPaymentSlider();
        hippoNotificationHandle();
        setHippoCount();
        // Only N-level forms may show service providers, so the flag is cleared for every other
        // form before the agents row and the button label are decided.
        if (!userData.getData().getFormSettings().get(0).getIsNlevel()) {
            AppConfig.setShowServiceProviders(mActivity, false);
        }
        // The agents stepper shows only when service providers are hidden and multiple agents are
        // enabled. getCommonParamsBuilder sends no_of_agents under the same condition.
        if (!AppConfig.isShowServiceProviders(this)) {
            if (AppConfig.getIsMultipleAgents(this) == 1) {
                llNumberOfAgents.setVisibility(View.VISIBLE);
            }
        }
        // Replaces the driver word in the label with the fleet name configured for the app.
        String valueTxt = getString(R.string.number_of_drivers).replace(getString(R.string.Driver), Utils.callFleetAs(this, true));
        tvNumberOfAgents.setText(valueTxt);

        // Scrolls to the top now and again once the cart list has been laid out, so the page still
        // opens at the top after the cart rows appear.
        rvCart.post(() -> svCheckout.scrollTo(0, 0));
        svCheckout.scrollTo(0, 0);
        // Repeats the label choice made in initializeFields, which ran before showPaymentSlider
        // set paymentMethodEnabled. Service providers win first, then payment, then a plain
        // submit.
        if (AppConfig.isShowServiceProviders(mActivity)) {
            String txt = getString(R.string.select_driver_text).replace(getString(R.string.driver_en), Utils.callFleetAs(this, true));
            tvProceedToPay.setText(txt);
        } else if (paymentMethodEnabled) {
            tvProceedToPay.setText(getString(R.string.proceed_to_pay));
        } else {
            tvProceedToPay.setText(getString(R.string.submit));
        }
        // Rows are added before the template request is sent, so updateTaskTemplates finds the
        // first pickup and delivery rows when the response arrives.
        setPredefinedTasks();
        // Null selects the first configured template, if any.
        setupDeliveryTypeTemplates(null);
        AppManager.getInstance().checkAppInSoftUpdate(this);
    }

    /**
     * Creates the starting rows for the form's workflow. A workflow value outside 0 to 4 adds no
     * rows and shows no add links from here.
     */
    private void setPredefinedTasks() {
        switch (userData.getData().getFormSettings().get(0).getWorkFlow()) {
            // Workflows 1 and 2 always start with one pickup row whose remove action is hidden.
            // This is why isValidateTask does not check for an empty list in these workflows.
            case 1:
            case 2:
                addAnotherPickup(true);
                break;

            // Workflows 3 and 4 show only the add link when multiple tasks are allowed. Otherwise
            // they add one fixed row, and addAnother hides the link again.
            case 3:
                if (AppConfig.isMultipleTaskAllowed(this)) {
                    tvAddPickup.setVisibility(View.VISIBLE);
                } else {
                    addAnotherPickup(true);
                }
                break;

            case 4:
                if (AppConfig.isMultipleTaskAllowed(this)) {
                    tvAddDelivery.setVisibility(View.VISIBLE);
                } else {
                    addAnotherDelivery(true);
                }
                break;

            // Workflow 0 with multiple tasks starts with no rows, only both add links. With pickup
            // and delivery forced, it adds one fixed row of each. Otherwise it adds a removable
            // pickup and shows the add-delivery link.
            case 0:
                if (AppConfig.isMultipleTaskAllowed(this)) {
                    tvAddPickup.setVisibility(View.VISIBLE);
                    tvAddDelivery.setVisibility(View.VISIBLE);
                } else if (userData.getData().getFormSettings().get(0).getForcePickupDelivery() == 1) {
                    addAnotherPickup(true);
                    addAnotherDelivery(true);
                } else {
                    addAnotherPickup(false);
                    tvAddDelivery.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Hides the chat unread badge until the chat library reports a count, then shows it only for
     * counts above zero. The listener is set again after a profile change.
     */
    private void setHippoCount() {
        tvHippoChatCount.setVisibility(View.GONE);
        HippoConfig.getInstance().setCallbackListener(count -> {
            Log.e(SideMenuTransition.class.getName(), "Count :: " + count);
            tvHippoChatCount.setText(String.valueOf(count));
            tvHippoChatCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        });
    }

    /**
     * Binds every view field, wires click, toggle and touch listeners, and sets the first cart,
     * repeat and label state. Nothing that reads a view field may run before this.
     */
    private void initializeFields() {
        TextView tvHeading = (TextView) findViewById(R.id.tvHeading);
        tvProceedToPay = (TextView) findViewById(R.id.tvProceedToPay);

        svCheckout = (NestedScrollView) findViewById(R.id.svCheckout);
        tvHippoChatCount = (TextView) mActivity.findViewById(R.id.tvHippoCount);

        LinearLayout llCartView = (LinearLayout) findViewById(R.id.llCartView);
        RelativeLayout rlCartHeader = (RelativeLayout) findViewById(R.id.rlCartHeader);

        llCartChild = (LinearLayout) findViewById(R.id.llCartChild);
        tvCartAction = (TextView) findViewById(R.id.tvCartAction);
        tvSubTotal = (TextView) findViewById(R.id.tvSubTotal);
        rvCart = (RecyclerView) findViewById(R.id.rvCart);
        tvCartSize = (TextView) findViewById(R.id.tvCartSize);
        ibArrow = (ImageView) findViewById(R.id.ibArrow);
        etDescription = (EditText) findViewById(R.id.etDescription);

        // number of agents
        llNumberOfAgents = findViewById(R.id.ll_number_of_agents);
        ImageButton ibAddButtonag = (ImageButton) findViewById(R.id.ibAddButton_agents);
        ImageButton ibMinusButtonag = (ImageButton) findViewById(R.id.ibMinusButton_agents);
        tvQuantityAgents = (TextView) findViewById(R.id.tvQuantity_agents);
        tvNumberOfAgents = (TextView) findViewById(R.id.tvNumberOfAgents);

        llPickupTaskList = (LinearLayout) findViewById(R.id.llPickupTaskList);
        llDeliveryTaskList = (LinearLayout) findViewById(R.id.llDeliveryTaskList);
        tvAddPickup = (TextView) findViewById(R.id.tvAddPickup);
        tvAddDelivery = (TextView) findViewById(R.id.tvAddDelivery);
        tbRepeatTask = findViewById(R.id.tbRepeatTask);
        rlRepeatTask = findViewById(R.id.rlRepeatTask);
        llDeliveryType = (LinearLayout) findViewById(R.id.llDeliveryType);
        tvDeliveryTypeValue = (TextView) findViewById(R.id.tvDeliveryTypeValue);
        // The repeat row shows only when isRecurringEnable allows it. For N-level forms this needs
        // every cart product to be recurring.
        rlRepeatTask.setVisibility(isRecurringEnable() ? View.VISIBLE : View.GONE);
        tvRepeatTaskSummary = findViewById(R.id.tvRepeatTaskSummary);

        if (userData.getData().getFormSettings().get(0).getIsNlevel())
            tvHeading.setText(getString(R.string.checkout));
        else
            tvHeading.setText(getString(R.string.details));

        rvCart.setLayoutManager(new LinearLayoutManager(mActivity));
        rvCart.setNestedScrollingEnabled(false);

        // The cart adapter shares the selected-products list in Dependencies. setCartSize and the
        // duration sum in isTaskFieldsInvalid read the same list.
        rvCart.setAdapter(new CartAdapter(this, Dependencies.getSelectedProductsArrayList()));
        Utils.setOnClickListener(this, findViewById(R.id.ibBack), tvProceedToPay,
                rlCartHeader, tvCartAction, ibAddButtonag, ibMinusButtonag, tvAddPickup,
                tvAddDelivery, rlRepeatTask, llDeliveryType);
        // Switching the toggle on with no saved schedule opens the repeat screen through
        // rlRepeatTask's click. With a schedule it only shows the summary. Switching it off hides
        // the summary but keeps repeatTaskModel, so switching it on again brings the summary back.
        tbRepeatTask.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (repeatTaskModel == null) {
                    Log.e(TAG, "On Check Changed :: Repeat Task Click");
                    rlRepeatTask.performClick();
                } else {
                    tvRepeatTaskSummary.setVisibility(!Utils.isEmpty(repeatTaskModel.getSummary()) ? View.VISIBLE : View.GONE);
                }
            } else {
                tvRepeatTaskSummary.setVisibility(View.GONE);
            }
        });
        // In N-level apps the collapsed cart header shows the currency code followed by the
        // two-decimal subtotal. setSubTotal refreshes it later.
        if (AppConfig.getIsNLevelApp(mActivity)) {
            tvCartAction.setText(String.format("%s%s", Utils.getCurrencyCode(), Utils.convertToTwoDecimal(getSubTotal())));
        }
        setCartSize();
        // A 90-degree arrow marks the cart as collapsed. The rlCartHeader click turns it to -90
        // while the cart is open.
        ibArrow.setRotation(90);
        // The scroller, five-line limit and movement method let a long description scroll inside
        // its own box.
        etDescription.setScroller(new Scroller(this));
        etDescription.setMaxLines(5);
        etDescription.setVerticalScrollBarEnabled(true);
        etDescription.setMovementMethod(new ScrollingMovementMethod());

        // While a finger is on the description, the parent scroll view may not intercept touches,
        // so the text scrolls instead of the page. Lifting the finger hands scrolling back.
        // Returning false keeps the normal EditText touch handling.
        etDescription.setOnTouchListener((v, event) -> {
            if (v.getId() == R.id.etDescription) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
                    v.getParent().requestDisallowInterceptTouchEvent(false);
            }
            return false;
        });


        if (AppConfig.isShowServiceProviders(mActivity)) {
            String txt = getString(R.string.select_driver_text).replace(getString(R.string.driver_en), Utils.callFleetAs(this, true));
            tvProceedToPay.setText(txt);
        } else if (paymentMethodEnabled) {
            tvProceedToPay.setText(getString(R.string.proceed_to_pay));
        } else {
            tvProceedToPay.setText(getString(R.string.submit));
        }

        // The cart section is shown only for N-level forms, matching where getSubTotal reads the
        // product list.
        if (userData.getData().getFormSettings().get(0).getIsNlevel()) {
            llCartView.setVisibility(View.VISIBLE);
        } else {
            llCartView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores a click that comes too soon after the previous one, as decided by
        // Utils.preventMultipleClicks.
        if (!Utils.preventMultipleClicks()) return;
        switch (v.getId()) {
            case R.id.ibAddButton_agents:
                // Caps the count at 9. At 9 a further tap changes nothing.
                if (agentNumber < 9) {
                    agentNumber++;
                    tvQuantityAgents.setText(String.valueOf(agentNumber));
                }
                break;

            case R.id.rlCartHeader:
                // Toggles the cart body. While the body is open, the header price becomes
                // INVISIBLE, which hides it but keeps its space in the header.
                if (llCartChild.getVisibility() == View.GONE) {
                    llCartChild.setVisibility(View.VISIBLE);
                    tvCartAction.setVisibility(View.INVISIBLE);
                    ibArrow.setRotation(-90);
                } else {
                    llCartChild.setVisibility(View.GONE);
                    ibArrow.setRotation(90);
                    tvCartAction.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.ibMinusButton_agents:
                // Floors the count at 1. At 1 a further tap changes nothing.
                if (agentNumber > 1) {
                    agentNumber--;
                    tvQuantityAgents.setText(String.valueOf(agentNumber));
                }
                break;

            case R.id.tvProceedToPay:
                proceedToPayClick();
                break;

            case R.id.tvAddPickup:
                addAnotherPickup(false);
                break;

            case R.id.tvAddDelivery:
                addAnotherDelivery(false);
                break;

            // Before opening the repeat screen, moves any saved schedule's start to the earliest
            // task time. That time is also passed on its own, so the screen has it even when no
            // schedule exists yet; 0 means no row has a time. The result returns under request
            // code 519.
            case R.id.rlRepeatTask:
                Log.e(TAG, "Repeat Task Click");
                Bundle bundle = new Bundle();
                long startDate = getRecurringStartDate();
                if (repeatTaskModel != null && startDate != 0) {
                    repeatTaskModel.setStartDate(startDate);
                }
                bundle.putLong("repeat_task_start_date", startDate);
                bundle.putParcelable("repeat_task_model", repeatTaskModel);
                Transition.transitForResult(this, RepeatTaskActivity.class, 519, bundle);
                break;

            // Uses the same condition as onCreate: a back arrow goes back, a menu icon opens the
            // drawer.
            case R.id.ibBack:
                if ((AppConfig.isMultipleWorkflow(mActivity) || Utils.isMultipleCategoryApp() || userData.getData().getFormSettings().get(0).getIsNlevel()))
                    performBackAction();
                else
                    mDrawerLayout.openDrawer(GravityCompat.START);
                break;

            case R.id.tvHome:
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;

            case R.id.llDeliveryType:
                openTemplateChooser();
                break;
        }
    }

    /**
     * Returns the earliest time across all pickup and delivery rows, or 0 when there are no rows.
     * Delivery rows keep their time in the pickup-time field as well. Example: pickups at 10:00
     * and 11:00 and a delivery at 9:30 give 9:30. A row whose time is still 0 makes the result 0.
     */
    private long getRecurringStartDate() {
        long startDate = 0;
        ArrayList<JobDetails> jobDetailsArrayList = new ArrayList<>();
        if (Utils.hasData(pickupArrayList)) {
            jobDetailsArrayList.addAll(pickupArrayList);
        }
        if (Utils.hasData(deliveryArrayList)) {
            jobDetailsArrayList.addAll(deliveryArrayList);
        }
        if (!Utils.isEmpty(jobDetailsArrayList)) {
            startDate = jobDetailsArrayList.get(0).getPickupTime();
            for (JobDetails jobDetails : jobDetailsArrayList) {
                if (jobDetails.getPickupTime() < startDate) {
                    startDate = jobDetails.getPickupTime();
                }
            }
        }
        return startDate;
    }

    /**
     * Builds a delivery row with layout type 4, fills contact and address defaults, renders its
     * TaskCustomView and appends view and data at the same index. hideRemove is true for rows the
     * user must not delete.
     */
    private void addAnotherDelivery(boolean hideRemove) {
        if (Utils.isEmpty(deliveryArrayList)) deliveryArrayList = new ArrayList<>();
        JobDetails jobDetails = new JobDetails();
        jobDetails.setLayoutType(4);
        jobDetails.setHideRemove(hideRemove);

        // Delivery rows get the vendor's phone, name and email only in workflow 4, and only when
        // the prefill setting is 1 or 2.
        if ((userData.getData().getFormSettings().get(0).getWorkFlow() == 4) && (AppConfig.getShowPreFilledData(mActivity) == 1 || AppConfig.getShowPreFilledData(mActivity) == 2)) {
            jobDetails.setPhoneNumber(userData.getData().getVendorDetails().getPhoneNo());
            jobDetails.setUsername(userData.getData().getVendorDetails().getFirstName() + " " + userData.getData().getVendorDetails().getLastName());
            jobDetails.setEmail(userData.getData().getVendorDetails().getEmail());
        }


        String address = "";
        double latitude = 0.0;
        double longitude = 0.0;
        String addressIntent = getIntent().getStringExtra("pickup_address");
        // Address source order. Workflow 4 takes the intent's pickup_address extra first, then the
        // last selected product's address and location, then the filter location. Workflow 0 uses
        // only the product address and location. Any other case leaves the address empty at 0,0.
        if (userData.getData().getFormSettings().get(0).getWorkFlow() == 4 && !Utils.isEmpty(addressIntent)) {
            address = getIntent().getStringExtra("pickup_address");
            latitude = getIntent().getDoubleExtra("pickup_latitude", 0);
            longitude = getIntent().getDoubleExtra("pickup_longitude", 0);
        } else {
            address = Dependencies.getLastSelectedProductAddress();
            Location location = Dependencies.getLastSelectedProductLocation();

            Location filterLocation = LocationUtils.getFilterLocation(this);
            String filterAddress = LocationUtils.getFilterAddress(this);
            if (userData.getData().getFormSettings().get(0).getWorkFlow() == 4) {
                if (!Utils.isEmpty(address) && !Utils.isEmpty(location)) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                } else if (!Utils.isEmpty(filterAddress) && !Utils.isEmpty(filterLocation)) {
                    address = filterAddress;
                    latitude = filterLocation.getLatitude();
                    longitude = filterLocation.getLongitude();
                } else {
                    address = "";
                    latitude = 0.0;
                    longitude = 0.0;
                }
            } else if (userData.getData().getFormSettings().get(0).getWorkFlow() == 0 && !Utils.isEmpty(address) && !Utils.isEmpty(location)) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            } else {
                address = "";
                latitude = 0.0;
                longitude = 0.0;
            }
        }


        jobDetails.setLatitude(latitude);
        jobDetails.setLongitude(longitude);
        jobDetails.setAddress(address);
        TaskCustomView taskCustomView = new TaskCustomView(this, userData, seletedServicesArrayList);
        // The last argument is true only for the first delivery row, because render is called
        // before the row is added to the list.
        View view = taskCustomView.render(jobDetails, svCheckout, Utils.isEmpty(deliveryArrayList));
        llDeliveryTaskList.addView(view);
        llDeliveryTaskList.setVisibility(View.VISIBLE);
        // The data is appended right after the view, so index i of the list and child i of the
        // layout stay the same row.
        deliveryArrayList.add(jobDetails);
        if (!deliveryArrayList.isEmpty())
            tvAddDelivery.setText(R.string.add_another_delivery);
        // In single-task mode the add link hides once a row exists.
        if (!AppConfig.isMultipleTaskAllowed(this))
            tvAddDelivery.setVisibility(View.GONE);

        setMultiplePoints();

    }

    /**
     * Builds a pickup row the same way as addAnotherDelivery and appends its view and data at the
     * same index.
     */
    private void addAnotherPickup(boolean hideRemove) {
        if (Utils.isEmpty(pickupArrayList)) pickupArrayList = new ArrayList<>();
        JobDetails jobDetails = new JobDetails();
        jobDetails.setHideRemove(hideRemove);

        // Unlike deliveries, pickups get the vendor contact in every workflow when the prefill
        // setting is 1 or 2.
        if (AppConfig.getShowPreFilledData(mActivity) == 1 || AppConfig.getShowPreFilledData(mActivity) == 2) {
            jobDetails.setPhoneNumber(userData.getData().getVendorDetails().getPhoneNo());
            jobDetails.setUsername(userData.getData().getVendorDetails().getFirstName() + " " + userData.getData().getVendorDetails().getLastName());
            jobDetails.setEmail(userData.getData().getVendorDetails().getEmail());
        }
        // A new pickup starts at the previous pickup's time. Example: a row at 14:00 makes the
        // next added pickup default to 14:00.
        if (Utils.hasData(pickupArrayList)) {
            jobDetails.setPickupTime(pickupArrayList.get(pickupArrayList.size() - 1).getPickupTime());
        }
        // Workflow 0 renders pickups with layout type 3. Every other workflow uses its own number
        // as the layout type.
        if (userData.getData().getFormSettings().get(0).getWorkFlow() == 0) {
            jobDetails.setLayoutType(3);
        } else {
            jobDetails.setLayoutType(userData.getData().getFormSettings().get(0).getWorkFlow());
        }

        String address = "";
        double latitude = 0.0;
        double longitude = 0.0;
        // A non-empty pickup_address extra wins in any workflow. Otherwise workflows 1 to 3 use
        // the product address and location, then the filter location. Workflow 0 uses only the
        // filter location, unlike deliveries, which use the product address there. Anything else
        // is empty at 0,0.
        String addressIntent = getIntent().getStringExtra("pickup_address");
        if (addressIntent != null && !addressIntent.isEmpty()) {
            address = getIntent().getStringExtra("pickup_address");
            latitude = getIntent().getDoubleExtra("pickup_latitude", 0);
            longitude = getIntent().getDoubleExtra("pickup_longitude", 0);
        } else {
            int workFlow = userData.getData().getFormSettings().get(0).getWorkFlow();
            address = Dependencies.getLastSelectedProductAddress();
            Location location = Dependencies.getLastSelectedProductLocation();

            Location filterLocation = LocationUtils.getFilterLocation(this);
            String filterAddress = LocationUtils.getFilterAddress(this);
            switch (workFlow) {
                case 1:
                case 2:
                case 3:
                    if (!Utils.isEmpty(address) && !Utils.isEmpty(location)) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                    } else if (!Utils.isEmpty(filterAddress) && !Utils.isEmpty(filterLocation)) {
                        address = filterAddress;
                        latitude = filterLocation.getLatitude();
                        longitude = filterLocation.getLongitude();
                    } else {
                        address = "";
                        latitude = 0.0;
                        longitude = 0.0;
                    }
                    break;

                case 0:
                    if (!Utils.isEmpty(filterAddress) && !Utils.isEmpty(filterLocation)) {
                        address = filterAddress;
                        latitude = filterLocation.getLatitude();
                        longitude = filterLocation.getLongitude();
                    } else {
                        address = "";
                        latitude = 0.0;
                        longitude = 0.0;
                    }
                    break;

                default:
                    address = "";
                    latitude = 0.0;
                    longitude = 0.0;
                    break;
            }
        }


        jobDetails.setLatitude(latitude);
        jobDetails.setLongitude(longitude);
        jobDetails.setAddress(address);
        TaskCustomView taskCustomView = new TaskCustomView(this, userData, seletedServicesArrayList);
        // As with deliveries, only the first pickup row is rendered with true as its last
        // argument.
        View view = taskCustomView.render(jobDetails, svCheckout, Utils.isEmpty(pickupArrayList));
        llPickupTaskList.addView(view);
        llPickupTaskList.setVisibility(View.VISIBLE);
        pickupArrayList.add(jobDetails);
        if (!pickupArrayList.isEmpty())
            tvAddPickup.setText(R.string.add_another_pickup);
        if (!AppConfig.isMultipleTaskAllowed(this))
            tvAddPickup.setVisibility(View.GONE);

        setMultiplePoints();

    }


    @Override
    public void onBackPressed() {
        performBackAction();
    }

    public void performBackAction() {
        // An open drawer is closed first, and nothing else happens on that press.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (Utils.isMultipleCategoryApp() || userData.getData().getFormSettings().get(0).getIsNlevel()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(UserData.class.getName(), userData);
            if (Utils.isLastActivity(this)) {
                Transition.exit(this, NLevelWorkFlowActivity.class, bundle);
            } else {
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        } else if (AppConfig.isMultipleWorkflow(mActivity)) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(UserData.class.getName(), userData);
            Intent intent = new Intent(this, MultipleWorkflowActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        } else {
            long time = System.currentTimeMillis();
            if (time - lastBackPressed > 2000) {
                Utils.snackBar(this, getString(R.string.tap_again_to_exit_text), etDescription);
                lastBackPressed = time;
            } else {
                Transition.exit(this);
            }
        }
    }

    /**
     * Passes a side-menu tap, with the payment value and the drawer, to SideMenuTransition.
     */
    public void sideMenuClick(View view) {
        SideMenuTransition.sideMenuClick(view, mActivity, userData, valueEnabledPayment, mDrawerLayout);
    }

    /**
     * sets the number of items present in the cart
     **/
    private void setCartSize() {
        // Counts units, not distinct products. Two products with quantities 2 and 3 show 5.
        int size = 0;
        for (int i = 0; i < Dependencies.getSelectedProductsArrayList().size(); i++) {
            size = size + Dependencies.getSelectedProductsArrayList().get(i).getSelectedQuantity();
        }
        tvCartSize.setText(String.valueOf(size));
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Codes 502, 503, 513, the scanner code, 546 and 548 go to the row from the last
            // setTaskItemPosition. The row must report itself before it starts the picker, or the
            // result reaches another row.
            case 502:
                if (resultCode == Activity.RESULT_OK) {
                    TaskCustomView taskCustomView = getCustomTaskView();
                    if (taskCustomView != null) {
                        taskCustomView.onCameraImagePicked();
                    }
                }
                break;

            case 503:
                if (resultCode == Activity.RESULT_OK) {
                    TaskCustomView taskCustomView = getCustomTaskView();
                    if (taskCustomView != null) {
                        // The gallery result's URI goes straight to the row.
                        taskCustomView.onGalleryImagePicked(data.getData());
                    }
                }
                break;

            case 513:
                if (resultCode == Activity.RESULT_OK) {
                    TaskCustomView taskCustomView = getCustomTaskView();
                    if (taskCustomView != null) {
                        // The chosen address and coordinates go to the row; a missing coordinate
                        // extra becomes 0.
                        taskCustomView.setTaskAddress(data.getStringExtra("address"), data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0));
                    }
                }
                break;

            // This result comes from the ZXing barcode scanner.
            case IntentIntegrator.REQUEST_CODE:
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (result != null) {
                    // A result with null contents means the scan was cancelled, which is shown as
                    // a snackbar.
                    if (result.getContents() == null) {
                        Utils.snackBar(this, getString(R.string.canceled_text));
                    } else {
                        TaskCustomView taskCustomView = getCustomTaskView();
                        if (taskCustomView != null) {
                            taskCustomView.onBarcodeScanned(result.getContents());
                        }
                    }
                }
                break;

            // Whatever the result code, the payment data is dropped when the payment or agent
            // screen returns. Later toll lookups then find nothing until the next payment call.
            case 509:
                sendPaymentForTask = null;
                break;

            // A successful profile edit replaces userData, refreshes the side menu and registers
            // the badge listener again.
            case SideMenuTransition.REQUEST_PROFILE:
                if (resultCode == Activity.RESULT_OK && data.getExtras() != null) {
                    userData = (UserData) data.getExtras().getSerializable(UserData.class.getName());
                    if (userData != null) {
                        SideMenuTransition.setSliderUI(mActivity, userData);
                    }
                    setHippoCount();
                }

                break;

            // Resolves the picked document to a file path off the main thread while a progress
            // dialog shows. Only PDF, CSV, Word, PowerPoint, Excel and plain text files go to the
            // current row; any other type, or a path with no type, shows an unsupported-document
            // alert.
            case 546:
                // Null data means nothing was picked, so the method returns without a dialog.
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                new AsyncTask<Uri, Integer, String>() {
                    @Override
                    protected void onPreExecute() {
                        ProgressDialog.show(CheckOutActivity.this);
                    }

                    @Override
                    protected String doInBackground(Uri... params) {
                        // Runs on the background thread; the dialog is dismissed in onPostExecute
                        // on the main thread.
                        return DocumentUtils.getFilePath(CheckOutActivity.this, params[0]);
                    }

                    @Override
                    protected void onProgressUpdate(Integer... values) {
                        super.onProgressUpdate(values);
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        ProgressDialog.dismiss();
                        // Utils.getMimeType is called once for each comparison until one matches,
                        // so every listed type is tried against the same path.
                        if (!Utils.isEmpty(s) && Utils.getMimeType(s) != null)
                            if (Utils.getMimeType(s).equals("application/pdf")
                                    || Utils.getMimeType(s).equals("text/csv")
                                    || Utils.getMimeType(s).equals("text/comma-separated-values")
                                    || Utils.getMimeType(s).equals("application/msword")
                                    || Utils.getMimeType(s).equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                                    || Utils.getMimeType(s).equals("application/vnd.ms-powerpoint")
                                    || Utils.getMimeType(s).equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")
                                    || Utils.getMimeType(s).equals("application/vnd.ms-excel")
                                    || Utils.getMimeType(s).equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
                                    || Utils.getMimeType(s).equals("text/plain")) {
                                TaskCustomView taskCustomView = getCustomTaskView();
                                if (taskCustomView != null) {
                                    taskCustomView.onDocumentPicked(s);
                                }
                            } else {
                                new AlertDialog.Builder(CheckOutActivity.this)
                                        .message(CheckOutActivity.this.getResources().getString(R.string.unsupported_documented_added))
                                        .button(R.string.ok_text).build().show();
                            }
                        else {
                            new AlertDialog.Builder(CheckOutActivity.this)
                                    .message(CheckOutActivity.this.getResources().getString(R.string.unsupported_documented_added))
                                    .button(R.string.ok_text)
                                    .listener((action, data) -> {
                                    })
                                    .build().show();
                        }
                    }
                }.execute(uri);
                break;

            // The table editor returns the edited Item, which updates the matching table field of
            // the current row.
            case 548:
                if (data != null) {
                    TaskCustomView taskCustomView = getCustomTaskView();
                    Item tableItem = (Item) data.getSerializableExtra(Item.class.getName());
                    if (taskCustomView != null) {
                        taskCustomView.updateTableFields(tableItem);
                    }
                }
                break;

            // A saved schedule switches the toggle on and shows its summary if it has one. If
            // there is still no schedule after this result, for example when the first visit was
            // cancelled, the toggle goes back off and its listener hides the summary.
            case 519:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    repeatTaskModel = data.getParcelableExtra("repeat_task_detail");
                    tbRepeatTask.setChecked(true);
                    tvRepeatTaskSummary.setText(repeatTaskModel.getSummary());
                    tvRepeatTaskSummary.setVisibility(!Utils.isEmpty(repeatTaskModel.getSummary()) ? View.VISIBLE : View.GONE);
                }
                if (repeatTaskModel == null) {
                    tbRepeatTask.setChecked(false);
                }
                break;
        }
    }

    /**
     * Passes granted results for codes 2, 4 and 201 to 204 to the current row. Denied or empty
     * results are not passed on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {

            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    TaskCustomView taskCustomView = getCustomTaskView();
                    if (taskCustomView != null) {
                        taskCustomView.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
                }
                break;

            case 201: case 202: case 203: case 204: // CustomFieldImageView's codes
            case 4:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    TaskCustomView taskCustomView = getCustomTaskView();
                    if (taskCustomView != null) {
                        taskCustomView.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
                }
                break;
        }
    }

    /**
     * A payment value of cash alone (8) shows the payment slider only when a promo is required. Any
     * other non-zero value always shows it, and 0 turns payment off.
     */
    private void showPaymentSlider() {
        // Any non-zero value turns on paymentMethodEnabled, whether or not the slider ends up
        // visible.
        valueEnabledPayment = Utils.getValuePayment(userData);
        if (valueEnabledPayment != 0) {
            paymentMethodEnabled = true;

            if (AppConfig.getConfig(this).getIsPromoRequired()) {
                isPaymentSliderEnabled = true;
            } else if (valueEnabledPayment != Utils.PAYMENT_CASH) {
                isPaymentSliderEnabled = true;
            }
        }
        // The payment-method row follows the slider flag, and the side menu is refreshed with the
        // current user.
        findViewById(R.id.tvPaymentMethod).setVisibility(isPaymentSliderEnabled ? View.VISIBLE : View.GONE);
        SideMenuTransition.setSliderUI(mActivity, userData);
    }

    private void proceedToPayClick() {
        // With no connection an alert shows, and nothing is validated or sent.
        if (!Utils.internetCheck(this)) {
            new AlertDialog.Builder(this).message(getString(R.string.no_internet_try_again)).build().show();
            return;
        }
        // Moves the schedule start to the earliest task time before validation, because
        // isValidateTask compares the end date with this start.
        long startDate = getRecurringStartDate();
        if (repeatTaskModel != null && startDate != 0) {
            repeatTaskModel.setStartDate(startDate);
        }

        // Reads the first delivery row's address and coordinates back from its view before
        // validating. Both coordinate getters must return numeric text, or Double.parseDouble
        // throws.
        TaskCustomView taskCustomView = getCustomTaskView(0, false);
        if (taskCustomView != null && deliveryArrayList != null && deliveryArrayList.size() != 0) {
            deliveryArrayList.get(0).setAddress(taskCustomView.getDeliveryAddress());
            deliveryArrayList.get(0).setLatitude(Double.parseDouble(taskCustomView.getDeliveryLatitude()));
            deliveryArrayList.get(0).setLongitude(Double.parseDouble(taskCustomView.getDeliveryLongitude()));
        }

        // createTask runs only when every check passes. A failed check has already shown its
        // message.
        if (isValidateTask()) {
            createTask();
        }
    }

    /**
     * Checks rows for the form's workflow and stops at the first problem, marking it on the row or
     * in a snackbar. It then checks the repeat end date. Returns true only when everything passes.
     */
    private boolean isValidateTask() {
        switch (userData.getData().getFormSettings().get(0).getWorkFlow()) {
            case 0:
                // Workflow 0 needs at least one row of either kind. With pickup and delivery
                // forced, it needs at least one of each.
                if (Utils.isEmpty(pickupArrayList) && Utils.isEmpty(deliveryArrayList)) {
                    Utils.snackBar(this, getString(R.string.please_add_pickup_delivery_details));
                    return false;
                }
                if (userData.getData().getFormSettings().get(0).getForcePickupDelivery() == 1) {
                    if (Utils.isEmpty(pickupArrayList) && Utils.isEmpty(deliveryArrayList)) {
                        Utils.snackBar(this, getString(R.string.please_add_pickup_delivery_details));
                        return false;
                    } else if (Utils.isEmpty(pickupArrayList)) {
                        Utils.snackBar(this, getString(R.string.please_add_at_least_one_pickup));
                        return false;
                    } else if (Utils.isEmpty(deliveryArrayList)) {
                        Utils.snackBar(this, getString(R.string.please_add_at_least_one_delivery));
                        return false;
                    }
                }
                // Every delivery must fall at least 15 minutes after the latest pickup. For
                // example, a latest pickup at 10:00 rejects any delivery before 10:15.
                if (!pickupArrayList.isEmpty() && !deliveryArrayList.isEmpty()) {
                    long maxPickTime = pickupArrayList.get(0).getPickupTime();
                    for (JobDetails details : pickupArrayList) {
                        if (details.getPickupTime() > maxPickTime) {
                            maxPickTime = details.getPickupTime();
                        }
                    }
                    for (int i = 0; i < deliveryArrayList.size(); i++) {
                        JobDetails deliveryDetail = deliveryArrayList.get(i);
                        // A delivery earlier than the latest pickup gets the invalid-time message.
                        // One from that time up to 15 minutes after gets the gap message instead.
                        // With a latest pickup at 10:00, a 9:50 delivery fails the first check and
                        // a 10:10 delivery the second.
                        if (deliveryDetail.getPickupTime() < maxPickTime) {
                            // Delivery views are looked up by their index in the delivery list. If
                            // no view is found, the message goes to a snackbar.
                            TaskCustomView taskCustomView = getCustomTaskView(i, false);
                            if (taskCustomView != null) {
                                taskCustomView.setStartTimeError(getString(R.string.invalid_delivery_time));
                            } else {
                                Utils.snackBar(this, getString(R.string.invalid_delivery_time));
                            }
                            return false;
                        }
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(maxPickTime);
                        calendar.add(Calendar.MINUTE, 15);
                        if (deliveryDetail.getPickupTime() < calendar.getTimeInMillis()) {
                            TaskCustomView taskCustomView = getCustomTaskView(i, false);
                            if (taskCustomView != null) {
                                taskCustomView.setStartTimeError(getString(R.string.pickup_delivery_difference_error));
                            } else {
                                Utils.snackBar(this, getString(R.string.pickup_delivery_difference_error));
                            }
                            return false;
                        }
                    }
                }

                // Pickups are checked with workflow-3 rules and deliveries with workflow-4 rules;
                // the rules choose the address and time messages and which list is searched.
                if (!Utils.isEmpty(pickupArrayList)) {
                    for (int i = 0; i < pickupArrayList.size(); i++) {
                        if (isTaskFieldsInvalid(pickupArrayList.get(i), 3, i)) {
                            return false;
                        }
                    }
                }
                if (!Utils.isEmpty(deliveryArrayList)) {
                    for (int i = 0; i < deliveryArrayList.size(); i++) {
                        if (isTaskFieldsInvalid(deliveryArrayList.get(i), 4, i)) {
                            return false;
                        }
                    }
                }
                break;
            case 1:
            case 2:
                // No empty-list check here, because setPredefinedTasks always creates a pickup row
                // for workflows 1 and 2.
                for (int i = 0; i < pickupArrayList.size(); i++) {
                    if (isTaskFieldsInvalid(pickupArrayList.get(i), userData.getData().getFormSettings().get(0).getWorkFlow(), i)) {
                        return false;
                    }
                }
                break;
            case 3:
                if (pickupArrayList.isEmpty()) {
                    Utils.snackBar(this, getString(R.string.please_add_at_least_one_pickup));
                    return false;
                }
                for (int i = 0; i < pickupArrayList.size(); i++) {
                    if (isTaskFieldsInvalid(pickupArrayList.get(i), 3, i)) {
                        return false;
                    }
                }
                break;
            case 4:
                // Workflow 4 needs at least one delivery before its rows are checked.
                if (deliveryArrayList.isEmpty()) {
                    Utils.snackBar(this, getString(R.string.please_add_atleast_one_delivery));
                    return false;
                }
                for (int i = 0; i < deliveryArrayList.size(); i++) {
                    if (isTaskFieldsInvalid(deliveryArrayList.get(i), 4, i)) {
                        return false;
                    }
                }
                break;
        }
        // A repeat task (toggle on) must end on a later calendar day than its start. Only the date
        // part of the start is compared, so an end date on the same day is rejected.
        if (tbRepeatTask.isChecked() && repeatTaskModel != null) {
            Calendar startCal = Calendar.getInstance();
            startCal.setTimeInMillis(repeatTaskModel.getStartDate());
            if (repeatTaskModel.isEndsOn()) {
                // The start is cut to its date by formatting it as yyyy-MM-dd and parsing it back.
                // Example: a start at 18:30 on one day becomes midnight of that day, and an end
                // date on the following day passes.
                String startDateStr = DateUtils.getInstance().getFormattedDate(startCal.getTime(), "yyyy-MM-dd");
                Date startDate = DateUtils.getInstance().getDate(startDateStr);
                Date endDate = repeatTaskModel.getEndsOnDate();
                if (!startDate.before(endDate)) {
                    new AlertDialog.Builder(this).message(getString(R.string.repeat_end_time_compare_pickup_start_time)).build().show();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns true when the row is invalid, after showing the error on its view. Order: address,
     * phone present and valid, email if given, time set and not in the past, then for workflows 1
     * and 2 the end time, and finally the custom fields.
     */
    private boolean isTaskFieldsInvalid(JobDetails jobDetails, int workflow, int taskPosition) {
        // Any workflow other than 4 is looked up in the pickup list, so pickups checked as 1, 2 or
        // 3 find their own views. A missing view counts as invalid with no message.
        TaskCustomView taskCustomView = getCustomTaskView(taskPosition, workflow != 4);
        if (taskCustomView == null)
            return true;
        // The address message names pickup for workflow 3 and delivery for workflow 4, with a
        // general message otherwise.
        if (Utils.isEmpty(jobDetails.getAddress())) {
            String errMsg = getString(R.string.please_enter_address);
            switch (workflow) {
                case 3:
                    errMsg = getString(R.string.please_enter_pickup_address);
                    break;
                case 4:
                    errMsg = getString(R.string.please_enter_delivery_address);
                    break;
            }
            taskCustomView.setAddressError(errMsg);
            return true;
        } else if (Utils.isEmpty(jobDetails.getPhoneNumber())) {
            taskCustomView.setPhoneError(getString(R.string.phone_number_is_required));
            return true;
        } else if (!Utils.isValidPhoneNumber(jobDetails.getPhoneNumber())) {
            taskCustomView.setPhoneError(getString(R.string.invalid_phone_number));
            return true;
        } else if (!TextUtils.isEmpty(jobDetails.getEmail()) && !Utils.isEmailValid(jobDetails.getEmail())) {
            taskCustomView.setEmailError(getString(R.string.invalid_email));
            return true;
        } else if (jobDetails.getPickupTime() == 0) {
            String errMsg = getString(R.string.start_date_time_is_required);
            switch (workflow) {
                case 3:
                    errMsg = getString(R.string.pickuo_date_time_is_required);
                    break;
                case 4:
                    errMsg = getString(R.string.delivery_date_time_is_required);
                    break;
            }
            taskCustomView.setStartTimeError(errMsg);
            return true;
        } else if (jobDetails.getPickupTime() < System.currentTimeMillis()) {
            taskCustomView.setStartTimeError(getString(R.string.invalid_selected_date));
            return true;
        } else if (workflow == 1 || workflow == 2) {
            final long minimumTimeGap = 900000;
            long timeGap = 0;
            for (Datum item : Dependencies.getSelectedProductsArrayList()) {
                if (item.hasDuration()) {
                    timeGap = timeGap + (item.getDuration() * item.getSelectedQuantity());
                }
            }
            if (timeGap == 0) timeGap = minimumTimeGap;
            if (jobDetails.getDeliveryTime() == 0) {
                taskCustomView.setEndTimeError(getString(R.string.end_date_time_is_required));
                return true;
            } else if (jobDetails.getDeliveryTime() < System.currentTimeMillis()) {
                taskCustomView.setEndTimeError(getString(R.string.invalid_selected_date));
                return true;
            } else if (jobDetails.getPickupTime() > jobDetails.getDeliveryTime()) {
                taskCustomView.setEndTimeError(getString(R.string.invalid_start_date));
                return true;
            } else if ((jobDetails.getDeliveryTime() - jobDetails.getPickupTime()) < timeGap) {
                taskCustomView.setEndTimeError(getString(R.string.start_end_time_difference_error));
                return true;
            }
        }

        // checkCustomFieldCompletion returns true when the fields pass, so the result is negated
        // to mean invalid.
        return !checkCustomFieldCompletion(jobDetails.getItems(), taskCustomView);

    }

    /**
     * Returns false at the first failing custom field, marking it on the row; a null list passes.
     * Only shown, editable fields are checked, and Audio and Checklist fields are skipped.
     */
    private boolean checkCustomFieldCompletion(ArrayList<Item> items, TaskCustomView taskCustomView) {
        if (items != null) {
            for (Item item : items) {
                if (item.isShow() && !item.isReadOnly() && !item.getDataType().equalsIgnoreCase("Audio") && !item.getDataType().equalsIgnoreCase
                        ("Checklist")) {
                    String message = null;
                    // Each checked item needs non-null data, because its text form is what gets
                    // tested.
                    String item_value = item.getData().toString();
                    // Telephone, Email and URL values are format-checked only when non-empty.
                    // Emptiness is left to the required check below.
                    switch (item.getDataType()) {
                        case "Telephone":
                            if (!item_value.isEmpty() && !Utils.isValidPhoneNumber(item_value))
                                message = getResources().getString(R.string.invalid_phone_number);
                            break;
                        case "Email":
                            if (!item_value.isEmpty() && !Utils.isEmailValid(item_value))
                                message = getResources().getString(R.string.invalid_email);
                            break;
                        case "URL":
                            if (!item_value.isEmpty() && !Utils.isUrlValid(item_value))
                                message = getResources().getString(R.string.invalid_url);
                            break;
                    }
                    if (Utils.hasData(message)) {
                        taskCustomView.setCustomFieldTextViewError(message, item);
                        return false;
                    }
                    // A required Table needs fleet data, and that data parsed as TableData must
                    // have a non-empty body.
                    if (item.getDataType().equalsIgnoreCase("Table") && item.getRequired() == 1) {
                        if (Utils.isEmpty(item.getFleetData())) {
                            // The message is the label with underscores turned into spaces, first
                            // letter upper case and the rest lower case, plus the required suffix.
                            // Example: PACKAGE_SIZE becomes Package size. The label must be
                            // non-empty for substring to work.
                            taskCustomView.setCustomFieldTextViewError(item.getLabel().replace("_", " ").substring(0, 1).toUpperCase()
                                        + item.getLabel().replace("_", " ").substring(1).toLowerCase() +
                                    getResources().getString(R.string.is_required), item);
                            return false;
                        } else if (Utils.isEmpty(new Gson().fromJson(item.getFleetDataString(), TableData.class).getBody())) {
                            taskCustomView.setCustomFieldTextViewError(item.getLabel().replace("_", " ").substring(0, 1).toUpperCase()
                                            + item.getLabel().replace("_", " ").substring(1).toLowerCase() +
                                    getResources().getString(R.string.is_required), item);
                            return false;
                        }
                    }
                    // A required field also fails when its data prints as an empty list, "[]", as
                    // a multi-select with nothing chosen would.
                    if ((item_value.isEmpty() || item_value.equalsIgnoreCase("[]")) && item.getRequired() == 1) {
                        taskCustomView.setCustomFieldTextViewError(item.getLabel().replace("_", " ").substring
                                (0, 1).toUpperCase() + item.getLabel().replace("_", " ").substring(1).toLowerCase() +
                                getResources().getString(R.string.is_required), item);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Builds the shared create-task parameters from current state. It is called again at each
     * submit step, so changes between calls, such as new toll values, reach the next request.
     */
    private CommonParams.Builder getCommonParamsBuilder() {
        int workflow = userData.getData().getFormSettings().get(0).getWorkFlow();
        // Workflows 3 and 4 are sent as layout type 0, and 0, 1 and 2 as they are. The switch
        // below still uses the raw workflow.
        if (workflow == 3 || workflow == 4) {
            workflow = 0;
        }
        CommonParams.Builder commonParamsBuilder = new CommonParams.Builder();
        // The same access token goes under two keys. timezone is the negated value of
        // Dependencies.getTimeZoneInMinutes. template_name is null until a template has loaded.
        commonParamsBuilder
                .add("job_description", Utils.get(etDescription))
                .add("vendor_id", userData.getData().getVendorDetails().getVendorId())
                .add("auto_assignment", 1)
                .add("access_token", Dependencies.getAccessToken(this))
                .add("app_access_token", Dependencies.getAccessToken(this))
                .add("form_id", userData.getData().getFormSettings().get(0).getFormId() + "")
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .add("domain_name", "").add("layout_type", workflow)
                .add("app_device_type", Dependencies.getDeviceType(this))
                .add("timezone", -Dependencies.getTimeZoneInMinutes())
                .add("is_multiple_tasks", 1)
                .add("vertical", AppConfig.getVertical(mActivity))
                .add("template_name",selectedDeliveryType);

        switch (userData.getData().getFormSettings().get(0).getWorkFlow()) {
            case 3:
                commonParamsBuilder.add("has_pickup", 1);
                commonParamsBuilder.add("has_delivery", 0);
                if (!Utils.isEmpty(pickupArrayList)) {
                    commonParamsBuilder.add("pickups", getTaskJSONArray(pickupArrayList, 3));
                    // job_pickup_datetime is the first row's time, not the earliest one.
                    commonParamsBuilder.add("job_pickup_datetime", pickupArrayList.get(0).getPickupTime());
                }
                break;

            case 4:
                commonParamsBuilder.add("has_pickup", 0);
                commonParamsBuilder.add("has_delivery", 1);
                if (!Utils.isEmpty(deliveryArrayList)) {
                    commonParamsBuilder.add("deliveries", getTaskJSONArray(deliveryArrayList, 4));
                    // A delivery keeps its time in the pickup-time field, as its "time" is sent.
                    commonParamsBuilder.add("job_delivery_datetime", deliveryArrayList.get(0).getPickupTime());
                }
                break;

            case 1:
            case 2:
                commonParamsBuilder.add("has_delivery", 0).add("has_pickup", 0);
                // Appointments are serialised with workflow 1 or 2, so each row gets start_time
                // and end_time. get(0) needs at least one row, which setPredefinedTasks provides.
                commonParamsBuilder.add("appointments", getTaskJSONArray(pickupArrayList, workflow));
                commonParamsBuilder.add("job_pickup_datetime", pickupArrayList.get(0).getPickupTime());
                break;

            case 0:
                // Each has flag is 1 exactly when that list has rows.
                commonParamsBuilder.add("has_pickup", !Utils.isEmpty(pickupArrayList) ? 1 : 0);
                commonParamsBuilder.add("has_delivery", !Utils.isEmpty(deliveryArrayList) ? 1 : 0);
                if (!Utils.isEmpty(pickupArrayList)) {
                    commonParamsBuilder.add("job_pickup_datetime", pickupArrayList.get(0).getPickupTime());
                }
                if (!Utils.isEmpty(deliveryArrayList)) {
                    commonParamsBuilder.add("job_delivery_datetime", deliveryArrayList.get(0).getPickupTime());
                }
                if (!Utils.isEmpty(pickupArrayList)) {
                    commonParamsBuilder.add("pickups", getTaskJSONArray(pickupArrayList, 3));
                }
                // Tolls apply only with both pickups and deliveries and with tolls enabled. The
                // n-th toll of the last payment response is copied onto the n-th delivery before
                // the deliveries are serialised, which is why deliveries are added after this
                // block. The toll list needs at least as many entries as there are deliveries.
                if (!Utils.isEmpty(pickupArrayList) && !Utils.isEmpty(deliveryArrayList) && AppConfig.getConfig(this).isTollEnabled()) {
                    if (sendPaymentForTask != null && sendPaymentForTask.getData() != null &&
                            !Utils.isEmpty(sendPaymentForTask.getData().getTollTaxes())) {
                        for (int i = 0; i < deliveryArrayList.size(); i++) {
                            deliveryArrayList.get(i).setToll(sendPaymentForTask.getData().getTollTaxes().get(i));
                        }
                    }
                    commonParamsBuilder.add("is_toll_required", 1);
                }
                if (!Utils.isEmpty(deliveryArrayList)) {
                    commonParamsBuilder.add("deliveries", getTaskJSONArray(deliveryArrayList, 4));
                }
                break;
            default:
                break;
        }

        // no_of_agents follows the same condition that shows the stepper in onCreate.
        if (AppConfig.getIsMultipleAgents(this) == 1 && !AppConfig.isShowServiceProviders(this))
            commonParamsBuilder.add("no_of_agents", Integer.toString(agentNumber));
        return commonParamsBuilder;

    }

    /**
     * Turns each row into an object with address, contact, coordinates, time, reference images and
     * custom field data. A JSONException ends the loop and returns the rows added so far.
     */
    private JSONArray getTaskJSONArray(ArrayList<JobDetails> jobDetailsArrayList, int workflow) {
        JSONArray taskJsonArray = new JSONArray();
        if (jobDetailsArrayList != null) {
            try {
                for (JobDetails jobDetails : jobDetailsArrayList) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("address", jobDetails.getAddress());
                    jsonObject.put("name", jobDetails.getUsername());
                    jsonObject.put("phone", jobDetails.getPhoneNumber());
                    jsonObject.put("email", jobDetails.getEmail());
                    jsonObject.put("latitude", jobDetails.getLatitude());
                    jsonObject.put("longitude", jobDetails.getLongitude());
                    // For order-now rows marked deliver-now in workflow 0, the stored time is
                    // replaced before formatting. Pickups become now plus 15 minutes; deliveries
                    // become the latest pickup plus 15 minutes. At 12:00 a pickup becomes 12:15
                    // and a delivery 12:30, because getCommonParamsBuilder serialises pickups
                    // first.
                    if (Dependencies.isOrderNow(this) && jobDetails.isDeliverNow() && userData.getData().getFormSettings().get(0).getWorkFlow() == 0) {
                        Calendar calendar = Calendar.getInstance();
                        if (workflow == 3) {
                            calendar.setTimeInMillis(System.currentTimeMillis());
                            calendar.add(Calendar.MINUTE, 15);
                            jobDetails.setPickupTime(calendar.getTimeInMillis());

                        } else if (workflow == 4) {
                            calendar.setTimeInMillis(getMaxPickupTime());
                            calendar.add(Calendar.MINUTE, 15);
                            jobDetails.setPickupTime(calendar.getTimeInMillis());
                        }
                    }
                    // Workflows 1 and 2 send a start and an end. Every other row sends only its
                    // pickup-time field as time.
                    if (workflow == 1 || workflow == 2) {
                        jsonObject.put("start_time", DateUtils.getInstance().getFormattedDate(jobDetails.getPickupTime(), "yyyy-MM-dd HH:mm:ss"));
                        jsonObject.put("end_time", DateUtils.getInstance().getFormattedDate(jobDetails.getDeliveryTime(), "yyyy-MM-dd HH:mm:ss"));
                    } else {
                        jsonObject.put("time", DateUtils.getInstance().getFormattedDate(jobDetails.getPickupTime(), "yyyy-MM-dd HH:mm:ss"));
                    }
                    // The row's template_name is the template id of its first custom field.
                    if (!Utils.isEmpty(jobDetails.getItems())) {
                        jsonObject.put("template_name", jobDetails.getItems().get(0).getTemplateId());
                    }
                    JSONArray jsonArray = new JSONArray();
                    if (jobDetails.getRefImages() != null && jobDetails.getRefImages().size() > 0) {
                        for (String s : jobDetails.getRefImages()) {
                            jsonArray.put(s);
                        }
                    }
                    jsonObject.put("ref_images", jsonArray);
                    if (!Utils.isEmpty(jobDetails.getItems())) {
                        // The row's toll goes in so the tollCharge field can send it.
                        jsonObject.put("template_data", getCustomFieldJSONArray(jobDetails.getItems(), jobDetails.getToll()));
                    }
                    taskJsonArray.put(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return taskJsonArray;
    }

    /**
     * N-level forms use the product list description. Multiple-category apps get one line per
     * service: quantity, X, a tab, the name, two tabs, the currency code and quantity times base
     * fare, with a newline between lines but not after the last. Other forms get an empty string.
     */
    private String getJobDescription() {
        StringBuilder jobDescriptions = new StringBuilder();
        if (userData.getData().getFormSettings().get(0).getIsNlevel()) {
            jobDescriptions = new StringBuilder(Dependencies.getProductListDescription(true));
        } else if (Utils.isMultipleCategoryApp()) {
            for (int i = 0; i < seletedServicesArrayList.size(); i++) {
                jobDescriptions.append(seletedServicesArrayList.get(i).getSelectedQuantity()).append("X")
                        .append('\t').append(seletedServicesArrayList.get(i).getCategoryName())
                        .append('\t').append('\t').append(Utils.getCurrencyCode())
                        .append(seletedServicesArrayList.get(i).getSelectedQuantity() *
                                seletedServicesArrayList.get(i).getBaseFare())
                        .append(i == seletedServicesArrayList.size() - 1 ? "" : "\n");
            }
        }
        return jobDescriptions.toString();
    }

    /**
     * Copies each template item's metadata. The data value is chosen by label first, then by data
     * type.
     */
    private JSONArray getCustomFieldJSONArray(ArrayList<Item> items, Double toll) {
        JSONArray customFieldJson = new JSONArray();
        if (items != null) {
            try {
                for (Item item : items) {
                    JSONObject taskCustomField = new JSONObject();
                    taskCustomField.put("label", item.getLabel());
                    taskCustomField.put("data_type", item.getDataType());
                    taskCustomField.put("app_side", item.getAppSide());
                    taskCustomField.put("required", item.getRequired());
                    taskCustomField.put("value", item.getValue());
                    taskCustomField.put("template_id", item.getTemplateId());
                    taskCustomField.put("display_name", item.getDisplayName());
                    taskCustomField.put("input", item.getInput());

                    // subTotal and the details field are filled from the cart only for
                    // multiple-category or N-level forms. The details label is order_details when
                    // the package name contains ecommerce, and task_details otherwise.
                    if (item.getLabel().equalsIgnoreCase("subTotal") && (Utils.isMultipleCategoryApp() || userData.getData().getFormSettings().get(0).getIsNlevel())) {
                        taskCustomField.put("data", Utils.convertToTwoDecimal(getSubTotal()));
                    } else if (item.getLabel().equalsIgnoreCase(getPackageName()
                            .contains("ecommerce") ? "order_details" : "task_details") && (Utils.isMultipleCategoryApp() || userData.getData().getFormSettings().get(0).getIsNlevel())) {
                        taskCustomField.put("data", getJobDescription());
                    } else if (item.getLabel().equals("currencySymbol")) {
                        taskCustomField.put("data", Utils.getCurrencyCode());
                    } else if (item.getLabel().equals("vehicleType")) {
                        if (!Utils.isEmpty(pickupArrayList) && !Utils.isEmpty(deliveryArrayList)
                                && AppConfig.getConfig(this).isTollEnabled()) {
                            taskCustomField.put("data", item.getData());
                        } else {
                            taskCustomField.put("data", "");
                        }
                    } else if (item.getLabel().equalsIgnoreCase("tollCharge")) {
                        // A null or zero toll is sent as an empty string.
                        taskCustomField.put("data", (toll != null && toll != 0.0) ? toll : "");
                    } else if (item.getDataType().equalsIgnoreCase("Table")) {
                        taskCustomField.put("input", item.getInput());
                        taskCustomField.put("data", item.getFleetDataString());
                    } else if ("Dropdown".equals(item.getDataType())) {
                        taskCustomField.put("input", item.getInput());
                        taskCustomField.put("data", item.getData());
                        JSONArray dropdownItems = new JSONArray();
                        for (Dropdown options : item.getDropdown()) {
                            JSONObject dropdownObject = new JSONObject();
                            dropdownObject.put("id", options.getId());
                            dropdownObject.put("value", options.getValue());
                            dropdownItems.put(dropdownObject);
                        }
                        taskCustomField.put("dropdown", dropdownItems);
                    } else {
                        taskCustomField.put("input", item.getInput());
                        taskCustomField.put("data", item.getData());
                    }
                    customFieldJson.put(taskCustomField);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.e("TEST", "" + customFieldJson.toString());
        return customFieldJson;
    }

    /**
     * to get the total amount which need to be paid
     */
    private double getSubTotal() {
        double amount = 0.0;
        if (userData.getData().getFormSettings().get(0).getIsNlevel()) {
            // N-level totals come from Dependencies. Multiple-category totals add quantity times
            // base fare; quantities 2 and 1 with fares 5 and 8 give 18. Any other form returns 0.
            amount = Dependencies.getProductListSubtotal();
        } else if (Utils.isMultipleCategoryApp()) {
            for (int i = 0; i < seletedServicesArrayList.size(); i++) {
                amount += seletedServicesArrayList.get(i).getSelectedQuantity() *
                        seletedServicesArrayList.get(i).getBaseFare();
            }
        }
        return amount;
    }

    /**
     * Sets both price labels to the given amount, refreshes the unit count, and for workflows 1
     * and 2 updates the first row's times, since the booked length may have changed.
     */
    public void setSubTotal(double amount) {
        tvSubTotal.setText(String.format("%s%s", Utils.getCurrencyCode(), Utils.convertToTwoDecimal(amount)));
        tvCartAction.setText(String.format("%s%s", Utils.getCurrencyCode(), Utils.convertToTwoDecimal(amount)));
        setCartSize();
        setUpdatedEndTimeBuffer();
    }

    /**
     * Calls setDateTime(false) on the first pickup row's view, and only for workflows 1 and 2,
     * where the end time depends on cart durations.
     */
    private void setUpdatedEndTimeBuffer() {
        if (userData.getData().getFormSettings().get(0).getWorkFlow() == 1 || userData.getData().getFormSettings().get(0).getWorkFlow() == 2) {
            TaskCustomView taskCustomView = getCustomTaskView(0, true);
            if (taskCustomView != null) {
                taskCustomView.setDateTime(false);
            }
        }
    }

    /**
     * Three paths. With payment enabled, the parameters go to the payment endpoint, and a success
     * opens the agent chooser or the payment screen. Without payment but with service providers,
     * the agent chooser opens directly. Otherwise the user confirms, then the recurring or plain
     * create call runs. Both screens return under request code 509.
     */
    private void createTask() {
        if (paymentMethodEnabled) {
            HashMap<String, String> params = getCommonParamsBuilder().build().getMap();
            params.put("payment_method", valueEnabledPayment + "");
            Utils.logRequestBody(params);
            Call<BaseModel> call = RestClient.getApiInterface(this).sendPaymentForTask(params);
            call.enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
                @Override
                public void success(final BaseModel sendPaymentForTaskModel) {
                    // If converting the response fails, the error is logged and the next screen
                    // still opens with the data left unset.
                    sendPaymentForTask = new SendPaymentForTask();
                    try {
                        sendPaymentForTask.setData(sendPaymentForTaskModel.toResponseModel(Data.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The first pickup, or else the first delivery, is stored in Dependencies for
                    // later screens.
                    if (!Utils.isEmpty(pickupArrayList)) {
                        Dependencies.setJobDetails(getApplicationContext(), pickupArrayList.get(0));
                    } else if (!Utils.isEmpty(deliveryArrayList)) {
                        Dependencies.setJobDetails(getApplicationContext(), deliveryArrayList.get(0));
                    }

                    // Parameters are built again after the response, so the toll values just
                    // received are copied onto the deliveries in this request.
                    HashMap<String, String> params = getCommonParamsBuilder().build().getMap();
                    params.put("payment_method", valueEnabledPayment + "");
                    if (AppConfig.isShowServiceProviders(mActivity)) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("VALUE_PAYMENT", valueEnabledPayment);
                        bundle.putBoolean("is_payment_enabled", paymentMethodEnabled);
                        bundle.putSerializable(UserData.class.getName(), userData);
                        bundle.putBoolean("is_repeat_task", tbRepeatTask.isChecked());
                        bundle.putParcelable("repeat_task_model", repeatTaskModel);
                        bundle.putSerializable(CheckOutActivity.class.getName(), params);
                        bundle.putParcelable("send_payment", sendPaymentForTask);
                        // The agent chooser also gets the first row's location from
                        // getLatLngForServiceProvider.
                        bundle.putParcelable(LatLng.class.getName(), getLatLngForServiceProvider());
                        Intent intent = new Intent(mActivity, SelectAgentActivity.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 509);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("VALUE_PAYMENT", valueEnabledPayment);
                        bundle.putBoolean("is_payment_enabled", paymentMethodEnabled);
                        bundle.putSerializable(UserData.class.getName(), userData);
                        bundle.putSerializable(CheckOutActivity.class.getName(), params);
                        bundle.putParcelable("send_payment", sendPaymentForTask);
                        bundle.putBoolean("is_repeat_task", tbRepeatTask.isChecked());
                        bundle.putParcelable("repeat_task_model", repeatTaskModel);
                        Intent intent = new Intent(mActivity, MakePaymentActivity.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 509);

                    }
                }

                @Override
                public void failure(APIError error) {
                }
            });
        } else {
            if (AppConfig.isShowServiceProviders(mActivity)) {
                Bundle bundle = new Bundle();
                bundle.putInt("VALUE_PAYMENT", valueEnabledPayment);
                bundle.putBoolean("is_payment_enabled", paymentMethodEnabled);
                bundle.putParcelable(LatLng.class.getName(), getLatLngForServiceProvider());
                bundle.putSerializable(UserData.class.getName(), userData);
                bundle.putBoolean("is_repeat_task", tbRepeatTask.isChecked());
                bundle.putParcelable("repeat_task_model", repeatTaskModel);
                bundle.putSerializable(CheckOutActivity.class.getName(), getCommonParamsBuilder().build().getMap());
                Intent intent = new Intent(mActivity, SelectAgentActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 509);

            } else {
                // Replaces the lower-case word for task in the question with the app's configured
                // task name.
                String questionText = getString(R.string.are_you_sure_book_this_task)
                        .replace(getString(R.string.task_en).toLowerCase(), Utils.getCallTaskAs(userData, true, false));
                new OptionsDialog.Builder(mActivity).message(questionText)
                        .listener(new OptionsDialog.Listener() {
                            @Override
                            public void performPositiveAction(int action, Bundle data) {
                                // The recurring call runs only when the toggle is on and a
                                // schedule exists. Otherwise a one-off task is created.
                                if (tbRepeatTask.isChecked() && repeatTaskModel != null) {
                                    apiCreateRecurringTask();
                                } else {
                                    apiCreateTaskViaVendor();
                                }
                            }

                            @Override
                            public void performNegativeAction(int action, Bundle data) {
                            }
                        })
                        .build().show();
            }
        }
    }

    /**
     * A null builder means the end-date check or the JSON building failed. In the end-date case,
     * an alert has already shown before this snackbar.
     */
    private void apiCreateRecurringTask() {
        CommonParams.Builder builder = getRecurringTaskMap();
        if (builder == null) {
            Utils.snackBar(this, R.string.something_went_wrong);
            return;
        }
        CommonParams params = builder.build();
        Call<BaseModel> call = RestClient.getApiInterface(this).createRecurringTaskViaVendor(params.getMap());
        call.enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
            @Override
            protected void success(BaseModel baseModel) {
                // Success opens the booking success screen with the server message and the current
                // user.
                Log.e("Success", "Api hit success");
                Bundle bundle = new Bundle();
                bundle.putString("success_message", baseModel.getMessage());
                bundle.putSerializable(UserData.class.getName(), userData);
                Transition.transitBookingSuccess(mActivity, bundle, false);
            }

            @Override
            protected void failure(APIError error) {
                Log.e("Success", "Api hit failed");
            }
        });
    }

    /**
     * Create Repeat Task Common Params
     */
    private CommonParams.Builder getRecurringTaskMap() {
        // The one-off parameter map is nested as task_body, and the schedule fields go on the
        // outer builder.
        HashMap<String, String> map = getCommonParamsBuilder().build().getMap();
        try {
            JSONObject weekDayJsonObject = new JSONObject();
            // cycle_def keys are list positions written as strings, so a list of three days gives
            // keys 0, 1 and 2.
            for (int i = 0; i < repeatTaskModel.getRepeatTaskWeekDays().size(); i++) {
                weekDayJsonObject.put("" + i, repeatTaskModel.getRepeatTaskWeekDays().get(i));
            }

            CommonParams.Builder builder = new CommonParams.Builder();
            JSONObject taskBodyObject = new JSONObject();
            taskBodyObject.put("app_access_token", userData.getData().getAppAccessToken());
            taskBodyObject.put("has_pickup", map.get("has_pickup"));
            taskBodyObject.put("has_delivery", map.get("has_delivery"));
            taskBodyObject.put("timezone", -Dependencies.getTimeZoneInMinutes());
            taskBodyObject.put("layout_type", map.get("layout_type"));


            builder.add("app_access_token", userData.getData().getAppAccessToken());
            builder.add("app_device_type", String.valueOf(Dependencies.getDeviceType(this)));
            builder.add("cycle", Dependencies.getCycleValue(this, repeatTaskModel.getRepeatTaskMode()));
            builder.add("layout_type", map.get("layout_type"));
            // occurences is sent only for schedules that end after a count.
            if (repeatTaskModel.isEndsAfter()) {
                builder.add("occurences", repeatTaskModel.getEndsAfterOccurances());
            }
            builder.add("cycle_def", String.valueOf(weekDayJsonObject));
            ArrayList pickUpDetails = null;
            try {
                // A value that does not parse as a list of strings is kept as a one-element list
                // holding the raw string.
                pickUpDetails = new Gson().fromJson(map.get("pickups"), new TypeToken<ArrayList<String>>() {
                }.getType());
            } catch (Exception e) {
                pickUpDetails = new ArrayList<>();
                pickUpDetails.add(map.get("pickups"));
            }
            ArrayList deliveryDetails = null;
            try {
                deliveryDetails = new Gson().fromJson(map.get("deliveries"), new TypeToken<ArrayList<String>>() {
                }.getType());
            } catch (Exception e) {
                deliveryDetails = new ArrayList<>();
                deliveryDetails.add(map.get("deliveries"));
            }
            if (pickUpDetails != null) {
                taskBodyObject.put("pickups", pickUpDetails);
            }
            if (deliveryDetails != null) {
                taskBodyObject.put("deliveries", deliveryDetails);
            }

            Calendar startCal = Calendar.getInstance();
            startCal.setTimeInMillis(repeatTaskModel.getStartDate());

            // The start is sent twice, as a 12-hour startOn text and as a 24-hour start_date.
            builder.add("startOn", DateUtils.getInstance().getFormattedDate(startCal.getTime(), "MM/dd/yyyy hh:mm aa"));
            builder.add("start_date", DateUtils.getInstance().getFormattedDate(startCal.getTime(), "yyyy-MM-dd HH:mm:ss"));
            Log.e(TAG, "Start Date :: ");
            // Schedules that end on a date send that date as end_date after checking again that it
            // is later than the start day. Other schedules get an end date that Dependencies
            // computes from the occurrence settings.
            if (repeatTaskModel.isEndsOn()) {
                String startDateStr = DateUtils.getInstance().getFormattedDate(startCal.getTime(), "yyyy-MM-dd");
                Date startDate = DateUtils.getInstance().getDate(startDateStr);
                Date endDate = repeatTaskModel.getEndsOnDate();
                if (!startDate.before(endDate)) {
                    new AlertDialog.Builder(this).message(getString(R.string.repeat_end_time_compare_pickup_start_time)).build().show();
                    return null;
                } else {
                    builder.add("end_date", DateUtils.getInstance().getFormattedDate(repeatTaskModel.getEndsOnDate(), "yyyy-MM-dd HH:mm:ss"));
                }
            } else {
                builder.add("end_date", Dependencies.getEndDateForOccurance(this, startCal.getTime(), repeatTaskModel));
            }


            // One-off date keys and id keys are taken out and the currency id is added before the
            // map becomes task_body.
            map.remove("job_pickup_datetime");
            map.remove("job_delivery_datetime");
            map.put("currency_id",Utils.getCurrencyId());
            map.remove("access_id");
            map.remove("promo_id");
            // With tags enabled, the cart products' tags are joined with commas, without repeats
            // and in first-seen order; tags A, B, A give A,B.
            if (AppConfig.getConfig(mActivity).getIsTagsEnabled()) {
                StringBuilder tagName = new StringBuilder();
                ArrayList<String> tagsArray = new ArrayList<>();
                for (int i = 0; i < Dependencies.getSelectedProductsArrayList().size(); i++) {
                    String tag = Dependencies.getSelectedProductsArrayList().get(i).getTag();
                    Log.e("tagName" , "<<<<<< "+tag);
                    boolean isContaining = false;
                    for (int j = 0; j < tagsArray.size(); j++) {
                        if (tagsArray.get(j).equals(tag)) {
                            isContaining = true;
                        }
                    }
                    if (!isContaining) {
                        tagsArray.add(tag);
                        if (tagName.length() > 0) {
                            tagName.append(",");
                        }
                        tagName.append(tag);
                    }
                }
                Log.e(TAG , "<<<<<< "+tagName);
                map.put("tags", tagName.toString());
            }
            // Converts the whole string map into the nested task_body object.
            builder.add("task_body", new JSONObject(map));
            return builder;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends a one-off task. Success opens the booking success screen with the server message;
     * failure logs an api_failure analytics event.
     */
    private void apiCreateTaskViaVendor() {
        CommonParams params = getCommonParamsBuilder().build();
        Call<BaseModel> call = RestClient.getApiInterface(this).createTaskViaVendor(params.getMap());
        call.enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
            @Override
            public void success(BaseModel model) {
                Bundle bundle = new Bundle();
                bundle.putString("success_message", model.getMessage());
                bundle.putBoolean("is_payment_enabled", paymentMethodEnabled);
                bundle.putSerializable(UserData.class.getName(), userData);
                Transition.transitBookingSuccess(mActivity, bundle, false);
            }

            @Override
            public void failure(APIError error) {
                Bundle bundle = new Bundle();
                bundle.putString("item_id", "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", bundle);
            }
        });
    }


    /**
     * Returns the first pickup's location, else the first delivery's, else 0,0.
     */
    private LatLng getLatLngForServiceProvider() {
        double latitude = 0.0;
        double longitude = 0.0;
        if (!pickupArrayList.isEmpty()) {
            latitude = pickupArrayList.get(0).getLatitude();
            longitude = pickupArrayList.get(0).getLongitude();
        } else if (!deliveryArrayList.isEmpty()) {
            latitude = deliveryArrayList.get(0).getLatitude();
            longitude = deliveryArrayList.get(0).getLongitude();
        }
        return new LatLng(latitude, longitude);
    }

    /**
     * Removes the image at the given position from the current row, so the row must have reported
     * itself through setTaskItemPosition first.
     */
    public void deleteCustomFieldImage(int position) {
        TaskCustomView taskCustomView = getCustomTaskView();
        if (taskCustomView != null) {
            taskCustomView.deleteImage(position);
        }
    }

    /**
     * Returns the view of the row set by the last setTaskItemPosition. Null when that list is
     * empty or the stored view is not a TaskCustomView. The stored index must still be in range.
     */
    private TaskCustomView getCustomTaskView() {
        ArrayList<JobDetails> jobDetailsArrayList;
        if (isPickupPosition) {
            jobDetailsArrayList = pickupArrayList;
        } else {
            jobDetailsArrayList = deliveryArrayList;
        }
        if (Utils.isEmpty(jobDetailsArrayList)) return null;
        else {
            Object object = jobDetailsArrayList.get(currentTaskPosition).getView();
            return object instanceof TaskCustomView ? (TaskCustomView) object : null;
        }
    }

    /**
     * Returns the view at the given index of the chosen list. Null for an empty list; otherwise
     * the index must be in range.
     */
    private TaskCustomView getCustomTaskView(int position, boolean isPickup) {
        ArrayList<JobDetails> jobDetailsArrayList;
        if (isPickup) {
            jobDetailsArrayList = pickupArrayList;
        } else {
            jobDetailsArrayList = deliveryArrayList;
        }
        if (Utils.isEmpty(jobDetailsArrayList)) return null;
        else {
            Object object = jobDetailsArrayList.get(position).getView();
            return object instanceof TaskCustomView ? (TaskCustomView) object : null;
        }
    }

    @Override
    public void setTaskItemPosition(View view, boolean isPickup) {
        this.isPickupPosition = isPickup;
        currentTaskPosition = isPickup ? llPickupTaskList.indexOfChild(view) : llDeliveryTaskList.indexOfChild(view);
    }

    @Override
    public void closeOtherItems(View view, boolean isPickup) {
        ArrayList<JobDetails> closeDetailsArrayList = isPickup ? pickupArrayList : deliveryArrayList;
        ArrayList<JobDetails> exceptionDetailsArrayList = isPickup ? deliveryArrayList : pickupArrayList;
        int exceptionPos = isPickup ? llPickupTaskList.indexOfChild(view) : llDeliveryTaskList.indexOfChild(view);
        closeAllTasks(exceptionDetailsArrayList, -1);
        closeAllTasks(closeDetailsArrayList, exceptionPos);
        svCheckout.scrollTo(0, 0);
    }

    /**
     * Workflow 0 with multiple tasks allows many pickups to one delivery or one pickup to many
     * deliveries. With 1 pickup and 2 deliveries, add-pickup hides and add-delivery stays; with 2
     * pickups and 1 delivery, the reverse.
     */
    public void setMultiplePoints() {
        if (userData.getData().getFormSettings().get(0).getWorkFlow() == 0 && AppConfig.isMultipleTaskAllowed(this)) {
            tvAddPickup.setVisibility(pickupArrayList.size() > 0 && deliveryArrayList.size() > 1 ? View.GONE : View.VISIBLE);
            tvAddDelivery.setVisibility(pickupArrayList.size() > 1 && deliveryArrayList.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onTaskRemoved(View view, boolean isPickup) {
        if (isPickup) {
            int position = llPickupTaskList.indexOfChild(view);
            llPickupTaskList.removeViewAt(position);
            boolean updateItemsData = false;
            if (position == 0 && pickupArrayList.size() > 1) {
                pickupArrayList.get(1).setItems(pickupArrayList.get(0).getItems());
                updateItemsData = true;
            }
            pickupArrayList.remove(position);
            // An emptied list hides its container, restores the first add label and shows the add
            // link again.
            if (pickupArrayList.isEmpty()) {
                llPickupTaskList.setVisibility(View.GONE);
                tvAddPickup.setText(R.string.add_pickup);
                if (!AppConfig.isMultipleTaskAllowed(this) || (pickupArrayList.isEmpty())) {
                    tvAddPickup.setVisibility(View.VISIBLE);
                }
            }
            if (updateItemsData) {
                TaskCustomView taskCustomView = getCustomTaskView(0, true);
                if (taskCustomView != null) {
                    taskCustomView.renderCustomFields(true);
                }
            }
        } else {
            int position = llDeliveryTaskList.indexOfChild(view);
            boolean updateItemsData = false;
            if (position == 0 && deliveryArrayList.size() > 1) {
                deliveryArrayList.get(1).setItems(deliveryArrayList.get(0).getItems());
                updateItemsData = true;
            }
            llDeliveryTaskList.removeViewAt(position);
            deliveryArrayList.remove(position);
            if (deliveryArrayList.isEmpty()) {
                llDeliveryTaskList.setVisibility(View.GONE);
                tvAddDelivery.setText(R.string.add_delivery);
                if (!AppConfig.isMultipleTaskAllowed(this) || (deliveryArrayList.isEmpty())) {
                    tvAddDelivery.setVisibility(View.VISIBLE);
                }
            }
            if (updateItemsData) {
                TaskCustomView taskCustomView = getCustomTaskView(0, false);
                if (taskCustomView != null) {
                    taskCustomView.renderCustomFields(true);
                }
            }
        }


        setMultiplePoints();
    }

    /**
     * An exceptionPosition of -1 closes every row, since no index equals it.
     */
    private void closeAllTasks(ArrayList<JobDetails> jobDetailsArrayList, int exceptionPosition) {
        if (!Utils.isEmpty(jobDetailsArrayList)) {
            for (int i = 0; i < jobDetailsArrayList.size(); i++) {
                if (i != exceptionPosition) {
                    Object object = jobDetailsArrayList.get(i).getView();
                    if (object instanceof TaskCustomView) {
                        TaskCustomView taskCustomView = (TaskCustomView) object;
                        taskCustomView.closeTaskDetails();
                    }
                }
            }
        }
    }

    /**
     * Returns the latest pickup time, or the current time when there are no pickups.
     * getTaskJSONArray uses it for order-now deliveries.
     */
    public long getMaxPickupTime() {
        long maxPickupTime = System.currentTimeMillis();
        if (Utils.hasData(pickupArrayList)) {
            maxPickupTime = pickupArrayList.get(0).getPickupTime();
            for (JobDetails jobDetails : pickupArrayList) {
                if (jobDetails.getPickupTime() > maxPickupTime)
                    maxPickupTime = jobDetails.getPickupTime();
            }
        }
        return maxPickupTime;
    }

    /**
     * A null or empty name picks the first configured template. With no templates the row hides
     * and no template loads.
     */
    private void setupDeliveryTypeTemplates(String specificTemplate) {
        if (Utils.hasData(getDeliveryTypeTemplates())) {
            String templateToSet = !Utils.hasData(specificTemplate) ? getDeliveryTypeTemplates().get(0) : specificTemplate;
            setDeliveryTypeTemplate(templateToSet);
            llDeliveryType.setVisibility(View.VISIBLE);
        } else {
            llDeliveryType.setVisibility(View.GONE);
        }
    }

    /**
     * Splits the configured list once, trimming spaces around commas, so "a , b,c" gives a, b and
     * c. Returns null when nothing is configured.
     */
    private List<String> getDeliveryTypeTemplates() {
        if (Utils.hasData(templateList)) {
            return templateList;
        }

        if (Utils.hasData(AppConfig.getDeliveryTypeTemplates(this))) {
            templateList = Arrays.asList(AppConfig.getDeliveryTypeTemplates(this).split("\\s*,\\s*"));
        }
        return templateList;
    }

    /**
     * Opens a chooser with the configured names and the current one marked. The chosen name goes
     * through setupDeliveryTypeTemplates, and from there to setDeliveryTypeTemplate.
     */
    private void openTemplateChooser() {
        new BottomOptionChooser.Builder(this)
                .setList(getDeliveryTypeTemplates())
                .setSelectedOption(selectedDeliveryType)
                .listener(new BottomOptionChooser.Listener() {
                    @Override
                    public void performPostAlertAction(Bundle bundle) {
                        setupDeliveryTypeTemplates(bundle.getString("selected_value"));
                    }

                    @Override
                    public void performNegativeAlertAction() {
                    }
                })
                .build().show();
    }

    /**
     * Picking the already selected name sends no request. Workflows 0, 3 and 4 ask with layout
     * type 0 and others with their own number, matching the mapping in getCommonParamsBuilder.
     */
    private void setDeliveryTypeTemplate(String templateName) {
        if (templateName.equals(selectedDeliveryType))
            return;
        CommonParams params = null;
        if (userData.getData().getFormSettings().get(0).getWorkFlow() != 3 &&
                userData.getData().getFormSettings().get(0).getWorkFlow() != 4 &&
                userData.getData().getFormSettings().get(0).getWorkFlow() != 0) {
            params = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(this))
                    .add("layout_type", userData.getData().getFormSettings().get(0).getWorkFlow())
                    .add("template_name", templateName)
                    .add("app_device_type", Dependencies.getDeviceType(this))
                    .build();
        } else {
            params = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(this))
                    .add("layout_type", 0)
                    .add("template_name", templateName)
                    .add("app_device_type", Dependencies.getDeviceType(this))
                    .build();
        }
        Call<BaseModel> call = RestClient.getApiInterface(this).getCustomFieldsForTemplate(params.getMap());
        call.enqueue(new ResponseResolver<BaseModel>(this, true, true) {
            @Override
            public void success(BaseModel baseModel) {
                // The selection is recorded only when the template has items. An empty template
                // shows an error and keeps the previous selection. The label shows underscores as
                // spaces, so same_day reads same day.
                UniversalPojo universalPojo = baseModel.toResponseModel(UniversalPojo.class);
                if (universalPojo.getItems() == null || universalPojo.getItems().isEmpty()) {
                    Utils.snackBar(CheckOutActivity.this, getResources().getString(R.string.template_error));
                } else {
                    deliveryTypeTemplate = universalPojo.getItems();
                    updateTaskTemplates();
                    selectedDeliveryType = templateName;
                    tvDeliveryTypeValue.setText(selectedDeliveryType.replaceAll("_", " "));
                }
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }


    /**
     * Only the first pickup row and the first delivery row receive the items, and both get the
     * same list object.
     */
    private void updateTaskTemplates() {
        if (Utils.hasData(pickupArrayList)) {
            pickupArrayList.get(0).setItems(deliveryTypeTemplate);
            TaskCustomView taskCustomView = getCustomTaskView(0, true);
            if (taskCustomView != null) {
                taskCustomView.renderCustomFields(true);
            }
        }
        if (Utils.hasData(deliveryArrayList)) {
            deliveryArrayList.get(0).setItems(deliveryTypeTemplate);
            TaskCustomView taskCustomView = getCustomTaskView(0, false);
            if (taskCustomView != null) {
                taskCustomView.renderCustomFields(true);
            }
        }
    }

    /**
     * Returns the loaded template items, or null before any template has loaded.
     */
    public ArrayList<Item> getDeliveryTypeTemplateItems() {
        return deliveryTypeTemplate;
    }

    /**
     * Recurring tasks must be enabled. For N-level forms the cart must also be non-empty and every
     * product recurring; other forms need only the setting.
     */
    private boolean isRecurringEnable() {
        if (!AppConfig.isRecurringTask(this))
            return false;
        else if (userData.getData().getFormSettings().get(0).getIsNlevel()) {
            if (Utils.hasData(Dependencies.getSelectedProductsArrayList())) {
                for (Datum datum : Dependencies.getSelectedProductsArrayList()) {
                    if (!datum.isRecurring()) {
                        return false;
                    }
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for distance and duration between one pickup point and one delivery point. A non-empty
     * distance is stored and continues into createTask; an empty one shows a failure alert.
     */
    private void getDistanceAndTimeFromDistanceMatrixApi(LatLng pickupLatLng, LatLng deliveryLatLng) {
        CommonParamJson.Builder params = new CommonParamJson.Builder()
                .add("originlatitude", pickupLatLng.latitude)
                .add("originlongitude", pickupLatLng.longitude)
                .add("destinationlatitude", deliveryLatLng.latitude)
                .add("destinationlongitude", deliveryLatLng.longitude);
        Call<BaseModel> call = RestClient.getJungleMapsApi().getJungleMapsDistanceMatrixApi(MapUtils.getJungleMapParams(this, params).build().getMap());
        call.enqueue(new ResponseResolver<BaseModel>(this, true, true) {
            @Override
            public void success(BaseModel baseModel) {
                DistanceMatrix.Data data = baseModel.toResponseModel(DistanceMatrix.Data.class);
                DistanceMatrix distanceMatrix = new DistanceMatrix();
                distanceMatrix.setData(data);
                totalDistance = MapUtils.getDistanceInMiles(distanceMatrix);
                totalTime = MapUtils.getDurationInMinutes(distanceMatrix);
                android.util.Log.e(TAG, "success: ==>>>" + totalDistance + "   --   " + totalTime);
                if (!Utils.isEmpty(totalDistance)) {
                    createTask();
                } else {
                    new AlertDialog.Builder(mActivity).message(R.string.distance_pickup_delivery_failed).button(R.string.ok_text).build().show();
                }
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }

    /**
     * Does the same for all rows at once: MapUtils adds every pickup and delivery as waypoints,
     * and the response is an array of routes.
     */
    private void getDistanceAndTimeFromMatrixApi() {
        CommonParamJson.Builder params = new CommonParamJson.Builder();
        params.add("fm_token", Dependencies.getMapConfig(this).getJungleMap().getAndroidFmKey());
        params = MapUtils.getDistanceFromMatrixWayPoint(this, params, pickupArrayList, deliveryArrayList, 3);
        Call<BaseModel> call = RestClient.getJungleMapsApi().getJungleMapsMatrixApi(params.build().getMap());
        call.enqueue(new ResponseResolver<BaseModel>(this, true, true) {
            @Override
            public void success(BaseModel baseModel) {
                DistanceMatrix.Route[] routeData = baseModel.toResponseModel(DistanceMatrix.Route[].class);
                DistanceMatrix distanceMatrix = new DistanceMatrix();
                distanceMatrix.setRoutes(new ArrayList<DistanceMatrix.Route>(Arrays.asList(routeData)));
                totalDistance = MapUtils.getDistanceInMiles(distanceMatrix);
                totalTime = MapUtils.getDurationInMinutes(distanceMatrix);
                android.util.Log.e(TAG, "success: ==>>>" + totalDistance + "   --   " + totalTime);
                if (!Utils.isEmpty(totalDistance)) {
                    createTask();
                } else {
                    new AlertDialog.Builder(mActivity).message(R.string.distance_pickup_delivery_failed).button(R.string.ok_text).build().show();
                }
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }

    /**
     * Sends a two-point path request with coordinates written as strings, then turns the response
     * into polyline options and writes them to the log.
     */
    private void getPathFromDirectionAPi(LatLng pickupLatLng, LatLng deliveryLatLng) {
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject pickupJson = new JSONObject();
            pickupJson.put("lat", String.valueOf(pickupLatLng.latitude));
            pickupJson.put("lng", String.valueOf(pickupLatLng.longitude));
            jsonArray.put(pickupJson);
            JSONObject deliveryJson = new JSONObject();
            deliveryJson.put("lat", String.valueOf(deliveryLatLng.latitude));
            deliveryJson.put("lng", String.valueOf(deliveryLatLng.longitude));
            jsonArray.put(deliveryJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonParamJson.Builder params = new CommonParamJson.Builder()
                .add("points", jsonArray)
                .add("driving_mode", "car");
        Call<BaseModel> call = RestClient.getJungleMapsApi().getJungleMapsDirectionApi(MapUtils.getJungleMapParams(this, params).build().getMap());
        call.enqueue(new ResponseResolver<BaseModel>(this, true, true) {
            @Override
            public void success(BaseModel baseModel) {
                DirectionData.Data data = baseModel.toResponseModel(DirectionData.Data.class);
                PolylineOptions polylineOptions = data.getPolyLine(CheckOutActivity.this);
                android.util.Log.e(TAG, "Direction success: ==>>>" + polylineOptions);
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }


    /**
     * Gets distance and duration from a direction request over all rows as waypoints. A non-empty
     * distance continues into createTask; an empty one shows a failure alert.
     */
    private void getDistanceAndTimeFromWayPointDirectionApi() {
        CommonParamJson.Builder params = new CommonParamJson.Builder()
                .add("driving_mode", "car");
        params = MapUtils.getDistanceFromDirectionWayPoint(this, params, pickupArrayList, deliveryArrayList, 3, false);
        Call<BaseModel> call = RestClient.getJungleMapsApi().getJungleMapsDirectionApi(params.build().getMap());
        call.enqueue(new ResponseResolver<BaseModel>(this, true, true) {
            @Override
            public void success(BaseModel baseModel) {
                DirectionData.Data data = baseModel.toResponseModel(DirectionData.Data.class);
                totalDistance = MapUtils.getDistanceFromDirectionWayPoint(data);
                totalTime = MapUtils.getDurationFromDirectionWayPoint(data);
                android.util.Log.e(TAG, "way point success: ==>>>" + totalDistance + "   --   " + totalTime);
                if (!Utils.isEmpty(totalDistance)) {
                    createTask();
                } else {
                    new AlertDialog.Builder(mActivity).message(R.string.distance_pickup_delivery_failed).button(R.string.ok_text).build().show();
                }
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }
}
