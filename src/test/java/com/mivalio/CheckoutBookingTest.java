/*
 * Drives the booking screen under Robolectric. open() cuts the demo user's data from the server's
 * store down to one offering, saves it with the access token and app config, and launches
 * CheckOutActivity. The helpers fill the task blocks: the address screen, contact fields, custom
 * fields found by hint, and the date and time pickers. book() submits and confirms, and each test
 * then checks the tasks the server's store received, the request parameters recorded by
 * host.record, or the snackbar text. A new host is made for every test and stopped after it. Other
 * test classes reuse the static helpers.
 */
package com.mivalio;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mivalio.activity.CheckOutActivity;
import com.mivalio.activity.FavLocationActivity;
import com.mivalio.activity.MakePaymentActivity;
import com.mivalio.activity.RepeatTaskActivity;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.ProductCatalogueData.Datum;
import com.mivalio.models.SendPaymentTask.SendPaymentForTask;
import com.mivalio.models.userdata.UserData;
import com.mivalio.stubserver.AuthRoutes;
import com.mivalio.stubserver.Store;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.Utils;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The booking screen signed in as the demo user, with the offerings of offerings.json: 0 pickup
 * and delivery, 1 appointment, 2 appointment from the catalogue.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutBookingTest {

    /**
     * Pattern for comparing the job date strings stored on the server, e.g. tomorrow(10, 0)
     * formats as that date followed by 10:00:00.
     */
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    /**
     * Made fresh for each test. It holds the server and its store, launches activities, and keeps
     * the intents sent outside the app.
     */
    private AppHost host;
    /**
     * Set by open(). Tests that book read it again with host.top before checking the confirmation,
     * because the CheckOutActivity on top after booking is looked up anew rather than assumed to
     * be the same instance.
     */
    private CheckOutActivity screen;

    @Before
    public void setUp() {
        // Each test gets its own host and server store, so tasks booked in one test never appear
        // in another.
        host = new AppHost();
    }

    @After
    public void tearDown() {
        // Stops the host after every test, passing or failing.
        host.stop();
    }

    private void open(int offering, boolean payment) {
        screen = open(host, offering, payment);
    }

    /** The booking screen of the offering, signed in as the demo user; without payment methods unless asked. */
    static CheckOutActivity open(AppHost host, int offering, boolean payment) {
        // The demo user's sign-in data is built from the same store the server answers from, so
        // the booked tasks land in that store too.
        Store store = host.server.store;
        Store.User user = store.userByEmail("demo@example.com");
        JsonObject data = AuthRoutes.userData(store, user);
        // The offering index selects a form from form_settings: 0 pickup and delivery, 1
        // appointment, 2 catalogue appointment. An index past the end throws.
        JsonObject form = data.getAsJsonArray("form_settings").get(offering).getAsJsonObject();
        // An empty payment_methods array makes Proceed book directly after confirmation. With
        // payment methods the same tap opens the payment screen instead, as the last test shows.
        if (!payment) {
            form.add("payment_methods", new JsonArray());
        }
        // form_settings is replaced by a one-element array holding only the chosen form, so the
        // screen sees a single offering.
        JsonArray forms = new JsonArray();
        forms.add(form);
        data.add("form_settings", forms);
        // The chosen form's three option groups are copied to the top level of the user data,
        // beside form_settings.
        for (String key : new String[]{"userOptions", "deliveryOptions", "additionalOptions"}) {
            data.add(key, form.get(key));
        }
        // UserData is parsed from an object whose "data" member holds the user data, so the data
        // is wrapped before Gson reads it.
        JsonObject root = new JsonObject();
        root.add("data", data);
        UserData userData = new Gson().fromJson(root, UserData.class);
        // User data, token, config and the recurring flag are all stored before the launch. The
        // recurring flag is what allows the repeat toggle used in
        // recurringBookingKeepsItsSchedule.
        Dependencies.saveUserData(AppHost.app(), userData);
        Dependencies.saveAccessToken(AppHost.app(), user.accessToken);
        AppConfig.saveConfig(AppHost.app(), new Gson().fromJson(store.config, com.mivalio.models.appConfiguration.Datum.class));
        AppConfig.setRecurringTask(AppHost.app(), true);
        // The same parsed UserData also travels as an extra, keyed by the class's name.
        return host.launch(CheckOutActivity.class, new Intent(AppHost.app(), CheckOutActivity.class)
                .putExtra(UserData.class.getName(), userData));
    }

    /**
     * Returns the i-th task block of the pickup or delivery list. For the appointment offerings,
     * the single appointment block sits in the pickup list.
     */
    private View block(boolean pickup, int i) {
        return ((ViewGroup) screen.findViewById(pickup ? R.id.llPickupTaskList : R.id.llDeliveryTaskList)).getChildAt(i);
    }

    /** The field with the hint (custom fields show their display name as hint). */
    static TextView field(View root, String hint) {
        // Depth-first search that returns the first TextView whose hint text equals the given
        // hint, or null when none matches. A view that is not a ViewGroup runs no loop iterations.
        if (root instanceof TextView && hint.equals(String.valueOf(((TextView) root).getHint()))) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = field(((ViewGroup) root).getChildAt(i), hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types the address on the address screen the block opens. */
    static void address(AppHost host, View block, String address) {
        // Tapping the block's address field opens FavLocationActivity. The text typed there is
        // confirmed with Done. The address may still find no place, as in
        // missingDetailsAreAskedFor, where the screen stays open.
        host.tap(block.findViewById(R.id.etTaskDetailsAddress));
        FavLocationActivity fav = host.top(FavLocationActivity.class);
        ((TextView) fav.findViewById(R.id.etAddress)).setText(address);
        host.tap(fav.findViewById(R.id.btnDone));
    }

    private void contact(View block, String name, String phone) {
        ((TextView) block.findViewById(R.id.etTaskDetailsName)).setText(name);
        ((TextView) block.findViewById(R.id.etTaskDetailsPhone)).setText(phone);
    }

    /** Chooses the time on the date and time pickers the field opens. */
    static void pick(AppHost host, View timeField, Calendar time) {
        host.tap(timeField);
        // The date dialog opens first. Confirming it opens the time dialog, which is then the
        // latest dialog. Calendar.MONTH and DatePickerDialog both count months from 0, so the
        // month is passed through unchanged.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        host.tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
        TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
        clock.updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        host.tap(clock.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Tomorrow at the given hour and minute. Seconds and milliseconds are zeroed because the
     * pickers set only minutes, so e.g. tomorrow(10, 0).getTimeInMillis() equals the millisecond
     * value the screen sends for a 10:00 pick.
     */
    static Calendar tomorrow(int hour, int minute) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_MONTH, 1);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time;
    }

    private static String format(Calendar time, String pattern) {
        // Uses the app's own DateUtils, so expected strings come out exactly as the screen and
        // requests format them.
        return DateUtils.getInstance().getFormattedDate(time.getTime(), pattern);
    }

    /** Submits and says yes to "book this task?". */
    private void book() {
        host.tap(screen.findViewById(R.id.tvProceedToPay));
        Dialog dialog = AppHost.dialog();
        // The confirmation must be the "book this task?" question. Any other dialog, such as a
        // validation error, fails here before anything is sent.
        assertEquals(screen.getString(R.string.are_you_sure_book_this_task), message(dialog));
        host.tap(((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** A snackbar waits for the one before it to go, so this waits up to a few seconds. */
    private void assertShows(String message) {
        // Polls at most five times, letting one second of main-looper time pass each round, so a
        // message queued behind an earlier snackbar has time to appear. On failure, all of the
        // screen's texts are shown.
        for (int i = 0; i < 5 && !AppHost.texts(screen).contains(message); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(AppHost.texts(screen), AppHost.texts(screen).contains(message));
    }

    private void assertShows(int message) {
        assertShows(screen.getString(message));
    }

    private JsonObject task(int i) {
        // Tasks are kept in the order the server stored them; for a pickup and delivery booking
        // that is pickup first, delivery second.
        return host.server.store.tasks.get(i);
    }

    private static String customField(JsonObject task, int i) {
        // Reads the data string of the i-th entry in the task's fields.custom_field array. The
        // index follows the order of the custom fields in the block.
        return task.getAsJsonObject("fields").getAsJsonArray("custom_field").get(i).getAsJsonObject().get("data").getAsString();
    }

    /** The pickup with a typed address and contact, its sender and time; the delivery's contact and time. */
    private void fillPickupAndDelivery() {
        View pickup = block(true, 0);
        View delivery = block(false, 0);
        host.tap(pickup.findViewById(R.id.rlTaskDetailsHeader));
        address(host, pickup, "Central Station");
        // The phone is typed without a country code. The booked customer_phone is +1412345678, so
        // the block's preselected code +1 is prefixed.
        contact(pickup, "Ann Lee", "412345678");
        ((TextView) pickup.findViewById(R.id.etTaskDetailsEmail)).setText("ann@example.com");
        field(pickup, "Sender name").setText("Ann");
        // The delivery time of 11:00 is an hour after the pickup time of 10:00, so the
        // delivery-time check accepts it.
        pick(host, pickup.findViewById(R.id.etStartDateTime), tomorrow(10, 0));
        host.tap(delivery.findViewById(R.id.rlTaskDetailsHeader));
        contact(delivery, "Bob Ray", "498765432");
        field(delivery, "Recipient name").setText("Bob");
        pick(host, delivery.findViewById(R.id.etStartDateTime), tomorrow(11, 0));
    }

    @Test
    public void pickupAndDeliveryBookingReachesTheServer() {
        // Recording starts before the screen opens, so the create_task_via_vendor request's
        // parameters are captured. sent.get(0) is the first such request.
        List<Map<String, String>> sent = host.record("create_task_via_vendor");
        open(0, false);
        fillPickupAndDelivery();
        book();

        // A single booking creates two tasks, pickup and delivery, in that order.
        assertEquals(2, host.server.store.tasks.size());
        JsonObject pickup = task(0);
        JsonObject delivery = task(1);
        assertEquals("Central Station", pickup.get("job_address").getAsString());
        // The typed address is booked at the position of the place found for it.
        assertEquals(-33.8832, pickup.get("job_latitude").getAsDouble(), 1e-9);
        assertEquals("Ann Lee", pickup.get("customer_username").getAsString());
        assertEquals("+1412345678", pickup.get("customer_phone").getAsString());
        assertEquals("ann@example.com", pickup.get("customer_email").getAsString());
        assertEquals(format(tomorrow(10, 0), TIME), pickup.get("job_pickup_datetime").getAsString());
        assertEquals("Ann", customField(pickup, 0));
        // No address was typed into the delivery block; the delivery is booked with the address
        // the block already held.
        assertEquals("Central Depot, 10 Depot Rd, Alexandria NSW", delivery.get("job_address").getAsString());
        assertEquals("Bob Ray", delivery.get("customer_username").getAsString());
        assertEquals(format(tomorrow(11, 0), TIME), delivery.get("job_pickup_datetime").getAsString());
        assertEquals("Bob", customField(delivery, 0));
        // Both tasks share one order_id, which ties the pickup to its delivery.
        assertEquals(pickup.get("order_id"), delivery.get("order_id"));
        // The booking's pickup time is the pickup's, its delivery time the delivery's.
        assertEquals(String.valueOf(tomorrow(10, 0).getTimeInMillis()), sent.get(0).get("job_pickup_datetime"));
        assertEquals(String.valueOf(tomorrow(11, 0).getTimeInMillis()), sent.get(0).get("job_delivery_datetime"));

        screen = host.top(CheckOutActivity.class);
        assertShows("Your booking is confirmed.");
    }

    /** The appointment's address, contact, start at 9:00 and end at 11:30 tomorrow. */
    private void fillAppointment() {
        View appointment = block(true, 0);
        address(host, appointment, "Bondi Beach");
        contact(appointment, "Cy Dee", "412345678");
        field(appointment, "Contact name").setText("Cy");
        pick(host, appointment.findViewById(R.id.etStartDateTime), tomorrow(9, 0));
        // Picking a 9:00 start fills the end with 9:15, fifteen minutes later, shown in the
        // screen's display pattern.
        assertEquals(format(tomorrow(9, 15), "dd MMM, yyyy, hh:mm aa"),
                ((TextView) appointment.findViewById(R.id.etEndDataTime)).getText().toString());
        pick(host, appointment.findViewById(R.id.etEndDataTime), tomorrow(11, 30));
    }

    @Test
    public void appointmentBookingSendsItsStartAndEnd() {
        open(1, false);
        fillAppointment();
        book();

        JsonObject appointment = task(0);
        // Appointment tasks carry the APPOINTMENT job type. The start goes to job_pickup_datetime
        // and the end to job_delivery_datetime.
        assertEquals(Constants.TaskType.APPOINTMENT.value, appointment.get("job_type").getAsInt());
        assertEquals("Bondi Beach", appointment.get("job_address").getAsString());
        assertEquals(format(tomorrow(9, 0), TIME), appointment.get("job_pickup_datetime").getAsString());
        assertEquals(format(tomorrow(11, 30), TIME), appointment.get("job_delivery_datetime").getAsString());
        assertEquals("Cy", customField(appointment, 0));
        // A booking without repetition has no rule_id.
        assertFalse(appointment.has("rule_id"));
    }

    @Test
    public void recurringBookingKeepsItsSchedule() {
        open(1, false);
        fillAppointment();
        // The repeat toggle opens RepeatTaskActivity. Weekly with 3 occurrences is confirmed with
        // Done, and the booking screen then shows "3 times".
        host.tap(screen.findViewById(R.id.tbRepeatTask));
        RepeatTaskActivity repeat = host.top(RepeatTaskActivity.class);
        host.tap(repeat.findViewById(R.id.rbWeekly));
        ((TextView) repeat.findViewById(R.id.etOccurrences)).setText("3");
        host.tap(repeat.findViewById(R.id.btnDone));
        assertTrue(AppHost.texts(screen).contains("3 times"));
        book();

        JsonObject schedule = task(0).getAsJsonObject("schedule");
        // The schedule repeats the task's rule_id. A cycle of 1 is what the weekly choice
        // produces, and "occurences" is spelled as the server's key.
        assertEquals(task(0).get("rule_id"), schedule.get("rule_id"));
        assertEquals(1, schedule.get("cycle").getAsInt());
        assertEquals(3, schedule.get("occurences").getAsInt());
        // cycle_def's entry "0" holds the start's Calendar day of week.
        assertEquals(tomorrow(9, 0).get(Calendar.DAY_OF_WEEK), schedule.getAsJsonObject("cycle_def").get("0").getAsInt());
        assertEquals(format(tomorrow(9, 0), TIME), schedule.get("start_date").getAsString());
        // Three weekly occurrences fall on the start day, the start plus 7 days and the start plus
        // 14 days, so the end date is the start plus 14 days at 9:00.
        Calendar last = tomorrow(9, 0);
        last.add(Calendar.DAY_OF_MONTH, 14);
        assertEquals(format(last, TIME), schedule.get("end_date").getAsString());
        screen = host.top(CheckOutActivity.class);
        assertShows("Your repeating booking is confirmed.");
    }

    @Test
    public void missingDetailsAreAskedFor() {
        open(0, false);
        View pickup = block(true, 0);
        // The checks run in order and stop at the first failure: address first, then phone, then
        // phone format, then required custom fields.
        host.tap(screen.findViewById(R.id.tvProceedToPay));
        assertShows(R.string.please_enter_pickup_address);

        // This address finds no place, so the address screen stays open with no_place_found.
        // Typing "Central Station" then gets past the address check.
        address(host, pickup, "1 George St, Sydney");
        FavLocationActivity fav = host.top(FavLocationActivity.class);
        assertTrue(AppHost.texts(fav), AppHost.texts(fav).contains(fav.getString(R.string.no_place_found)));
        ((TextView) fav.findViewById(R.id.etAddress)).setText("Central Station");
        host.tap(fav.findViewById(R.id.btnDone));
        // Choosing a country with no number yet leaves the number missing.
        host.tap(pickup.findViewById(R.id.llCountryCode));
        android.support.v4.app.DialogFragment picker = (android.support.v4.app.DialogFragment)
                screen.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER");
        android.widget.ListView countries = (android.widget.ListView) picker.getView();
        // List position 4 in the country picker is the country whose code shows as +91.
        countries.performItemClick(null, 4, 4);
        host.settle();
        assertEquals("+91", ((TextView) pickup.findViewById(R.id.tvCountryCode)).getText().toString());
        host.tap(screen.findViewById(R.id.tvProceedToPay));
        assertShows(R.string.phone_number_is_required);

        ((TextView) pickup.findViewById(R.id.etTaskDetailsPhone)).setText("12");
        host.tap(screen.findViewById(R.id.tvProceedToPay));
        assertShows(R.string.invalid_phone_number);

        ((TextView) pickup.findViewById(R.id.etTaskDetailsPhone)).setText("9876543210");
        host.tap(screen.findViewById(R.id.tvProceedToPay));
        assertShows("Sender name is required");
        // None of the refused submissions reached the server.
        assertTrue(host.server.store.tasks.isEmpty());
    }

    @Test
    public void pastAndTooEarlyTimesAreRefused() {
        // Multiple tasks are allowed before the screen opens, so the add buttons create extra
        // pickup and delivery blocks.
        AppConfig.setMultipleTaskAllowed(AppHost.app(), true);
        open(0, false);
        host.tap(screen.findViewById(R.id.tvAddPickup));
        host.tap(screen.findViewById(R.id.tvAddPickup));
        host.tap(screen.findViewById(R.id.tvAddDelivery));
        Calendar now = Calendar.getInstance();
        // The current moment is refused once the pickers close: an invalid_selected_date dialog
        // appears, which is dismissed before going on.
        pick(host, block(true, 0).findViewById(R.id.etStartDateTime), now);
        assertEquals(screen.getString(R.string.invalid_selected_date), message(AppHost.dialog()));
        AppHost.dialog().dismiss();

        // The delivery, first set after both pickups, is now before the later one.
        pick(host, block(true, 1).findViewById(R.id.etStartDateTime), tomorrow(12, 0));
        // A delivery at 12:10, ten minutes after the 12:00 pickup, is refused with
        // invalid_delivery_time, both at pick time and again on submit.
        pick(host, block(false, 0).findViewById(R.id.etStartDateTime), tomorrow(12, 10));
        assertEquals(screen.getString(R.string.invalid_delivery_time), message(AppHost.dialog()));
        AppHost.dialog().dismiss();
        host.tap(screen.findViewById(R.id.tvProceedToPay));
        assertShows(R.string.invalid_delivery_time);
        assertTrue(host.server.store.tasks.isEmpty());
    }

    @Test
    public void deliveryTypeSwitchesTheTemplateFields() {
        // Templates are given comma-separated, and the first one is selected when the screen
        // opens. An underscore in a template name shows as a space, e.g. Standard_Delivery becomes
        // "Standard Delivery".
        AppConfig.setDeliveryTypeTemplates(AppHost.app(), "Standard_Delivery, Express_Delivery");
        open(0, false);
        TextView type = screen.findViewById(R.id.tvDeliveryTypeValue);
        assertEquals("Standard Delivery", type.getText().toString());
        assertTrue(AppHost.texts(screen).contains("Large"));

        host.tap(screen.findViewById(R.id.llDeliveryType));
        // The chooser lists one option per template, two here. Choosing the second swaps the
        // template fields: "Large" goes and "Signature required" appears.
        ViewGroup options = AppHost.dialog().findViewById(R.id.llOptions);
        assertEquals(2, options.getChildCount());
        host.tap(options.getChildAt(1));
        assertEquals("Express Delivery", type.getText().toString());
        String texts = AppHost.texts(screen);
        assertTrue(texts, texts.contains("Signature required") && !texts.contains("Large"));
    }

    @Test
    public void grantedCameraOpensForAnImageField() {
        // The Express_Delivery template includes an image field, which the first delivery block
        // shows.
        AppConfig.setDeliveryTypeTemplates(AppHost.app(), "Express_Delivery");
        open(0, false);
        host.tap(block(false, 0).findViewById(R.id.vCustomFieldIcon));
        ((android.support.v7.app.AlertDialog) AppHost.dialog()).getListView().performItemClick(null, 0, 0);
        host.settle();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertNotNull(request);

        // The camera permission is granted on the host, and the result is handed to the screen by
        // hand. After that the screen sends an image-capture intent.
        host.grant(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        host.settle();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, host.external.get(host.external.size() - 1).getAction());
    }

    @Test
    public void catalogueCartSetsTheEndAndTheFields() {
        // The product JSON is parsed leniently, so unquoted names and single quotes are accepted.
        // Any field declared as Location is skipped. The duration of 1800 gives a 30-minute end
        // below.
        Datum product = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes field) {
                return field.getDeclaredClass() == Location.class;
            }

            @Override
            public boolean shouldSkipClass(Class<?> type) {
                return false;
            }
        }).create().fromJson("{product_id: 3001, parent_category_id: 311, name: 'Haircut', price: 15.0,"
                + "has_duration: 1, duration: 1800, recurring_enabled: 1, deliveryOptions: {items: [{label: 'gate_code',"
                + "display_name: 'Gate code', data_type: 'Text', app_side: '1', required: 0, data: ''}]}}", Datum.class);
        // One unit is in the cart, so picking a 9:00 start sets the end to 9:30.
        product.setSelectedQuantity(1);
        Dependencies.addCartItem(product);
        open(2, false);
        View appointment = block(true, 0);
        // The product has no fields for an appointment, so the offering's are shown.
        assertNotNull(field(appointment, "Customer name"));
        pick(host, appointment.findViewById(R.id.etStartDateTime), tomorrow(9, 0));
        TextView end = appointment.findViewById(R.id.etEndDataTime);
        assertEquals(format(tomorrow(9, 30), "dd MMM, yyyy, hh:mm aa"), end.getText().toString());

        host.tap(screen.findViewById(R.id.rlCartHeader));
        android.support.v7.widget.RecyclerView cart = screen.findViewById(R.id.rvCart);
        // A RecyclerView creates no child views until it is measured and laid out; without this,
        // getChildAt(0) would be null.
        cart.measure(0, 0);
        cart.layout(0, 0, 1000, 1000);
        // Adding one unit makes the quantity 2. The subtotal becomes 2 × 15.00 = 30.00, and the
        // end becomes 9:00 + 2 × 30 min = 10:00.
        host.tap(cart.getChildAt(0).findViewById(R.id.ibAddButton));
        assertEquals("2", ((TextView) screen.findViewById(R.id.tvCartSize)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.tvSubTotal)).getText().toString().endsWith("30.00"));
        assertEquals(format(tomorrow(10, 0), "dd MMM, yyyy, hh:mm aa"), end.getText().toString());
    }

    @Test
    public void paymentGoesToThePaymentScreenWithThePrice() {
        // With payment methods present, Proceed opens MakePaymentActivity; nothing is booked yet.
        open(0, true);
        fillPickupAndDelivery();
        host.tap(screen.findViewById(R.id.tvProceedToPay));

        MakePaymentActivity payment = host.top(MakePaymentActivity.class);
        // The toll of the 3.18 km from the pickup to the depot: 2.50 plus 0.40 a km.
        assertEquals(Utils.getCurrencyCode() + "3.77", ((TextView) payment.findViewById(R.id.tvTotal)).getText().toString());
        Intent intent = payment.getIntent();
        // The payment method id, 10, travels both as the VALUE_PAYMENT extra and as the
        // payment_method parameter. The booking's parameters go in a HashMap keyed by
        // CheckOutActivity's class name.
        assertEquals(10, intent.getIntExtra("VALUE_PAYMENT", 0));
        @SuppressWarnings("unchecked")
        HashMap<String, String> params = (HashMap<String, String>) intent.getSerializableExtra(CheckOutActivity.class.getName());
        assertEquals("10", params.get("payment_method"));
        assertEquals("1", params.get("is_toll_required"));
        assertTrue(params.get("pickups").contains("Central Station"));
        SendPaymentForTask price = intent.getParcelableExtra("send_payment");
        assertEquals(1, price.getData().getTollTaxes().size());
        // The tasks are not created before payment, so the store is still empty.
        assertTrue(host.server.store.tasks.isEmpty());
    }
}
