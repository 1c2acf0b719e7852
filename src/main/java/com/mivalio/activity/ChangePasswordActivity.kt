/*
 * Lets the signed-in user change their password from three masked text fields, each with an eye
 * button that toggles whether its text is shown. Tapping the submit button runs validate() first,
 * and applyPassword() runs only when validate() returns true. applyPassword() posts the old and
 * new passwords with the stored access token. On success it stores the access token returned in
 * the response and shows a dialog. Closing that dialog leaves the screen through the same exit
 * transition as the back button.
 */
package com.mivalio.activity

import android.os.Bundle
import android.view.View

import com.mivalio.R
import com.mivalio.appdata.Dependencies
import com.mivalio.dialog.AlertDialog
import com.mivalio.models.BaseModel
import com.mivalio.models.userdata.Data
import com.mivalio.models.userdata.UserData
import com.mivalio.retrofit2.APIError
import com.mivalio.retrofit2.CommonParams
import com.mivalio.retrofit2.ResponseResolver
import com.mivalio.retrofit2.RestClient
import com.mivalio.structure.BaseActivity
import com.mivalio.utility.BulletPassTransformationMethod
import com.mivalio.utility.FilterUtils
import com.mivalio.utility.Transition
import com.mivalio.utility.Utils
import com.mivalio.utility.ValidateClass
import kotlinx.android.synthetic.main.activity_change_password.*

class ChangePasswordActivity : BaseActivity(), View.OnClickListener {

    // Shared by every check in validate(); it sets the field errors and focus and supplies the
    // Boolean that validate() returns.
    private val validateClass = ValidateClass(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        setData()
        // One listener, this activity, handles the back button, the submit button and the three
        // eye buttons, and onClick tells them apart by view id.
        Utils.setOnClickListener(
                this,
                ibBack,
                btnChangePassword,
                ibViewOldPassword,
                ibViewNewPassword,
                ibViewConfirmPassword)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ibBack -> onBackPressed()
            // Each eye button masks the field if it is currently shown, otherwise reveals it, keeping the cursor position
            R.id.ibViewOldPassword -> {
                // A null transformation method means the text is currently visible, because
                // setData() gives every field the bullet mask at startup. So on a field's first
                // tap this is false, the text is revealed and the icon switches to the active eye.
                val isShow = etOldPassword.transformationMethod == null
                val cursorPosition = etOldPassword.selectionStart
                if (isShow) {
                    etOldPassword.transformationMethod = BulletPassTransformationMethod()
                    ibViewOldPassword.setImageResource(R.drawable.ic_eye_inactive)
                } else {
                    etOldPassword.transformationMethod = null
                    ibViewOldPassword.setImageResource(R.drawable.ic_eye_active)
                }
                // Restores the caret position read before the toggle, so switching the mask does
                // not leave the caret somewhere else.
                etOldPassword.setSelection(cursorPosition)
            }
            R.id.ibViewNewPassword -> {
                val isShow = etNewPassword.transformationMethod == null
                val cursorPosition = etNewPassword.selectionStart
                if (isShow) {
                    etNewPassword.transformationMethod = BulletPassTransformationMethod()
                    ibViewNewPassword.setImageResource(R.drawable.ic_eye_inactive)
                } else {
                    etNewPassword.transformationMethod = null
                    ibViewNewPassword.setImageResource(R.drawable.ic_eye_active)
                }
                etNewPassword.setSelection(cursorPosition)
            }
            R.id.ibViewConfirmPassword -> {
                val isShow = etConfirmPassword.transformationMethod == null
                val cursorPosition = etConfirmPassword.selectionStart
                if (isShow) {
                    etConfirmPassword.transformationMethod = BulletPassTransformationMethod()
                    ibViewConfirmPassword.setImageResource(R.drawable.ic_eye_inactive)
                } else {
                    etConfirmPassword.transformationMethod = null
                    ibViewConfirmPassword.setImageResource(R.drawable.ic_eye_active)
                }
                etConfirmPassword.setSelection(cursorPosition)
            }
            R.id.btnChangePassword -> {
                // Nothing is sent unless every rule in validate() passes.
                if (!validate()) return
                applyPassword()
            }
        }
    }

    private fun setData() {
        tvHeading.setText(R.string.change_password)
        FilterUtils.setPasswordFilter(etOldPassword, 25)
        FilterUtils.setPasswordFilter(etNewPassword, 25)
        FilterUtils.setPasswordFilter(etConfirmPassword, 25)
        // All three fields start masked. This keeps the eye toggles in onClick in step with what
        // the user sees.
        etConfirmPassword.transformationMethod = BulletPassTransformationMethod()
        etNewPassword.transformationMethod = BulletPassTransformationMethod()
        etOldPassword.transformationMethod = BulletPassTransformationMethod()

    }

    private fun applyPassword() {
        // Only the old and new passwords are sent. The confirmation field is checked only on the
        // device, in validate().
        val params = CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(mActivity))
                .add("current_password", etOldPassword.text.toString())
                .add("new_password", etNewPassword.text.toString())
                .add("app_device_type", Dependencies.getDeviceType(this))
                .build()
        RestClient.getApiInterface(this)
                .changePassword(params.map)
                .enqueue(object : ResponseResolver<BaseModel>(this@ChangePasswordActivity, true, true) {
                    override fun success(response: BaseModel?) {
                        val userData = UserData()
                        response?.let {
                            // The response body is converted to Data, and the access token it
                            // carries replaces the stored one. If the response is null, nothing is
                            // saved, but the success dialog is still shown.
                            userData.data = it.toResponseModel(Data::class.java)
                            Dependencies.saveAccessToken(this@ChangePasswordActivity, userData.data.accessToken)
                        }

                        AlertDialog.Builder(this@ChangePasswordActivity)
                                .message(getString(R.string.password_updated))
                                .listener(object : AlertDialog.Listener {
                                    override fun performPostAlertAction(purpose: Int, backpack: Bundle?) {
                                        // Dismissing the dialog goes through onBackPressed(), so
                                        // leaving the screen uses the same exit transition as the
                                        // back button.
                                        onBackPressed()
                                    }
                                })
                                .build()
                                .show()
                    }

                    // This activity adds no handling of its own for a failed request.
                    override fun failure(error: APIError?) {}
                })
    }

    // Both the back button and the success dialog call this exit transition instead of the default
    // back handling.
    override fun onBackPressed() {
        Transition.exit(this)
    }

    // Checks run in a fixed order, and only the first failing one sets its message and returns.
    // First each empty field is flagged, in the order old, new, confirm. Then the new and
    // confirmation texts must match. Then the new password must differ from the old one. Finally
    // the new password goes through checkPasswordForUser.
    private fun validate(): Boolean {
        if (Utils.isEmpty(etOldPassword)) {
            return validateClass.setErrorAndRequestFocus(etOldPassword, getString(R.string.old_password_field_required))
        }
        if (Utils.isEmpty(etNewPassword)) {
            return validateClass.setErrorAndRequestFocus(etNewPassword, getString(R.string.new_password_field_required))
        }
        if (Utils.isEmpty(etConfirmPassword)) {
            return validateClass.setErrorAndRequestFocus(etConfirmPassword, getString(R.string.confirm_password_field_required))
        }
        // Example: new "abc123" with confirm "abc124" puts the error on the confirmation field.
        // The non-null assertion throws if Utils.get returns null for the new-password field.
        if (!Utils.get(etNewPassword)!!.contentEquals(Utils.get(etConfirmPassword))) {
            return validateClass.setErrorAndRequestFocus(etConfirmPassword, getString(R.string.new_and_confirm_password_should_be_same))
        }
        // Example: old "abc123" with new "abc123" passes the match check above but stops here,
        // with the error on the new-password field.
        if (Utils.get(etOldPassword)!!.contentEquals(Utils.get(etNewPassword))) {
            return validateClass.setErrorAndRequestFocus(etNewPassword, getString(R.string.password_same_current_new))
        }
        // Reached only when all earlier checks pass, so this call's result alone decides whether
        // the request is sent.
        return validateClass.checkPasswordForUser(etNewPassword)
    }
}
