/*
 * Stores the server's app configuration and per-offering settings as key-value pairs in Paper's
 * default book, so they survive restarts. Every setter goes through write, and each getter reads
 * its key with a fixed default: false for flags, 0 for numbers, "" for text and null for the whole
 * configuration. A value is therefore visible to every screen as soon as it is set, and a setter
 * called with null makes the matching getter return its default.
 */
package com.mivalio.appdata;

import android.content.Context;

import com.mivalio.models.appConfiguration.Datum;
import com.mivalio.models.userdata.CancelConfig;

import java.util.List;

import io.paperdb.Paper;

/**
 * The app configuration from the server and the settings of the chosen offering, kept on the
 * device.
 */
public class AppConfig {

    /**
     * These strings are the keys under which values are saved on the device; renaming one makes
     * earlier saved values unreadable under the new name.
     */
    private static final String CONFIG = "app_config";
    private static final String IS_NLEVEL_APP = "is_nlevel_app";
    private static final String VERTICAL = "vertical";
    private static final String BOOK_SCHEDULE = "is_book_schedule_available";
    private static final String CANCEL_CONFIG = "cancel_config";
    private static final String TIP_REQUIRED = "is_tip_required";
    private static final String TIP_TYPE = "tip_type";
    private static final String TIP_LOCATION = "tip_location";
    private static final String TIP_VALUES = "tip_values";
    private static final String SHOW_PREFILLED_DATA = "show_prefilled_data";
    private static final String SHOW_SERVICE_PROVIDERS = "show_service_providers";
    private static final String MULTIPLE_AGENTS = "multiple_agents";
    private static final String RECURRING_TASK = "recurring_task";
    private static final String MULTIPLE_TASK_ALLOWED = "multiple_task_allowed";
    private static final String DELIVERY_TYPE_TEMPLATES = "delivery_type_templates";
    private static final String REFERRAL_IMAGE = "referral_image";
    private static final String CREDITS = "credits";
    private static final String MULTIPLE_WORKFLOW = "is_multiple_workflow";

    public static void saveConfig(Context context, Datum config) {
        write(CONFIG, config);
    }

    public static Datum getConfig(Context context) {
        // Null until saveConfig has run once on this device.
        return Paper.book().read(CONFIG, null);
    }

    public static void setIsNLevelApp(Context context, boolean isNLevel) {
        write(IS_NLEVEL_APP, isNLevel);
    }

    public static boolean getIsNLevelApp(Context context) {
        return Paper.book().read(IS_NLEVEL_APP, false);
    }

    public static void setVertical(Context context, Integer vertical) {
        // A null vertical deletes the key, so getVertical then returns 0.
        write(VERTICAL, vertical);
    }

    public static Integer getVertical(Context context) {
        // Returns 0 when nothing is stored.
        return Paper.book().read(VERTICAL, 0);
    }

    public static void setIsBookScheduleAvailable(Context context, boolean available) {
        write(BOOK_SCHEDULE, available);
    }

    public static boolean isBookScheduleAvailable(Context context) {
        return Paper.book().read(BOOK_SCHEDULE, false);
    }

    public static void setCancelConfig(Context context, List<CancelConfig> cancelConfig) {
        // The list is stored whole; a null list deletes the key.
        write(CANCEL_CONFIG, cancelConfig);
    }

    public static void setIsTipRequired(Context context, boolean required) {
        write(TIP_REQUIRED, required);
    }

    public static boolean isTipRequired(Context context) {
        return Paper.book().read(TIP_REQUIRED, false);
    }

    public static void setTipType(Context context, Integer tipType) {
        // A null tip type deletes the key, so getTipType returns the default 0 instead of unboxing
        // null.
        write(TIP_TYPE, tipType);
    }

    public static int getTipType(Context context) {
        // Returns 0 when no tip type is stored.
        return Paper.book().read(TIP_TYPE, 0);
    }

    /**
     * True when the tip is asked for with the booking, false when it is asked for after the task.
     */
    public static void setTipLocation(Context context, boolean atBooking) {
        write(TIP_LOCATION, atBooking);
    }

    public static boolean isTipLocation(Context context) {
        // When never set this reads false, meaning the tip is asked for after the task.
        return Paper.book().read(TIP_LOCATION, false);
    }

    public static void setTipValues(Context context, String values) {
        write(TIP_VALUES, values);
    }

    public static String getTipValues(Context context) {
        // Returns an empty string, never null, while nothing is stored.
        return Paper.book().read(TIP_VALUES, "");
    }

    public static void setShowPreFilledData(Context context, int show) {
        // Stored as an int, not a boolean; 0 when unset.
        write(SHOW_PREFILLED_DATA, show);
    }

    public static int getShowPreFilledData(Context context) {
        return Paper.book().read(SHOW_PREFILLED_DATA, 0);
    }

    public static void setShowServiceProviders(Context context, boolean show) {
        write(SHOW_SERVICE_PROVIDERS, show);
    }

    public static boolean isShowServiceProviders(Context context) {
        return Paper.book().read(SHOW_SERVICE_PROVIDERS, false);
    }

    public static void setIsMultipleAgents(Context context, int multipleAgents) {
        // Also an int flag; 0 when unset.
        write(MULTIPLE_AGENTS, multipleAgents);
    }

    public static int getIsMultipleAgents(Context context) {
        return Paper.book().read(MULTIPLE_AGENTS, 0);
    }

    public static void setRecurringTask(Context context, boolean recurring) {
        write(RECURRING_TASK, recurring);
    }

    public static boolean isRecurringTask(Context context) {
        return Paper.book().read(RECURRING_TASK, false);
    }

    public static void setMultipleTaskAllowed(Context context, boolean allowed) {
        write(MULTIPLE_TASK_ALLOWED, allowed);
    }

    public static boolean isMultipleTaskAllowed(Context context) {
        return Paper.book().read(MULTIPLE_TASK_ALLOWED, false);
    }

    public static void setDeliveryTypeTemplates(Context context, String templates) {
        write(DELIVERY_TYPE_TEMPLATES, templates);
    }

    public static String getDeliveryTypeTemplates(Context context) {
        // Returns an empty string when no templates are stored.
        return Paper.book().read(DELIVERY_TYPE_TEMPLATES, "");
    }

    public static void saveReferralImage(Context context, String image) {
        write(REFERRAL_IMAGE, image);
    }

    public static void setCredits(Context context, Double credits) {
        // A null amount deletes the key.
        write(CREDITS, credits);
    }

    public static void setIsMultipleWorkflow(Context context, boolean multipleWorkflow) {
        write(MULTIPLE_WORKFLOW, multipleWorkflow);
    }

    public static boolean isMultipleWorkflow(Context context) {
        // Returns false until set.
        return Paper.book().read(MULTIPLE_WORKFLOW, false);
    }

    /**
     * A null value removes the key, since the store keeps no nulls.
     */
    private static void write(String key, Object value) {
        if (value == null) {
            Paper.book().delete(key);
        } else {
            Paper.book().write(key, value);
        }
    }
}
