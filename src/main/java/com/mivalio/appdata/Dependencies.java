package com.mivalio.appdata;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivalio.BuildConfig;
import com.mivalio.R;
import com.mivalio.models.NLevelWorkFlowModel.NLevelWorkFlowData;
import com.mivalio.models.ProductCatalogueData.Datum;
import com.mivalio.models.SuperCategories;
import com.mivalio.models.jungleworks.MapConfig;
import com.mivalio.models.repeatTask.RepeatTaskModel;
import com.mivalio.models.superCategories.SuperCategoriesData;
import com.mivalio.models.userdata.Item;
import com.mivalio.models.userdata.JobDetails;
import com.mivalio.models.userdata.UserData;
import com.mivalio.models.userdata.UserOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import io.paperdb.Paper;

/**
 * The session: tokens, device type, the saved user, the cart of the N-level catalogue and the
 * repeat schedule's arithmetic.
 */
public class Dependencies {

    private static final String ACCESS_TOKEN = "access_token";
    private static final String DEMO_ACCESS_TOKEN = "demo_access_token";
    private static final String DEVICE_TOKEN = "device_token";
    private static final String DEVICE_TYPE = "device_type";
    private static final String GUEST_LOGIN = "guest_login";
    private static final String FIRST_TIME = "first_time";
    private static final String HIPPO_INITIALIZE = "hippo_initialize";
    private static final String USER_DATA = "user_data";
    private static final String SUPER_CATEGORIES = "super_categories";
    private static final String SIGNUP_TEMPLATE = "signup_template";
    private static final String JOB_DETAILS = "job_details";
    private static final String MAP_CONFIG = "map_config";

    /**
     * Set by each screen as it is created.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * True at each process start; the value is not stored.
     */
    public static boolean isAppFirstInstall = true;

    /**
     * These are held only in memory, so the cart and the N-level state are lost when the process
     * ends.
     */
    private static Bundle hippoBundle;
    private static ArrayList<Datum> selectedProducts;
    private static NLevelWorkFlowData nLevelData;
    private static String nLevelHeader;
    private static Location lastSelectedProductLocation;
    private static String lastSelectedProductAddress;

    /**
     * The token of the signed-in user, or of the guest session while the guest flag is on; never
     * null.
     */
    public static String getAccessToken(Context context) {
        // Switching the guest flag switches which token is read without clearing either; both
        // default to empty.
        return Paper.book().read(isGuestLogin(context) ? DEMO_ACCESS_TOKEN : ACCESS_TOKEN, "");
    }

    public static void saveAccessToken(Context context, String accessToken) {
        // A null token is stored as empty, so reads never yield null.
        Paper.book().write(ACCESS_TOKEN, accessToken == null ? "" : accessToken);
    }

    public static void saveDemoAccessToken(Context context, String accessToken) {
        Paper.book().write(DEMO_ACCESS_TOKEN, accessToken == null ? "" : accessToken);
    }

    public static String getDeviceToken(Context context) {
        return Paper.book().read(DEVICE_TOKEN, "");
    }

    public static void saveDeviceToken(Context context, String deviceToken) {
        Paper.book().write(DEVICE_TOKEN, deviceToken);
    }

    public static int getAppVersionCode(Context context) {
        return BuildConfig.VERSION_CODE;
    }

    public static int getDeviceType(Context context) {
        // The build's device type applies until the debug dialog stores another.
        return Paper.book().read(DEVICE_TYPE, BuildConfig.ANDROID_DEVICE_TYPE);
    }

    public static void setDeviceType(Context context, Integer deviceType) {
        Paper.book().write(DEVICE_TYPE, deviceType);
    }

    public static boolean isGuestLogin(Context context) {
        return Paper.book().read(GUEST_LOGIN, false);
    }

    public static void setGuestLogin(Context context, boolean guestLogin) {
        Paper.book().write(GUEST_LOGIN, guestLogin);
    }

    public static void setFirstTime(Context context, boolean firstTime) {
        Paper.book().write(FIRST_TIME, firstTime);
    }

    /**
     * The local offset from UTC in minutes, east positive.
     */
    public static int getTimeZoneInMinutes() {
        // The offset is taken at the current instant, so daylight saving is included; e.g.
        // UTC+5:30 gives 330 and UTC-4 gives -240.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }

    public static void setHippoInitialize(Context context, boolean initialize) {
        Paper.book().write(HIPPO_INITIALIZE, initialize);
    }

    /**
     * The extras the app was launched with, for the chat to open a conversation from a push.
     */
    public static void setHippoBundle(Bundle bundle) {
        hippoBundle = bundle;
    }

    public static void saveUserData(Context context, UserData userData) {
        Paper.book().write(USER_DATA, userData);
    }

    public static UserData getUserData(Context context) {
        return Paper.book().read(USER_DATA, null);
    }

    /**
     * The custom fields of a pickup, from the offering the user chose.
     */
    public static UserOptions getUserOptions(Context context) {
        UserData userData = getUserData(context);
        // Null when no user is saved.
        return userData == null ? null : userData.getData().getUserOptions();
    }

    public static UserOptions getDeliveryOptions(Context context) {
        UserData userData = getUserData(context);
        return userData == null ? null : userData.getData().getDeliveryOptions();
    }

    public static UserOptions getAdditionalOptions(Context context) {
        UserData userData = getUserData(context);
        return userData == null ? null : userData.getData().getAdditionalOptions();
    }

    public static void saveSignupTemplates(ArrayList<Item> signupTemplates, Context context) {
        // A null list is stored as empty, matching the read's default.
        Paper.book().write(SIGNUP_TEMPLATE, signupTemplates == null ? new ArrayList<Item>() : signupTemplates);
    }

    public static ArrayList<Item> getSignupTemplate(Context context) {
        return Paper.book().read(SIGNUP_TEMPLATE, new ArrayList<Item>());
    }

    /**
     * The maps service's settings as stored, or empty ones (no key) while none are.
     */
    public static MapConfig getMapConfig(Context context) {
        return Paper.book().read(MAP_CONFIG, new MapConfig());
    }

    public static void setSuperCategoryData(Context context, SuperCategoriesData data) {
        // Stored wrapped in SuperCategories. The getter returns the wrapper, or null before any
        // save.
        Paper.book().write(SUPER_CATEGORIES, new SuperCategories(data));
    }

    public static SuperCategories getSuperCategoryData(Context context) {
        return Paper.book().read(SUPER_CATEGORIES, null);
    }

    /**
     * The details of the first task of the booking being paid for.
     */
    public static void setJobDetails(Context context, JobDetails jobDetails) {
        Paper.book().write(JOB_DETAILS, jobDetails);
    }

    /**
     * An order can be placed for now when the offering lets the user choose the time.
     */
    public static boolean isOrderNow(Context context) {
        return AppConfig.isBookScheduleAvailable(context);
    }

    /**
     * The cart; empty (never null) while nothing is chosen, as the checkout reads it.
     */
    public static ArrayList<Datum> getSelectedProductsArrayList() {
        // Created on first use and shared, so every caller changes the same list.
        if (selectedProducts == null) {
            selectedProducts = new ArrayList<>();
        }
        return selectedProducts;
    }

    public static void setSelectedProductsArrayList(ArrayList<Datum> products) {
        // A null list is replaced by an empty one on the next read or add.
        selectedProducts = products;
    }

    /**
     * Puts the product in the cart with its selected quantity, replacing the same product, or
     * takes it out when the quantity is zero. The last product added gives the place the order
     * starts from.
     */
    public static void addCartItem(Datum product) {
        if (selectedProducts == null) {
            selectedProducts = new ArrayList<>();
        }
        // The product is matched by its id; the index serves both the removal and the replacement.
        int index = indexOf(product);
        // A null quantity counts as zero: the product is taken out, or never added.
        if (product.getSelectedQuantity() == null || product.getSelectedQuantity() <= 0) {
            if (index >= 0) {
                selectedProducts.remove(index);
            }
            return;
        }
        if (index >= 0) {
            // Replacing keeps the product's place, so the cart's order follows when each product
            // was first added.
            selectedProducts.set(index, product);
        } else {
            selectedProducts.add(product);
        }
        // Set only by a product that stays in the cart; a removal leaves the last location and
        // address as they were.
        lastSelectedProductLocation = product.getGeofenceLocation();
        lastSelectedProductAddress = product.getGeofenceAddress();
    }

    /**
     * Takes out of the cart, and unselects in the list, the products under the given parent
     * categories: a single-selection level keeps one product at a time.
     */
    public static void removeSelectedProductListByParentId(ArrayList<Integer> parentIds, ArrayList<Datum> products) {
        for (Datum product : products) {
            // A null parent list removes nothing. Each match is set to 0 and passed to
            // addCartItem, which takes it out.
            if (parentIds != null && parentIds.contains(product.getParentCategoryId())) {
                product.setSelectedQuantity(0);
                addCartItem(product);
            }
        }
    }

    private static int indexOf(Datum product) {
        for (int i = 0; i < selectedProducts.size(); i++) {
            // Ids are compared with equals, so they match by value.
            if (selectedProducts.get(i).getProductId().equals(product.getProductId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The cart as text for the task's description: one line per product with its quantity, and
     * with prices when asked.
     */
    public static String getProductListDescription(boolean withPrice) {
        StringBuilder description = new StringBuilder();
        if (selectedProducts != null) {
            for (Datum product : selectedProducts) {
                // The newline goes only between lines, so none ends the text; e.g. "2 x Tea
                // (5.00)\n1 x Cake (3.50)".
                if (description.length() > 0) {
                    description.append("\n");
                }
                description.append(product.getSelectedQuantity()).append(" x ").append(product.getName());
                if (withPrice && product.getPrice() != null) {
                    // Locale.ENGLISH keeps the dot as the decimal separator whatever the device
                    // locale.
                    description.append(String.format(Locale.ENGLISH, " (%.2f)", product.getSelectedQuantity() * product.getPrice().doubleValue()));
                }
            }
        }
        return description.toString();
    }

    public static double getProductListSubtotal() {
        double subtotal = 0;
        if (selectedProducts != null) {
            for (Datum product : selectedProducts) {
                // A product without a price adds nothing; e.g. 2 at 2.50 and 1 at 3.00 give 8.0.
                if (product.getPrice() != null) {
                    subtotal += product.getSelectedQuantity() * product.getPrice().doubleValue();
                }
            }
        }
        return subtotal;
    }

    public static Location getLastSelectedProductLocation() {
        return lastSelectedProductLocation;
    }

    public static String getLastSelectedProductAddress() {
        return lastSelectedProductAddress;
    }

    public static NLevelWorkFlowData getNLevelData() {
        return nLevelData;
    }

    public static void setNLevelData(NLevelWorkFlowData data) {
        nLevelData = data;
    }

    public static void setNLevelHeader(String header) {
        nLevelHeader = header;
    }

    /**
     * The server's cycle for a repeat mode: 0 daily, 1 weekly, 2 monthly.
     */
    public static int getCycleValue(Context context, String repeatTaskMode) {
        // Compared with the localized labels, so the mode must be the same resource text. Anything
        // else, null included, counts as daily.
        if (context.getString(R.string.repeat_weekly).equals(repeatTaskMode)) {
            return 1;
        } else if (context.getString(R.string.repeat_monthly).equals(repeatTaskMode)) {
            return 2;
        }
        return 0;
    }

    /**
     * The day of the last occurrence of a schedule that ends after a number of occurrences,
     * counted from the start: each day, each chosen weekday, or each month.
     */
    public static String getEndDateForOccurance(Context context, Date startDate, RepeatTaskModel repeatTaskModel) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        // The start day is the first occurrence, so a count of 0 or less gives the start date
        // itself.
        int occurrences = Math.max(1, repeatTaskModel.getEndsAfterOccurances());
        switch (getCycleValue(context, repeatTaskModel.getRepeatTaskMode())) {
            case 1:
                ArrayList<Integer> weekDays = repeatTaskModel.getRepeatTaskWeekDays();
                if (weekDays == null || weekDays.isEmpty()) {
                    // With no weekdays chosen, there is one occurrence per week from the start.
                    calendar.add(Calendar.WEEK_OF_YEAR, occurrences - 1);
                    break;
                }
                // Only Calendar.DAY_OF_WEEK numbers (Sunday 1 to Saturday 7) can match. The start
                // counts only if it falls on a chosen day; e.g. a Monday start with Monday and
                // Thursday chosen and 3 occurrences ends on the next Monday.
                int found = weekDays.contains(calendar.get(Calendar.DAY_OF_WEEK)) ? 1 : 0;
                // This ends on the day of the last match. A chosen day recurs every week, so the
                // loop always ends.
                while (found < occurrences) {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    if (weekDays.contains(calendar.get(Calendar.DAY_OF_WEEK))) {
                        found++;
                    }
                }
                break;
            case 2:
                // Calendar clamps the day, so a start on day 31 lands on the last day of a shorter
                // month.
                calendar.add(Calendar.MONTH, occurrences - 1);
                break;
            default:
                calendar.add(Calendar.DAY_OF_MONTH, occurrences - 1);
                break;
        }
        // The start's time of day is kept, and the text is formatted in the device's default time
        // zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(calendar.getTime());
    }
}
