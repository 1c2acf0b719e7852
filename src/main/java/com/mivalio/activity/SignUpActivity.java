/*
 * Collects name, email, phone and password, validates them in order, and posts them together with
 * the device, location, time zone and the country and continent codes passed in. On success the
 * server's data becomes a fresh UserData. That user is saved and sent to OTPActivity when the
 * phone is unconfirmed and the configuration requires a code, otherwise to OTPActivity.goOn. A
 * failure shows its message in a dialog, with a sign-in button only for the existing-email status.
 * The picked country's dial code sits in a text view and is put in front of the digits typed for
 * the phone.
 */
package com.mivalio.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.location.LocationUtils;
import com.mivalio.models.BaseModel;
import com.mivalio.models.userdata.Data;
import com.mivalio.models.userdata.UserData;
import com.mivalio.plugin.MaterialEditText;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.socialLogin.facebook.FacebookLoginData;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Transition;
import com.mivalio.utility.UIManager;
import com.mivalio.utility.Utils;
import com.mivalio.utility.ValidateClass;
import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up of a new customer: name, email, phone and password (prefilled from the email typed
 * before, or from Facebook when FACEBOOK_DETAILS is passed). A new user goes on as after login;
 * an email that already has an account leads to sign-in (from_screen 103).
 */
public class SignUpActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Status of the signup answer when the email already has an account.
     */
    private static final int EMAIL_EXISTS = 409;

    private MaterialEditText etName, etEmail, etPhone, etPassword;
    private TextView tvCountryCode;
    private ValidateClass validateClass;
    private CountryPicker picker;
    /**
     * Set only when the intent carries FACEBOOK_DETAILS; it prefills the form and adds
     * social_token to the request.
     */
    private FacebookLoginData facebookLoginData;
    /**
     * Empty unless passed in; these codes go into ipConfig and are handed on to sign-in.
     */
    private String countryCode = "";
    private String continentCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        mActivity = this;
        validateClass = new ValidateClass(mActivity);
        // Created once and shown again on every tap of the dial code.
        picker = CountryPicker.newInstance(getString(R.string.select_country));

        etName = findViewById(R.id.etName);
        etEmail = findViewById(R.id.etEmail);
        etPhone = findViewById(R.id.etPhone);
        etPassword = findViewById(R.id.etPassword);
        tvCountryCode = findViewById(R.id.tvCountryCode);
        Country country = Country.getCountryFromSIM(this);
        // The SIM's country gives the first dial code, and +1 is used when it gives none.
        tvCountryCode.setText(country != null ? country.getDialCode() : "+1");
        Utils.setOnClickListener(this, findViewById(R.id.ibBack), tvCountryCode, findViewById(R.id.btnSignUp));
        etPassword.setOnEditorActionListener((textView, id, keyEvent) -> {
            if (id == EditorInfo.IME_ACTION_DONE) {
                attemptSignUp();
                return true;
            }
            return false;
        });
        // The same names as on the screens that open this one, for the shared-element animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            etEmail.setTransitionName("activity_email_transition");
            etPassword.setTransitionName("activity_password_transition");
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            countryCode = Utils.assign(extras.getString("country_code"), "");
            continentCode = Utils.assign(extras.getString("continent_code"), "");
            etEmail.setText(extras.getString("email_or_phone"));
            facebookLoginData = (FacebookLoginData) extras.getSerializable("FACEBOOK_DETAILS");
        }
        // Facebook values are applied after the extras, so a Facebook email replaces the one
        // passed in; when Facebook has no email, the passed one stays.
        if (facebookLoginData != null) {
            etName.setText(facebookLoginData.getName());
            if (Utils.hasData(facebookLoginData.getEmail())) {
                etEmail.setText(facebookLoginData.getEmail());
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (!Utils.preventMultipleClicks()) return;
        switch (view.getId()) {
            case R.id.ibBack:
                onBackPressed();
                break;
            case R.id.tvCountryCode:
                Utils.hideSoftKeyboard(mActivity);
                picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
                // The listener is set after show on every tap; it writes the chosen dial code and
                // closes the picker.
                picker.setListener((name, code, dialCode, flagResId) -> {
                    picker.dismiss();
                    tvCountryCode.setText(dialCode);
                });
                break;
            case R.id.btnSignUp:
                attemptSignUp();
                break;
        }
    }

    private void attemptSignUp() {
        Utils.hideSoftKeyboard(this, etPassword);
        // The keyboard is hidden first, and the request is sent only when every check passes.
        if (validate()) signUp();
    }

    /**
     * Checks run in order (name, email, phone, password) and stop at the first failure.
     */
    private boolean validate() {
        if (!validateClass.checkName(etName)) return false;
        // The boolean returned by showSnackAndRequestFocus becomes the result of validate.
        if (Utils.isEmpty(etEmail)) return validateClass.showSnackAndRequestFocus(etEmail, getString(R.string.please_enter_your_email_address));
        if (!validateClass.isEmailValid(Utils.get(etEmail))) return validateClass.showSnackAndRequestFocus(etEmail, getString(R.string.invalid_email));
        if (!validateClass.checkPhoneNumber(etPhone)) return false;
        return validateClass.checkPasswordString(etPassword, getString(R.string.password_field_required), getString(R.string.password_field_invalid));
    }

    private void signUp() {
        Location location = LocationUtils.getLastLocation(this);
        JSONObject ipConfig = new JSONObject();
        // A JSONException from put is only printed, and the object is still sent.
        try {
            ipConfig.put("country_code", countryCode);
            ipConfig.put("continent_code", continentCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The first word of the name is the first name, the rest the last name.
        String name = Utils.get(etName);
        // Example: "Ana Maria Lopez" gives first name "Ana" and last name "Maria Lopez", while
        // "Ana" alone gives an empty last name.
        int space = name.indexOf(' ');
        // The time zone is sent with the sign of getTimeZoneInMinutes flipped. The phone is the
        // dial code followed by the typed number without spaces, dashes or brackets, so "+1" and
        // "(555) 123-4567" give "+15551234567". The password goes untrimmed.
        CommonParams.Builder builder = new CommonParams.Builder()
                .add("ipConfig", ipConfig)
                .add("timezone", -Dependencies.getTimeZoneInMinutes())
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("lat", location.getLatitude())
                .add("lng", location.getLongitude())
                .add("app_device_type", Dependencies.getDeviceType(this))
                .add("first_name", space < 0 ? name : name.substring(0, space))
                .add("last_name", space < 0 ? "" : name.substring(space + 1).trim())
                .add("email", Utils.get(etEmail))
                .add("phone_no", Utils.get(tvCountryCode) + Utils.get(etPhone).replaceAll("[\\s\\-()]", ""))
                .add("password", etPassword.getText().toString());
        if (facebookLoginData != null) {
            // Ties the new account to the Facebook user ID.
            builder.add("social_token", facebookLoginData.getSocialUserID());
        }
        RestClient.getApiInterface(this).signup(builder.build().getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, true, false) {
            @Override
            public void success(BaseModel baseModel) {
                // A new UserData is built here, whereas OTPActivity updates the one it was given.
                UserData userData = new UserData();
                try {
                    userData.setData(baseModel.toResponseModel(Data.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                onSignUpSuccess(userData);
            }

            @Override
            public void failure(APIError error) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity).message(error.getMessage());
                // Only status 409 gets the sign-in button; every other failure shows just the
                // message.
                if (error.getStatusCode() == EMAIL_EXISTS) {
                    dialog.button(R.string.sign_in).listener((purpose, backpack) -> openSignIn());
                }
                dialog.build().show();
            }
        });
    }

    /**
     * Opens sign-in with the email, on top of this screen (from_screen 103), so that its sign-up
     * link comes back here.
     */
    private void openSignIn() {
        Bundle bundle = new Bundle();
        bundle.putString("email_or_phone", Utils.get(etEmail));
        bundle.putString("country_code", countryCode);
        bundle.putString("continent_code", continentCode);
        bundle.putInt("from_screen", 103);
        Intent intent = new Intent(mActivity, SignInActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * As after login: the server's device type and user id are taken, the user is saved, and the
     * phone is confirmed first when the configuration asks for it.
     */
    private void onSignUpSuccess(UserData userData) {
        // White-label builds keep their own device type and user id and ignore the server's
        // values.
        if (!UIManager.isWhiteLabel()) {
            if (userData.getData().getAndroidDeviceType() != null) {
                Dependencies.setDeviceType(mActivity, userData.getData().getAndroidDeviceType());
            }
            if (userData.getData().getNewUserId() != null) {
                userData.getData().getVendorDetails().setUserId(userData.getData().getNewUserId());
            }
        }
        // The user is marked as no longer first-time and saved before any screen opens.
        Dependencies.setFirstTime(mActivity, false);
        Utils.saveUserInfo(mActivity, userData);
        // Example: an unverified phone (0) with no code required goes straight to goOn, as does
        // any verified phone.
        if (userData.getData().getVendorDetails().getIsPhoneVerified() == 0 && AppConfig.getConfig(this).getIsOtpRequired()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(UserData.class.getName(), userData);
            // OTPActivity gets the new UserData without ONLY_PHONE, so after confirming it saves
            // and routes onward.
            Intent intent = new Intent(getApplicationContext(), OTPActivity.class);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Like goOn, this clears the task, so back from the code screen does not return to
            // sign-up.
            ActivityCompat.finishAffinity(mActivity);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else {
            OTPActivity.goOn(mActivity, userData);
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from another screen (any nonzero from_screen) on Lollipop or later,
        // finishAfterTransition plays the shared-element return using the transition names set in
        // onCreate; otherwise the usual exit runs.
        if (getIntent().getIntExtra("from_screen", 0) != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            Transition.exit(this);
        }
    }
}
