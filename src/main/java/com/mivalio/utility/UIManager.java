package com.mivalio.utility;

import com.mivalio.BuildConfig;
import com.mivalio.R;

/**
 * Build-wide look and flow settings, and two flags shared between screens.
 */
public final class UIManager {

    /**
     * Splash background: plain, without blur or video.
     */
    public static final int SPLASH_PLAIN = 0;
    /**
     * Splash background: blurred image only.
     */
    public static final int SPLASH_BLUR = 1;
    /**
     * Splash background: blurred image with the looping splash video.
     */
    public static final int SPLASH_BLUR_AND_VIDEO = 2;

    /**
     * Set when an image chooser is opened from a pickup task or signup field; read when its
     * result comes back.
     */
    public static boolean isPickup;

    /**
     * True while CommonAPIUtils.getSuperCategories is waiting for the server, so that the same
     * screen does not send a second call; cleared when the call ends and when the booking screen
     * opens.
     */
    public static boolean isGetSuperCategoriesInProgress;

    private UIManager() {
    }

    /**
     * A white-label build is made for one business: it keeps its own device type and user id
     * instead of taking the server's. Only the universal build is not white label.
     */
    public static boolean isWhiteLabel() {
        // BuildConfig values are fixed when the build is made, so this answer never changes while
        // the app runs.
        return !BuildConfig.IS_UNIVERSAL;
    }

    /**
     * The splash background of this build: one of SPLASH_PLAIN, SPLASH_BLUR and
     * SPLASH_BLUR_AND_VIDEO. This build ships its splash video, so it shows it.
     */
    public static int getSplashBackground() {
        // Callers choose the background by comparing this value with the three SPLASH_ constants.
        return SPLASH_BLUR_AND_VIDEO;
    }

    /**
     * The raw resource holding the map style JSON.
     */
    public static int getMapStyle() {
        return R.raw.map_style;
    }
}
