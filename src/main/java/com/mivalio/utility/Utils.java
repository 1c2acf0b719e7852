package com.mivalio.utility;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.util.Patterns;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.mivalio.BuildConfig;
import com.mivalio.R;
import com.mivalio.activity.RateCommentActivity;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.AppManager;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.appConfiguration.Datum;
import com.mivalio.models.userdata.PaymentMethod;
import com.mivalio.models.userdata.UserData;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Collection;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Small helpers shared by the screens: empty checks, views, messages, validation, formatting and
 * the build's settings.
 */
public final class Utils {

    /**
     * snackBar type: an error, on a red background.
     */
    public static final int SNACKBAR_ERROR = 0;
    /**
     * snackBar type: a success, on a green background.
     */
    public static final int SNACKBAR_SUCCESS = 1;
    /**
     * snackBar type: information, on the primary colour.
     */
    public static final int SNACKBAR_INFO = 2;

    /**
     * The payment method value of cash.
     */
    public static final int PAYMENT_CASH = 8;

    /**
     * Clicks closer together than this many milliseconds count as one.
     */
    public static final long MULTIPLE_CLICK_INTERVAL = 500;

    private static final String TAG = Utils.class.getSimpleName();
    private static final String VERTICAL_TAXI = "Taxi";
    private static final String VERTICAL_MULTIPLE_CATEGORY = "Multiple Category";
    private static final String DEFAULT_TASK_NAME = "Task";

    /**
     * Known document and image types, so that a type is found even where the platform's table is
     * empty.
     */
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("pdf", "application/pdf");
        MIME_TYPES.put("csv", "text/csv");
        MIME_TYPES.put("txt", "text/plain");
        MIME_TYPES.put("doc", "application/msword");
        MIME_TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        MIME_TYPES.put("ppt", "application/vnd.ms-powerpoint");
        MIME_TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        MIME_TYPES.put("xls", "application/vnd.ms-excel");
        MIME_TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("png", "image/png");
    }

    /**
     * Starts far in the past so that the first click is allowed; half of Long.MIN_VALUE keeps now
     * - lastClickTime from overflowing.
     */
    private static long lastClickTime = Long.MIN_VALUE / 2;
    /**
     * Held weakly so that remembering a screen does not keep it from being collected after it
     * closes.
     */
    private static WeakReference<Activity> lastClickActivity = new WeakReference<>(null);

    private Utils() {
    }

    /*======================================== empty checks ========================================*/

    /**
     * Whether the text is null or holds only blanks.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * Whether the field holds no text but blanks.
     */
    public static boolean isEmpty(EditText editText) {
        return editText == null || isEmpty(editText.getText().toString());
    }

    /**
     * Whether the collection is null or has no element.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Whether there is no position: null, or 0,0 where no position was stored.
     */
    public static boolean isEmpty(Location location) {
        return location == null || (location.getLatitude() == 0 && location.getLongitude() == 0);
    }

    /**
     * Whether the text holds something other than blanks.
     */
    public static boolean hasData(String text) {
        return !isEmpty(text);
    }

    /**
     * Whether the collection has an element.
     */
    public static boolean hasData(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * The text, or "" for null.
     */
    public static String assign(String text) {
        return text == null ? "" : text;
    }

    /**
     * The text, or the fallback when the text is empty.
     */
    public static String assign(String text, String fallback) {
        return isEmpty(text) ? fallback : text;
    }

    /**
     * The view's text without surrounding blanks; "" for a null view.
     */
    public static String get(TextView textView) {
        return textView == null ? "" : textView.getText().toString().trim();
    }

    /*============================================ views ===========================================*/

    /**
     * Sets the visibility of every view given; null views are skipped.
     */
    public static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * Enables or disables every view given; null views are skipped.
     */
    public static void setEnabled(boolean enabled, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setEnabled(enabled);
            }
        }
    }

    /**
     * Sets the click listener of every view given; null views are skipped.
     */
    public static void setOnClickListener(View.OnClickListener listener, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    /**
     * Whether a click may go ahead: false for a click on the same screen in front (AppManager's
     * activity) within MULTIPLE_CLICK_INTERVAL of the last one allowed, so that a double tap acts
     * once. The interval is measured on SystemClock.elapsedRealtime.
     */
    public static boolean preventMultipleClicks() {
        // elapsedRealtime is not moved when the user changes the clock, unlike
        // System.currentTimeMillis.
        long now = SystemClock.elapsedRealtime();
        Activity front = AppManager.getInstance().getActivity();
        long sinceLast = now - lastClickTime;
        // A click on another front screen always passes, so the first tap on a newly opened screen
        // is not lost. Example: clicks at 1000 and 1300 ms on the same screen: the second is
        // dropped; one at 1600 passes, being 600 ms after the last allowed click.
        if (front == lastClickActivity.get() && sinceLast >= 0 && sinceLast < MULTIPLE_CLICK_INTERVAL) {
            return false;
        }
        // Only allowed clicks move the time, so steady tapping still gets through once per
        // interval.
        lastClickTime = now;
        lastClickActivity = new WeakReference<>(front);
        return true;
    }

    /**
     * Hides the keyboard from the activity's focused view.
     */
    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // Without a focused view the decor view is used; it belongs to the same window, so its
            // token serves.
            view = activity.getWindow().getDecorView();
        }
        hideSoftKeyboard(activity, view);
    }

    /**
     * Hides the keyboard shown for the view's window.
     */
    public static void hideSoftKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Scrolls the scroll view so that the view, somewhere inside it, is at the top.
     */
    public static void scrollToView(NestedScrollView scrollView, View view) {
        if (scrollView == null || view == null) {
            return;
        }
        int top = 0;
        View current = view;
        // getTop is relative to the direct parent only, so the offsets of every ancestor up to the
        // scroll view are added. Example: a view at 40 inside a layout at 300 gives 340.
        while (current != null && current != scrollView) {
            top += current.getTop();
            ViewParent parent = current.getParent();
            // If the scroll view is not an ancestor, the loop stops at the root and the sum runs
            // to the top of the hierarchy.
            current = parent instanceof View ? (View) parent : null;
        }
        final int y = top;
        // Posted so that the scroll runs after the work already queued on the UI thread, such as a
        // pending layout.
        scrollView.post(() -> scrollView.smoothScrollTo(0, y));
    }

    /**
     * Shows the message as the field's error and moves the focus to it.
     */
    public static void setErrorAndRequestFoucs(TextView textView, String error) {
        textView.setError(error);
        textView.requestFocus();
    }

    /**
     * Pixels for a length in dp on this screen.
     */
    public static int convertDpToPixels(Context context, int dp) {
        // Rounded rather than truncated: 3 dp at density 2.625 is 7.875 px, which gives 8.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The HTML text as styled text; "" for null.
     */
    public static Spanned fromHtml(String html) {
        String text = assign(html);
        // The form taking flags exists from API 24 (N); older versions only have the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(text);
    }

    /*========================================== messages ==========================================*/

    /**
     * Shows an error message at the bottom of the screen.
     */
    public static void snackBar(Activity activity, String message) {
        snackBar(activity, message, null, SNACKBAR_ERROR);
    }

    /**
     * Shows an error message, from a string resource, at the bottom of the screen.
     */
    public static void snackBar(Activity activity, int message) {
        snackBar(activity, activity.getString(message), null, SNACKBAR_ERROR);
    }

    /**
     * Shows an error message from the view's place in the screen.
     */
    public static void snackBar(Activity activity, String message, View view) {
        snackBar(activity, message, view, SNACKBAR_ERROR);
    }

    /**
     * Shows a message of the type (SNACKBAR_ERROR, SNACKBAR_SUCCESS or SNACKBAR_INFO).
     */
    public static void snackBar(Activity activity, String message, int type) {
        snackBar(activity, message, null, type);
    }

    /**
     * Shows a message of the type (SNACKBAR_ERROR, SNACKBAR_SUCCESS or SNACKBAR_INFO) from the
     * view's place in the screen, or at the bottom of the screen when the view is null. An empty
     * message, or a closing screen, shows nothing.
     */
    public static void snackBar(Activity activity, String message, View view, int type) {
        if (activity == null || activity.isFinishing() || isEmpty(message)) {
            return;
        }
        // Anchored to the content view, the bar shows at the bottom of the screen.
        View anchor = view != null ? view : activity.findViewById(android.R.id.content);
        if (anchor == null) {
            return;
        }
        Snackbar snackbar = Snackbar.make(anchor, message, Snackbar.LENGTH_LONG);
        int color;
        switch (type) {
            case SNACKBAR_SUCCESS:
                color = R.color.status_successful;
                break;
            case SNACKBAR_INFO:
                color = R.color.colorPrimary;
                break;
            // Any other type value is shown as an error.
            default:
                color = R.color.colorRed;
                break;
        }
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(activity, color));
        // The text view may not be found; the message then keeps the bar's default text style.
        TextView textView = snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
        if (textView != null) {
            textView.setMaxLines(4);
            textView.setTextColor(ContextCompat.getColor(activity, R.color.white));
        }
        snackbar.show();
    }

    /**
     * Shows a success message from the view's place in the screen.
     */
    public static void snackbarSuccess(Activity activity, String message, View view) {
        snackBar(activity, message, view, SNACKBAR_SUCCESS);
    }

    /**
     * Shows a success message at the bottom of the screen.
     */
    public static void snackBarSuccess(Activity activity, String message) {
        snackBar(activity, message, null, SNACKBAR_SUCCESS);
    }

    /**
     * Asks for a tip amount and hands a positive amount to the rating screen's notifyTip; anything
     * else changes nothing.
     *
     * @param isCancelable whether back or a tap outside closes the dialog
     */
    public static void showGenericDialog(Activity activity, boolean isCancelable) {
        final EditText etTip = new EditText(activity);
        etTip.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etTip.setHint(R.string.enter_tip_manually);
        int padding = convertDpToPixels(activity, 20);
        etTip.setPadding(padding, padding, padding, padding);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.enter_tip_manually)
                .setView(etTip)
                .setCancelable(isCancelable)
                .setPositiveButton(R.string.ok_text, (dialog, which) -> {
                    double tip;
                    try {
                        // Blank or unreadable input, e.g. "" or ".", ends here without a tip; the
                        // dialog still closes.
                        tip = Double.parseDouble(get(etTip));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // Zero and negative amounts are dropped, and so is any amount when the dialog
                    // was opened from another screen.
                    if (tip > 0 && activity instanceof RateCommentActivity) {
                        ((RateCommentActivity) activity).notifyTip(tip);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Opens a date picker and then a time picker, starting at the initial date and allowing no
     * date before minDate, and hands the chosen moment to the listener.
     */
    public static void getDateAndTime(Activity activity, Date initialDate, long minDate, OnDateTimeSelectedListener listener) {
        final Calendar calendar = Calendar.getInstance();
        // An initial date before minDate would open the picker on a day it cannot select, so the
        // picker starts at minDate instead.
        if (initialDate != null && initialDate.getTime() >= minDate) {
            calendar.setTime(initialDate);
        } else {
            calendar.setTimeInMillis(minDate);
        }
        DatePickerDialog datePicker = new DatePickerDialog(activity, (view, year, month, dayOfMonth) -> {
            // The hour and minute already in the calendar stay, so the time picker opens at the
            // initial time on the chosen day.
            calendar.set(year, month, dayOfMonth);
            // false shows a 12-hour clock.
            new TimePickerDialog(activity, (timeView, hourOfDay, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                // Seconds and milliseconds are zeroed so that the result is exactly the chosen
                // minute.
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                listener.onDateTimeSelected(calendar.getTime());
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.getDatePicker().setMinDate(minDate);
        datePicker.show();
    }

    /*=================================== validation and numbers ===================================*/

    /**
     * Whether the text is an email address.
     */
    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * Whether the text is a phone number: 6 to 15 digits, with an optional leading "+" and with
     * blanks, dashes and brackets allowed between them.
     */
    public static boolean isValidPhoneNumber(String phone) {
        // Example: "+1 (555) 123-4567" becomes "+15551234567", 11 digits, so it is valid; "12345"
        // has only 5.
        return phone != null && phone.replaceAll("[\\s\\-()]", "").matches("\\+?\\d{6,15}");
    }

    /**
     * Whether the text is a web address.
     */
    public static boolean isUrlValid(String url) {
        return url != null && Patterns.WEB_URL.matcher(url.trim()).matches();
    }

    /**
     * Whether the text equals one of the others.
     */
    public static boolean isEqualToAnyone(String text, String... others) {
        for (String other : others) {
            // A null among the others matches only a null text.
            if (other == null ? text == null : other.equals(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The whole number a value holds: a number's int value, or the text's number.
     *
     * @throws NumberFormatException for null or a text that is not a whole number
     */
    public static int toInt(Object value) {
        if (value instanceof Number) {
            // A number is cut to an int: 3.9 gives 3, and a long beyond the int range wraps
            // around.
            return ((Number) value).intValue();
        }
        if (value == null) {
            throw new NumberFormatException("null");
        }
        // The text must be a whole number, so "3.0" throws.
        return Integer.parseInt(value.toString().trim());
    }

    /**
     * The amount with two decimals, e.g. "12.50".
     */
    public static String convertToTwoDecimal(double amount) {
        // Locale.ENGLISH keeps a dot as the separator in every device language; 1234.5 gives
        // "1234.50", with no grouping.
        return String.format(Locale.ENGLISH, "%.2f", amount);
    }

    /**
     * The text with the first letter of each word in capitals; "" for null.
     */
    public static String capitaliseWords(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(text.length());
        boolean wordStart = true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            builder.append(wordStart ? Character.toUpperCase(c) : c);
            // A character after any whitespace starts a word; the other letters stay as they are,
            // so "abC dEF" gives "AbC DEF".
            wordStart = Character.isWhitespace(c);
        }
        return builder.toString();
    }

    /**
     * A phone number in international form split into its dial code and the rest, e.g.
     * "+919876543210" into "+91" and "9876543210". Country codes are prefix-free, so the code is
     * found from its first digits: 1 and 7 stand alone, a known list of two-digit codes, and three
     * digits for all others.
     *
     * @throws IllegalArgumentException when the number is not "+" followed by digits
     */
    public static String[] splitNumberByCode(Context context, String number) {
        String digits = number == null ? "" : number.replaceAll("[\\s\\-()]", "");
        // At least four digits after "+", so that a three-digit code still leaves digits and
        // substring(1, 3) below is in range.
        if (!digits.matches("\\+\\d{4,}")) {
            throw new IllegalArgumentException("Not an international number: " + number);
        }
        int codeLength;
        char first = digits.charAt(1);
        if (first == '1' || first == '7') {
            codeLength = 1;
        } else if (TWO_DIGIT_CODES.contains("," + digits.substring(1, 3) + ",")) {
            codeLength = 2;
        } else {
            codeLength = 3;
        }
        // Index 0 is the code with its "+", index 1 the remaining digits without blanks, dashes or
        // brackets.
        return new String[]{digits.substring(0, codeLength + 1), digits.substring(codeLength + 1)};
    }

    /**
     * Every entry, the first and last included, sits between commas, as the lookup in
     * splitNumberByCode expects.
     */
    private static final String TWO_DIGIT_CODES = ",20,27,30,31,32,33,34,36,39,40,41,43,44,45,46,47,48,49,51,52,53,54,55,"
            + "56,57,58,60,61,62,63,64,65,66,81,82,84,86,90,91,92,93,94,95,98,";

    /*=========================================== files ============================================*/

    /**
     * The file's type from its extension, e.g. "application/pdf" for "a/b.pdf"; null when unknown.
     */
    public static String getMimeType(String path) {
        String extension = fileExt(path);
        // A path without an extension has no type.
        if (extension.isEmpty()) {
            return null;
        }
        String type = MIME_TYPES.get(extension);
        // The own table is checked first, so its types win over the platform's.
        return type != null ? type : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /**
     * The extension of a file path or address, in small letters and without the dot; "" when
     * there is none.
     */
    public static String fileExt(String path) {
        if (path == null) {
            return "";
        }
        String name = path;
        int end = name.length();
        int query = name.indexOf('?');
        // Query and fragment are cut first: "a/file.pdf?v=2.1" gives "pdf", not "1".
        if (query >= 0) end = query;
        int fragment = name.indexOf('#');
        if (fragment >= 0 && fragment < end) end = fragment;
        name = name.substring(0, end);
        // Only the last path segment counts, so a dot in a folder name, as in "a.b/file", gives
        // "".
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // The last dot wins: "x.tar.gz" gives "gz", and "file." gives "".
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
    }

    /*====================================== other apps ============================================*/

    /**
     * Whether the device has a working network connection.
     */
    public static boolean internetCheck(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Opens the address in a browser or the app that handles it.
     */
    public static void redirectUserToUrl(Context context, String url) {
        if (isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
        startOutside(context, intent);
    }

    /**
     * Opens the dialer with the number filled in.
     */
    public static void openCallDialer(Activity activity, String number) {
        if (isEmpty(number)) {
            return;
        }
        startOutside(activity, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.trim())));
    }

    /**
     * Opens the messaging app for a text to the number.
     */
    public static void openMessagingApplication(Activity activity, String number) {
        if (isEmpty(number)) {
            return;
        }
        startOutside(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number.trim())));
    }

    /**
     * Opens turn-by-turn navigation to the position, or a map showing it where no navigation app
     * is installed.
     */
    public static void openNavigationApp(Activity activity, LatLng latLng) {
        if (latLng == null) {
            return;
        }
        String position = latLng.latitude + "," + latLng.longitude;
        Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + position));
        // resolveActivity finds out whether a navigation app exists before startActivity, which
        // would otherwise throw.
        if (navigation.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(navigation);
        } else {
            // With q set to the same position, the map marks it.
            startOutside(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + position + "?q=" + position)));
        }
    }

    private static void startOutside(Context context, Intent intent) {
        // Starting an activity from a context that is not an activity needs NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No app for " + intent.getData());
            if (context instanceof Activity) {
                snackBar((Activity) context, context.getString(R.string.something_went_wrong));
            }
        }
    }

    /**
     * Writes each request parameter to the log.
     */
    public static void logRequestBody(Map<String, String> params) {
        if (params == null) {
            return;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            Log.v(TAG, entry.getKey() + " : " + entry.getValue());
        }
    }

    /**
     * Whether the activity is the last screen of its task, so that closing it leaves the app.
     */
    public static boolean isLastActivity(Activity activity) {
        return activity.isTaskRoot();
    }

    /*===================================== build and user =========================================*/

    /**
     * Whether this build is the taxi app.
     */
    public static boolean isTaxiApp() {
        return VERTICAL_TAXI.equalsIgnoreCase(BuildConfig.BUSINESS_VERTICAL);
    }

    /**
     * Whether this build books services picked from a category list, priced in the cart.
     */
    public static boolean isMultipleCategoryApp() {
        return VERTICAL_MULTIPLE_CATEGORY.equalsIgnoreCase(BuildConfig.BUSINESS_VERTICAL);
    }

    /**
     * The currency symbol amounts are shown with: the one of the device's country.
     */
    public static String getCurrencyCode() {
        return getCurrency().getSymbol(Locale.getDefault());
    }

    /**
     * The ISO code of the currency amounts are in, e.g. "USD", sent with a booking.
     */
    public static String getCurrencyId() {
        return getCurrency().getCurrencyCode();
    }

    /**
     * getCurrencyCode and getCurrencyId both use this, so the symbol and the code always name the
     * same currency.
     */
    private static Currency getCurrency() {
        try {
            return Currency.getInstance(Locale.getDefault());
        } catch (IllegalArgumentException e) {
            // a locale without a country has no currency
            return Currency.getInstance(Locale.US);
        }
    }

    /**
     * What the agents doing the tasks are called, e.g. "Driver" or, not capitalised, "driver".
     */
    public static String callFleetAs(Context context, boolean capitalised) {
        // Lowered first so that the capitalised form comes out the same whatever case the resource
        // uses.
        String name = context.getString(R.string.driver_en).toLowerCase(Locale.getDefault());
        return capitalised ? capitaliseWords(name) : name;
    }

    /**
     * What the offering in use calls a task (its call_tasks_as, else "Task"), singular or plural,
     * capitalised or in small letters: e.g. "Order", "orders".
     */
    public static String getCallTaskAs(UserData userData, boolean singular, boolean capitalised) {
        String name = null;
        if (userData != null && userData.getData() != null && hasData(userData.getData().getFormSettings())) {
            // Only the first form setting is read.
            name = userData.getData().getFormSettings().get(0).getCallTasksAs();
        }
        name = assign(name, DEFAULT_TASK_NAME).trim().toLowerCase(Locale.getDefault());
        // The plural adds "s" unless the name already ends in s: "order" gives "orders", but
        // "class" stays "class".
        if (!singular && !name.endsWith("s")) {
            name = name + "s";
        }
        return capitalised ? capitaliseWords(name) : name;
    }

    /**
     * The payment methods enabled for the offering in use, as the sum of their values (each a
     * single bit: e.g. 2 for card and 8 for cash); 0 when payment is off.
     */
    public static int getValuePayment(UserData userData) {
        if (userData == null || userData.getData() == null || isEmpty(userData.getData().getFormSettings())) {
            return 0;
        }
        int value = 0;
        Collection<PaymentMethod> methods = userData.getData().getFormSettings().get(0).getPaymentMethods();
        if (methods != null) {
            for (PaymentMethod method : methods) {
                // Only an enabled value of exactly 1 counts.
                if (method != null && method.getEnabled() == 1) {
                    // OR instead of + so that a method listed twice counts once: 2, 8 and 8 give
                    // 10.
                    value |= method.getValue();
                }
            }
        }
        return value;
    }

    /**
     * Whether the payment method value is cash.
     */
    public static boolean isCashPayment(int paymentMethod) {
        // Only the value of cash alone: a combined value such as 10 is not cash.
        return paymentMethod == PAYMENT_CASH;
    }

    /**
     * Stores the signed-in user and the session token from it: the guest token while the guest flag
     * is on, else the user's token.
     */
    public static void saveUserInfo(Activity activity, UserData userData) {
        if (userData == null) {
            return;
        }
        Dependencies.saveUserData(activity, userData);
        // The guest flag must be set before this call, because it decides which token is written.
        if (userData.getData() != null && hasData(userData.getData().getAccessToken())) {
            if (Dependencies.isGuestLogin(activity)) {
                Dependencies.saveDemoAccessToken(activity, userData.getData().getAccessToken());
            } else {
                Dependencies.saveAccessToken(activity, userData.getData().getAccessToken());
            }
        }
    }

    /**
     * Readies the support chat for the user: it is on when the app configuration enables it and
     * there is a signed-in user. The chat SDK here is a stand-in, so this only records the state.
     */
    public static void initializeHippo(Activity activity, UserData userData) {
        Datum config = AppConfig.getConfig(activity);
        boolean enabled = config != null && config.getIsHippoChatEnabled()
                && userData != null && userData.getData() != null && userData.getData().getVendorDetails() != null;
        Dependencies.setHippoInitialize(activity, enabled);
    }

    /**
     * Whether an unassigned task is shown as scheduled: its pickup time is later than its creation
     * time plus the offering's schedule offset (minutes; null counts as 0). Any vertical can be
     * scheduled, so jobVertical does not change the answer. Dates that cannot be read give false.
     */
    public static boolean isShowScheduledStatus(Activity activity, boolean isJobUnassigned, String creationDatetime,
                                                String jobPickupDatetime, Integer scheduleOffsetTime, Integer jobVertical) {
        if (!isJobUnassigned) {
            return false;
        }
        Date created = DateUtils.getInstance().getDate(creationDatetime);
        Date pickup = DateUtils.getInstance().getDate(jobPickupDatetime);
        if (created == null || pickup == null) {
            return false;
        }
        // 60000L makes the product a long, so a large offset cannot overflow an int. Example: an
        // offset of 30 gives 1,800,000 ms; a pickup 20 minutes after creation is not scheduled,
        // one 31 minutes after is.
        long offset = (scheduleOffsetTime == null ? 0 : scheduleOffsetTime) * 60000L;
        return pickup.getTime() > created.getTime() + offset;
    }

    /**
     * Receives the moment chosen in getDateAndTime.
     */
    public interface OnDateTimeSelectedListener {

        void onDateTimeSelected(Date date);
    }
}
