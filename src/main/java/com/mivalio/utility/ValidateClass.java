package com.mivalio.utility;

import android.app.Activity;
import android.widget.EditText;

import com.mivalio.R;

/**
 * Checks the text of input fields and points the user at the first one that is wrong. Building
 * it touches no view or resource, so it may be built before the activity's onCreate.
 */
public class ValidateClass {

    /**
     * The fewest characters a password may have.
     */
    public static final int MIN_PASSWORD_LENGTH = 6;

    /**
     * Held only for snackbars and string lookups. The constructor touches neither, so it works
     * before the activity has a layout.
     */
    private final Activity activity;

    public ValidateClass(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the message in a snackbar and moves the focus to the field.
     *
     * @return false, so that a check can return this call
     */
    public boolean showSnackAndRequestFocus(EditText editText, String message) {
        Utils.snackBar(activity, message);
        editText.requestFocus();
        return false;
    }

    /**
     * Shows the message as the field's error and moves the focus to it.
     *
     * @return false, so that a check can return this call
     */
    public boolean setErrorAndRequestFocus(EditText editText, String message) {
        editText.setError(message);
        editText.requestFocus();
        return false;
    }

    /**
     * Whether the text is an email address.
     */
    public boolean isEmailValid(String email) {
        return Utils.isEmailValid(email);
    }

    /**
     * Checks a password field: empty shows requiredMessage, shorter than MIN_PASSWORD_LENGTH shows
     * invalidMessage, each in a snackbar.
     *
     * @return true if the password may be sent
     */
    public boolean checkPasswordString(EditText editText, String requiredMessage, String invalidMessage) {
        String password = editText.getText().toString();
        // Empty is tested first so that a blank field gets requiredMessage rather than
        // invalidMessage.
        if (password.isEmpty()) {
            return showSnackAndRequestFocus(editText, requiredMessage);
        }
        // The text is not trimmed, so six spaces pass while "abc12" (5 characters) fails.
        if (password.length() < MIN_PASSWORD_LENGTH) {
            return showSnackAndRequestFocus(editText, invalidMessage);
        }
        return true;
    }

    /**
     * Checks a new password the user chose: shorter than MIN_PASSWORD_LENGTH is shown as the
     * field's error.
     *
     * @return true if the password may be used
     */
    public boolean checkPasswordForUser(EditText editText) {
        // Unlike checkPasswordString, an empty field gets the same invalid message as a short one.
        if (editText.getText().toString().length() < MIN_PASSWORD_LENGTH) {
            return setErrorAndRequestFocus(editText, activity.getString(R.string.password_field_invalid));
        }
        return true;
    }

    /**
     * Checks a name field: it must hold a letter.
     *
     * @return true if the name may be sent
     */
    public boolean checkName(EditText editText) {
        String name = Utils.get(editText);
        boolean hasLetter = false;
        // The loop stops at the first letter. "4b" passes, while "123", "" and "--" fail. Letters
        // of any script count.
        for (int i = 0; i < name.length() && !hasLetter; i++) {
            hasLetter = Character.isLetter(name.charAt(i));
        }
        if (!hasLetter) {
            return showSnackAndRequestFocus(editText, activity.getString(R.string.name_field_required));
        }
        return true;
    }

    /**
     * Checks a phone field (the number without its dial code): it must not be empty and must be a
     * phone number.
     *
     * @return true if the number may be sent
     */
    public boolean checkPhoneNumber(EditText editText) {
        String phone = Utils.get(editText);
        // Blank is tested before the format so that an empty field gets the required message, not
        // the invalid one.
        if (phone.isEmpty()) {
            return showSnackAndRequestFocus(editText, activity.getString(R.string.phone_number_is_required));
        }
        if (!Utils.isValidPhoneNumber(phone)) {
            return showSnackAndRequestFocus(editText, activity.getString(R.string.invalid_phone_number));
        }
        return true;
    }
}
