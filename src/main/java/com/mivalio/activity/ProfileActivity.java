/*
 * Shows the vendor's profile from the UserData passed in the starting intent and lets the user
 * edit it on the same screen. setUserData fills both the read-only text views and the edit fields
 * from the vendor details, then returns the screen to view mode; openEditProfileUI switches to
 * edit mode and turns the change-password button into a save button. Saving validates the fields,
 * sends only when isDataChanged finds a difference, and on success either starts phone
 * verification or refreshes the screen. A picture picked through ImageChooser or ImageUtils
 * reaches loadImage, which sets imageFile and sendPic for the next save. goBack hands the possibly
 * updated UserData back to the caller.
 */
package com.mivalio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatImageButton;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;
import com.mivalio.R;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.models.BaseModel;
import com.mivalio.models.userdata.ProfilePojo;
import com.mivalio.models.userdata.UserData;
import com.mivalio.models.userdata.VendorDetails;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.MultipartParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.ImageUtils;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;
import com.mivalio.utility.ValidateClass;
import com.mivalio.utility.imagepicker.ImageChooser;

import java.io.File;
import java.util.List;

import jp.wasabeef.glide.transformations.ColorFilterTransformation;

/**
 * This Activity is used to show user profile
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener, ImageChooser.OnImageSelectListener {

    private ImageView ivAddImage, ivCustomerImage, ivBackgroundImage;
    private RelativeLayout rlFleetImage;
    private TextView tvCountryCode, tvEmail, tvName, tvPhoneNumber, tvMoreInfo;
    private AppCompatImageButton ibBack, btnEditProfile;
    private EditText etName, etEmail, etPhone;
    private LinearLayout llPhoneNumber;
    private Button btnChangePassword;
    /**
     * True only after loadImage has shown a newly picked picture; setUserData resets it. It makes
     * isDataChanged report a change and decides whether imageFile is uploaded.
     */
    private Boolean sendPic = false;
    /**
     * Thumbnail file of the last picked image. setUserData does not clear it, so sendPic alone
     * decides whether it is sent.
     */
    private File imageFile;
    /**
     * The local number and dial code sent by the last save, kept so they can be written back into
     * the fields once verification returns in onActivityResult.
     */
    private String mPhoneNumber, mCountryCode;
    private CountryPicker picker;
    /**
     * Received from the starting intent, replaced by the More Info result and returned in goBack;
     * vendorData is always re-read from it by setUserData.
     */
    private UserData userData;
    private VendorDetails vendorData;
    private ValidateClass validateClass;
    private ProgressBar pbCustomerImage;
    /**
     * True between openEditProfileUI and saveProfileUI; it decides what the back action and the
     * save/change-password button do.
     */
    private boolean isEditProfile;
    private ImageChooser mImageChooser;
    /**
     * Created lazily in onRequestPermissionsResult; onActivityResult reads it for request codes
     * 502 and 503.
     */
    private ImageUtils imageUtils;
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Call this to set the content of the activity from its XML layout
        setContentView(R.layout.activity_profile);
        mActivity = ProfileActivity.this;
        // The UserData extra must be present, since its vendor details are read right away.
        userData = (UserData) getIntent().getSerializableExtra(UserData.class.getName());
        vendorData = userData.getData().getVendorDetails();
        initializeData();
        setFilter();
        setUserData();
        tvMoreInfo.setVisibility(userData.getData().getSignupTemplateData().isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * This method is used for initialize data.
     */
    private void initializeData() {
        picker = CountryPicker.newInstance(getString(R.string.select_country));
        validateClass = new ValidateClass(mActivity);
        mImageChooser = new ImageChooser(this);
        ibBack = (AppCompatImageButton) findViewById(com.quickkangaroo.customer.R.id.ibBack);
        ((TextView) findViewById(com.quickkangaroo.customer.R.id.tvHeading)).setText(getString(R.string.my_profile));
        ivCustomerImage = (ImageView) findViewById(R.id.ivCustomerImage);
        ivBackgroundImage = (ImageView) findViewById(R.id.ivBackgroudimg);
        rlFleetImage = (RelativeLayout) findViewById(R.id.rlFleetImage);
        pbCustomerImage = (ProgressBar) findViewById(R.id.pbCustomerImage);
        etName = (EditText) findViewById(R.id.etName);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPhone = (EditText) findViewById(R.id.etPhone);
        tvCountryCode = (TextView) findViewById(R.id.tvCountryCode);
        // Starting dial code comes from the SIM country, or "+1" when none is found; setUserData
        // normally replaces it with the code split from the stored number.
        Country country = Country.getCountryFromSIM(this);
        tvCountryCode.setText(country != null ? country.getDialCode() : "+1");
        btnEditProfile = (AppCompatImageButton) findViewById(R.id.btnEditProfile);
        btnChangePassword = (Button) findViewById(com.quickkangaroo.customer.R.id.btnChangePassword);
        tvName = (TextView) findViewById(R.id.tvName);
        tvEmail = (TextView) findViewById(R.id.tvEmail);
        tvPhoneNumber = (TextView) findViewById(R.id.tvPhoneNumber);
        ivAddImage = (ImageView) findViewById(R.id.ivAddImage);
        llPhoneNumber = (LinearLayout) findViewById(R.id.llPhoneNumber);
        tvMoreInfo = (TextView) findViewById(R.id.tvMoreInfo);
        AppCompatImageButton header_option = (AppCompatImageButton) findViewById(R.id.header_option);
        // This activity is the single click listener for all these views; onClick tells them apart
        // by id.
        Utils.setOnClickListener(this, ibBack, ivCustomerImage, rlFleetImage, tvCountryCode,
                header_option, btnEditProfile, btnChangePassword, tvMoreInfo);
    }

    /**
     * Moves the focus from the name field to the phone field on the "next" action.
     */
    private void setFilter() {
        // Returning true consumes the "next" action so the default focus move does not also run.
        etName.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                etPhone.requestFocus();
                return true;
            }
            return false;
        });
    }

    /**
     * This method is used set user data.
     */
    private void setUserData() {
        // Clears a picked but unsaved picture so it no longer counts as a change.
        sendPic = false;
        vendorData = userData.getData().getVendorDetails();
        // The two name parts are joined with a space and trimmed, so an empty first or last name
        // leaves no stray space; isDataChanged compares the field against this same form.
        etName.setText(Utils.assign(vendorData.getFirstName() + " " + vendorData.getLastName()).trim());
        tvName.setText(Utils.assign(vendorData.getFirstName() + " " + vendorData.getLastName()).trim());
        etEmail.setText(vendorData.getEmail());
        tvEmail.setText(vendorData.getEmail());
        try {
            // The stored number is split into dial code and local part for the two edit fields. If
            // splitting throws for any reason, the SIM dial code is used and the whole stored
            // number goes into the phone field.
            String[] numbers = Utils.splitNumberByCode(this, vendorData.getPhoneNo());
            tvCountryCode.setText(numbers[0]);
            etPhone.setText(numbers[1]);
        } catch (Exception e) {
            Country country = Country.getCountryFromSIM(this);
            tvCountryCode.setText(country != null ? country.getDialCode() : "+1");
            etPhone.setText(vendorData.getPhoneNo());
        }
        tvPhoneNumber.setText(Utils.assign(vendorData.getPhoneNo()));
        // With an image URL, two loads run: a circle-cropped avatar that hides the progress bar
        // when its bitmap arrives, and a background copy tinted by a black color filter. Without
        // one, the placeholder is shown and the progress bar is hidden.
        if (Utils.hasData(vendorData.getVendorImage())) {
            pbCustomerImage.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .asBitmap()
                    .apply(new RequestOptions()
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .placeholder(R.drawable.ic_profile_placeholder)
                            .circleCrop())
                    .load(vendorData.getVendorImage())
                    .into(new BitmapImageViewTarget(ivCustomerImage) {
                        @Override
                        protected void setResource(Bitmap bitmap) {
                            ivCustomerImage.setImageBitmap(bitmap);
                            pbCustomerImage.setVisibility(View.GONE);
                        }
                    });
            Glide.with(this)
                    .asBitmap()
                    .apply(new RequestOptions()
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .load(vendorData.getVendorImage())
                    .apply(RequestOptions.bitmapTransform(new ColorFilterTransformation(android.support.v4.content.ContextCompat.getColor(this, R.color.black))))
                    .into(new BitmapImageViewTarget(ivBackgroundImage) {
                        @Override
                        protected void setResource(Bitmap bitmap) {
                            ivBackgroundImage.setImageBitmap(bitmap);
                        }
                    });
        } else {
            pbCustomerImage.setVisibility(View.GONE);
            ivCustomerImage.setImageResource(R.drawable.ic_profile_placeholder);
        }
        // Every refresh ends in view mode, which also hides any edit fields left open.
        saveProfileUI();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        // Clicks that Utils.preventMultipleClicks rejects are dropped before any action runs.
        if (!Utils.preventMultipleClicks())
            return;
        switch (v.getId()) {
            case R.id.rlFleetImage:
            case R.id.ivCustomerImage:
                mImageChooser.selectImage();
                break;
            case com.quickkangaroo.customer.R.id.ibBack:
                performBackAction();
                break;
            case R.id.header_option:
                logout();
                break;
            case com.quickkangaroo.customer.R.id.btnChangePassword:
                // The same button saves in edit mode and opens the change-password screen in view
                // mode.
                if (isEditProfile) {
                    editProfileAction();
                } else {
                    Transition.startActivity(this, ChangePasswordActivity.class);
                }
                break;
            case R.id.tvCountryCode:
                Utils.hideSoftKeyboard(mActivity);
                picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
                // The listener is set again on each opening; the chosen country only supplies its
                // dial code to the field.
                picker.setListener((name, code, dialCode, flagResId) -> {
                    picker.dismiss();
                    tvCountryCode.setText(dialCode);
                });
                break;
            case R.id.btnEditProfile:
                openEditProfileUI();
                break;
            case R.id.tvMoreInfo:
                openMoreInformation();
                break;
        }
    }

    private void openMoreInformation() {
        // Request code 519 is matched in onActivityResult, where the returned UserData replaces
        // the current one.
        Bundle bundle = new Bundle();
        bundle.putSerializable(UserData.class.getName(), userData);
        Transition.transitForResult(this, MoreInfoActivity.class, 519, bundle);
    }

    /**
     * This method is used open edit profile UI
     */
    private void openEditProfileUI() {
        // Enabling the image views lets their clicks reach the image chooser; saveProfileUI
        // disables them again so pictures can only be picked while editing.
        isEditProfile = true;
        Utils.setVisibility(View.GONE, tvName, tvEmail, tvPhoneNumber, btnEditProfile, tvMoreInfo);
        Utils.setVisibility(View.VISIBLE, etName, etEmail, llPhoneNumber, ivAddImage);
        btnChangePassword.setText(R.string.save);
        rlFleetImage.setEnabled(true);
        ivCustomerImage.setEnabled(true);
        ivBackgroundImage.setEnabled(true);
    }

    /**
     * This method is used save profile UI
     */
    private void saveProfileUI() {
        isEditProfile = false;
        Utils.setVisibility(View.VISIBLE, tvName, tvEmail, tvPhoneNumber, btnEditProfile);
        Utils.setVisibility(View.GONE, etName, etEmail, llPhoneNumber, ivAddImage);
        btnChangePassword.setText(R.string.change_password);
        rlFleetImage.setEnabled(false);
        ivCustomerImage.setEnabled(false);
        ivBackgroundImage.setEnabled(false);
        // The More Info link only shows when the signup template data is not empty.
        tvMoreInfo.setVisibility(userData.getData().getSignupTemplateData().isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens for the "from_change_password" broadcast so the password success message can be
        // shown here. It is registered once at a time and let go when the screen is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("from_change_password"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    /**
     * This method is used handle click listener on back button.
     */
    private void performBackAction() {
        // Three outcomes: edit mode with unsaved changes asks for confirmation first; edit mode
        // without changes just returns to view mode; view mode returns the result and closes.
        if (isEditProfile && isDataChanged()) {
            new OptionsDialog.Builder(mActivity)
                    .message(R.string.sure_to_back_changes_profile)
                    .listener(new OptionsDialog.Listener() {
                        @Override
                        public void performPositiveAction(int requestCode, Bundle bundle) {
                            if (isEditProfile) {
                                // Discarding refills every field from the stored vendor details,
                                // which also leaves edit mode.
                                setUserData();
                            } else {
                                goBack();
                            }
                            isEditProfile = false;
                            // Signup template data is reloaded from the copy Dependencies keeps,
                            // which the save path stores after a successful update.
                            userData.getData().setSignupTemplateData(Dependencies.getSignupTemplate(ProfileActivity.this));
                        }

                        @Override
                        public void performNegativeAction(int requestCode, Bundle bundle) {

                        }
                    }).build().show();
        } else if (isEditProfile) {
            setUserData();
        } else {
            goBack();
        }
    }

    private void goBack() {
        // The current UserData goes back under its class name with RESULT_OK, so the caller
        // receives any details updated here.
        Bundle bundle = new Bundle();
        bundle.putSerializable(UserData.class.getName(), userData);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * This method is used to check edit profile input.
     */
    private void editProfileAction() {
        // Without a connection an alert is shown and nothing is validated or sent.
        if (Utils.internetCheck(mActivity)) {
            if (validate()) {
                editProfile();
            }
        } else {
            new AlertDialog.Builder(mActivity)
                    .message(getString(R.string.no_internet_try_again))
                    .build().show();
        }
    }

    /**
     * This method is used validate edit profile fields.
     *
     * @return true if successfully validate.
     */
    private Boolean validate() {
        // The name is checked first; the phone number is only checked when the name passes.
        if (!validateClass.checkName(etName)) {
            return false;
        }
        return validateClass.checkPhoneNumber(etPhone);
    }

    private boolean isDataChanged() {
        // Utils.get reads the field text, which is compared with the same joined and trimmed name
        // setUserData wrote there.
        boolean nameUpdated = !Utils.get(etName).equals(Utils.assign(vendorData.getFirstName() + " " + vendorData.getLastName()).trim());
        boolean phoneNumberUpdated;
        try {
            String[] numbers = Utils.splitNumberByCode(this, vendorData.getPhoneNo());
            // Either the dial code or the local part differing counts as a change. For example, a
            // split of {"+1", "5551234"} against fields "+1" and "5551234" gives no change.
            phoneNumberUpdated = !Utils.get(tvCountryCode).equals(Utils.assign(numbers[0])) || !Utils.get(etPhone).equals(Utils.assign(numbers[1]));
        } catch (Exception e) {
            // If the stored number cannot be split, the phone always counts as changed, so back
            // asks for confirmation and a save is always sent.
            phoneNumberUpdated = true;
        }
        return sendPic || nameUpdated || phoneNumberUpdated;
    }

    /**
     * this method is used update profile to api.
     */
    private void editProfile() {
        // With nothing changed no request is made; the screen simply returns to view mode.
        if (!isDataChanged()) {
            setUserData();
            return;
        }
        String firstName, lastName;

        try {
            // The first word is the first name and the rest is the last name. For example, "Mary
            // Ann Lee" gives "Mary" and " Ann Lee", and the trim below makes it "Ann Lee".
            String[] name = etName.getText().toString().split(" ");
            firstName = name[0];
            lastName = etName.getText().subSequence(name[0].length(),
                    etName.getText().toString().length()).toString();

        } catch (Exception e) {
            e.printStackTrace();
            firstName = etName.getText().toString();
            lastName = "";
        }

        mPhoneNumber = etPhone.getText().toString().trim();
        mCountryCode = tvCountryCode.getText().toString().trim();

        // The number is sent as dial code plus local part, e.g. "+1" and "5551234" become
        // "+15551234". The OTP flag is sent as 1 or 0 from AppConfig.
        MultipartParams.Builder builder = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("app_device_type", Dependencies.getDeviceType(this))
                .add("first_name", Utils.capitaliseWords(firstName.trim()))
                .add("last_name", Utils.capitaliseWords(lastName.trim()))
                .add("is_otp_verification_needed", AppConfig.getConfig(mActivity).getIsOtpRequired() ? 1 : 0)
                .add("phone_no", mCountryCode + mPhoneNumber);
        // The image is attached only when one was picked during this edit.
        if (imageFile != null && sendPic) {
            builder.addFile("vendor_image", imageFile);
        }
        RestClient.getApiInterface(mActivity)
                .updateProfile(builder.build().getMap())
                .enqueue(new ResponseResolver<BaseModel>(this, true, true) {
                    @Override
                    public void success(BaseModel baseModel) {
                        ProfilePojo profilePojo = new ProfilePojo();
                        try {
                            profilePojo.setData(baseModel.toResponseModel(VendorDetails.class));
                            userData.getData().setVendorDetails(profilePojo.getData());
                            Dependencies.saveSignupTemplates(userData.getData().getSignupTemplateData(), ProfileActivity.this);
                        } catch (Exception e) {
                            // Details that cannot be read leave the form in edit mode, to try again.
                            e.printStackTrace();
                            new AlertDialog.Builder(mActivity).message(getString(R.string.please_try_again)).build().show();
                            return;
                        }
                        // The null check keeps a missing flag from being unboxed. A value of 1
                        // means the phone changed, so the OTP screen opens in phone-only mode, and
                        // its result comes back under request code 555.
                        if (profilePojo.getData().getIsPhoneChanged() != null && profilePojo.getData().getIsPhoneChanged() == 1) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(UserData.class.getName(), userData);
                            Intent intent = new Intent(mActivity, OTPActivity.class);
                            intent.putExtras(bundle);
                            intent.putExtra("ONLY_PHONE", true);
                            startActivityForResult(intent, 555);
                        } else {
                            // Without a phone change the update is complete: the screen is
                            // refreshed from the new vendor details and the success events are
                            // logged.
                            Utils.snackbarSuccess(mActivity, getString(R.string.profile_updated), ibBack);
                            setUserData();
                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "profile_edit_success");
                            Dependencies.mFirebaseAnalytics.logEvent("profile_edit_success", bundle);
                            Bundle apiSuccess = new Bundle();
                            apiSuccess.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                            Dependencies.mFirebaseAnalytics.logEvent("api_success", apiSuccess);
                        }
                    }

                    @Override
                    public void failure(APIError error) {
                        // A failure only logs an analytics event, and the form stays in edit mode
                        // with the entered values.
                        Bundle apiFailure = new Bundle();
                        apiFailure.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                        Dependencies.mFirebaseAnalytics.logEvent("api_failure", apiFailure);
                    }
                });
    }

    /**
     * Starts the camera or the gallery once the requested permission is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (imageUtils == null) {
            imageUtils = new ImageUtils(this);
        }

        // Permission request code 2 opens the camera and 4 opens the gallery. Each sets the result
        // code, 502 or 503, that onActivityResult hands back to ImageUtils.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 2:
                    imageUtils.setCameraRequestCode(502);
                    imageUtils.startCamera();
                    break;
                case 4:
                    imageUtils.setGalleryRequestCode(503);
                    imageUtils.openGallery();
                    break;
            }

        } else {
            // A denied permission only shows a message, and no picker opens.
            Utils.snackBar(this, getString(R.string.permission_was_not_granted_text));
        }
    }

    /**
     * This method is used for load image by path.
     */
    @Override
    public void loadImage(List<ChosenImage> path) {
        // Only the first chosen image is used, and only through its thumbnail path; a null or
        // empty list, or a missing path, means no picture changes.
        if (path != null && path.size() > 0) {
            try {
                if (path.get(0).getThumbnailPath() != null && Utils.hasData(path.get(0).getThumbnailPath())) {
                    imageFile = new File(path.get(0).getThumbnailPath());
                    Glide.with(this)
                            .asBitmap()
                            .apply(new RequestOptions()
                                    .fitCenter()
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .placeholder(R.drawable.ic_profile_placeholder)
                                    .circleCrop())
                            .load(imageFile)
                            .into(new BitmapImageViewTarget(ivCustomerImage) {
                                @Override
                                protected void setResource(Bitmap bitmap) {
                                    ivCustomerImage.setImageBitmap(bitmap);
                                    pbCustomerImage.setVisibility(View.GONE);
                                }
                            });
                    // Set once the load is started, so the next save uploads imageFile even before
                    // the bitmap appears.
                    sendPic = true;
                }
            } catch (Exception e) {
                // Any error while preparing the picture shows a retry alert and leaves sendPic as
                // it was.
                new AlertDialog.Builder(mActivity)
                        .message(getString(R.string.please_try_again))
                        .build().show();
            }
        } else {
            new AlertDialog.Builder(mActivity)
                    .message(getString(R.string.please_try_again))
                    .build().show();
        }
    }

    /**
     * Shows a success message shortly after the password has been changed.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The success message is posted one second later on this thread's Handler, rather than
            // shown at once.
            new Handler().postDelayed(() -> Utils.snackbarSuccess(ProfileActivity.this.mActivity,
                    getString(R.string.password_updated), ibBack), 1000);
        }
    };

    /**
     * A result has been returned here from a started activity.
     *
     * @param requestCode - which activity has been return
     * @param resultCode  - data recieved or not
     * @param intent      - Intent data from result activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 519:
                if (resultCode == RESULT_OK) {
                    // Only an OK result replaces userData; the screen is then refilled from it.
                    userData = (UserData) intent.getSerializableExtra(UserData.class.getName());
                    setUserData();
                }
                break;
            case 555:
                // If the phone was not verified, nothing changes and the form stays as it was.
                if (resultCode != RESULT_OK) break;
                Utils.snackbarSuccess(mActivity, getString(R.string.profile_updated), ibBack);
                setUserData();
                // setUserData refills the fields from vendorData, then the submitted dial code and
                // number are written back into the edit fields.
                etPhone.setText(mPhoneNumber);
                tvCountryCode.setText(mCountryCode);
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "profile_edit_success");
                Dependencies.mFirebaseAnalytics.logEvent("profile_edit_success", bundle);
                Bundle apiSuccess = new Bundle();
                apiSuccess.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", apiSuccess);
                break;
            // The image chooser's request codes are passed on to it.
            case Picker.PICK_IMAGE_DEVICE:
                mImageChooser.onActivityResult(requestCode, resultCode, intent);
                break;
            case Picker.PICK_IMAGE_CAMERA:
                mImageChooser.onActivityResult(requestCode, resultCode, intent);
                break;
            // The camera and the gallery opened after a permission grant leave the picture to ImageUtils.
            case 502:
            case 503:
                // Only an OK result is handed on; loadImage shows a retry alert when ImageUtils
                // returns no image.
                if (resultCode == RESULT_OK) loadImage(imageUtils.getChosenImage(requestCode, intent));
                break;
        }
    }

    private void logout() {
    }
}
