/*
 * Runs the first login screen. The user enters an email, and a server existence check opens the
 * sign-in screen when it succeeds with the action-complete status, or the sign-up screen when it
 * fails with bad request. onCreate finds the views, fills them from the stored app config and the
 * intent extras, then attaches the keyboard listener. The country and continent codes read from
 * the extras go to the sign-in and sign-up screens and into the ipConfig object of the later
 * requests. Two other paths exist: a Facebook login that posts to the social login endpoint, and a
 * guest path that signs up a demo user or logs in with a stored access token. Both then route by
 * OTP, payment and registration state.
 */
package com.mivalio.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.mivalio.R;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.AppManager;
import com.mivalio.appdata.Codes;
import com.mivalio.appdata.Config;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.location.LocationUtils;
import com.mivalio.models.BaseModel;
import com.mivalio.models.appConfiguration.Datum;
import com.mivalio.models.userdata.Data;
import com.mivalio.models.userdata.UserData;
import com.mivalio.plugin.MaterialEditText;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.socialLogin.facebook.FacebookLogin;
import com.mivalio.socialLogin.facebook.FacebookLoginData;
import com.mivalio.socialLogin.facebook.OnFacebookLoginListener;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.CommonAPIUtils;
import com.mivalio.utility.FilterUtils;
import com.mivalio.utility.Log;
import com.mivalio.utility.Transition;
import com.mivalio.utility.UIManager;
import com.mivalio.utility.Utils;
import com.mivalio.utility.ValidateClass;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles every clickable view registered in init, and the OnFacebookLoginListener
 * callbacks receive the result that the Facebook SDK delivers through callbackManager.
 */
public class CheckEmailActivity extends BaseActivity implements OnFacebookLoginListener, View.OnClickListener {

    /**
     * The typed address is read by validate, sent as email by checkUserExist, and passed on as the
     * email_or_phone extra to the sign-in and sign-up screens.
     */
    private MaterialEditText metEmail;

    private ValidateClass validateClass;

    private LinearLayout rlFacebook;
    /**
     * Returned by loginViaFacebook(this) and fed every activity result in onActivityResult, so the
     * SDK can finish its login flow and call onSocialLogin.
     */
    private CallbackManager callbackManager;
    private FacebookLogin socialLogin;
    /**
     * Set in onSocialLogin just before facebookLogin reads its email and social id, and read again
     * in that request's failure handler.
     */
    private FacebookLoginData fbLoginData;

    /**
     * These three labels are visible only outside release builds and open the change dialogs in
     * onClick.
     */
    private TextView tvServer;
    private TextView tvDeviceType;
    private TextView tvAppFlavor;

    private TextView tvContinueWith;
    private TextView tvGuestLogin;

    /**
     * Both codes come from the country_code and continent_code extras and stay null when the
     * intent carries no extras.
     */
    private String countryCode;
    private String continentCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_email);
        // mActivity must be set before init, because init passes it to ValidateClass and
        // FacebookLogin.
        mActivity = this;

        // init must run first: setData and setListener use the views it finds.
        init();
        setData();
        setListener();
    }

    private void init() {
        metEmail = findViewById(R.id.metEmail);
        rlFacebook = findViewById(R.id.rlFacebook);

        tvServer = findViewById(R.id.tvServerName);
        tvDeviceType = findViewById(R.id.tvDeviceType);
        tvAppFlavor = findViewById(R.id.tvAppFlavor);
        Button btnContinue = findViewById(R.id.btnContinue);

        tvContinueWith = findViewById(R.id.tvContinueWith);

        tvGuestLogin = findViewById(R.id.tvGuestLogin);

        // setFilters replaces the whole filter array, so the emoji filter is the only filter on
        // the field after this line.
        metEmail.setFilters(new InputFilter[]{FilterUtils.emojiFilter});

        validateClass = new ValidateClass(mActivity);
        socialLogin = new FacebookLogin(mActivity);
        // Passing this registers the activity as the login listener; the returned manager is kept
        // for onActivityResult.
        callbackManager = socialLogin.loginViaFacebook(this);

        // btnContinue is held only locally, because it is needed just for this listener
        // registration.
        Utils.setOnClickListener(this, tvServer, tvDeviceType, tvAppFlavor, rlFacebook, btnContinue,
                tvGuestLogin);

        // OR-ing in the underline bit keeps whatever paint flags the label already had.
        tvGuestLogin.setPaintFlags(tvGuestLogin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    private void setData() {
        // Resets the shared selected-products list to null every time this screen is created.
        Dependencies.setSelectedProductsArrayList(null);
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            countryCode = extras.getString("country_code");
            continentCode = extras.getString("continent_code");
        }

        Datum config = AppConfig.getConfig(this);
        // There are three outcomes: with no stored config the views are GONE and take no space;
        // with Facebook not required they are INVISIBLE and keep their space; otherwise they are
        // VISIBLE.
        rlFacebook.setVisibility(config == null ? View.GONE : (config.getIsFacebookRequired() ? View.VISIBLE : View.INVISIBLE));
        tvContinueWith.setVisibility(config == null ? View.GONE : (config.getIsFacebookRequired() ? View.VISIBLE : View.INVISIBLE));

        tvServer.setVisibility(Config.isRelease() ? View.GONE : View.VISIBLE);
        tvDeviceType.setVisibility(Config.isRelease() ? View.GONE : View.VISIBLE);
        tvAppFlavor.setVisibility(Config.isRelease() ? View.GONE : View.VISIBLE);

        tvServer.setText(Config.getCurrentAppModeName(mActivity));
        // For example, a device_type string "Device type" and a device type of 2 give "Device
        // type\n2"; Locale.ENGLISH keeps the digits ASCII whatever the device locale.
        tvDeviceType.setText(String.format(Locale.ENGLISH, "%s%d", getString(R.string.device_type) + "\n", Dependencies.getDeviceType(mActivity)));
        tvAppFlavor.setText(String.format(Locale.ENGLISH, "%s%s", getString(R.string.app_flavor) + "\n", AppManager.getInstance().getAppFlavor()));
        // When guest login is off (or no config is stored yet), the stored guest flag is also
        // cleared, so an earlier guest session is not treated as a guest.
        if (config != null && config.isGuestLogin()) {
            tvGuestLogin.setVisibility(View.VISIBLE);
        } else {
            tvGuestLogin.setVisibility(View.GONE);
            Dependencies.setGuestLogin(mActivity, false);
        }
    }

    private void setListener() {
        // The keyboard's done action runs the same validate-then-check step as the Continue
        // button.
        metEmail.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (validate()) {
                    checkUserExist();
                }
            }
            // Returning false leaves the action unconsumed, so the system still applies its
            // default handling.
            return false;
        });
    }

    private void checkUserExist() {
        CommonParams params = new CommonParams.Builder()
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("app_device_type", Dependencies.getDeviceType(this))
                .add("email", Utils.get(metEmail))
                .build();
        // The server answer decides the next screen: success with ACTION_COMPLETE means the
        // account exists, and a BAD_REQUEST failure means it does not.
        RestClient.getApiInterface(this).userExist(params.getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, true, false) {
            @Override
            public void success(BaseModel baseModel) {
                // Any other success status opens nothing and leaves the user on this screen.
                if (baseModel.getStatus() == Codes.StatusCode.ACTION_COMPLETE.getStatusCode()) {
                    Intent signInIntent = new Intent(mActivity, SignInActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("email_or_phone", Utils.get(metEmail));
                    bundle.putString("country_code", countryCode);
                    bundle.putString("continent_code", continentCode);
                    // Every screen this activity opens with a from_screen extra gets this same
                    // value, 101.
                    bundle.putInt("from_screen", 101);
                    signInIntent.putExtras(bundle);
                    // Shared-element transitions need API 21. The field is given the transition
                    // name so a view with the same name in the next screen can animate from it.
                    // Older devices get a plain start.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        metEmail.setTransitionName("activity_email_transition");
                        Pair<View, String> emailPair =
                                Pair.create(metEmail, "activity_email_transition");
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity,
                                emailPair);
                        startActivity(signInIntent, options.toBundle());
                    } else {
                        startActivity(signInIntent);
                    }
                }
            }

            @Override
            public void failure(APIError error) {
                Log.e("error - ", "" + error.getStatusCode());
                // Only BAD_REQUEST leads to sign-up; other failure codes are just logged here.
                if (error.getStatusCode() == Codes.StatusCode.BAD_REQUEST.getStatusCode()) {
                    Intent signUpIntent = new Intent(mActivity, SignUpActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("email_or_phone", Utils.get(metEmail));
                    bundle.putString("country_code", countryCode);
                    bundle.putString("continent_code", continentCode);
                    bundle.putInt("from_screen", 101);
                    signUpIntent.putExtras(bundle);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        metEmail.setTransitionName("activity_email_transition");
                        Pair<View, String> emailPair =
                                Pair.create(metEmail, "activity_email_transition");
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity,
                                emailPair);
                        startActivity(signUpIntent, options.toBundle());
                    } else {
                        startActivity(signUpIntent);
                    }
                }
            }
        });
    }

    /**
     * An empty field is checked first, so a blank entry gets the "please enter" message rather
     * than "invalid". In both error cases the result is whatever showSnackAndRequestFocus returns
     * after it shows the message and focuses the field. Only an address that passes isEmailValid
     * returns true directly.
     */
    private Boolean validate() {
        if (Utils.isEmpty(metEmail)) {
            return validateClass.showSnackAndRequestFocus(metEmail,
                    getString(R.string.please_enter_your_email_address));
        } else if (!validateClass.isEmailValid(Utils.get(metEmail))) {
            return validateClass.showSnackAndRequestFocus(metEmail,
                    getString(R.string.invalid_email));
        } else {
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvServerName:
                // The server label itself is handed to the dialog along with the activity.
                AppManager.getInstance().openChangeServerDialog(this, tvServer);
                break;
            case R.id.tvGuestLogin:
                signupForDemo();
                break;
            case R.id.tvDeviceType:
                AppManager.getInstance().openChangeDeviceTypeDialog(this);
                break;
            case R.id.tvAppFlavor:
                AppManager.getInstance().openChangeAppFlavorDialog(this);
                break;
            case R.id.btnContinue:
                if (validate()) {
                    checkUserExist();
                }
                break;
            case R.id.rlFacebook:
                // Facebook login starts only when the internet check passes. The analytics event
                // is logged as soon as the login starts, before any result arrives. Without a
                // connection an alert is shown instead.
                if (Utils.internetCheck(mActivity)) {
                    socialLogin.doLogin();
                    Bundle bundleAnalytics = new Bundle();
                    bundleAnalytics.putString("item_id", "user_sign_in_via_facebook");
                    Dependencies.mFirebaseAnalytics.logEvent("user_sign_in_via_facebook", bundleAnalytics);
                } else {
                    new AlertDialog.Builder(mActivity)
                            .message(getString(R.string.no_internet_try_again))
                            .build().show();
                }
                break;
        }
    }

    /**
     * Country and continent codes come from the intent extras and may be missing if no extras were
     * passed; the app's Log writes a missing one as "null".
     */
    private JSONObject getIpConfigObject() {
        // Android's JSONObject.put with a null value removes the key, so a missing code is left
        // out of the object rather than sent as null.
        JSONObject jsonConfig = new JSONObject();
        try {
            jsonConfig.put("country_code", countryCode);
            Log.v("country_code", countryCode);
            jsonConfig.put("continent_code", continentCode);
            Log.v("continent_code", continentCode);
            Log.v("jsonConfig", jsonConfig.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonConfig;
    }

    private void signupForDemo() {
        // The guest flag is set before the request is sent; the failure handler turns it off
        // again.
        Dependencies.setGuestLogin(mActivity, true);
        Dependencies.saveAccessToken(mActivity, "");
        // With no stored token a new guest user is signed up; otherwise the stored token is used
        // for a token login.
        if (Utils.isEmpty(Dependencies.getAccessToken(mActivity))) {
            // The keyboard is hidden before the request starts.
            Utils.hideSoftKeyboard(this);

            Location lastKnownLocation = LocationUtils.getLastLocation(this);
            JSONObject jsonConfig = getIpConfigObject();

            CommonParams.Builder builder = new CommonParams.Builder()
                    .add("ipConfig", jsonConfig)
                    .add("timezone", -Dependencies.getTimeZoneInMinutes())
                    .add("device_token", Dependencies.getDeviceToken(this))
                    .add("app_version", Dependencies.getAppVersionCode(this))
                    .add("lat", lastKnownLocation.getLatitude())
                    .add("lng", lastKnownLocation.getLongitude())
                    .add("app_device_type", Dependencies.getDeviceType(this))
                    .add("guest_login",1);
            RestClient.getApiInterface(this).signup(builder.build().getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
                @Override
                public void success(BaseModel baseModel) {
                    UserData userData = new UserData();
                    try {
                        userData.setData(baseModel.toResponseModel(Data.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Outside white-label builds, a server-sent device type replaces the stored
                    // one. Every later request built here reads getDeviceType, so that changes the
                    // app_device_type value they send.
                    if (!UIManager.isWhiteLabel()) {
                        if (userData.getData().getAndroidDeviceType() != null) {
                            Dependencies.setDeviceType(mActivity, userData.getData().getAndroidDeviceType());
                            Bundle bundleAnalytics = new Bundle();
                            bundleAnalytics.putString("item_id", "user_sign_up_demo");
                            Dependencies.mFirebaseAnalytics.logEvent("user_sign_up_demo", bundleAnalytics);
                        }
                        if (userData.getData().getNewUserId() != null) {
                            // The new user id is copied into the vendor details before
                            // saveUserInfo, so the saved user info carries that id.
                            userData.getData().getVendorDetails().setUserId(userData.getData().getNewUserId());
                        }
                    }
                    Utils.saveUserInfo(mActivity, userData);
                    CommonAPIUtils.getSuperCategories(userData, mActivity, true, true);
                }

                @Override
                public void failure(APIError error) {
                    // The guest flag is turned off after a failure. Retry calls signupForDemo
                    // again, which sets the flag and clears the token once more.
                    Dependencies.setGuestLogin(mActivity, false);
                    new AlertDialog.Builder(mActivity)
                            .message(mActivity.getString(R.string.please_try_again))
                            .button(mActivity.getString(R.string.retry_text))
                            .listener((dialog, which) -> signupForDemo())
                            .build().show();
                }
            });
        } else {
            loginViaAccessToken();
        }
    }

    private void loginViaAccessToken() {
        Location lastKnownLocation = LocationUtils.getLastLocation(this);
        // Builds the same ipConfig object as getIpConfigObject, without the final log line.
        JSONObject jsonConfig = new JSONObject();
        try {
            jsonConfig.put("country_code", countryCode);
            Log.v("country_code", countryCode);
            jsonConfig.put("continent_code", continentCode);
            Log.v("continent_code", continentCode);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(mActivity))
                .add("ipConfig", jsonConfig)
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("latitude", lastKnownLocation.getLatitude())
                .add("longitude", lastKnownLocation.getLongitude())
                .add("app_device_type", Dependencies.getDeviceType(this))
                .build();
        // On success the flow routes in this order: an OTP check first, then the extras-driven
        // screen choice, then registration status.
        RestClient.getApiInterface(this).loginViaAccessToken(params.getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, false, true) {
            @Override
            public void success(BaseModel baseModel) {
                // The first-time flag is cleared only after a successful token login.
                Dependencies.setFirstTime(CheckEmailActivity.this, false);
                UserData userData = new UserData();
                try {
                    userData.setData(baseModel.toResponseModel(Data.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!UIManager.isWhiteLabel()) {
                    if (userData.getData().getAndroidDeviceType() != null) {
                        Dependencies.setDeviceType(mActivity, userData.getData().getAndroidDeviceType());
                    }
                    if (userData.getData().getNewUserId() != null) {
                        userData.getData().getVendorDetails().setUserId(userData.getData().getNewUserId());
                    }
                }
                Utils.saveUserInfo(mActivity, userData);
                // Credits are stored only when the server sends them.
                if (userData.getData().getVendorDetails().getCredits() != null) {
                    AppConfig.setCredits(mActivity, userData.getData().getVendorDetails().getCredits());
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable(UserData.class.getName(), userData);
                // The OTP screen wins whenever the phone is unverified (0) and the config requires
                // OTP, whatever extras the intent carries.
                if (userData.getData().getVendorDetails().getIsPhoneVerified() == 0 && AppConfig.getConfig(mActivity).getIsOtpRequired()) {
                    Transition.transit(mActivity, OTPActivity.class, bundle);
                } else {
                    // When extras exist, any exception thrown while reading them or choosing the
                    // screen drops into the catch. The catch then routes by registration status,
                    // the same as the no-extras branch below.
                    Bundle extras = getIntent().getExtras();
                    if (extras != null) {
                        try {
                            // job_id is read as a string extra and converted with Utils.toInt.
                            int jobId = Utils.toInt(extras.getString("job_id"));
                            Class<?> aClass;
                            // With no flag extra the value is -1, which falls to the default case
                            // and opens AllTasksActivity.
                            int flag = extras.getInt("flag", -1);
                            int jobStatus = extras.getInt("jobStatus");

                            boolean isOnlyTracking = false;
                            // pick the next screen from the flag this screen was opened with
                            switch (flag) {
                                case 4:
                                    aClass = Transition.launchHomeActivity();
                                    break;
                                // For flag 6, an accepted job opens AllTasksActivity. Any other
                                // status opens TaskDetailsActivity, in tracking-only mode unless
                                // this is a taxi app.
                                case 6:
                                    if (jobStatus == Constants.TaskStatus.ACCEPTED.value) {
                                        aClass = AllTasksActivity.class;
                                    } else {
                                        aClass = TaskDetailsActivity.class;
                                        if (!Utils.isTaxiApp()) {
                                            isOnlyTracking = true;
                                        }
                                    }
                                    break;
                                default:
                                    aClass = AllTasksActivity.class;
                                    break;
                            }

                            // job_id and is_only_tracking are added for every chosen screen,
                            // including the home screen from flag 4.
                            bundle.putInt("job_id", jobId);
                            bundle.putBoolean("is_only_tracking", isOnlyTracking);
                            Transition.transit(mActivity, aClass, bundle);
                        } catch (Exception e) {
                            // Proceeds directly only for registration status 1 when the customer
                            // signup template is not in use or there is no template data. In the
                            // switch, status 1 still reaches goToNextActivity. Any status not
                            // listed, such as 7, starts no screen.
                            if (userData.getData().getVendorDetails().getRegistrationStatus() == 1
                                    && !(AppConfig.getConfig(mActivity).getIsCustomerSignupTemplate() && userData.getData()
                                    .getSignupTemplateData() != null && !userData.getData().getSignupTemplateData().isEmpty())) {
                                goToNextActivity(userData, bundle);
                            } else {
                                // registration status: 1 goes on, the others listed need the signup fields
                                switch (userData.getData().getVendorDetails().getRegistrationStatus()) {
                                    case 1:
                                        goToNextActivity(userData, bundle);
                                        break;
                                    case 2:
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 8:
                                        // CLEAR_TOP together with finishAffinity removes this
                                        // task's activities, so going back cannot return to this
                                        // login screen; the pending transition sets the slide
                                        // animation.
                                        Intent intent = new Intent(getApplicationContext(), SignupCustomFieldsActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        ActivityCompat.finishAffinity(mActivity);
                                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                        break;
                                }
                            }
                        }
                    } else {
                        // With no extras, the same registration-status rule as in the catch branch
                        // above decides the screen.
                        if (userData.getData().getVendorDetails().getRegistrationStatus() == 1
                                && !(AppConfig.getConfig(mActivity).getIsCustomerSignupTemplate() && userData.getData()
                                .getSignupTemplateData() != null && !userData.getData().getSignupTemplateData().isEmpty())) {
                            goToNextActivity(userData, bundle);
                        } else {
                            switch (userData.getData().getVendorDetails().getRegistrationStatus()) {
                                case 1:
                                    goToNextActivity(userData, bundle);
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 8:
                                    Intent intent = new Intent(getApplicationContext(), SignupCustomFieldsActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    ActivityCompat.finishAffinity(mActivity);
                                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                    break;
                            }
                        }
                    }
                }
            }

            @Override
            public void failure(APIError error) {
                // A 900 status with the socket-timeout message offers a retry of this same login.
                // A guest user has the demo token cleared and signs up again. Anyone else sees the
                // error in a snackbar.
                if (error.getStatusCode() == 900 && error.getMessage().equalsIgnoreCase(getString(R.string.socket_timeout_connection))) {
                    new AlertDialog.Builder(mActivity)
                            .message(error.getMessage())
                            .button(getString(R.string.retry_text))
                            .listener((dialog, which) -> loginViaAccessToken())
                            .build().show();
                } else if (Dependencies.isGuestLogin(mActivity)) {
                    Dependencies.saveDemoAccessToken(mActivity, "");
                    signupForDemo();
                } else {
                    Utils.snackBar(mActivity, error.getMessage());
                }
            }
        });
    }

    /**
     * The payment screen opens only when the config enables it and the pending amount is above
     * zero; VALUE_PAYMENT comes from Utils.getValuePayment. Otherwise the flow goes on to
     * getSuperCategories.
     */
    private void goToNextActivity(UserData userData, Bundle bundle) {
        if (AppConfig.getConfig(this).getShowPaymentScreen() && userData.getData().getVendorDetails().getPendingAmount() > 0) {
            bundle.putInt("VALUE_PAYMENT", Utils.getValuePayment(userData));
            bundle.putBoolean("is_pending_payment", true);
            Transition.transit(mActivity, MakePaymentActivity.class, bundle);
        } else {
            CommonAPIUtils.getSuperCategories(userData, mActivity, false, false);
        }
    }

    @Override
    public void onSocialLogin(int loginType, FacebookLoginData fbLoginData) {
        Log.e("facebook data", String.valueOf(fbLoginData));
        this.fbLoginData = fbLoginData;
        facebookLogin();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding to callbackManager is what lets the Facebook SDK deliver its login result to
        // this listener.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void facebookLogin() {

        Location lastKnownLocation = LocationUtils.getLastLocation(CheckEmailActivity.this);
        JSONObject jsonConfig = new JSONObject();
        try {
            jsonConfig.put("country_code", countryCode);
            Log.v("country_code", countryCode);

            jsonConfig.put("continent_code", continentCode);
            Log.v("continent_code", continentCode);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The email and social user id come from the Facebook data, not from the email field.
        CommonParams params = new CommonParams.Builder()
                .add("email", fbLoginData.getEmail())
                .add("social_token", fbLoginData.getSocialUserID())
                .add("device_token", Dependencies.getDeviceToken(CheckEmailActivity.this))
                .add("app_version", Dependencies.getAppVersionCode(CheckEmailActivity.this))
                .add("ipConfig", jsonConfig)
                .add("latitude", lastKnownLocation.getLatitude())
                .add("longitude", lastKnownLocation.getLongitude())
                .add("app_device_type", Dependencies.getDeviceType(CheckEmailActivity.this))
                .build();
        RestClient.getApiInterface(this).socialLogin(params.getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, true, false) {
            @Override
            public void success(BaseModel baseModel) {
                UserData userData = new UserData();
                try {
                    userData.setData(baseModel.toResponseModel(Data.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!UIManager.isWhiteLabel()) {
                    if (userData.getData().getAndroidDeviceType() != null) {
                        Dependencies.setDeviceType(mActivity, userData.getData().getAndroidDeviceType());
                    }
                    if (userData.getData().getNewUserId() != null) {
                        userData.getData().getVendorDetails().setUserId(userData.getData().getNewUserId());
                    }
                }
                Utils.saveUserInfo(CheckEmailActivity.this, userData);
                Bundle bundle = new Bundle();
                bundle.putSerializable(UserData.class.getName(), userData);
                // Unlike the token login, the OTP and payment screens here are started with
                // explicit intents that clear the task and slide in.
                if (userData.getData().getVendorDetails().getIsPhoneVerified() == 0 && AppConfig.getConfig(mActivity).getIsOtpRequired()) {
                    Intent intent = new Intent(getApplicationContext(), OTPActivity.class);
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    ActivityCompat.finishAffinity(mActivity);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else {
                    // This is the same payment rule as in goToNextActivity, inlined with
                    // task-clearing intent flags.
                    if (AppConfig.getConfig(CheckEmailActivity.this).getShowPaymentScreen() && userData.getData().getVendorDetails().getPendingAmount() > 0) {
                        bundle.putInt("VALUE_PAYMENT", Utils.getValuePayment(userData));
                        bundle.putBoolean("is_pending_payment", true);
                        Intent intent = new Intent(getApplicationContext(), MakePaymentActivity.class);
                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        ActivityCompat.finishAffinity(mActivity);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } else {
                        CommonAPIUtils.getSuperCategories(userData, mActivity, false, false);
                    }
                }
                // api_success is logged after the routing call, whichever branch ran.
                Bundle bundleAnalytics = new Bundle();
                bundleAnalytics.putString("item_id", "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", bundleAnalytics);
            }

            @Override
            public void failure(APIError error) {
                // A 900 status shows the no-internet alert. SHOW_ERROR_MESSAGE with a non-empty
                // social id sends the user to sign-up carrying the Facebook details. Any other
                // failure shows the server message.
                if (error.getStatusCode() == 900) {
                    new AlertDialog.Builder(mActivity)
                            .message(getString(R.string.no_internet_try_again))
                            .build().show();
                } else if (error.getStatusCode() == Codes.StatusCode.SHOW_ERROR_MESSAGE.getStatusCode() &&
                        fbLoginData.getSocialUserID() != null &&
                        !fbLoginData.getSocialUserID().equals("")) {
                    Intent signUpIntent = new Intent(getApplicationContext(), SignUpActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("from_screen", 101);
                    // email_or_phone is taken from the email field, so it is whatever the user
                    // typed there, possibly empty.
                    bundle.putString("email_or_phone", Utils.get(metEmail));
                    bundle.putString("country_code", countryCode);
                    bundle.putString("continent_code", continentCode);
                    bundle.putSerializable("FACEBOOK_DETAILS", fbLoginData);
                    signUpIntent.putExtras(bundle);
                    startActivity(signUpIntent);
                } else {
                    new AlertDialog.Builder(mActivity)
                            .message(error.getMessage())
                            .build().show();
                }
                // api_failure is logged for every failure branch.
                Bundle bundleAnalytics = new Bundle();
                bundleAnalytics.putString("item_id", "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", bundleAnalytics);
            }
        });


    }
}
