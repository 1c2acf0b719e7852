/*
 * Runs the sign-in screen. It validates the email and password, makes sure a saved location that
 * is not zero exists (asking for location permission and waiting for a fix if needed), then posts
 * the credentials with that location and the country and continent codes to the login API. If the
 * response reports a device type different from the stored one, it stores the new type, fetches
 * the app configuration again and repeats the login. Otherwise it saves the user and opens the
 * OTP, payment, category or signup-fields flow. The sigInInProgress flag blocks taps and back
 * presses while a request is pending.
 */
package com.mivalio.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.AppCompatImageView;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quickkangaroo.customer.R;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.AppManager;
import com.mivalio.appdata.Config;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.location.LocationFetcher;
import com.mivalio.location.LocationUtils;
import com.mivalio.models.BaseModel;
import com.mivalio.models.appConfiguration.AppConfigurationModel;
import com.mivalio.models.appConfiguration.Datum;
import com.mivalio.models.userdata.Data;
import com.mivalio.models.userdata.UserData;
import com.mivalio.plugin.MaterialEditText;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.CommonAPIUtils;
import com.mivalio.utility.FilterUtils;
import com.mivalio.utility.Transition;
import com.mivalio.utility.UIManager;
import com.mivalio.utility.Utils;
import com.mivalio.utility.ValidateClass;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends BaseActivity implements View.OnFocusChangeListener,
        View.OnClickListener, Constants, LocationFetcher.OnLocationChangedListener {

  private MaterialEditText mEmailView;
  private EditText mPasswordView;
  private ValidateClass validateClass;
  private AppCompatImageView ibViewPassword;
  private final int iBack = R.id.ibBack;
  private final int iForgotPassword = R.id.tvForgotPassword;
  private Button btnSignIn;
  private LocationFetcher locationFetcher;
  private Snackbar snackbar;
  /**
   * Set when login sends a request and cleared only by an API failure or an unhandled registration
   * status; onClick and onBackPressed return early while it is true, and successful routes finish
   * the task instead.
   */
  private boolean sigInInProgress;
  /**
   * Both codes come from the launching intent, go out in the login ipConfig and are passed on to
   * sign-up; they stay empty when the extra is absent.
   */
  private String countryCode="";
  private String continentCode="";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sign_in);

    mActivity = this;
    validateClass = new ValidateClass(mActivity);
    // The string extra is checked as well, so a missing key keeps the empty default instead of
    // assigning null.
    if (getIntent().getExtras() != null && getIntent().getStringExtra("continent_code") != null) {
      continentCode = getIntent().getExtras().getString("continent_code");
    }
    if (getIntent().getExtras() != null && getIntent().getStringExtra("country_code") != null) {
      countryCode = getIntent().getExtras().getString("country_code");
    }
    mEmailView = (MaterialEditText) findViewById(R.id.email);
    mEmailView.setFilters(new InputFilter[]{FilterUtils.emojiFilter});
    mEmailView.setOnFocusChangeListener(this);
    mPasswordView = (EditText) findViewById(R.id.password);
    FilterUtils.setPasswordFilter(mPasswordView, 25);
    final TextView signUpText = (TextView) findViewById(R.id.signUpTV);
    mPasswordView.setOnFocusChangeListener(this);
    // The keyboard Done action taps the button, so it goes through the same location check and
    // in-progress guard in onClick.
    mPasswordView.setOnEditorActionListener((textView, id, keyEvent) -> {
      if (id == EditorInfo.IME_ACTION_DONE) {
        btnSignIn.performClick();
        return true;
      }
      return false;
    });
    ibViewPassword = (AppCompatImageView) findViewById(R.id.ibViewPassword);
    btnSignIn = (Button) findViewById(R.id.email_sign_in_button);
    btnSignIn.setOnClickListener(this);
    // Carries the typed email and both codes to sign-up; from_screen 102 marks this screen as the
    // source.
    signUpText.setOnClickListener(view -> {
      Bundle bundle = new Bundle();
      bundle.putString("email_or_phone", mEmailView.getText().toString().trim());
      bundle.putString("country_code", countryCode);
      bundle.putString("continent_code", continentCode);
      bundle.putInt("from_screen", 102);
      Intent intent = new Intent(this, SignUpActivity.class);
      intent.putExtras(bundle);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // Shared Elements Transitions
        Pair<View, String> emailPair = Pair.create(mEmailView, "activity_email_transition");
        Pair<View, String> passPair = Pair.create(mPasswordView, "activity_password_transition");
        ActivityOptionsCompat options = ActivityOptionsCompat.
                makeSceneTransitionAnimation(mActivity, emailPair, passPair);
        // When sign-up opened this screen (from_screen 103), it finishes back to that screen with
        // the reverse transition instead of stacking another SignUpActivity.
        if (getIntent().getIntExtra("from_screen", 0) == 103) {
          finishAfterTransition();
        } else {
          startActivity(intent, options.toBundle());
        }
      } else {
        Transition.exit(mActivity, SignUpActivity.class, bundle);
      }
    });
    final TextView forgotPasswordText = (TextView) findViewById(R.id.tvForgotPassword);
    // Back, the eye toggle and forgot password all route to onClick, which tells them apart by
    // view id.
    Utils.setOnClickListener(this, findViewById(iBack), ibViewPassword, forgotPasswordText);

    // These names must match the strings paired in makeSceneTransitionAnimation, or the shared
    // element animation has nothing to connect.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      mEmailView.setTransitionName("activity_email_transition");
      mPasswordView.setTransitionName("activity_password_transition");
    }

    mEmailView.setText(getIntent().getStringExtra("email_or_phone"));
  }

  /**
   * login runs only when every check in validate passes.
   */
  private void attemptLogin() {
    Utils.hideSoftKeyboard(this, mPasswordView);
    if (validate()) login();
  }

  /**
   * Checks run in order: empty email, email format, then password. The first one that fails shows
   * its message on that field and its result is returned, so the later checks are skipped.
   */
  private Boolean validate() {
    if (Utils.isEmpty(mEmailView)) return validateClass.showSnackAndRequestFocus(mEmailView, getString(R.string.please_enter_your_email_address));
    if (!validateClass.isEmailValid(Utils.get(mEmailView))) return validateClass.showSnackAndRequestFocus(mEmailView, getString(R.string.invalid_email));
    return validateClass.checkPasswordString(mPasswordView, getString(R.string.password_field_required), getString(R.string.password_field_invalid));
  }

  private void login() {
    // The location is read without a null check. Callers reach here only after onClick or
    // onLocationChanged has found a non-zero location, except fetchAppConfig, which relies on one
    // already saved.
    Location location = LocationUtils.getLastLocation(this);
    JSONObject ipConfig = new JSONObject();
    try {
      ipConfig.put("country_code", countryCode);
      Log.v("country_code", countryCode);
      ipConfig.put("continent_code", continentCode);
      Log.v("continent_code", continentCode);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // The label and flag change before the request goes out, so further taps on any button are
    // dropped until a callback arrives.
    btnSignIn.setText(getString(R.string.signing_in));
    sigInInProgress = true;
    // The email is trimmed but the password is sent exactly as typed.
    final CommonParams commonParams = new CommonParams.Builder()
            .add("ipConfig", ipConfig)
            .add("email", mEmailView.getText().toString().trim())
            .add("password", mPasswordView.getText().toString())
            .add("device_token", Dependencies.getDeviceToken(this))
            .add("app_version", Dependencies.getAppVersionCode(this))
            .add("latitude", location.getLatitude())
            .add("longitude", location.getLongitude())
            .add("app_device_type", Dependencies.getDeviceType(this)).build();
    // The call is asynchronous; success and failure run later, and this method returns at once.
    RestClient.getApiInterface(this).login(commonParams.getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, false, true) {
      @Override
      public void success(BaseModel baseModel) {
        Dependencies.setFirstTime(SignInActivity.this, false);
        UserData userData = new UserData();
        // A parse failure is only printed, and execution goes on with userData as it stands.
        try {
          userData.setData(baseModel.toResponseModel(Data.class));
        } catch (Exception e) {
          e.printStackTrace();
        }

        //MANAGING AUTOLOGIN WITH RELOGIN IF DEVICETYPE MISMATCH
        if (userData.getData().getAndroidDeviceType() != null && userData.getData().getAndroidDeviceType() != Dependencies.getDeviceType(mActivity)) {
          Dependencies.setDeviceType(SignInActivity.this, userData.getData().getAndroidDeviceType());
          fetchAppConfig();
        } else {
          onLoginSuccess(userData);
        }
      }

      @Override
      public void failure(APIError error) {
        // Resetting the flag and label lets the user try again.
        sigInInProgress = false;
        btnSignIn.setText(getString(R.string.sign_in));

        Bundle apiFailure = new Bundle();
        apiFailure.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
        Dependencies.mFirebaseAnalytics.logEvent("api_failure", apiFailure);
      }
    });
  }

  @Override
  public void onFocusChange(View view, boolean hasFocus) {
    // Only the password field reacts; focus changes on the email field fall through the switch.
    switch (view.getId()) {
      case R.id.password:
        // The eye button is visible only while the password is focused. Losing focus also masks
        // the text again, while the icon keeps its last image.
        if (hasFocus) {
          ibViewPassword.setVisibility(View.VISIBLE);
        } else {
          ibViewPassword.setVisibility(View.GONE);
          mPasswordView.setTransformationMethod(new PasswordTransformationMethod());
        }
        break;
    }
  }

  @Override
  public void onClick(View view) {
    // Every button is ignored both when Utils.preventMultipleClicks rejects the tap and while a
    // sign-in is pending.
    if (!Utils.preventMultipleClicks()) return;
    if(sigInInProgress) return;
    switch (view.getId()) {
      case R.id.email_sign_in_button:
        // A zero on either axis counts as no location. For example, latitude 12.3 with longitude
        // 0.0 starts the fetcher, and the login then starts from onLocationChanged.
        Location loginLocation = LocationUtils.getLastLocation(this);
        if (loginLocation.getLongitude()!=0.0 && loginLocation.getLatitude() != 0.0){
          attemptLogin();
          break;
        } else {
          startLocationFetcher();
        }
        break;
      case iBack:
        onBackPressed();
        break;
      case R.id.ibViewPassword:
        // A null transformation means the password is shown in plain text, so the toggle masks it;
        // otherwise it unmasks it, and the icon is swapped to match.
        boolean isPasswordShown = mPasswordView.getTransformationMethod() == null;
        if (isPasswordShown) {
          mPasswordView.setTransformationMethod(new PasswordTransformationMethod());
          ibViewPassword.setImageResource(R.drawable.ic_eye_inactive);
        } else {
          mPasswordView.setTransformationMethod(null);
          ibViewPassword.setImageResource(R.drawable.ic_eye_active);
        }
        break;
      case iForgotPassword:
        Intent intent = new Intent(mActivity, ForgotPasswordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("email_or_phone", Utils.get(mEmailView));
        // from_screen 101 marks sign-in as the source for the forgot-password screen.
        bundle.putInt("from_screen", 101);
        intent.putExtras(bundle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          Pair<View, String> emailPair = Pair.create(mEmailView, "activity_email_transition");
          ActivityOptionsCompat options = ActivityOptionsCompat.
                  makeSceneTransitionAnimation(mActivity, emailPair);
          startActivity(intent, options.toBundle());
        } else {
          startActivity(intent);
        }
        break;
    }
  }

  @Override
  public void onBackPressed() {
    // Back is swallowed while a sign-in request is pending.
    if(sigInInProgress) return;
    // Any non-zero from_screen means another screen opened this one, so it is finished (with the
    // reverse transition on Lollipop and later); otherwise Transition.exit is used.
    if (getIntent().getIntExtra("from_screen", 0) != 0) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        finishAfterTransition();
      } else {
        finish();
      }
    } else
      Transition.exit(this);
  }

  @Override
  protected void onDestroy() {
    // A fetcher still waiting for a fix stops listening with the screen.
    if (locationFetcher != null) locationFetcher.destroy();
    super.onDestroy();
  }

  private void startLocationFetcher() {
    // The waiting snackbar is shown before the permission check, so it also appears while the
    // permission prompt is up.
    displayStatus();
    // When permission is missing this returns early. Request code 1 matches the case in
    // onRequestPermissionsResult, which calls this method again once permission is granted.
    if (!checkLocationPermissions()) {
      return;
    }
    // The first call builds the fetcher. Later calls reconnect the existing one, which
    // onLocationChanged destroys after each usable fix.
    if (locationFetcher == null)
      locationFetcher = new LocationFetcher(this, 1000L, 2);
    else locationFetcher.connect();
  }

  private boolean checkLocationPermissions() {
    String[] locationPermissions = {android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION};
    return AppManager.getInstance().askUserToGrantPermission(this, locationPermissions,
            getString(R.string.please_grant_permission_location_text), 1);
  }

  @Override
  public void onLocationChanged(Location location, int provider) {
    // Only an exact 0,0 fix is skipped here, while onClick treats a zero on either axis as
    // missing; skipped fixes leave the fetcher running.
    if (location == null) return;
    if (location.getLatitude() == 0 && location.getLongitude() == 0) {
      return;
    }
    // The fix is saved first because login reads its coordinates back through
    // LocationUtils.getLastLocation.
    LocationUtils.saveLocation(this, location);
    // Stopping updates before attemptLogin keeps later fixes from starting a second login for the
    // same tap.
    if (locationFetcher != null) locationFetcher.destroy();
    if (snackbar != null) snackbar.dismiss();
    attemptLogin();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    Log.e(TAG, "onRequestPermissionsResult: " + requestCode);
    switch (requestCode) {
      case 1: {
        // Only the first grant result is checked; on denial nothing further happens.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          startLocationFetcher();
        }
        break;
      }
      default:
        break;
    }
  }

  private void displayStatus() {
    try {
      // LENGTH_INDEFINITE keeps the message up until onLocationChanged dismisses it. Each call
      // replaces the field, so only the latest snackbar is dismissed there.
      snackbar = Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), getString(R.string.waiting_for_locations_text), Snackbar.LENGTH_INDEFINITE);
      View snackView = snackbar.getView();
      TextView tv = (TextView) snackView.findViewById(R.id.snackbar_text);
      tv.setMaxLines(3);
      tv.setGravity(Gravity.CENTER_HORIZONTAL);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
      tv.setTextAppearance(this, R.style.CustomTextAppearance_Light);
      tv.setTextColor(ContextCompat.getColor(this, R.color.white));
      snackView.setBackgroundColor(ContextCompat.getColor(this, R.color.black_30));
      snackbar.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reached only from the device-type mismatch path. It sends the newly stored device type, stores
   * the returned settings through AppConfig and then repeats login with the same fields.
   */
  private void fetchAppConfig() {
    final CommonParams commonParams = new CommonParams.Builder()
            .add("device_token", Dependencies.getDeviceToken(this))
            .add("app_version", Dependencies.getAppVersionCode(this))
            .add("app_device_type", Dependencies.getDeviceType(this)).build();
    RestClient.getApiInterface(this).fetchAppConfig(commonParams.getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, false, false) {
      @Override
      public void success(BaseModel baseModel) {
        AppConfigurationModel configurationModel = new AppConfigurationModel();
        try {
          configurationModel.setData(baseModel.toResponseModel(Datum.class));
        } catch (Exception e) {
          e.printStackTrace();
        }
        Datum configurationModelData = configurationModel.getData();
        AppConfig.saveConfig(SignInActivity.this, configurationModelData);
        AppConfig.setIsBookScheduleAvailable(mActivity, configurationModel.getData().getIsSchedulingEnabled() == 1);
        // In non-release builds these two settings are written only when getConfig returns null.
        if (Config.isRelease() || AppConfig.getConfig(mActivity) == null) {
          AppConfig.setIsNLevelApp(mActivity, configurationModelData.getIsNLevel());
          AppConfig.setVertical(mActivity, configurationModelData.getVertical());
        }
        AppConfig.setIsBookScheduleAvailable(mActivity, configurationModel.getData().getIsSchedulingEnabled() == 1);
        if (configurationModelData.getCancelConfig() != null) {
          AppConfig.setCancelConfig(mActivity, configurationModelData.getCancelConfig());
        }
        AppConfig.setIsTipRequired(mActivity, configurationModel.getData().getTipEnabled() == 1);
        AppConfig.setTipType(mActivity, configurationModel.getData().getTip_type());
        // The tip location flag is true exactly when the payment step is 0.
        AppConfig.setTipLocation(mActivity, configurationModel.getData().getPaymentStep() == 0);
        AppConfig.setTipValues(mActivity, configurationModel.getData().getTipDefaultVlues());
        AppConfig.setShowPreFilledData(mActivity, configurationModel.getData().getShowPrefillData());
        AppConfig.setShowServiceProviders(mActivity, configurationModel.getData().getShowServiceProvider() == 1);
        AppConfig.setIsMultipleAgents(mActivity, configurationModel.getData().getMultipleAgents());
        AppConfig.setMultipleTaskAllowed(mActivity, configurationModel.getData().isMultipleTaskAllowed());
        AppConfig.setRecurringTask(mActivity, configurationModel.getData().isRecurring());
        AppConfig.setDeliveryTypeTemplates(mActivity, configurationModel.getData().getDeliveryTypeTemplates());
        AppConfig.saveReferralImage(mActivity, configurationModel.getData().getReferralImage());
        if (configurationModelData.getCancelConfig() != null) {
          AppConfig.setCancelConfig(mActivity, configurationModelData.getCancelConfig());
        }
        Bundle apiSuccess = new Bundle();
        apiSuccess.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
        Dependencies.mFirebaseAnalytics.logEvent("api_success", apiSuccess);
        // The second login reads the saved location again and keeps sigInInProgress set from the
        // first request.
        login();
      }

      @Override
      public void failure(APIError error) {
        // A config failure ends the attempt the same way as a login failure, so the user can tap
        // sign in again.
        sigInInProgress = false;
        btnSignIn.setText(getString(R.string.sign_in));

        Bundle apiFailure = new Bundle();
        apiFailure.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
        Dependencies.mFirebaseAnalytics.logEvent("api_failure", apiFailure);
      }
    });
  }

  private void onLoginSuccess(UserData userData) {
    // Outside white-label builds, the returned device type is adopted and a new user id replaces
    // the one in the vendor details.
    if (!UIManager.isWhiteLabel()) {
      if (userData.getData().getAndroidDeviceType() != null) {
        Dependencies.setDeviceType(mActivity, userData.getData().getAndroidDeviceType());
      }
      if (userData.getData().getNewUserId() != null) {
        userData.getData().getVendorDetails().setUserId(userData.getData().getNewUserId());
      }
    }

    // User info is saved before routing, so the screens opened below can read it.
    Utils.saveUserInfo(mActivity, userData);
    if (userData.getData().getVendorDetails().getCredits() != null) {
      AppConfig.setCredits(mActivity, userData.getData().getVendorDetails().getCredits());
    }
    Intent intent;
    Bundle bundle = new Bundle();
    bundle.putSerializable(UserData.class.getName(), userData);
    // Routing order: OTP comes first when the phone is unverified and OTP is required. Next comes
    // the payment screen for a pending amount above 0.0, then status 1 without a usable signup
    // template. Everything else goes through the status switch.
    if (userData.getData().getVendorDetails().getIsPhoneVerified() == 0 && AppConfig.getConfig(this).getIsOtpRequired()) {
      intent = new Intent(getApplicationContext(), OTPActivity.class);
      intent.putExtras(bundle);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      // finishAffinity closes this and the activities beneath it in the task, so back from the
      // next screen does not return to sign-in.
      ActivityCompat.finishAffinity(mActivity);
      overridePendingTransition(R.anim.right_in, R.anim.left_out);
    } else if (AppConfig.getConfig(this).getShowPaymentScreen() && userData.getData().getVendorDetails().getPendingAmount() > 0.0) {
      bundle.putInt("VALUE_PAYMENT", Utils.getValuePayment(userData));
      bundle.putBoolean("is_pending_payment", true);
      intent = new Intent(getApplicationContext(), MakePaymentActivity.class);
      intent.putExtras(bundle);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      ActivityCompat.finishAffinity(mActivity);
      overridePendingTransition(R.anim.right_in, R.anim.left_out);
    } else if (userData.getData().getVendorDetails().getRegistrationStatus() == 1 && (!AppConfig.getConfig(mActivity).getIsCustomerSignupTemplate() || userData.getData().getSignupTemplateData() == null || userData.getData().getSignupTemplateData().isEmpty())) {
      CommonAPIUtils.getSuperCategories(userData, mActivity, false, true);
    } else {
      switch (userData.getData().getVendorDetails().getRegistrationStatus()) {
        case 1:
          // Status 1 reaches here only when the customer signup template is enabled and the
          // template data is non-empty; it still loads categories like the branch above.
          CommonAPIUtils.getSuperCategories(userData, mActivity, false, true);
          break;
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        // These statuses mean registration is incomplete, so the custom signup fields screen is
        // shown. Status 7 and unlisted values go nowhere, and the screen is ready to sign in again.
        case 8:
          intent = new Intent(getApplicationContext(), SignupCustomFieldsActivity.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          intent.putExtras(bundle);
          startActivity(intent);
          ActivityCompat.finishAffinity(mActivity);
          overridePendingTransition(R.anim.right_in, R.anim.left_out);
          break;
        default:
          sigInInProgress = false;
          btnSignIn.setText(getString(R.string.sign_in));
          break;
      }
    }
    // This and the analytics event run on every route, including the default branch that keeps
    // this screen open.
    Dependencies.isAppFirstInstall = false;
    Bundle apiSuccess = new Bundle();
    apiSuccess.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
    Dependencies.mFirebaseAnalytics.logEvent("api_success", apiSuccess);
  }
}
