package com.mivalio.utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mivalio.R;
import com.mivalio.activity.CheckOutActivity;
import com.mivalio.activity.NLevelWorkFlowActivity;
import com.mivalio.activity.TaxiHomeActivity;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Dependencies;
import com.mivalio.structure.MyApplication;

/**
 * Moves between screens with the app's slide animations: forward screens slide in from the right,
 * going back slides in from the left.
 */
public final class Transition {

    private Transition() {
    }

    /**
     * Moves on to the screen with the extras and closes the current one, so that back does not
     * return to it.
     */
    public static void transit(Activity activity, Class<?> aClass, Bundle extras) {
        activity.startActivity(intent(activity, aClass, extras));
        // overridePendingTransition comes after startActivity and finish, because it applies to
        // the transition those calls just requested.
        activity.finish();
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Opens the screen on top of the current one, which stays for back.
     */
    public static void startActivity(Activity activity, Class<?> aClass) {
        activity.startActivity(new Intent(activity, aClass));
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Opens the screen with the extras (which may be null) for a result under the request code.
     */
    public static void transitForResult(Activity activity, Class<?> aClass, int requestCode, Bundle extras) {
        // The result comes back to the activity's onActivityResult under requestCode.
        activity.startActivityForResult(intent(activity, aClass, extras), requestCode);
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Closes the current screen, sliding back.
     */
    public static void exit(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Goes back to the screen with the extras: opens it and closes the current one, sliding back.
     */
    public static void exit(Activity activity, Class<?> aClass, Bundle extras) {
        activity.startActivity(intent(activity, aClass, extras));
        activity.finish();
        activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Ends a booking: empties the cart, returns to the home screen, closing every screen of the
     * booking above it, and hands it the extras ("success_message" to show, and the UserData).
     */
    public static void transitBookingSuccess(Activity activity, Bundle extras) {
        transitBookingSuccess(activity, extras, false);
    }

    /**
     * Ends a booking like transitBookingSuccess(Activity, Bundle); with clearTask every other
     * screen of the app is closed too and the home screen starts a new task.
     */
    public static void transitBookingSuccess(Activity activity, Bundle extras, boolean clearTask) {
        // The cart is set to null here but to an empty list on logout, so readers of the selected
        // products must accept both.
        Dependencies.setSelectedProductsArrayList(null);
        Intent intent = intent(activity, launchHomeActivity(), extras);
        // CLEAR_TOP closes the booking screens above a home screen already in the task; where
        // there is none, the home screen is simply started on top.
        intent.addFlags(clearTask ? Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                : Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * The home screen of this app: the taxi home for a taxi app, the catalogue for an N-level
     * offering, else the booking screen. The N-level flag is read from the stored app settings.
     */
    public static Class<?> launchHomeActivity() {
        // Taxi comes first: a taxi build opens the taxi home even when the N-level flag is set.
        if (Utils.isTaxiApp()) {
            return TaxiHomeActivity.class;
        }
        // The application context is used because no activity is passed in.
        if (AppConfig.getIsNLevelApp(MyApplication.getInstance())) {
            return NLevelWorkFlowActivity.class;
        }
        return CheckOutActivity.class;
    }

    private static Intent intent(Activity activity, Class<?> aClass, Bundle extras) {
        Intent intent = new Intent(activity, aClass);
        // A null bundle is skipped, so every caller may pass null extras.
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }
}
