package com.mivalio.activity;

import android.content.Intent;
import android.os.Bundle;

import com.mivalio.R;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.userdata.Data;
import com.mivalio.models.userdata.UserData;
import com.mivalio.utility.Transition;

/**
 * The user's signup fields, opened from the profile (request 519). Once they are saved the
 * UserData with the saved fields is returned under UserData.class.getName() with RESULT_OK.
 */
public class MoreInfoActivity extends SignupTemplateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields are shown under the more-info heading.
        showFields(R.string.signin_more_info_heading);
    }

    /**
     * Deletes the picture at the position of the field marked by setCustomFieldPosition.
     */
    public void deleteCustomFieldImageSignup(int position) {
        deleteImage(position);
    }

    @Override
    protected void onSaved(Data data) {
        // The saved fields replace the user's and are stored before the user is returned, so the
        // caller and later reads agree.
        userData.getData().setSignupTemplateData(data.getSignupTemplateData());
        Dependencies.saveSignupTemplates(userData.getData().getSignupTemplateData(), mActivity);
        Intent intent = new Intent();
        intent.putExtra(UserData.class.getName(), userData);
        setResult(RESULT_OK, intent);
        Transition.exit(mActivity);
    }
}
