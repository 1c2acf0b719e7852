/*
 * Drives the app through AppHost against the stub server: every test gets a new host with both
 * location permissions granted and an empty cart, and the host is stopped afterwards. The helpers
 * sign in by saving a stored user's access token and launching the launcher, find list rows by
 * their visible text, and read the cart from the cart bar or from the list in Dependencies.
 * Selection is checked by the drawable resource a ring background was inflated from. The tests
 * cover routing from the offering picker, level-by-level browsing, cart limits, booking and
 * paying, single selection, the side menu and the taxi home.
 */
package com.mivalio;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mivalio.activity.AllTasksActivity;
import com.mivalio.activity.CheckEmailActivity;
import com.mivalio.activity.CheckOutActivity;
import com.mivalio.activity.LauncherActivity;
import com.mivalio.activity.MakePaymentActivity;
import com.mivalio.activity.MultipleWorkflowActivity;
import com.mivalio.activity.NLevelWorkFlowActivity;
import com.mivalio.activity.SelectAgentActivity;
import com.mivalio.activity.TaxiHomeActivity;
import com.mivalio.adapters.NLevelProductsAdapter;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.ProductCatalogueData.Datum;
import com.mivalio.models.userdata.Category;
import com.mivalio.models.userdata.UserData;
import com.mivalio.stubserver.PaymentRoutes;
import com.mivalio.stubserver.Store;
import com.mivalio.stubserver.StubServer;
import com.mivalio.utility.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The offering picker, the N-level catalogue with its cart, and the taxi home.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueHomeTest {

    /**
     * Replaced in every setUp, so each test starts from wiped storage, reset statics and its own
     * server.
     */
    private AppHost host;

    @Before
    public void setUp() {
        // Must come first: the host wipes stored data and statics and points the app at the new
        // server, which would undo anything set earlier.
        host = new AppHost();
        host.grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // The host nulls Dependencies' private statics, so an empty list is set here to give each
        // test an empty cart that quantity() can iterate.
        Dependencies.setSelectedProductsArrayList(new ArrayList<>());
    }

    @After
    public void tearDown() {
        // Stopping also makes the payment routes decline again and clears recorded payments and
        // cards, so a test that accepts payments leaves nothing behind.
        host.stop();
    }

    /**
     * Signs the demo user in through the launcher with a saved session.
     */
    private void signIn() {
        // The token is read from the stub server's own store, so it belongs to a user that server
        // knows.
        Dependencies.saveAccessToken(AppHost.app(), host.server.store.userByEmail("demo@example.com").accessToken);
        // launch settles before returning, so whichever screen the launcher ends on is already in
        // front.
        host.launch(LauncherActivity.class, new Intent(AppHost.app(), LauncherActivity.class));
    }

    /**
     * The row of the screen's list that shows the text.
     */
    private View row(int listId, String text) {
        ViewGroup list = host.top().findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder texts = new StringBuilder();
            // collect gathers only visible texts, each with a newline before it.
            AppHost.collect(list.getChildAt(i), texts);
            // The trailing newline makes the match whole-line: a row collected as "\nHair
            // colouring\n" does not contain "\nHair\n", so asking for Hair skips it.
            if (texts.append('\n').toString().contains("\n" + text + "\n")) {
                // Only children currently laid out in the list are searched, and the first match
                // wins.
                return list.getChildAt(i);
            }
        }
        // The failure message lists every visible text of the front screen.
        throw new AssertionError("No row " + text + " in" + AppHost.texts(host.top()));
    }

    private View product(String name) {
        return row(R.id.rvNLevelProducts, name);
    }

    /**
     * Chooses the catalogue offering on the picker and opens the categories on the way.
     */
    private NLevelWorkFlowActivity openCatalogue(String... categories) {
        signIn();
        host.tap(row(R.id.rvCategoriesList, "Salon at Home"));
        for (String category : categories) {
            // Each tap settles, so the next level's screen is in front before the next category is
            // looked up.
            host.tap(product(category));
        }
        // Fails with the front screen's texts if it is not the N-level screen.
        return host.top(NLevelWorkFlowActivity.class);
    }

    private String cartBar() {
        Activity screen = host.top();
        // An empty string stands for a hidden bar, which is how the tests check an empty cart.
        return screen.findViewById(R.id.llCartBar).getVisibility() == View.VISIBLE ? ((TextView) screen.findViewById(R.id.tvTotalQuantity)).getText().toString() : "";
    }

    private static int quantity(int productId) {
        for (Datum product : Dependencies.getSelectedProductsArrayList()) {
            if (product.getProductId() == productId) {
                return product.getSelectedQuantity();
            }
        }
        // Zero means the product is not in the cart at all, as after removing it.
        return 0;
    }

    private static int ringOf(View row) {
        // The resource id the background was created from tells the selected ring from the
        // unselected one.
        return shadowOf(row.findViewById(R.id.rlNLevelImageParent).getBackground()).getCreatedFromResId();
    }

    @Test
    public void offeringWithoutCatalogueOpensItsBookingScreen() {
        signIn();
        // Kept so its context can read the stored user data and settings after the booking screen
        // opens.
        MultipleWorkflowActivity picker = host.top(MultipleWorkflowActivity.class);

        host.tap(row(R.id.viewPager, "Parcel Delivery"));

        CheckOutActivity checkout = host.top(CheckOutActivity.class);
        UserData user = (UserData) checkout.getIntent().getSerializableExtra(UserData.class.getName());
        // The offering's form reaches the booking screen both as an intent extra and in the stored
        // user data.
        assertEquals(1, (int) user.getData().getFormSettings().get(0).getFormId());
        assertEquals(1, (int) Dependencies.getUserData(picker).getData().getFormSettings().get(0).getFormId());
        assertFalse(AppConfig.getIsNLevelApp(picker));
        assertTrue(AppConfig.isMultipleWorkflow(picker));
    }

    @Test
    public void catalogueOfferingShowsEachLevelUnderTheTappedCategory() {
        NLevelWorkFlowActivity level0 = openCatalogue();
        assertTrue(AppConfig.getIsNLevelApp(level0));
        assertEquals("Salon at Home", ((TextView) level0.findViewById(R.id.tvHeading)).getText().toString());
        String texts = AppHost.texts(level0);
        // Only the top level is listed at first; second-level names stay hidden.
        assertTrue(texts, texts.contains("Hair") && texts.contains("Nails") && !texts.contains("Men's hair"));

        host.tap(product("Hair"));
        texts = AppHost.texts(host.top(NLevelWorkFlowActivity.class));
        assertTrue(texts, texts.contains("Men's hair") && texts.contains("Women's hair") && !texts.contains("Hands and feet"));

        host.tap(product("Women's hair"));
        texts = AppHost.texts(host.top(NLevelWorkFlowActivity.class));
        assertTrue(texts, texts.contains("Women's haircut") && texts.contains("Hair colouring") && !texts.contains("Men's haircut"));
    }

    @Test
    public void catalogueErrorIsShownOnThePicker() {
        signIn();
        // Replaced after sign-in, so the offerings loaded normally and only the catalogue call
        // fails.
        host.server.route("get_app_catalogue", request -> StubServer.Reply.error(500, "Catalogue is down"));
        host.tap(row(R.id.rvCategoriesList, "Salon at Home"));
        // The picker stays in front and the server's message shows in a dialog.
        host.top(MultipleWorkflowActivity.class);
        assertEquals("Catalogue is down", ((TextView) AppHost.dialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void onlyOfferingWithCatalogueIsTheHomeScreen() {
        JsonObject data = new JsonObject();
        data.add("form_settings", new JsonArray());
        // The offerings fixture's third entry alone; with one offering, sign-in lands straight on
        // the N-level screen.
        data.getAsJsonArray("form_settings").add(Store.data("offerings.json").getAsJsonArray().get(2));
        // Routed before signIn so the launcher's fetch already gets this reply.
        host.server.route("get_super_categories", request -> StubServer.Reply.ok("Offerings", data));
        signIn();

        String texts = AppHost.texts(host.top(NLevelWorkFlowActivity.class));
        assertTrue(texts, texts.contains("Salon at Home") && texts.contains("Hair") && texts.contains("Nails"));
    }

    @Test
    public void plusAndMinusFillTheCartWithinStockAndCheckoutShowsIt() throws Exception {
        openCatalogue("Hair", "Women's hair");

        // The first add puts one in the cart; the plus button then raises it to 2.
        host.tap(product("Hair colouring").findViewById(R.id.tvAddButton));
        host.tap(product("Hair colouring").findViewById(R.id.ivAddButton));
        assertEquals(2, quantity(3004));
        // A third plus is refused at the stock limit: the quantity stays 2 and the cannot-add text
        // shows.
        host.tap(product("Hair colouring").findViewById(R.id.ivAddButton));
        assertEquals(2, quantity(3004));
        assertTrue(AppHost.texts(host.top()).contains(AppHost.app().getString(R.string.cannot_add_product)));
        host.tap(product("Hair colouring").findViewById(R.id.ivMinusButton));
        assertEquals("1", ((TextView) product("Hair colouring").findViewById(R.id.tvProductQuantity)).getText().toString());
        host.tap(product("Women's haircut").findViewById(R.id.tvAddButton));
        // One colouring plus one haircut gives 2 in the cart, totalling 90.00.
        assertTrue(cartBar(), cartBar().startsWith("2 in cart") && cartBar().endsWith("90.00"));
        // The cart's products, which carry the filter location, can go in an extra.
        new java.io.ObjectOutputStream(new java.io.ByteArrayOutputStream()).writeObject(Dependencies.getSelectedProductsArrayList());

        View soldOut = product("Keratin treatment");
        assertEquals(View.VISIBLE, soldOut.findViewById(R.id.tvSoldOut).getVisibility());
        // A sold-out product shows its label and its add button is disabled.
        assertFalse(soldOut.findViewById(R.id.tvAddButton).isEnabled());

        host.tap(host.top().findViewById(R.id.tvCheckout));
        String checkout = AppHost.texts(host.top(CheckOutActivity.class));
        // A line holding just 2 is the item count on the checkout screen.
        assertTrue(checkout, checkout.contains("\n2\n") && checkout.contains("90.00"));
        // A product takes the templates of its category.
        assertEquals("hair_length", Dependencies.getSelectedProductsArrayList().get(0).getUserOptions().getItems().get(1).getLabel());
    }

    @Test
    public void cartIsBookedWithAProviderNearTheTypedAddressAndPaidWithAPromoThenEmptied() {
        openCatalogue("Hair", "Women's hair");
        host.tap(product("Hair colouring").findViewById(R.id.tvAddButton));
        host.tap(product("Women's haircut").findViewById(R.id.tvAddButton));
        host.tap(host.top().findViewById(R.id.tvCheckout));
        CheckOutActivity checkout = host.top(CheckOutActivity.class);
        // The first appointment block gets the address, phone, name and a start of tomorrow 9:00.
        View appointment = ((ViewGroup) checkout.findViewById(R.id.llPickupTaskList)).getChildAt(0);
        CheckoutBookingTest.address(host, appointment, "Central Station");
        ((TextView) appointment.findViewById(R.id.etTaskDetailsPhone)).setText("412345678");
        CheckoutBookingTest.field(appointment, "Customer name").setText("Cy");
        CheckoutBookingTest.pick(host, appointment.findViewById(R.id.etStartDateTime), CheckoutBookingTest.tomorrow(9, 0));
        host.tap(checkout.findViewById(R.id.tvProceedToPay));

        // Providers nearest Sydney first: Chandigarh before London.
        String providers = AppHost.texts(host.top(SelectAgentActivity.class));
        assertTrue(providers, providers.indexOf("Alex Moreno") < providers.indexOf("Leo Tanaka"));
        // Tapping by text climbs to the nearest clickable ancestor of the name.
        host.tap("Alex Moreno");
        host.tap("Continue");
        TextView total = host.top(MakePaymentActivity.class).findViewById(R.id.tvTotal);
        assertEquals(Utils.getCurrencyCode() + "90.00", total.getText().toString());
        host.tap("10% off");
        // The promo takes 10% off: 90.00 × 0.9 = 81.00.
        assertEquals(Utils.getCurrencyCode() + "81.00", total.getText().toString());
        // Set just before paying so the stub accepts; stop() resets it.
        PaymentRoutes.acceptPayments = true;
        host.tap("Cash");
        host.tap("Pay");

        // The recorded payment carries the discounted amount.
        assertEquals(81.0, PaymentRoutes.payments.get(0).get("amount").getAsDouble(), 0.001);
        assertEquals("12", host.server.store.tasks.get(0).get("fleet_id").getAsString());
        host.top(NLevelWorkFlowActivity.class);
        // After paying the catalogue is in front again, with the bar hidden and the cart empty.
        assertEquals("", cartBar());
        assertTrue(Dependencies.getSelectedProductsArrayList().isEmpty());
    }

    @Test
    public void toggleButtonAddsThenRemoves() {
        openCatalogue("Hair", "Men's hair");
        TextView toggle = product("Beard trim").findViewById(R.id.tvAddRemoveButton);
        assertEquals("Add", toggle.getText().toString());

        host.tap(toggle);
        // Looked up again after the tap, since the list rebinds its rows.
        toggle = product("Beard trim").findViewById(R.id.tvAddRemoveButton);
        assertEquals("Remove", toggle.getText().toString());
        // The toggle adds exactly one of the product.
        assertEquals(1, quantity(3002));

        host.tap(toggle);
        assertEquals("Add", ((TextView) product("Beard trim").findViewById(R.id.tvAddRemoveButton)).getText().toString());
        assertTrue(Dependencies.getSelectedProductsArrayList().isEmpty());
        assertEquals("", cartBar());
    }

    @Test
    public void mapRowsArePickedAndSingleSelectionKeepsOne() {
        NLevelWorkFlowActivity screen = openCatalogue("Nails", "Hands and feet");
        host.tap(product("Classic manicure").findViewById(R.id.rlNLevelImageParent));
        assertEquals(R.drawable.accent_oval, ringOf(product("Classic manicure")));
        assertEquals("1 in cart", cartBar());

        ((NLevelProductsAdapter) ((RecyclerView) screen.findViewById(R.id.rvNLevelProducts)).getAdapter()).isSingleSelection = true;
        host.tap(product("Gel pedicure").findViewById(R.id.rlNLevelImageParent));
        assertEquals(R.drawable.oval_category_unselected, ringOf(product("Classic manicure")));
        assertEquals(R.drawable.accent_oval, ringOf(product("Gel pedicure")));
        // Under single selection the earlier pick leaves the cart and the new one holds 1.
        assertEquals(0, quantity(3006));
        assertEquals(1, quantity(3007));
    }

    @Test
    public void reboundRowWithoutImageHidesTheImage() {
        NLevelWorkFlowActivity screen = openCatalogue("Hair", "Women's hair");
        RecyclerView list = screen.findViewById(R.id.rvNLevelProducts);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.rlNLevelImageParent).getVisibility());

        // One row whose image has size 0 and whose only line reads Plain.
        ArrayList<Datum> rows = new Gson().fromJson("[{\"product_id\":1,\"layout_type\":1,\"layout_data\":{\"images\":[{\"size\":0}],\"lines\":[{\"data\":\"Plain\"}]}}]",
                new TypeToken<ArrayList<Datum>>() {
                }.getType());
        ((NLevelProductsAdapter) list.getAdapter()).refreshAdapterDataSet(rows);
        // Settling lets the list lay out the new row before it is searched.
        host.settle();

        assertEquals(View.GONE, product("Plain").findViewById(R.id.rlNLevelImageParent).getVisibility());
    }

    @Test
    public void switchingOfferingWithAFullCartAsksFirst() {
        openCatalogue("Hair", "Men's hair");
        host.tap(product("Beard trim").findViewById(R.id.tvAddRemoveButton));
        // Three back taps close the three N-level screens opened on the way: two categories and
        // level 0.
        for (int i = 0; i < 3; i++) {
            host.tap(host.top().findViewById(R.id.ibBack));
        }
        host.top(MultipleWorkflowActivity.class);

        host.tap(row(R.id.viewPager, "Parcel Delivery"));
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) AppHost.dialog();
        assertEquals(AppHost.app().getString(R.string.sure_to_select_this_offering_will_delete_previous_data),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Declining keeps the cart and leaves the picker in front.
        host.tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        host.top(MultipleWorkflowActivity.class);
        assertEquals(1, quantity(3002));
        // The catalogue offering's settings stay in force.
        assertTrue(AppConfig.isShowServiceProviders(AppHost.app()));

        host.tap(row(R.id.viewPager, "Parcel Delivery"));
        // Confirming opens the booking screen and empties the cart.
        host.tap(((android.support.v7.app.AlertDialog) AppHost.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        host.top(CheckOutActivity.class);
        assertTrue(Dependencies.getSelectedProductsArrayList().isEmpty());
    }

    @Test
    public void sideMenuOpensTheUsersScreens() {
        signIn();
        MultipleWorkflowActivity picker = host.top(MultipleWorkflowActivity.class);
        assertEquals("Demo User", ((TextView) picker.findViewById(R.id.tvSideMenuName)).getText().toString());

        host.tap(picker.findViewById(R.id.tvAllTasks));
        host.top(AllTasksActivity.class);

        // Logout clears the saved token to an empty string and opens the email check.
        host.tap(picker.findViewById(R.id.tvLogout));
        assertEquals("", Dependencies.getAccessToken(picker));
        host.top(CheckEmailActivity.class);
    }

    @Test
    public void taxiHomeHighlightsTheTappedCategoryAndBooksIt() {
        signIn();
        Bundle extras = new Bundle();
        // The home screen reads the signed-in user's data from its extras.
        extras.putSerializable(UserData.class.getName(), Dependencies.getUserData(AppHost.app()));
        TaxiHomeActivity home = host.launch(TaxiHomeActivity.class, new Intent(AppHost.app(), TaxiHomeActivity.class).putExtras(extras));
        String texts = AppHost.texts(home);
        // Each category row shows its name with its wait time, or no vehicle.
        assertTrue(texts, texts.contains("Bike\n4 min") && texts.contains("Van\n13 min") && texts.contains("Truck\nNo vehicle"));
        // The first category is selected when the screen opens.
        assertEquals(R.drawable.accent_oval, categoryRing("Bike"));

        host.tap(row(R.id.rvCategories, "Van").findViewById(R.id.rlCategoryImageeView));
        assertEquals(R.drawable.oval_category_unselected, categoryRing("Bike"));
        assertEquals(R.drawable.accent_oval, categoryRing("Van"));

        host.tap(home.findViewById(R.id.tvBookNow));
        // Booking passes the selected category in the selected_services_list extra.
        List<?> services = (List<?>) host.top(CheckOutActivity.class).getIntent().getSerializableExtra("selected_services_list");
        assertEquals("Van", ((Category) services.get(0)).getCategoryName());
    }

    private int categoryRing(String name) {
        // Selection shows as the ring behind the category's image, read by resource id.
        return shadowOf(row(R.id.rvCategories, name).findViewById(R.id.rlCategoryImageeView).getBackground()).getCreatedFromResId();
    }
}
