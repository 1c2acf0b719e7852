/*
 * Collects an email address, validates it and posts a forgot-password request with it. The
 * keyboard's Done action and the send button both go through attemptLogin, which checks the input
 * before getLink builds and sends the request. On success the server's message appears in a dialog
 * whose OK button leaves the screen, and both outcomes log an analytics event. Leaving depends on
 * the "from_screen" extra: a nonzero value finishes the activity directly, while zero or a missing
 * extra uses Transition.exit.
 */
package com.mivalio.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quickkangaroo.customer.R;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.models.BaseModel;
import com.mivalio.plugin.MaterialEditText;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;
import com.mivalio.utility.ValidateClass;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One id serves two purposes: it finds the back button when the screen is built, and onClick
     * matches clicks against it.
     */
    private final int iBack = R.id.ibBack;
    private MaterialEditText mEmailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.mivalio.R.layout.activity_forgot_password);
        // mActivity must be set before any request, because the response callback and the result
        // dialog use it as their context.
        mActivity = this;
        mEmailView = findViewById(com.mivalio.R.id.email);
        // Returning true for Done consumes the action once validation starts; any other action
        // returns false, so default handling goes ahead.
        mEmailView.setOnEditorActionListener((textView, id, keyEvent) -> {
            if (id == EditorInfo.IME_ACTION_DONE) {
                attemptLogin();
                return true;
            }
            return false;
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The transition name pairs this field with the caller's view for a shared-element
            // animation, an API that exists only from Lollipop on.
            mEmailView.setTransitionName("activity_email_transition");
        }

        // The field is prefilled from the "email_or_phone" extra the caller passes.
        mEmailView.setText(Utils.assign(getIntent().getStringExtra("email_or_phone"), ""));

        Button mSendLinkButton = findViewById(com.mivalio.R.id.btnSendLink);
        mSendLinkButton.setOnClickListener(view -> attemptLogin());
        Utils.setOnClickListener(this, findViewById(iBack));

    }

    /**
     * Despite its name, this method only validates the email field and starts the forgot-password
     * request; a failed check shows a snackbar, focuses the field and sends nothing.
     */
    private void attemptLogin() {

        // Reset errors.
        mEmailView.setError(null);

        // Store values at the time of the login attempt.
        final String email = Utils.get(mEmailView);

        // Check for a valid email address.
        if (Utils.isEmpty(email)) {
            // An empty field is checked before format, so blank input gets the "required" message
            // rather than the "invalid" one.
            new ValidateClass(this).showSnackAndRequestFocus(mEmailView, getString(com.mivalio.R.string.email_field_required));
        } else if (!Utils.isEmailValid(email)) {
            new ValidateClass(this).showSnackAndRequestFocus(mEmailView, getString(com.mivalio.R.string.enter_valid_email));
        } else {
            getLink(email);
        }
    }

    /*===========================================================================
	 *   API interaction between server and Android device                       *
	 *==========================================================================*/

    private void getLink(String email) {
        // The request carries two fields: the entered email and the device type.
        CommonParams commonParams = new CommonParams.Builder()
                .add("email", email)
                .add("app_device_type", Dependencies.getDeviceType(this))
                .build();

        RestClient.getApiInterface(this).forgotPassword(commonParams.getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
            @Override
            public void success(BaseModel baseModel) {
                // The OK button calls onBackPressed, so closing the dialog also leaves the screen
                // by the from_screen rule.
                new AlertDialog.Builder(mActivity)
                        .message(baseModel.getMessage())
                        .button(com.mivalio.R.string.ok_text)
                        .listener((dialog, which) -> onBackPressed())
                        .build()
                        .show();

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", bundle);
            }

            @Override
            public void failure(APIError error) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", bundle);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Clicks are dropped whenever Utils.preventMultipleClicks returns false.
        if (!Utils.preventMultipleClicks()) {
            return;
        }

        if (view.getId() == iBack)
            onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // getIntExtra returns 0 when the extra is missing, so a caller that sets nothing gets
        // Transition.exit.
        if (getIntent().getIntExtra("from_screen", 0) != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAfterTransition();
            } else finish();
        } else Transition.exit(this);
    }
}
