/*
 * A single shared instance that holds the activity in front, checks and requests runtime
 * permissions, uploads files through the REST client, and sends the user to the store listing.
 * Screens call setActivity as they resume, so getActivity returns the last one that did. The
 * soft-update check reads the configuration saved by AppConfig, and uploads use the token from
 * Dependencies. The input dialogs change the server URL, device type and app flavor, writing
 * through Config, Dependencies and Paper.
 */
package com.mivalio.appdata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.mivalio.BuildConfig;
import com.mivalio.R;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.listener.AWSUploadListener;
import com.mivalio.models.BaseModel;
import com.mivalio.models.appConfiguration.Datum;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.MultipartParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;

import java.io.File;

import io.paperdb.Paper;

/**
 * App-wide services: the screen in front, permissions, file uploads, store updates and the
 * debug settings.
 */
public class AppManager {

    /**
     * Request code passed with the store intent, so the result comes back to onActivityResult
     * under 500.
     */
    private static final int REQUEST_STORE = 500;
    private static final String APP_FLAVOR = "app_flavor";
    /**
     * Created when the class loads; every caller shares this one instance and its activity field.
     */
    private static final AppManager INSTANCE = new AppManager();

    /**
     * Holds a strong reference to the last screen passed to setActivity.
     */
    private Activity activity;

    public static AppManager getInstance() {
        return INSTANCE;
    }

    /**
     * The screen in front, set by each screen as it resumes; null before the first one.
     */
    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public boolean isPermissionGranted(Context context, String[] permissions) {
        // A null context counts as not granted.
        if (context == null) {
            return false;
        }
        // All permissions must be granted; one denial returns false, and an empty array returns
        // true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the permissions are held; otherwise asks for them, the answer going to the
     * activity's onRequestPermissionsResult with the request code, and returns false. Where the
     * user has refused before, the message (if any) is shown first and its button asks again.
     */
    public boolean askUserToGrantPermission(Activity activity, String[] permissions, String message, int requestCode) {
        if (isPermissionGranted(activity, permissions)) {
            return true;
        }
        boolean refusedBefore = false;
        for (String permission : permissions) {
            // OR-ing means a rationale for any single permission is enough to show the explanation
            // first.
            refusedBefore |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        // Without a message there is nothing to explain, so the request goes straight out even
        // after an earlier refusal.
        if (refusedBefore && message != null) {
            new AlertDialog.Builder(activity).message(message)
                    .listener((purpose, backpack) -> ActivityCompat.requestPermissions(activity, permissions, requestCode))
                    .build().show();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
        // False also when the dialog was shown; the outcome arrives later in
        // onRequestPermissionsResult.
        return false;
    }

    /**
     * Uploads a file to the server's folder and tells the listener the URL it is served at.
     */
    public void updateImage(Activity activity, String path, String folder, boolean showLoading, final AWSUploadListener listener) {
        // Sends the token of the current user or guest, the target folder and the file as one
        // multipart request.
        MultipartParams.Builder builder = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("folder", folder)
                .addFile("file", new File(path));
        RestClient.getApiInterface(activity).uploadFile(builder.build().getMap())
                .enqueue(new ResponseResolver<BaseModel>(activity, showLoading, false) {
                    @Override
                    public void success(BaseModel baseModel) {
                        // The response's data is read as a String, the address of the uploaded
                        // file.
                        listener.onUploaded(baseModel.toResponseModel(String.class));
                    }

                    @Override
                    public void failure(APIError error) {
                        // The listener gets only the error's message text.
                        listener.onError(error.getMessage());
                    }
                });
    }

    /**
     * Opens the app's page in the store, in the store app or else on the web.
     */
    public void inStoreAppUpdate(boolean isForceUpdate, Activity activity) {
        // The market: scheme opens the store app when one is installed.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        // When no app handles market:, the same listing opens as an https page.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        }
        activity.startActivityForResult(intent, REQUEST_STORE);
    }

    /**
     * Offers a newer version that the configuration does not force.
     */
    public void checkAppInSoftUpdate(final Activity activity) {
        Datum config = AppConfig.getConfig(activity);
        // The dialog shows only for a newer, non-forced version: with a saved version 42, a build
        // of 40 and isForce 0 it appears; with 40 or less, a missing config or version, or any
        // non-zero isForce it does not.
        if (config == null || config.getAppVersion() == null || config.getAppVersion() <= BuildConfig.VERSION_CODE
                || config.getIsForce() != 0) {
            return;
        }
        new OptionsDialog.Builder(activity).positiveButton(R.string.download).negativeButton(R.string.cancel)
                .message(activity.getString(R.string.soft_update_msg))
                .listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int purpose, Bundle bundle) {
                        // The soft path always passes false for isForceUpdate.
                        inStoreAppUpdate(false, activity);
                    }

                    @Override
                    public void performNegativeAction(int purpose, Bundle bundle) {
                    }
                }).build().show();
    }

    public String getAppFlavor() {
        // Falls back to the build's flavor until a value is saved through the flavor dialog.
        return Paper.book().read(APP_FLAVOR, BuildConfig.FLAVOR);
    }

    public void openChangeServerDialog(Activity activity, final TextView tvServer) {
        openInputDialog(activity, R.string.server, Config.getServerUrl(activity), InputType.TYPE_TEXT_VARIATION_URI, value -> {
            // Config.setServerUrl adds a trailing "/" when missing, and the label is then
            // refreshed from Config.
            Config.setServerUrl(value);
            tvServer.setText(Config.getCurrentAppModeName(activity));
        });
    }

    public void openChangeDeviceTypeDialog(Activity activity) {
        // Number input keeps the field to digits; the answer is parsed into an Integer before
        // storing.
        openInputDialog(activity, R.string.device_type, String.valueOf(Dependencies.getDeviceType(activity)), InputType.TYPE_CLASS_NUMBER,
                value -> Dependencies.setDeviceType(activity, Integer.valueOf(value)));
    }

    public void openChangeAppFlavorDialog(Activity activity) {
        // The flavor is written straight to Paper under the same key getAppFlavor reads.
        openInputDialog(activity, R.string.app_flavor, getAppFlavor(), InputType.TYPE_CLASS_TEXT,
                value -> Paper.book().write(APP_FLAVOR, value));
    }

    private interface OnValue {
        void onValue(String value);
    }

    /**
     * A debug dialog that edits one value; an empty answer changes nothing.
     */
    private void openInputDialog(Activity activity, int title, String value, int inputType, final OnValue onValue) {
        // The field is prefilled with the current value so it can be edited rather than retyped.
        final EditText editText = new EditText(activity);
        editText.setInputType(inputType);
        editText.setText(value);
        new android.app.AlertDialog.Builder(activity).setTitle(title).setView(editText)
                .setPositiveButton(R.string.ok_text, (dialog, which) -> {
                    // Trimming means an answer of only spaces also counts as empty and is ignored.
                    String answer = editText.getText().toString().trim();
                    if (!answer.isEmpty()) {
                        onValue.onValue(answer);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
