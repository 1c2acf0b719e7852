/*
 * Phone confirmation screen. It reads the UserData and the ONLY_PHONE flag from the intent, then
 * posts the typed code with the access token to the verify endpoint. On success it either returns
 * to its caller or saves the refreshed user and routes onward through goOn. The resend link asks
 * the server for a new code with the same token and device type and only shows the server's
 * message. goOn is static so that SignUpActivity can use the same routing when no code is needed;
 * it builds one intent, clears the back stack and starts the chosen screen.
 */
package com.mivalio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.BaseModel;
import com.mivalio.models.userdata.Data;
import com.mivalio.models.userdata.UserData;
import com.mivalio.plugin.MaterialEditText;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.CommonAPIUtils;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;
import com.mivalio.utility.ValidateClass;

/**
 * Confirms the user's phone number with the code the server sent to it (the code can be sent
 * again). Opened after login or sign-up, it then goes on as after login; opened with ONLY_PHONE
 * (a phone change on the profile), it returns RESULT_OK to its caller instead.
 */
public class OTPActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Received from the caller. Its vendor details give the phone shown, and after a successful
     * check its data is replaced by the server's answer before it is saved.
     */
    private UserData userData;
    private MaterialEditText etOtp;
    /**
     * True when the screen is opened only to confirm a changed phone; success then just sets
     * RESULT_OK and closes, leaving userData untouched.
     */
    private boolean onlyPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        mActivity = this;
        // Read without a null check, and the phone text below dereferences it, so callers must
        // pass the UserData under its class name.
        userData = (UserData) getIntent().getSerializableExtra(UserData.class.getName());
        onlyPhone = getIntent().getBooleanExtra("ONLY_PHONE", false);

        TextView tvPhone = findViewById(R.id.tvPhone);
        tvPhone.setText(getString(R.string.signin_otp_sent_to, userData.getData().getVendorDetails().getPhoneNo()));
        etOtp = findViewById(R.id.etOtp);
        // The keyboard's Done action submits like the verify button; returning true consumes it,
        // and any other action falls through to the default handling.
        etOtp.setOnEditorActionListener((textView, id, keyEvent) -> {
            if (id == EditorInfo.IME_ACTION_DONE) {
                verifyOtp();
                return true;
            }
            return false;
        });
        Utils.setOnClickListener(this, findViewById(R.id.ibBack), findViewById(R.id.btnVerify), findViewById(R.id.tvResend));
    }

    @Override
    public void onClick(View view) {
        // When Utils.preventMultipleClicks returns false the click is ignored entirely, back
        // button included.
        if (!Utils.preventMultipleClicks()) return;
        switch (view.getId()) {
            case R.id.ibBack:
                onBackPressed();
                break;
            case R.id.btnVerify:
                verifyOtp();
                break;
            case R.id.tvResend:
                resendOtp();
                break;
        }
    }

    private void verifyOtp() {
        Utils.hideSoftKeyboard(this, etOtp);
        // An empty code is refused here with a snack bar and focus on the field, and no request is
        // sent.
        if (Utils.isEmpty(etOtp)) {
            new ValidateClass(this).showSnackAndRequestFocus(etOtp, getString(R.string.signin_otp_required));
            return;
        }
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("otp", Utils.get(etOtp))
                .add("app_device_type", Dependencies.getDeviceType(this))
                .build();
        RestClient.getApiInterface(this).verifyOtp(commonParams.getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
            @Override
            public void success(BaseModel baseModel) {
                // A phone change needs no new user data, so the caller is told through RESULT_OK
                // and this screen closes before anything is saved.
                if (onlyPhone) {
                    setResult(RESULT_OK);
                    Transition.exit(mActivity);
                    return;
                }
                // If the answer cannot be turned into Data, the exception is only printed, and the
                // UserData passed in is saved and routed with its old data.
                try {
                    userData.setData(baseModel.toResponseModel(Data.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Saved before goOn starts the next screen.
                Utils.saveUserInfo(mActivity, userData);
                goOn(mActivity, userData);
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    private void resendOtp() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("app_device_type", Dependencies.getDeviceType(this))
                .build();
        RestClient.getApiInterface(this).resendOtp(commonParams.getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
            @Override
            public void success(BaseModel baseModel) {
                Utils.snackBarSuccess(mActivity, baseModel.getMessage());
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    /**
     * Goes on as after login once the phone needs no confirmation: to payment when an amount is
     * pending and the configuration shows the payment screen, to the signup fields while the
     * registration is incomplete (status 2 to 6 or 8), else to the offerings.
     */
    static void goOn(Activity activity, UserData userData) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(UserData.class.getName(), userData);
        Intent intent;
        // Payment is checked before registration status. With the payment screen on and a pending
        // amount of, say, 5, MakePaymentActivity opens even when registration is incomplete.
        if (AppConfig.getConfig(activity).getShowPaymentScreen() && userData.getData().getVendorDetails().getPendingAmount() > 0) {
            bundle.putInt("VALUE_PAYMENT", Utils.getValuePayment(userData));
            bundle.putBoolean("is_pending_payment", true);
            intent = new Intent(activity, MakePaymentActivity.class);
        } else {
            // Example: status 4 opens SignupCustomFieldsActivity, while status 1 or 7 falls to the
            // default branch.
            switch (userData.getData().getVendorDetails().getRegistrationStatus()) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 8:
                    intent = new Intent(activity, SignupCustomFieldsActivity.class);
                    break;
                default:
                    // Returns early, so the flags, finishAffinity and animation below apply only
                    // to the two screens chosen above; the rest is left to
                    // CommonAPIUtils.getSuperCategories.
                    CommonAPIUtils.getSuperCategories(userData, activity, false, true);
                    return;
            }
        }
        intent.putExtras(bundle);
        // CLEAR_TOP together with finishAffinity, which closes the calling activity and those
        // beneath it in the task, keeps back on the new screen from returning to this flow.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        ActivityCompat.finishAffinity(activity);
        // The animation is set on the calling activity right after it starts the new one.
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void onBackPressed() {
        Transition.exit(this);
    }
}
