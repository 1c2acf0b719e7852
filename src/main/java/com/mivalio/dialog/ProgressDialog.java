package com.mivalio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * The one progress spinner shown over the screen while a call runs.
 */
public class ProgressDialog {

    /**
     * Static, so there is one spinner for the whole app. It holds the activity that showed it
     * until dismiss.
     */
    private static Dialog dialog;

    public static void show(Activity activity) {
        // A show while one is already showing is ignored, so shows don't nest: a single dismiss
        // closes it however many calls showed it.
        if (activity == null || activity.isFinishing() || (dialog != null && dialog.isShowing())) {
            return;
        }
        dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The screen that showed it is already gone.
                e.printStackTrace();
            }
        }
        // Cleared even when it wasn't showing, so the next show builds a fresh dialog on the
        // current activity.
        dialog = null;
    }
}
