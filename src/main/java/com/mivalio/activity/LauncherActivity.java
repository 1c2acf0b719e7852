/*
 * Runs the launch sequence, which reaches the next screen through a chain of asynchronous steps.
 * onCreate binds the views, clears the stored filter location and asks for location permission;
 * once it is granted, either right away or in onRequestPermissionsResult, the address service
 * starts and an FCM token is requested. A received token triggers initializeData, which fetches
 * the app configuration, then the IP-based country code, then checks the app version. The version
 * check either shows an update dialog or goes to CheckEmailActivity or loginViaAccessToken, and
 * login routes by OTP need, launch extras and registration status. The fields countryCode and
 * continentCode are filled by getCountryCode and read by login, demo signup and
 * CheckEmailActivity; retryCount limits token retries and isForceUpdate links getAppVersion to
 * onActivityResult.
 */
package com.mivalio.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.security.ProviderInstaller;
import com.mivalio.R;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.AppManager;
import com.mivalio.appdata.Config;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.fcm.FCMInstanceIdService;
import com.mivalio.fcm.FCMTokenInterface;
import com.mivalio.location.LocationUtils;
import com.mivalio.models.BaseModel;
import com.mivalio.models.appConfiguration.AppConfigurationModel;
import com.mivalio.models.appConfiguration.Datum;
import com.mivalio.models.getCountryCode.Data;
import com.mivalio.models.getCountryCode.GetCountryCode;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.service.AddressFetchService;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.CommonAPIUtils;
import com.mivalio.utility.Transition;
import com.mivalio.utility.UIManager;
import com.mivalio.utility.Utils;
import com.wonderkiln.blurkit.BlurLayout;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Launch screen: fetches the app configuration and routes the user to the next screen
 */
public class LauncherActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Overlay shown for splash background types 1 and 2 and hidden for type 0.
     */
    private BlurLayout blurViewBL;
    /**
     * tvServer is kept as a field so the change-server dialog opened from onClick can receive it.
     */
    private TextView tvServer, tvDeviceType;
    /**
     * Counts FCM token failures for the life of the activity and is never reset. Failures 1 to 5
     * retry at once (retryCount 1 to 5 is below 6); the sixth failure reaches 6 and shows a dialog
     * instead, and so does every later failure.
     */
    private int retryCount = 0;
    /**
     * Empty until getCountryCode succeeds; if that lookup fails, the empty value is sent as is.
     */
    private String countryCode = "";
    private String continentCode = "";
    private ProgressBar pbProgress;
    /**
     * Set by getAppVersion when a forced update is shown, and read in onActivityResult to tell a
     * forced update from a soft one.
     */
    private boolean isForceUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init and later callbacks look up views from
        // it.
        setContentView(R.layout.activity_launcher);

        mActivity = LauncherActivity.this;

        init();
        // Resets the Hippo initialization flag and passes it this launch's intent extras, which
        // are null when the activity was started without extras.
        Dependencies.setHippoInitialize(this, false);
        Dependencies.setHippoBundle(getIntent().getExtras());
        // Clears any stored filter location and address, so every launch starts without a leftover
        // filter.
        LocationUtils.clearFilterLocation(this);
        LocationUtils.setFilterAddress(this, "");

        /**
         * Install security provider
         * */
        installProvider();

        /**
         * Start Run time Location Permission
         * */
        if (checkLocationPermissions()) {
            // Runs only when the permission check returns true here; otherwise the same two calls
            // wait for onRequestPermissionsResult, and nothing later in the launch runs until one
            // of these paths calls fetchFCMToken.
            startAddressService();
            fetchFCMToken();
        }
    }

    private boolean checkLocationPermissions() {
        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};
        // Request code 1 must match the case handled in onRequestPermissionsResult.
        return AppManager.getInstance().askUserToGrantPermission(this, permissions,
                getString(R.string.please_grant_permission_location_text), 1);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Only the first entry, coarse location, is checked. An empty results array, which
                // arrives when the request is interrupted, starts nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startAddressService();
                    fetchFCMToken();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * This method is used to start address service
     */
    private void startAddressService() {
        // Starts AddressFetchService without waiting for it; the launch flow goes on
        // independently.
        startService(new Intent(this, AddressFetchService.class));
    }

    /**
     * Install or update the security provider asynchronously
     */
    private void installProvider() {
        try {
            // The listener only logs the outcome, and the launch flow doesn't wait for the
            // provider, so later network calls may start before it is installed.
            ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
                @Override
                public void onProviderInstalled() {
                    Log.e(TAG, "onProviderInstalled");
                }

                @Override
                public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
                    Log.e(TAG, "onProvideInstallFailed");
                }
            });

        } catch (Exception ex) {
            // An error while scheduling the install is only logged, and onCreate continues to the
            // permission check.
            ex.printStackTrace();
        }
    }

    /**
     * Needs connectivity first; it then registers a callback with FCMInstanceIdService. A token is
     * saved and starts initializeData, a failure retries, and the offline case shows a dialog
     * whose button calls this method again.
     */
    private void fetchFCMToken() {
        if (Utils.internetCheck(mActivity)) {
            FCMInstanceIdService.setCallback(new FCMTokenInterface() {
                @Override
                public void onTokenReceived(String deviceToken) {
                    Log.e("Token = ", deviceToken);
                    Dependencies.saveDeviceToken(mActivity, deviceToken);
                    // The callback may arrive off the main thread, while initializeData shows the
                    // progress bar and changes views, so it is posted to the UI thread.
                    runOnUiThread(() -> LauncherActivity.this.initializeData());
                }

                @Override
                public void onFailure() {
                    Log.e("Token = ", ",onFailure,");
                    retryCount++;
                    // The first five failures retry silently; from the sixth on, the user must
                    // press the dialog button to try again.
                    if (retryCount < 6) {
                        fetchFCMToken();
                    } else {
                        new AlertDialog.Builder(mActivity)
                                .message(getString(R.string.no_internet_try_again))
                                .listener((int which, Bundle bundle) -> fetchFCMToken())
                                .build()
                                .show();
                    }
                }
            }, LauncherActivity.this);
        } else {
            // Without a connection no token is requested; the dialog button repeats the whole
            // check, including the connectivity test.
            new AlertDialog.Builder(mActivity).message(getString(R.string.no_internet_try_again))
                    .listener((int which, Bundle bundle) -> fetchFCMToken())
                    .build()
                    .show();
        }
    }

    /**
     * Initialize the components
     */
    private void init() {
        blurViewBL = findViewById(R.id.blurrViewBL);
        pbProgress = findViewById(R.id.pbProgress);
        tvServer = findViewById(R.id.tvServerName);
        TextView tvDeviceTypeDebug = findViewById(R.id.tvDeviceType);
        TextView tvAppFlavor = findViewById(R.id.tvAppFlavor);
        SpannableString string = new SpannableString(getString(R.string.guest_login));
        string.setSpan(new UnderlineSpan(), 0, string.length(), 0);
        // The server name, device type and app flavor labels are debug aids, hidden on release
        // builds and clickable elsewhere.
        tvServer.setVisibility(Config.isRelease() ? View.GONE : View.VISIBLE);
        tvDeviceTypeDebug.setVisibility(Config.isRelease() ? View.GONE : View.VISIBLE);
        tvAppFlavor.setVisibility(Config.isRelease() ? View.GONE : View.VISIBLE);
        tvServer.setText(Config.getCurrentAppModeName(mActivity));
        // Renders the label, a line break and the numeric device type, e.g. the label followed by
        // "2" on the next line; Locale.ENGLISH keeps the digits Western in every locale.
        tvDeviceTypeDebug.setText(String.format(Locale.ENGLISH, "%s%d", getString(R.string.device_type) + "\n", Dependencies.getDeviceType(mActivity)));
        tvAppFlavor.setText(String.format(Locale.ENGLISH, "%s%s", getString(R.string.app_flavor) + "\n", AppManager.getInstance().getAppFlavor()));

        // Clicks on these three labels are routed to onClick, which opens the matching debug
        // dialog.
        Utils.setOnClickListener(this, tvServer, tvDeviceTypeDebug, tvAppFlavor);
    }

    /**
     * Fetch the app configuration and set up the splash screen
     */
    private void initializeData() {
        // The config request is asynchronous, so the splash background below is set right away
        // rather than after the response.
        fetchAppConfig();
        /**
         * Set Splash Background.
         * */
        setSplashBackground();
    }

    /**
     * Set splash background according to the configured type (none, blur or video)
     */
    private void setSplashBackground() {
        final VideoView videoView = findViewById(R.id.splashVideoVV);
        // 0 hides both layers, 1 shows only the blur, and 2 shows the blur plus the looping video.
        // Any other value leaves both views as the layout defines them.
        switch (UIManager.getSplashBackground()) {
            case 1: {
                blurViewBL.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                break;
            }
            case 2: {
                blurViewBL.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.VISIBLE);
                Uri video = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.splash_video);
                videoView.setMediaController(new MediaController(this));
                videoView.setVideoURI(video);
                videoView.start();
                // Looping is switched on once the player is prepared, so the clip restarts
                // endlessly while the launcher is shown.
                videoView.setOnPreparedListener(mp -> mp.setLooping(true));
                break;
            }
            case 0: {
                blurViewBL.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * This method is used to fetch the app configuration details first before proceeding further like Home page template etc.
     */
    private void fetchAppConfig() {
        // The bar stays visible through the whole chain on success; only the failure path below
        // hides it.
        pbProgress.setVisibility(View.VISIBLE);
        // The device token sent here is the one saved by the FCM callback just before this call.
        CommonParams commonParams = new CommonParams.Builder()
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("app_device_type", Dependencies.getDeviceType(this))
                .build();
        RestClient.getApiInterface(this).fetchAppConfig(commonParams.getMap())
                .enqueue(new ResponseResolver<BaseModel>(mActivity, false, false) {
                    @Override
                    public void success(BaseModel serverResponse) {
                        AppConfigurationModel appConfigurationModel = new AppConfigurationModel();
                        try {
                            // Converts the generic response into the Datum model, whose fields
                            // drive every setting below.
                            appConfigurationModel.setData(serverResponse.toResponseModel(Datum.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Datum config = appConfigurationModel.getData();
                        // Must be read before saveConfig, because afterwards a stored config
                        // always exists and every config would look like a later one.
                        boolean isFirstConfig = AppConfig.getConfig(mActivity) == null;
                        AppConfig.saveConfig(LauncherActivity.this, config);
                        // Guest login is only switched off here when the server disables it; it is
                        // switched on only in signupForDemo.
                        if (!AppConfig.getConfig(mActivity).isGuestLogin()) {
                            Dependencies.setGuestLogin(mActivity, false);
                        }
                        // On release builds the N-level and vertical flags always come from the
                        // server. On other builds they are set only when no config was stored
                        // before this one, so values set locally through the debug dialogs survive.
                        if (Config.isRelease() || isFirstConfig) {
                            AppConfig.setIsNLevelApp(mActivity, config.getIsNLevel());
                            AppConfig.setVertical(mActivity, config.getVertical());
                        }
                        // Numeric server flags become booleans by comparing with 1; for example,
                        // isSchedulingEnabled 1 gives true and 0 gives false.
                        AppConfig.setIsBookScheduleAvailable(mActivity, config.getIsSchedulingEnabled() == 1);
                        AppConfig.setIsBookScheduleAvailable(mActivity, config.getIsSchedulingEnabled() == 1);
                        if (config.getCancelConfig() != null) {
                            AppConfig.setCancelConfig(mActivity, config.getCancelConfig());
                        }
                        AppConfig.setIsTipRequired(mActivity, config.getTipEnabled() == 1);
                        AppConfig.setTipType(mActivity, config.getTip_type());
                        // The tip location flag is true only when the payment step is 0.
                        AppConfig.setTipLocation(mActivity, config.getPaymentStep() == 0);
                        AppConfig.setTipValues(mActivity, config.getTipDefaultVlues());
                        AppConfig.setShowPreFilledData(mActivity, config.getShowPrefillData());
                        AppConfig.setShowServiceProviders(mActivity, config.getShowServiceProvider() == 1);
                        AppConfig.setIsMultipleAgents(mActivity, config.getMultipleAgents());
                        AppConfig.setRecurringTask(mActivity, appConfigurationModel.getData().isRecurring());
                        AppConfig.setMultipleTaskAllowed(mActivity, appConfigurationModel.getData().isMultipleTaskAllowed());
                        AppConfig.setDeliveryTypeTemplates(mActivity, appConfigurationModel.getData().getDeliveryTypeTemplates());
                        AppConfig.saveReferralImage(mActivity, appConfigurationModel.getData().getReferralImage());
                        if (config.getCancelConfig() != null) {
                            AppConfig.setCancelConfig(mActivity, config.getCancelConfig());
                        }
                        // Continues the chain: country lookup, then the version check. The
                        // analytics event below is logged as soon as that request is queued.
                        getCountryCode(appConfigurationModel);

                        Bundle bundleAnalytics = new Bundle();
                        bundleAnalytics.putString("item_id", "api_success");
                        Dependencies.mFirebaseAnalytics.logEvent("api_success", bundleAnalytics);
                    }

                    @Override
                    public void failure(APIError error) {
                        pbProgress.setVisibility(View.GONE);
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        // Release builds offer a retry that repeats the config request; other
                        // builds only show a snackbar, and the chain stops there.
                        if (Config.isRelease()) {
                            new AlertDialog.Builder(mActivity).message(error.getMessage()).button(getString(R.string.retry_text))
                                    .listener((int which, Bundle bundle) -> fetchAppConfig()).build().show();
                        } else {
                            Utils.snackBar(LauncherActivity.this, error.getMessage());
                        }
                    }
                });
    }

    /**
     * This method will be used to fetch country code of user
     */
    private void getCountryCode(AppConfigurationModel appConfigurationModel) {

        // Asks a separate API for the caller's IP-based location. Both success and failure
        // continue to getAppVersion, so a failed lookup leaves both codes empty.
        Call<BaseModel> call = RestClient.getZohoApiInterface().getCountryCode();
        call.enqueue(new ResponseResolver<BaseModel>(mActivity, false, false) {
            @Override
            public void success(BaseModel baseModel) {

                GetCountryCode getCountryCodeResponse = new GetCountryCode();
                try {
                    getCountryCodeResponse.setData(baseModel.toResponseModel(Data.class));
                    getCountryCodeResponse.setGeo(baseModel.getGeo());
                    getCountryCodeResponse.setOriginal(baseModel.getOriginal());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The codes are kept in fields because login, demo signup and CheckEmailActivity
                // read them later.
                continentCode = getCountryCodeResponse.getData().getContinentCode();
                countryCode = getCountryCodeResponse.getData().getCountryCode();
                getAppVersion(appConfigurationModel);
            }

            @Override
            public void failure(APIError error) {
                getAppVersion(appConfigurationModel);
            }
        });
    }

    /**
     * Login VIA Access Token
     */
    private void loginViaAccessToken() {

        // Signs in again with the stored access token. The ipConfig JSON, device token, app
        // version, last location and device type go with the request.
        final Location location = LocationUtils.getLastLocation(this);
        pbProgress.setVisibility(View.VISIBLE);
        // Builds the same country and continent JSON as getIpConfigObject.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("country_code", countryCode);
            Log.v("country_code", countryCode);

            jsonObject.put("continent_code", continentCode);
            Log.v("continent_code", continentCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(mActivity))
                .add("ipConfig", jsonObject)
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("latitude", location.getLatitude())
                .add("longitude", location.getLongitude())
                .add("app_device_type", Dependencies.getDeviceType(this))
                .build();

        RestClient.getApiInterface(this).loginViaAccessToken(commonParams.getMap())
                .enqueue(new ResponseResolver<BaseModel>(mActivity, false, true) {
                    @Override
                    public void success(final BaseModel baseModel) {
                        // Any successful login marks the app as no longer used for the first time.
                        Dependencies.setFirstTime(LauncherActivity.this, false);
                        final UserData userData = new UserData();
                        try {
                            userData.setData(baseModel.toResponseModel(com.mivalio.models.userdata.Data.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Unless the build is white-label, the server may replace the stored
                        // device type and the user id held in vendor details.
                        if (!UIManager.isWhiteLabel()) {
                            if (userData.getData().getAndroidDeviceType() != null) {
                                Dependencies.setDeviceType(mActivity, userData.getData().getAndroidDeviceType());
                            }

                            if (userData.getData().getNewUserId() != null) {
                                userData.getData().getVendorDetails().setUserId(userData.getData().getNewUserId());
                            }
                        }

                        // User info is saved before routing, so every screen opened below can read
                        // it.
                        Utils.saveUserInfo(mActivity, userData);
                        if (userData.getData().getVendorDetails().getCredits() != null)
                            AppConfig.setCredits(mActivity, userData.getData().getVendorDetails().getCredits());

                        final Bundle bundle = new Bundle();
                        bundle.putSerializable(UserData.class.getName(), userData);
                        // OTP verification comes before everything else when the phone is
                        // unverified and the config requires OTP.
                        if (userData.getData().getVendorDetails().getIsPhoneVerified() == 0
                                && AppConfig.getConfig(mActivity).getIsOtpRequired()) {
                            Transition.transit(mActivity, OTPActivity.class, bundle);
                        } else {
                            /*
                              Navigate using the extras of the launching intent, if any
                             */
                            Bundle extras = getIntent().getExtras();
                            // Extras come from the launching intent. A missing or non-numeric
                            // job_id makes Integer.valueOf throw, so the catch block falls back to
                            // the same registration routing used when there are no extras.
                            if (extras != null) {
                                try {
                                    int jobId = Integer.valueOf(extras.getString("job_id"));
                                    boolean isOnlyTracking = false;
                                    Class activity;
                                    // Flag 4 opens the home screen and flag 6 depends on the job
                                    // status. Any other flag, including a missing one (-1), opens
                                    // AllTasksActivity.
                                    switch (extras.getInt("flag", -1)) {
                                        case 4:
                                            activity = Transition.launchHomeActivity();
                                            break;
                                        case 6:
                                            if (extras.getInt("jobStatus") == Constants.TaskStatus.ACCEPTED.value) {
                                                activity = AllTasksActivity.class;
                                            } else {
                                                activity = TaskDetailsActivity.class;
                                                // Task details open in tracking-only mode except in
                                                // the taxi app.
                                                isOnlyTracking = !Utils.isTaxiApp();
                                            }
                                            break;
                                        default:
                                            activity = AllTasksActivity.class;
                                            break;
                                    }
                                    bundle.putInt("job_id", jobId);
                                    bundle.putBoolean("is_only_tracking", isOnlyTracking);
                                    Transition.transit(mActivity, activity, bundle);
                                } catch (Exception e) {
                                    // Status 1 always ends at goToNextActivity: either through
                                    // this condition, or through case 1 when a signup template is
                                    // required and present. Statuses 2 to 6 and 8 go to the custom
                                    // signup fields, and any other status starts no screen here.
                                    if (userData.getData().getVendorDetails().getRegistrationStatus() == 1 && (!AppConfig.getConfig(mActivity).getIsCustomerSignupTemplate()
                                            || userData.getData().getSignupTemplateData() == null || userData.getData().getSignupTemplateData().isEmpty())) {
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
                                                // finishAffinity removes this launcher and the other
                                                // activities of the task, so back doesn't return to
                                                // them.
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
                                // Same registration routing as the fallback in the catch block
                                // above, used when the launch intent has no extras.
                                if (userData.getData().getVendorDetails().getRegistrationStatus() == 1 && (!AppConfig.getConfig(mActivity).getIsCustomerSignupTemplate()
                                        || userData.getData().getSignupTemplateData() == null || userData.getData().getSignupTemplateData().isEmpty())) {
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
                        // Only a failure with status 900 and the socket timeout message offers a
                        // retry of this login. Any other failure drops the session: guests get a
                        // new demo account, and other users go to email entry.
                        if (error.getStatusCode() == 900 && error.getMessage().equalsIgnoreCase(getString(R.string.socket_timeout_connection))) {
                            new AlertDialog.Builder(mActivity).message(error.getMessage()).button(getString(R.string.retry_text))
                                    .listener(new AlertDialog.Listener() {
                                        @Override
                                        public void performPostAlertAction(int purpose, Bundle bundle) {
                                            LauncherActivity.this.loginViaAccessToken();
                                        }
                                    }).build().show();
                        } else {
                            if (Dependencies.isGuestLogin(mActivity)) {
                                // The old demo token is cleared before a fresh demo account is
                                // requested.
                                Dependencies.saveDemoAccessToken(mActivity, "");
                                signupForDemo();
                            } else {
                                openCheckEmailActivity();
                            }
                        }
                    }
                });
    }

    private void openCheckEmailActivity() {
        Bundle bundle = new Bundle();
        // Passes the looked-up codes on; they are empty when the country lookup failed.
        bundle.putString("country_code", countryCode);
        bundle.putString("continent_code", continentCode);
        Intent intent = new Intent(LauncherActivity.this, CheckEmailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        // The launcher finishes, so back from the email screen doesn't return to it.
        finish();
        overridePendingTransition(R.anim.animate_fade_in, R.anim.animate_fade_out);
    }

    /**
     * Go to specific next Activity
     *
     * @param userData model class holding the user data
     */
    private void goToNextActivity(UserData userData, Bundle bundle) {
        // A pending payment screen takes priority when the config enables it and the pending
        // amount is above 0; otherwise the super categories are loaded, with both flags false
        // unlike the demo signup path.
        if (AppConfig.getConfig(this).getShowPaymentScreen() && userData.getData().getVendorDetails().getPendingAmount() > 0) {
            bundle.putInt("VALUE_PAYMENT", Utils.getValuePayment(userData));
            bundle.putBoolean("is_pending_payment", true);
            Transition.transit(mActivity, MakePaymentActivity.class, bundle);
        } else {
            CommonAPIUtils.getSuperCategories(userData, mActivity, false, false);
        }
    }

    /**
     * Show an alert dialog for update if needed, otherwise continue with login
     */
    private void getAppVersion(AppConfigurationModel serverResponse) {
        try {
            // Reset on each check, so only a forced update shown by this call counts in
            // onActivityResult.
            isForceUpdate = false;
            final PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // A forced update needs a server version above the installed versionCode and isForce
            // equal to 1. For example, server 45, installed 42 and isForce 1 show a dialog with
            // only the download button, so login doesn't continue.
            if ((serverResponse.getData().getAppVersion() != null) && (serverResponse.getData().getAppVersion() > info.versionCode) && (serverResponse.getData().getIsForce() == 1)) {
                isForceUpdate = true;
                // The message text has a fixed word replaced by this app's name before it is
                // shown.
                new AlertDialog.Builder(mActivity).message(getString(R.string.critical_update_msg).replace("Tookan", getString(R.string.app_name)))
                        .button(getString(R.string.download)).listener((int which, Bundle bundle) -> {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The store app's market URI is tried first; if starting it throws, the web
                    // page for the same package is opened instead. Both use request code 500,
                    // which onActivityResult checks.
                    intent.setData(Uri.parse("market://details?id=" + info.packageName));
                    try {
                        startActivityForResult(intent, 500);
                    } catch (Exception ex) {
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + info.packageName));
                        startActivityForResult(intent, 500);
                    }
                }).build().show();
            } else if ((serverResponse.getData().getAppVersion() != null) && (serverResponse.getData().getAppVersion() > info.versionCode) && (serverResponse.getData().getIsForce() == 0) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // The optional update prompt only appears below Lollipop. On Lollipop and later, a
                // newer non-forced version falls through to the last branch and continues without
                // a prompt.
                new OptionsDialog.Builder(mActivity).negativeButton(R.string.cancel)
                        .positiveButton(R.string.download)
                        .message(getString(R.string.soft_update_msg).replace("Tookan", getString(R.string.app_name)))
                        .listener(new OptionsDialog.Listener() {
                            @Override
                            public void performPositiveAction(int purpose, Bundle bundle) {
                                final Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=" + info.packageName));
                                try {
                                    startActivityForResult(intent, 500);
                                } catch (Exception ex) {
                                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + info.packageName));
                                    startActivityForResult(intent, 500);
                                }
                            }

                            @Override
                            public void performNegativeAction(int purpose, Bundle bundle) {
                                // Cancelling continues exactly like the no-update path.
                                if (Dependencies.getAccessToken(mActivity).isEmpty()) {
                                    openCheckEmailActivity();
                                } else {
                                    loginViaAccessToken();
                                }
                            }
                        }).build().show();
            } else {
                // Without a stored access token the user goes to email entry; otherwise the
                // session is restored through loginViaAccessToken.
                if (Dependencies.getAccessToken(mActivity).isEmpty()) {
                    openCheckEmailActivity();
                } else {
                    loginViaAccessToken();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info can't be read, the exception is only logged and the launch goes
            // no further.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the store screens opened for a forced update, returning with RESULT_CANCELED, hand
        // over to AppManager's in-store update.
        if (requestCode == 500 && resultCode == RESULT_CANCELED && isForceUpdate) {
            AppManager.getInstance().inStoreAppUpdate(true, this);
        }
    }

    /**
     * Creates a guest account. The guest flag is set and the access token cleared first, so the
     * emptiness check below runs right after the token is cleared.
     */
    private void signupForDemo() {
        pbProgress.setVisibility(View.VISIBLE);
        Dependencies.setGuestLogin(mActivity, true);
        Dependencies.saveAccessToken(mActivity, "");
        if (Utils.isEmpty(Dependencies.getAccessToken(mActivity))) {
            Utils.hideSoftKeyboard(this);
            final Location location = LocationUtils.getLastLocation(this);
            JSONObject jsonObject = getIpConfigObject();

            // The time zone offset is sent with its sign flipped, together with the same IP,
            // device and location data as login, plus guest_login 1.
            CommonParams.Builder builder = new CommonParams.Builder()
                    .add("ipConfig", jsonObject)
                    .add("timezone", -Dependencies.getTimeZoneInMinutes())
                    .add("device_token", Dependencies.getDeviceToken(this))
                    .add("app_version", Dependencies.getAppVersionCode(this))
                    .add("lat", location.getLatitude())
                    .add("lng", location.getLongitude())
                    .add("app_device_type", Dependencies.getDeviceType(this))
                    .add("guest_login", 1);
            RestClient.getApiInterface(this).signup(builder.build().getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, false, true) {
                @Override
                public void success(BaseModel baseModel) {
                    final UserData userData = new UserData();
                    try {
                        userData.setData(baseModel.toResponseModel(com.mivalio.models.userdata.Data.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Unless the build is white-label, the server may replace the device type and
                    // user id. The demo signup analytics event is logged only when a device type
                    // came back.
                    if (!UIManager.isWhiteLabel()) {
                        if (userData.getData().getAndroidDeviceType() != null) {
                            Dependencies.setDeviceType(mActivity, userData.getData().getAndroidDeviceType());

                            Bundle loginBundle = new Bundle();
                            loginBundle.putString("item_id", "user_sign_up_demo");
                            Dependencies.mFirebaseAnalytics.logEvent("user_sign_up_demo", loginBundle);
                        }

                        if (userData.getData().getNewUserId() != null) {
                            userData.getData().getVendorDetails().setUserId(userData.getData().getNewUserId());
                        }
                    }
                    Utils.saveUserInfo(mActivity, userData);
                    // The true, true flags mark this as the guest path, unlike the false, false
                    // call in goToNextActivity.
                    CommonAPIUtils.getSuperCategories(userData, mActivity, true, true);
                }

                @Override
                public void failure(APIError error) {
                    // The guest flag is cleared on failure; the retry button calls signupForDemo
                    // again, which sets it once more.
                    Dependencies.setGuestLogin(mActivity, false);
                    new AlertDialog.Builder(mActivity).message(mActivity.getString(R.string.please_try_again))
                            .button(mActivity.getString(R.string.retry_text))
                            .listener(new AlertDialog.Listener() {
                                @Override
                                public void performPostAlertAction(int purpose, Bundle bundle) {
                                    LauncherActivity.this.signupForDemo();
                                }
                            }).build().show();
                }
            });
        } else {
            loginViaAccessToken();
        }
    }

    /**
     * Builds the ipConfig JSON from the current codes, which are empty when the country lookup
     * failed; a JSONException is only logged and the object is still returned.
     */
    private JSONObject getIpConfigObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("country_code", countryCode);
            Log.v("country_code", countryCode);
            jsonObject.put("continent_code", continentCode);
            Log.v("continent_code", continentCode);
            Log.v("jsonConfig", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void onClick(View v) {
        // These ids are the three debug labels registered in init, which are visible only on
        // non-release builds.
        switch (v.getId()) {
            case R.id.tvServerName:
                AppManager.getInstance().openChangeServerDialog(this, tvServer);
                break;

            case R.id.tvDeviceType:
                AppManager.getInstance().openChangeDeviceTypeDialog(this);
                break;

            case R.id.tvAppFlavor:
                AppManager.getInstance().openChangeAppFlavorDialog(this);
                break;
        }
    }
}
