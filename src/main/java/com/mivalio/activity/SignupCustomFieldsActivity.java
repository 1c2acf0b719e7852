package com.mivalio.activity;

import android.os.Bundle;

import com.mivalio.R;
import com.mivalio.models.userdata.Data;
import com.mivalio.utility.CommonAPIUtils;
import com.mivalio.utility.Utils;

/**
 * The signup fields a user must fill before going on (registration status 2 to 6 or 8, after
 * login or sign-up). Once they are saved the user is saved and goes on to the offerings.
 */
public class SignupCustomFieldsActivity extends SignupTemplateActivity {

    /**
     * The status range and the next screen are documented on the class; this screen only sets the
     * heading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFields(R.string.signin_signup_fields_heading);
    }

    /**
     * Deletes the picture at the position of the field marked by setCustomFieldPosition.
     */
    public void deleteCustomFieldImage(int position) {
        // The picture's field must already be marked by setCustomFieldPosition, because
        // deleteImage works on the marked field.
        deleteImage(position);
    }

    @Override
    protected void onSaved(Data data) {
        // The server's answer replaces the held data and is stored before the offerings load, so
        // they load with the saved fields.
        userData.setData(data);
        Utils.saveUserInfo(mActivity, userData);
        CommonAPIUtils.getSuperCategories(userData, mActivity, false, true);
    }
}
