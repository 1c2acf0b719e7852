package com.mivalio.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.mivalio.R;
import com.mivalio.location.LocationUtils;

/**
 * The dialogs a map screen shows when it can't find the user's location: no Google Play services,
 * or location turned off.
 */
public class LocationDialogs {

    /**
     * Tells the user that Google Play services, which the map needs, are not available.
     */
    public void showGooglePlayErrorAlert(Activity activity) {
        new AlertDialog.Builder(activity).message(R.string.google_play_services_unavailable).build().show();
    }

    /**
     * When location is turned off, asks the user to turn it on and opens the location settings
     * on yes.
     */
    public void showLocationSettingsAlert(final Activity activity) {
        // Only the GPS provider is checked. With GPS on, no prompt is shown even when network
        // location is off.
        if (LocationUtils.isGPSEnabled(activity)) {
            return;
        }
        new OptionsDialog.Builder(activity)
                .message(R.string.location_disabled_text)
                .positiveButton(R.string.open_settings)
                .negativeButton(R.string.cancel)
                .listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int purpose, Bundle backpack) {
                        // Opens the system location settings from the given activity. The choice
                        // made there is not reported back here.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }

                    // Cancel does nothing beyond the button closing the dialog.
                    @Override
                    public void performNegativeAction(int purpose, Bundle backpack) {
                    }
                })
                .build().show();
    }
}
