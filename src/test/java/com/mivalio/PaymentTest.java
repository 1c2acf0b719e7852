/*
 * Robolectric tests of choosing a service provider, booking through the stub server, paying with
 * promos, and the payment-method, card and Stripe web screens. Before any screen opens, setUp puts
 * a user in the server's Store and saves that user's data, access token and the server's
 * configuration in the app. booking() and checkout() then build the extras the checkout passes on.
 * Tests act through AppHost taps and dialog confirmations. They judge the outcome from the Store's
 * tasks, the static PaymentRoutes records and the screen texts.
 */
package com.mivalio;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivalio.activity.CheckOutActivity;
import com.mivalio.activity.LauncherActivity;
import com.mivalio.activity.MakePaymentActivity;
import com.mivalio.activity.MultipleWorkflowActivity;
import com.mivalio.activity.PaymentMethodActivity;
import com.mivalio.activity.SelectAgentActivity;
import com.mivalio.activity.StripeWebviewActivity;
import com.mivalio.activity.ViewCardActivity;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Dependencies;
import com.mivalio.fragments.BlurrDialogFragment;
import com.mivalio.models.repeatTask.RepeatTaskModel;
import com.mivalio.models.userdata.UserData;
import com.mivalio.stubserver.AuthRoutes;
import com.mivalio.stubserver.PaymentRoutes;
import com.mivalio.stubserver.Store;
import com.mivalio.utility.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Choosing a service provider, paying (with a promo) and the payment screens.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private AppHost host;
    private Store.User user;
    private UserData userData;

    @Before
    public void setUp() {
        host = new AppHost();
        user = host.server.store.addUser("ann@example.com", "secret12");
        // The Store's user JSON is wrapped under a data key so Gson can read it as a UserData, the
        // same type the screens receive as an extra.
        userData = new Gson().fromJson("{\"data\":" + AuthRoutes.userData(host.server.store, user) + "}", UserData.class);
        Dependencies.saveUserData(AppHost.app(), userData);
        Dependencies.saveAccessToken(AppHost.app(), user.accessToken);
        AppConfig.saveConfig(AppHost.app(), new Gson().fromJson(host.server.store.config,
                com.mivalio.models.appConfiguration.Datum.class));
        // The selected products start empty in every test; only the no-provider test fills the
        // list with a tagged product.
        Dependencies.setSelectedProductsArrayList(new ArrayList<>());
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * The checkout's params of a pickup in Chandigarh whose cart comes to 40.
     */
    private HashMap<String, String> booking() {
        HashMap<String, String> map = new HashMap<>();
        // The same user token is sent under both token keys.
        map.put("access_token", user.accessToken);
        map.put("app_access_token", user.accessToken);
        map.put("form_id", "1");
        map.put("layout_type", "3");
        map.put("has_pickup", "1");
        // The single pickup's template data carries a subTotal of 40, which is the bill the
        // payment tests expect: 40.00, or 36.00 after a 10% promo.
        map.put("pickups", "[{\"address\":\"Sector 17, Chandigarh\",\"name\":\"Ann\",\"phone\":\"+61412345678\","
                + "\"latitude\":30.70,\"longitude\":76.72,\"time\":\"2030-01-01 10:00:00\","
                + "\"template_data\":[{\"label\":\"subTotal\",\"data\":\"40\"}]}]");
        return map;
    }

    /**
     * A screen opened as the checkout opens it, paying by cash when paid.
     */
    private Intent checkout(Class<? extends Activity> screen, boolean paid) {
        // Each extra is keyed as the checkout keys it, by class name where a class is used. paid
        // sets is_payment_enabled, which decides whether choosing a provider leads on to
        // MakePaymentActivity.
        return new Intent(AppHost.app(), screen)
                .putExtra(UserData.class.getName(), userData)
                .putExtra("VALUE_PAYMENT", Utils.PAYMENT_CASH)
                .putExtra("is_payment_enabled", paid)
                .putExtra(CheckOutActivity.class.getName(), booking())
                .putExtra(LatLng.class.getName(), new LatLng(30.70, 76.72));
    }

    private void confirm() {
        ((AlertDialog) AppHost.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    private String screen() {
        return AppHost.texts(host.top());
    }

    @Test
    public void choosingAProviderBooksTheTaskWithIt() {
        host.launch(SelectAgentActivity.class, checkout(SelectAgentActivity.class, false));
        String texts = screen();
        // The indexOf comparisons check that all three providers are shown and in this order; the
        // first must also be present (index at least 0).
        assertTrue(texts, texts.indexOf("Priya Nair") >= 0 && texts.indexOf("Priya Nair") < texts.indexOf("Alex Moreno")
                && texts.indexOf("Alex Moreno") < texts.indexOf("Sam Carter"));

        host.tap("Continue");
        // Continue without a chosen provider only shows a prompt and books nothing.
        assertTrue(screen(), screen().contains("Please select"));
        assertTrue(host.server.store.tasks.isEmpty());

        host.tap("Alex Moreno");
        host.tap("Continue");
        confirm();

        assertEquals(1, host.server.store.tasks.size());
        JsonObject task = host.server.store.tasks.get(0);
        // The second-listed provider is stored with fleet id 12, and the job address is taken from
        // the pickup in booking().
        assertEquals("12", task.get("fleet_id").getAsString());
        assertEquals("Sector 17, Chandigarh", task.get("job_address").getAsString());
        host.top(CheckOutActivity.class);
    }

    @Test
    public void aTaskOpenedWithOnlyItsCreateTaskParamsIsBookedWithTheProvider() {
        // Here the screen gets no LatLng or checkout map, only create_task_builder, so the pickup
        // coordinates are put into that map itself.
        HashMap<String, String> createTask = booking();
        createTask.put("job_pickup_latitude", "30.70");
        createTask.put("job_pickup_longitude", "76.72");
        host.launch(SelectAgentActivity.class, new Intent(AppHost.app(), SelectAgentActivity.class)
                .putExtra(UserData.class.getName(), userData).putExtra("VALUE_PAYMENT", Utils.PAYMENT_CASH)
                .putExtra("create_task_builder", createTask));
        host.tap("Alex Moreno");
        host.tap("Continue");
        confirm();

        assertEquals("12", host.server.store.tasks.get(0).get("fleet_id").getAsString());
    }

    @Test
    public void repeatingBookingsAreBookedAsARuleWithOrWithoutPayment() {
        // The constructor's 3 is what each booked task's schedule is expected to report as
        // occurences.
        RepeatTaskModel daily = new RepeatTaskModel(1893492000000L, "Daily", new ArrayList<>(), false, true, null, null, 3, "Daily");
        host.launch(SelectAgentActivity.class, checkout(SelectAgentActivity.class, false)
                .putExtra("is_repeat_task", true).putExtra("repeat_task_model", daily));
        host.tap("Alex Moreno");
        host.tap("Continue");
        confirm();

        // Payments are refused until acceptPayments is set, as the declined-payment test shows, so
        // it is set just before the paid flow.
        PaymentRoutes.acceptPayments = true;
        host.launch(MakePaymentActivity.class, checkout(MakePaymentActivity.class, true)
                .putExtra("is_repeat_task", true).putExtra("repeat_task_model", daily));
        host.tap("Cash");
        host.tap("Pay");

        // One task comes from the unpaid flow and one from the paid flow, but only the paid flow
        // adds a payment record.
        assertEquals(2, host.server.store.tasks.size());
        for (JsonObject task : host.server.store.tasks) {
            assertEquals(3, task.getAsJsonObject("schedule").get("occurences").getAsInt());
        }
        assertEquals("12", host.server.store.tasks.get(0).get("fleet_id").getAsString());
        assertEquals(1, PaymentRoutes.payments.size());
    }

    @Test
    public void noProviderForTheCartShowsRetryWhichLoadsAgain() {
        com.mivalio.models.ProductCatalogueData.Datum product = new com.mivalio.models.ProductCatalogueData.Datum();
        product.setTag("Plumbing");
        // The list holds this product object itself, so changing its tag later is seen by the next
        // load without rebuilding the list.
        Dependencies.setSelectedProductsArrayList(new ArrayList<>(Collections.singletonList(product)));
        SelectAgentActivity screen = host.launch(SelectAgentActivity.class, checkout(SelectAgentActivity.class, false));
        assertTrue(screen(), screen().contains("available right now"));
        // With no provider for the cart's tag, Continue is hidden, leaving Retry as the way on.
        assertEquals(View.GONE, screen.findViewById(R.id.tvContinue).getVisibility());

        product.setTag("Moving");
        // Retry reloads with the changed tag, which should list a different set of providers and
        // drop the empty message.
        host.tap("Retry");
        assertTrue(screen(), screen().contains("Alex Moreno") && screen().contains("Mia Hoffmann")
                && !screen().contains("Priya Nair") && !screen().contains("available right now"));
    }

    @Test
    public void withPaymentTheChosenProviderIsPaidForThenBooked() {
        host.launch(SelectAgentActivity.class, checkout(SelectAgentActivity.class, true));
        host.tap("Priya Nair");
        host.tap("Continue");
        MakePaymentActivity payment = host.top(MakePaymentActivity.class);
        // The chosen provider id reaches the payment screen as a JSON array string, while the task
        // stored afterwards holds the bare id 15.
        assertEquals("[15]", payment.getIntent().getStringExtra("fleet_id"));

        PaymentRoutes.acceptPayments = true;
        host.tap("Cash");
        host.tap("Pay");

        assertEquals(1, PaymentRoutes.payments.size());
        // The paid amount is the subTotal of 40 from booking(), with no promo applied.
        assertEquals(40.0, PaymentRoutes.payments.get(0).get("amount").getAsDouble(), 0.001);
        assertEquals("15", host.server.store.tasks.get(0).get("fleet_id").getAsString());
        host.top(CheckOutActivity.class);
    }

    @Test
    public void aPromoAppliedAndRemovedChangesTheBill() {
        MakePaymentActivity screen = host.launch(MakePaymentActivity.class, checkout(MakePaymentActivity.class, true));
        TextView total = screen.findViewById(R.id.tvTotal);
        // Worked bill: a subTotal of 40 gives 40.00; SAVE10 takes 10% off, so 40 - 4 = 36.00.
        assertEquals(Utils.getCurrencyCode() + "40.00", total.getText().toString());

        host.tap("10% off");
        assertEquals(Utils.getCurrencyCode() + "36.00", total.getText().toString());
        assertTrue(screen(), screen().contains("Discount (SAVE10)"));

        // Tapping the applied promo again asks whether to remove it. After confirming, the bill
        // goes back to 40.00 and the discount row is hidden.
        host.tap("10% off");
        confirm();
        assertEquals(Utils.getCurrencyCode() + "40.00", total.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.tvDiscount).getVisibility());

        // Picking a second promo while one is applied asks for confirmation before replacing it;
        // the free booking then brings the bill to 0.00.
        host.tap("5 off your booking");
        host.tap("One free booking");
        confirm();
        assertEquals(Utils.getCurrencyCode() + "0.00", total.getText().toString());
        assertTrue(screen(), screen().contains("Discount (One free booking)"));
    }

    @Test
    public void payingIsDeclinedByTheStandIn() {
        host.launch(MakePaymentActivity.class, checkout(MakePaymentActivity.class, true));
        host.tap("Pay");
        // Pay without a chosen method stops at a prompt.
        assertTrue(screen(), screen().contains("Please choose a payment method."));

        host.tap("Cash");
        host.tap("Pay");
        // acceptPayments is not set in this test, so the payment is refused: there is no payment
        // record and no task, and the payment screen stays on top.
        assertEquals("The payment was declined.", ((TextView) AppHost.dialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(host.server.store.tasks.isEmpty());
        assertTrue(PaymentRoutes.payments.isEmpty());
        host.top(MakePaymentActivity.class);
    }

    @Test
    public void aPendingAmountAtStartIsPaidBeforeTheOfferings() {
        // A pending amount on the server's user makes the launcher open MakePaymentActivity with
        // that amount, 25.00, before the main workflow screen.
        user.pendingAmount = 25;
        host.grant(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION);
        host.launch(LauncherActivity.class, new Intent(AppHost.app(), LauncherActivity.class));
        MakePaymentActivity screen = host.top(MakePaymentActivity.class);
        assertEquals(Utils.getCurrencyCode() + "25.00", ((TextView) screen.findViewById(R.id.tvTotal)).getText().toString());

        PaymentRoutes.acceptPayments = true;
        host.tap("Cash");
        host.tap("Pay");

        // Paying clears the pending amount on the server's user, and the app moves on to
        // MultipleWorkflowActivity.
        assertEquals(0, user.pendingAmount, 0.001);
        host.top(MultipleWorkflowActivity.class);
    }

    @Test
    public void paymentMethodsShowPromoDetailsAndOpenASavedCard() {
        // Saved cards are keyed by user id and hold the last four digits, which the list shows
        // masked.
        PaymentRoutes.savedCards.put(user.userId, Collections.singletonList("4242"));
        PaymentMethodActivity screen = host.launch(PaymentMethodActivity.class, new Intent(AppHost.app(), PaymentMethodActivity.class)
                .putExtra(UserData.class.getName(), userData).putExtra("VALUE_PAYMENT", 10));
        assertTrue(screen(), screen().contains("Cash"));

        host.tap("10% off");
        // Promo details open in a BlurrDialogFragment found by its tag, and its texts are gathered
        // from that fragment's view tree.
        BlurrDialogFragment details = (BlurrDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("blur_sample");
        StringBuilder texts = new StringBuilder();
        AppHost.collect(details.getView(), texts);
        assertTrue(texts.toString(), texts.toString().contains("Takes 10 percent off the bill of one booking.")
                && texts.toString().contains("Valid till"));

        host.tap(" * * * * 4242");
        ViewCardActivity card = host.top(ViewCardActivity.class);
        assertEquals(" * * * * 4242", ((TextView) card.findViewById(R.id.tvCardNumber)).getText().toString());
    }

    private StripeWebviewActivity stripe(String url) {
        StripeWebviewActivity screen = host.launch(StripeWebviewActivity.class,
                new Intent(AppHost.app(), StripeWebviewActivity.class).putExtra("stripe_data", "<p>Confirm the card</p>"));
        if (url != null) {
            WebView webView = screen.findViewById(R.id.wvWebsite);
            // Calls the WebView's client directly with the url, as if the page had navigated
            // there; a null url presses back instead.
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        } else {
            screen.onBackPressed();
        }
        host.settle();
        return screen;
    }

    @Test
    public void stripeReturnsTheStatusOfTheUrlItReaches() {
        StripeWebviewActivity screen = stripe("https://pay.example/check?id=7");
        // A url without a status is not handled as a return, so the screen stays open.
        assertTrue(!screen.isFinishing());

        screen = stripe("https://pay.example/return?status=succeeded");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("is_stripe_auth_success", false));
        assertEquals("https://pay.example/return?status=succeeded", shadowOf(screen).getResultIntent().getStringExtra("url_data"));

        screen = stripe("https://pay.example/return?status=error");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The default of true makes this pass only when the extra is present and false.
        assertTrue(!shadowOf(screen).getResultIntent().getBooleanExtra("is_stripe_auth_success", true));

        screen = stripe(null);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // Going back cancels the screen but still returns a result intent.
        assertNotNull(shadowOf(screen).getResultIntent());
    }

    @Test
    public void checkoutShowsTheAgentsRowWhereTheFormHasNoServiceProviders() {
        // Both flags are saved before launch so the checkout reads them when it builds its rows.
        AppConfig.setShowServiceProviders(AppHost.app(), true);
        AppConfig.setIsMultipleAgents(AppHost.app(), 1);
        CheckOutActivity screen = host.launch(CheckOutActivity.class,
                new Intent(AppHost.app(), CheckOutActivity.class).putExtra(UserData.class.getName(), userData));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_number_of_agents).getVisibility());
    }
}
