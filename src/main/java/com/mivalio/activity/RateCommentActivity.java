/*
 * Shows the screen where a customer rates the fleet after a task, picks feedback categories and
 * optionally a tip, then submits the rating. onCreate reads the task and user from the Intent and
 * copies the tip settings for the task's form id into AppConfig. initialiseData then binds the
 * views, and setData loads the fleet's photo and name and calls setTipDefaultValues, which reads
 * those AppConfig settings back. Clicks are handled in onClick, which keeps the toggle flags,
 * numRating and tip up to date. rateFleet reads that state, sends the rating, and on success
 * returns the server message to the caller as the result.
 */
package com.mivalio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.AppCompatImageButton;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivalio.R;
import com.mivalio.appdata.APIFieldKeys;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Dependencies;
import com.mivalio.appdata.Keys;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.models.BaseModel;
import com.mivalio.models.SuperCategories;
import com.mivalio.models.taskdetails.TaskData;
import com.mivalio.models.userdata.UserData;
import com.mivalio.plugin.SimpleRatingBar;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.structure.MyApplication;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

import java.util.Arrays;
import java.util.List;

/**
 * It is used to show feedback screen to the customer
 */
public class RateCommentActivity extends BaseActivity implements View.OnClickListener, APIFieldKeys, Keys.Extras {

    /**
     * Round fleet photo; tvFleetImage is the text shown in its place and is hidden once a bitmap
     * is loaded.
     */
    private ImageView ivFleetImage;
    private TextView tvFleetImage, tvFleetName;
    /**
     * Whole-star rating, kept in step by the rating bar listener; it stays 0 until the user
     * touches the bar, and rateFleet sends this value.
     */
    private int numRating = 0;
    /**
     * Category chips (knowledge through other) and the four tip slots; tvTipOther can show either
     * the fourth default value or an amount set through notifyTip.
     */
    private TextView tvknowledge, tvProfessionalism, tvClarity, tvEffort, tvFreindliness, tvOther, tvTip1, tvTip2, tvTip3, tvTipOther;
    /**
     * Toggle state for each category chip; onClick reads a flag to decide whether a tap fills or
     * clears its chip.
     */
    private boolean isKnowledgeSelected, isProfessionalismSelected, isClaritySelected, isFreindlinessSelected, isEffortSelected, isOtherSelected;
    /**
     * Tip slot selection flags, set only through the selectTip and unSelectTip methods; the
     * onClick branches leave at most one of them true.
     */
    private boolean isTip1Selected, isTip2Selected, isTip3Selected, isTipOtherSelected;
    private EditText etFeedback;
    private SimpleRatingBar rbRate;
    /**
     * Chosen tip as an amount or a percentage, depending on AppConfig's tip type; 0 means no tip,
     * and rateFleet then leaves out the tip fields.
     */
    private double tip;
    /**
     * Form id of the task, used to find the matching super-category tip settings and sent as
     * form_id.
     */
    private int formId;
    private LinearLayout llAddTipView;
    /**
     * Comma-split pieces of the stored tip string, for example "[5,10,15,20]" gives "[5", "10",
     * "15", "20]"; it is only assigned when the tip row may be shown.
     */
    private List<String> tipDefaultValues;
    private UserData userData;
    private TaskData currentTask;

    /**
     * Order matters here: mActivity must be set before setTipDetails writes to AppConfig, and
     * setTipDetails must run before setData so that setTipDefaultValues reads this task's
     * settings.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears any tip on each create, so a recreated screen starts with no tip chosen.
        tip = 0;
        setContentView(R.layout.activity_rate_comment);
        mActivity = this;
        if (getIntent().getExtras() != null) {
            // The user is read from the extra keyed by the UserData class name, and the task from
            // the "task_details" extra.
            userData = (UserData) getIntent().getExtras().getSerializable(UserData.class.getName());
            currentTask = (TaskData) getIntent().getExtras().getSerializable("task_details");
            formId = currentTask.getFormId();
            setTipDetails();
        }

        initialiseData();
        setData();
        // The listener ignores its own rating argument and reads the bar again, casting to int; a
        // half-star value such as 3.5 becomes 3.
        rbRate.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> numRating = (int) rbRate.getRating());
        // A Scroller, five visible lines, a vertical scrollbar and ScrollingMovementMethod
        // together let long feedback scroll inside the field.
        etFeedback.setScroller(new Scroller(this));
        etFeedback.setMaxLines(5);
        etFeedback.setVerticalScrollBarEnabled(true);
        etFeedback.setMovementMethod(new ScrollingMovementMethod());
        etFeedback.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.etFeedback) {
                    // Stops the parent from intercepting touches while the finger is down, so a
                    // drag scrolls the feedback text and not the enclosing layout.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // ACTION_MASK removes the pointer-index bits, so the comparison sees only the
                    // action type.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            // Lets the parent intercept touches again once the finger lifts.
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                // Returning false leaves the event to the EditText, so focus and cursor placement
                // still work.
                return false;
            }
        });
    }

    /**
     * Initialise all of the data.
     */
    private void initialiseData() {
        ((TextView) findViewById(com.quickkangaroo.customer.R.id.tvHeading)).setText(getString(R.string.rating));
        TextView tvHeaderOption = findViewById(R.id.tvHeaderOption);
        tvHeaderOption.setText(getString(R.string.skip));
        // The skip label itself is hidden, but its container below is made visible, and onClick
        // treats a tap on rlHeaderTextOption as skip.
        tvHeaderOption.setVisibility(View.GONE);
        RelativeLayout rlHeaderTextOption = findViewById(R.id.rlHeaderTextOption);
        // The back button, heading and submit button take their ids from a second R class, so the
        // matching case labels in onClick must use that same class.
        AppCompatImageButton ibBack = findViewById(com.quickkangaroo.customer.R.id.ibBack);
        rlHeaderTextOption.setVisibility(View.VISIBLE);
        ivFleetImage = findViewById(R.id.ivFleetImage);
        tvFleetImage = findViewById(R.id.tvFleetImage);
        tvFleetName = findViewById(R.id.tvFleetName);
        rbRate = findViewById(R.id.rbRate);
        etFeedback = findViewById(R.id.etFeedback);
        tvknowledge = findViewById(R.id.tvknowledge);
        tvProfessionalism = findViewById(R.id.tvProfessionalism);
        tvClarity = findViewById(R.id.tvClarity);
        tvEffort = findViewById(R.id.tvEffort);
        tvFreindliness = findViewById(R.id.tvFreindliness);
        tvOther = findViewById(R.id.tvOther);

        tvTip1 = findViewById(R.id.tvTip1);
        tvTip2 = findViewById(R.id.tvTip2);
        tvTip3 = findViewById(R.id.tvTip3);
        tvTipOther = findViewById(R.id.tvTipOther);

        TextView tvAddTip = findViewById(R.id.tvAddTip);

        Button btnSubmit = findViewById(com.quickkangaroo.customer.R.id.btnSubmit);
        llAddTipView = findViewById(R.id.llAddTipView);
        // Registers this activity as the click listener for every control whose taps onClick
        // handles.
        Utils.setOnClickListener(this, tvHeaderOption, btnSubmit, tvknowledge, tvProfessionalism, tvClarity, tvEffort, tvFreindliness, tvOther, tvTip1, tvTip2, tvTip3, tvTipOther, tvAddTip, ibBack);
        Utils.setOnClickListener(this, rlHeaderTextOption);
        // The text of tvAddTip is set in code and not left to the layout.
        tvAddTip.setText(getString(R.string.enter_tip_manually));
    }


    /**
     * Scans the cached super-category list for entries whose form id equals formId and writes
     * their tip flags, default values and type into AppConfig. If more than one entry matches, the
     * last one wins. With no cache or no match, AppConfig keeps whatever was stored before.
     */
    private void setTipDetails() {
        SuperCategories superCategories = MyApplication.getSuperCategoriesData();
        if (superCategories != null) {
            for (int j = 0; j < MyApplication.getSuperCategoriesData().getData().size(); j++) {
                if (MyApplication.getSuperCategoriesData().getData().get(j).getFormId() == formId) {
                    // Tip is required only when the flag is exactly 1.
                    AppConfig.setIsTipRequired(mActivity,superCategories.getData().get(j).getIsTipEnabled() == 1);
                    // Tip location is true when the payment step is 0; setTipDefaultValues shows
                    // the tip row only when this is false.
                    AppConfig.setTipLocation(mActivity,superCategories.getData().get(j).getPaymentStep() == 0);
                    AppConfig.setTipValues(mActivity,superCategories.getData().get(j).getTipDefaultVlues());
                    AppConfig.setTipType(mActivity,superCategories.getData().get(j).getTip_type());
                }
            }
        }
    }

    /**
     * Shows the tip row only when a tip is required, the tip location is false, values are stored,
     * and they split into exactly four parts; otherwise the row is hidden. A non-numeric part
     * makes Double.parseDouble throw NumberFormatException.
     */
    private void setTipDefaultValues() {
        if (AppConfig.isTipRequired(mActivity) && !AppConfig.isTipLocation(mActivity) && Utils.hasData(AppConfig.getTipValues(this))) {
            tipDefaultValues = Arrays.asList(AppConfig.getTipValues(this).split(","));
            if (tipDefaultValues.size() == 4) {
                llAddTipView.setVisibility(View.VISIBLE);
                // Tip type 0 shows amounts with the currency code in front; for "[5,10,15,20]" the
                // first slot shows the code followed by 5.0.
                if (AppConfig.getTipType(mActivity) == 0) {
                    tvTip1.setText(String.format("%s%s", Utils.getCurrencyCode(), Double.parseDouble(tipDefaultValues.get(0).replace("[", ""))));
                    tvTip2.setText(String.format("%s%s", Utils.getCurrencyCode(), Double.parseDouble(tipDefaultValues.get(1))));
                    tvTip3.setText(String.format("%s%s", Utils.getCurrencyCode(), Double.parseDouble(tipDefaultValues.get(2))));
                    tvTipOther.setText(String.format("%s%s", Utils.getCurrencyCode(), Double.parseDouble(tipDefaultValues.get(3).replace("]", ""))));
                } else if (AppConfig.getTipType(mActivity) == 1) {
                    tvTip1.setText(String.format("%s%%", Double.parseDouble(tipDefaultValues.get(0).replace("[", ""))));
                    tvTip2.setText(String.format("%s%%", Double.parseDouble(tipDefaultValues.get(1))));
                    tvTip3.setText(String.format("%s%%", Double.parseDouble(tipDefaultValues.get(2))));
                    tvTipOther.setText(String.format("%s%%", Double.parseDouble(tipDefaultValues.get(3).replace("]", ""))));
                }
            } else {
                llAddTipView.setVisibility(View.GONE);
            }
        } else {
            llAddTipView.setVisibility(View.GONE);
        }
    }


    /**
     * Stores a manually entered tip in the fourth slot, formatted the same way as the defaults
     * (type 0 with 12.5 shows the currency code followed by 12.5), and marks that slot as the only
     * one selected. Tapping the slot again later parses this text back.
     */
    public void notifyTip(double tip) {
        Utils.hideSoftKeyboard(this);
        this.tip = tip;
        if (AppConfig.getTipType(mActivity) == 0) {
            tvTipOther.setText(Utils.getCurrencyCode() + tip);
        } else if (AppConfig.getTipType(mActivity) == 1) {
            tvTipOther.setText(tip + "%");
        }
        unSelectTip1();
        unSelectTip2();
        unSelectTip3();
        selectTipOther();
    }

    /**
     * Sets the data.
     */
    private void setData() {
        // Glide loads the fleet photo as a bitmap and shows the placeholder drawable until it
        // arrives; the custom target replaces the default display with a circular drawable.
        Glide.with(this).asBitmap().load(currentTask.getFleetImage()).apply(new RequestOptions()
                .centerCrop()
                .fitCenter()
                .placeholder(R.drawable.ic_user_image_placeholder))
                .into(new BitmapImageViewTarget(ivFleetImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Once a real bitmap arrives, the text fallback for the photo is hidden.
                        tvFleetImage.setVisibility(View.GONE);
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        ivFleetImage.setImageDrawable(circularBitmapDrawable);
                    }
                });
        tvFleetName.setText(Utils.capitaliseWords(currentTask.getFleetName()));
        // This call needs llAddTipView and the tip views bound by initialiseData, and the
        // AppConfig values written by setTipDetails.
        setTipDefaultValues();
    }

    /**
     * Select tip 1.
     */
    private void selectTip1() {
        tvTip1.setTextColor(getResources().getColor(R.color.white));
        tvTip1.setBackgroundResource(R.drawable.boundary_green_tip_fill);
        // Colours and flag change together, so the tvTip1 case in onClick can trust the flag when
        // deciding between select and clear.
        isTip1Selected = true;
    }

    /**
     * Select tip 2.
     */
    private void selectTip2() {
        tvTip2.setTextColor(getResources().getColor(R.color.white));
        tvTip2.setBackgroundResource(R.drawable.boundary_green_tip_fill);
        isTip2Selected = true;
    }

    /**
     * Select tip 3.
     */
    private void selectTip3() {
        tvTip3.setTextColor(getResources().getColor(R.color.white));
        tvTip3.setBackgroundResource(R.drawable.boundary_green_tip_fill);
        isTip3Selected = true;
    }

    /**
     * Select tip other.
     */
    private void selectTipOther() {
        tvTipOther.setTextColor(getResources().getColor(R.color.white));
        tvTipOther.setBackgroundResource(R.drawable.boundary_green_tip_fill);
        // Also reached from notifyTip after a manual tip, so the slot appears chosen without a
        // tap.
        isTipOtherSelected = true;
    }

    /**
     * Un select tip 1.
     */
    private void unSelectTip1() {
        tvTip1.setTextColor(getResources().getColor(R.color.colorTip));
        tvTip1.setBackgroundResource(R.drawable.boundary_grey);
        isTip1Selected = false;
    }

    /**
     * Un select tip 2.
     */
    private void unSelectTip2() {
        tvTip2.setTextColor(getResources().getColor(R.color.colorTip));
        tvTip2.setBackgroundResource(R.drawable.boundary_grey);
        isTip2Selected = false;
    }

    /**
     * Un select tip 3.
     */
    private void unSelectTip3() {
        tvTip3.setTextColor(getResources().getColor(R.color.colorTip));
        tvTip3.setBackgroundResource(R.drawable.boundary_grey);
        isTip3Selected = false;
    }

    /**
     * Un select tip other.
     */
    private void unSelectTipOther() {
        tvTipOther.setTextColor(getResources().getColor(R.color.colorTip));
        tvTipOther.setBackgroundResource(R.drawable.boundary_grey);
        // The unSelect methods return a slot to the grey outline and colorTip text; onClick calls
        // them for every slot it does not select.
        isTipOtherSelected = false;
    }

    @Override
    public void onClick(View v) {
        // When Utils.preventMultipleClicks returns false the tap is dropped, which blocks repeated
        // taps such as a double submit.
        if (!Utils.preventMultipleClicks()) {
            return;
        }

        switch (v.getId()) {

            // Skip logs an analytics event and closes without calling setResult, so the caller
            // receives Android's default RESULT_CANCELED.
            case R.id.rlHeaderTextOption:
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "rate_skip");
                Dependencies.mFirebaseAnalytics.logEvent("rate_skip", bundle);
                finish();
                break;
            case com.quickkangaroo.customer.R.id.btnSubmit:
                // Submit checks connectivity first, then that at least one whole star is set, and
                // only then calls rateFleet.
                if (!Utils.internetCheck(mActivity)) {
                    new AlertDialog.Builder(mActivity)
                            .message(getString(R.string.no_internet_try_again))
                            .build()
                            .show();
                } else if ((int) rbRate.getRating() <= 0) {
                    String msg = getString(R.string.rate_your_driver_first);
                    // Replaces the lowercased driver_en text in the message with the wording
                    // returned by Utils.callFleetAs.
                    msg = msg.replace(getString(R.string.driver_en).toLowerCase(), Utils.callFleetAs(this, false));
                    new AlertDialog.Builder(mActivity)
                            .message(msg)
                            .build()
                            .show();
                } else {
                    rateFleet();
                }
                break;
            case R.id.tvAddTip:
                // Opens the manual tip entry; the amount shown in the fourth slot comes from
                // notifyTip.
                Utils.showGenericDialog(this, false);
                break;
            // Each category chip flips between an outline look (accent text, boundary_blue, plain
            // icon) and a filled look (white text, boundary_blue_fill, selected icon), and its
            // flag records which look is shown.
            case R.id.tvProfessionalism:
                if (isProfessionalismSelected) {
                    tvProfessionalism.setTextColor(getResources().getColor(R.color.colorAccent));
                    tvProfessionalism.setBackgroundResource(R.drawable.boundary_blue);
                    tvProfessionalism.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_professionalism, 0, 0);
                    isProfessionalismSelected = false;
                } else {
                    tvProfessionalism.setTextColor(getResources().getColor(R.color.white));
                    tvProfessionalism.setBackgroundResource(R.drawable.boundary_blue_fill);
                    tvProfessionalism.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_professionalism_selected, 0, 0);
                    isProfessionalismSelected = true;
                }
                break;
            case R.id.tvknowledge:
                if (isKnowledgeSelected) {
                    tvknowledge.setTextColor(getResources().getColor(R.color.colorAccent));
                    tvknowledge.setBackgroundResource(R.drawable.boundary_blue);
                    tvknowledge.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bulb, 0, 0);
                    isKnowledgeSelected = false;
                } else {
                    tvknowledge.setTextColor(getResources().getColor(R.color.white));
                    tvknowledge.setBackgroundResource(R.drawable.boundary_blue_fill);
                    tvknowledge.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bulb_selected, 0, 0);
                    isKnowledgeSelected = true;
                }
                break;
            case R.id.tvClarity:
                if (isClaritySelected) {
                    tvClarity.setTextColor(getResources().getColor(R.color.colorAccent));
                    tvClarity.setBackgroundResource(R.drawable.boundary_blue);
                    tvClarity.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_call, 0, 0);
                    isClaritySelected = false;
                } else {
                    tvClarity.setTextColor(getResources().getColor(R.color.white));
                    tvClarity.setBackgroundResource(R.drawable.boundary_blue_fill);
                    tvClarity.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_call_selected, 0, 0);
                    isClaritySelected = true;
                }
                break;
            case R.id.tvEffort:
                if (isEffortSelected) {
                    tvEffort.setTextColor(getResources().getColor(R.color.colorAccent));
                    tvEffort.setBackgroundResource(R.drawable.boundary_blue);
                    tvEffort.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_effort, 0, 0);
                    isEffortSelected = false;
                } else {
                    tvEffort.setTextColor(getResources().getColor(R.color.white));
                    tvEffort.setBackgroundResource(R.drawable.boundary_blue_fill);
                    tvEffort.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_effort_selected, 0, 0);
                    isEffortSelected = true;
                }
                break;
            case R.id.tvFreindliness:
                if (isFreindlinessSelected) {
                    tvFreindliness.setTextColor(getResources().getColor(R.color.colorAccent));
                    tvFreindliness.setBackgroundResource(R.drawable.boundary_blue);
                    tvFreindliness.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_friend, 0, 0);
                    isFreindlinessSelected = false;
                } else {
                    tvFreindliness.setTextColor(getResources().getColor(R.color.white));
                    tvFreindliness.setBackgroundResource(R.drawable.boundary_blue_fill);
                    tvFreindliness.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_friend_selected, 0, 0);
                    isFreindlinessSelected = true;
                }
                break;
            case R.id.tvOther:
                if (isOtherSelected) {
                    tvOther.setTextColor(getResources().getColor(R.color.colorAccent));
                    tvOther.setBackgroundResource(R.drawable.boundary_blue);
                    // The "other" chip uses the same bulb icons as the knowledge chip.
                    tvOther.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bulb, 0, 0);
                    isOtherSelected = false;
                } else {
                    tvOther.setTextColor(getResources().getColor(R.color.white));
                    tvOther.setBackgroundResource(R.drawable.boundary_blue_fill);
                    tvOther.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bulb_selected, 0, 0);
                    isOtherSelected = true;
                }
                break;
            // Tapping the selected tip clears every slot and sets tip to 0; tapping an unselected
            // one selects it alone and reads its value, stripping "[" from the first element as
            // setTipDefaultValues does.
            case R.id.tvTip1:
                if (isTip1Selected) {
                    unSelectTip1();
                    unSelectTip2();
                    unSelectTip3();
                    unSelectTipOther();
                    tip = 0;
                } else {
                    selectTip1();
                    unSelectTip2();
                    unSelectTip3();
                    unSelectTipOther();
                    tip = Double.parseDouble(tipDefaultValues.get(0).replace("[", ""));
                }
                break;
            case R.id.tvTip2:
                if (isTip2Selected) {
                    unSelectTip1();
                    unSelectTip2();
                    unSelectTip3();
                    unSelectTipOther();
                    tip = 0;
                } else {
                    unSelectTip1();
                    selectTip2();
                    unSelectTip3();
                    unSelectTipOther();
                    // The middle elements carry no brackets, so they are parsed as they stand.
                    tip = Double.parseDouble(tipDefaultValues.get(1));
                }
                break;
            case R.id.tvTip3:
                if (isTip3Selected) {
                    unSelectTip1();
                    unSelectTip2();
                    unSelectTip3();
                    unSelectTipOther();
                    tip = 0;
                } else {
                    unSelectTip1();
                    unSelectTip2();
                    selectTip3();
                    unSelectTipOther();
                    tip = Double.parseDouble(tipDefaultValues.get(2));
                }
                break;
            // The "other" slot takes its value back from its own text, which holds either the
            // fourth default or the last notifyTip amount, removing the currency code for type 0
            // or "%" for any other type; the currency code followed by 20.0 gives 20.0.
            case R.id.tvTipOther:
                if (isTipOtherSelected) {
                    unSelectTip1();
                    unSelectTip2();
                    unSelectTip3();
                    unSelectTipOther();
                    tip = 0;
                } else {
                    unSelectTip1();
                    unSelectTip2();
                    unSelectTip3();
                    selectTipOther();
                    if (AppConfig.getTipType(mActivity) == 0) {
                        tip = Double.parseDouble(tvTipOther.getText().toString().replace(Utils.getCurrencyCode(), ""));
                    } else {
                        tip = Double.parseDouble(tvTipOther.getText().toString().replace("%", ""));
                    }

                }
                break;
            case com.quickkangaroo.customer.R.id.ibBack:
                // The header back button takes the same path as the system back key in the parent
                // class.
                super.onBackPressed();
                break;
        }

    }

    /**
     * Method to rate the fleet and add comment with rating
     */
    private void rateFleet() {

        // Builds the request from session tokens, the user and task ids, the rating, the trimmed
        // comment and the form id; job_id carries the job hash and job_id_2 carries the job id.
        CommonParams.Builder builder = new CommonParams.Builder();
        builder.add("access_token", Dependencies.getAccessToken(mActivity))
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("app_device_type", Dependencies.getDeviceType(this))
                .add("app_access_token", userData.getData().getAppAccessToken())
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .add("job_id", currentTask.getJobHash())
                .add("job_id_2", currentTask.getJobId())
                .add("rating", numRating)
                .add("customer_comment", etFeedback.getText().toString().trim())
                .add("form_id", formId);

        // Tip fields are sent only when a tip is required and a nonzero tip is chosen; tip_type
        // tells the server whether tip_amount is an amount (0) or a percentage (1), and an
        // analytics event records the chosen type.
        if (AppConfig.isTipRequired(mActivity) && tip != 0) {
            builder.add("tip_amount", tip);
            builder.add("tip_type", AppConfig.getTipType(mActivity));
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "tip_applied_rating");
            Dependencies.mFirebaseAnalytics.logEvent("tip_applied_rating", bundle);
            if (AppConfig.getTipType(mActivity) == 0) {
                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "tip_type_amount");
                Dependencies.mFirebaseAnalytics.logEvent("tip_type_amount", bundle);
            } else if (AppConfig.getTipType(mActivity) == 1) {
                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "tip_type_percentage");
                Dependencies.mFirebaseAnalytics.logEvent("tip_type_percentage", bundle);
            }
        }

        // The call runs asynchronously, so the screen stays up until success or failure is called.
        RestClient.getApiInterface(this).rateTask(builder.build().getMap())
                .enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
            @Override
            public void success(final BaseModel model) {
                // Logs one star-count event for ratings 1 to 5; any other value logs none.
                switch (numRating) {
                    case 1:
                        Bundle ratingBundle = new Bundle();
                        ratingBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "rate_one_star");
                        Dependencies.mFirebaseAnalytics.logEvent("rate_one_star", ratingBundle);
                        break;
                    case 2:
                        ratingBundle = new Bundle();
                        ratingBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "rate_two_stars");
                        Dependencies.mFirebaseAnalytics.logEvent("rate_two_stars", ratingBundle);
                        break;
                    case 3:
                        ratingBundle = new Bundle();
                        ratingBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "rate_three_stars");
                        Dependencies.mFirebaseAnalytics.logEvent("rate_three_stars", ratingBundle);
                        break;
                    case 4:
                        ratingBundle = new Bundle();
                        ratingBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "rate_four_stars");
                        Dependencies.mFirebaseAnalytics.logEvent("rate_four_stars", ratingBundle);
                        break;
                    case 5:
                        ratingBundle = new Bundle();
                        ratingBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "rate_five_stars");
                        Dependencies.mFirebaseAnalytics.logEvent("rate_five_stars", ratingBundle);
                        break;
                }
                Bundle bundle = new Bundle();
                bundle.putString("success_message", model.getMessage());
                // The server's message goes back to the caller under "success_message" with
                // RESULT_OK; setResult is called before Transition.exit so the result is in place
                // if that call finishes the activity.
                RateCommentActivity.this.setResult(RESULT_OK, new Intent().putExtras(bundle));
                Transition.exit(mActivity);
                Bundle apiSuccess = new Bundle();
                apiSuccess.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", apiSuccess);
            }

            @Override
            public void failure(APIError error) {
                // On failure only an analytics event is logged; the screen stays open with its
                // inputs, so the user can submit again.
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", bundle);
            }
        });
    }
}
