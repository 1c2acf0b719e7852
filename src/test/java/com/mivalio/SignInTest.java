/*
 * Drives the sign-in screens end to end under Robolectric against an in-process stub server, each
 * test on a fresh AppHost made in setUp with location permission granted and stopped in tearDown.
 * Helpers work on whichever screen is in front: they type into fields by id, click, and read
 * either the screen's collected texts or the message of the open dialog. Tests first seed the
 * server's Store with users, config properties or replacement routes, then launch. They check the
 * screen that ends up in front and what the app or the Store kept, such as the saved access token
 * or a user's fields.
 */
package com.mivalio;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mivalio.activity.*;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.location.LocationUtils;
import com.mivalio.models.userdata.UserData;
import com.mivalio.socialLogin.facebook.FacebookLogin;
import com.mivalio.socialLogin.facebook.FacebookLoginData;
import com.mivalio.stubserver.Store;
import com.mivalio.stubserver.StubServer;
import com.mivalio.structure.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sign-in jobs through the real screens against the replacement server: the email check,
 * sign-in, sign-up, guest, Facebook (from its listener, as its SDK would call it), the password
 * reset, sign-in by a saved token, the offerings that end them, the phone code and the signup fields.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Email of a user the store already holds; the location test shows that the password demo1234
     * signs it in.
     */
    private static final String DEMO = "demo@example.com";
    /**
     * Made anew per test. Tests use its server and Store (host.server), the intents it records as
     * sent outside the app (host.external) and settle(), which lets pending work finish before the
     * next check.
     */
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        // Granted up front because sign-in waits for a location fix before it calls the server, as
        // the location test shows.
        host.grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        // Pairs with setUp, so no server or screen state is carried from one test to the next.
        host.stop();
    }

    /**
     * Starts at the launcher as a user would. With no usable token the start-up chain ends on the
     * email check, which this returns; an expired token ends there too, as the saved-token test
     * shows.
     */
    private CheckEmailActivity checkEmail() {
        host.launch(LauncherActivity.class, new Intent(AppHost.app(), LauncherActivity.class));
        return host.top(CheckEmailActivity.class);
    }

    /**
     * Sets the text directly on the front screen's EditText, with no key events.
     */
    private void type(int id, String text) {
        ((EditText) host.top().findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    /**
     * The failure message is the front screen's whole text dump, so a miss shows what was there
     * instead.
     */
    private void shows(String text) {
        assertTrue(AppHost.texts(host.top()), AppHost.texts(host.top()).contains(text));
    }

    /**
     * Reads the message view of the dialog AppHost.dialog() returns; when no dialog is open that
     * call gives null, as the location test checks, and the lookup then throws.
     */
    private static String message() {
        return ((TextView) AppHost.dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Only for support AlertDialogs, such as the server's refusals; the framework AlertDialog of
     * the device-type label is clicked directly in its own test.
     */
    private void answer(int button) {
        ((android.support.v7.app.AlertDialog) AppHost.dialog()).getButton(button).performClick();
        // Settling lets the screen the button opens come to the front before the caller checks it.
        host.settle();
    }

    /**
     * Opens sign-in directly, skipping the email check, with the email prefilled and from_screen
     * 101. Tests call it several times in a row to sign in different users on top of one another.
     */
    private SignInActivity signInScreen(String email) {
        host.launch(SignInActivity.class, new Intent(AppHost.app(), SignInActivity.class)
                .putExtra("email_or_phone", email).putExtra("from_screen", 101));
        return host.top(SignInActivity.class);
    }

    /**
     * The fix is saved before clicking, so the sign-in goes straight to the server instead of
     * waiting for a location, as it does in the location test.
     */
    private void signIn(String password) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-33.87);
        fix.setLongitude(151.21);
        LocationUtils.saveLocation(AppHost.app(), fix);
        type(R.id.password, password);
        host.click(R.id.email_sign_in_button);
    }

    /** Enters a new email on the email check and fills the sign-up form that opens. */
    private void fillSignUp() {
        checkEmail();
        // An email the store does not know sends Continue to the sign-up form, where it arrives
        // prefilled; the name, phone and password are then typed in.
        type(R.id.metEmail, "new@example.com");
        host.click(R.id.btnContinue);
        type(R.id.etName, "New Person");
        type(R.id.etPhone, "412000111");
        type(R.id.etPassword, "secret99");
    }

    private Store.User user(String email) {
        return host.server.store.userByEmail(email);
    }

    /**
     * Depth-first, in pre-order: a match is added before its children, so index 0 is the first
     * match in layout order. The same list is filled and returned through every level.
     */
    private static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) views(((ViewGroup) root).getChildAt(i), type, found);
        }
        return found;
    }

    /**
     * Searches the front screen's whole window. For example, view(CheckBox.class, 1) is the second
     * checkbox in tree order; the list's get throws when there are fewer matches.
     */
    private <T extends View> T view(Class<T> type, int index) {
        return views(host.top().getWindow().getDecorView(), type, new ArrayList<>()).get(index);
    }

    @Test
    public void emailCheckSendsAKnownEmailToSignInAndAnUnknownOneToSignUp() {
        CheckEmailActivity screen = checkEmail();
        // An empty field gets the required message, and an address with no @ gets the invalid one.
        host.click(R.id.btnContinue);
        shows(screen.getString(R.string.please_enter_your_email_address));
        type(R.id.metEmail, "demo.example.com");
        host.click(R.id.btnContinue);
        shows(screen.getString(R.string.invalid_email));
        // Neither error may leave the email check.
        host.top(CheckEmailActivity.class);

        type(R.id.metEmail, "new@example.com");
        host.click(R.id.btnContinue);
        // The sign-up form receives the unknown email prefilled.
        assertEquals("new@example.com", text(R.id.etEmail));
        // Going back returns to the email check for the known-email case.
        host.top(SignUpActivity.class).onBackPressed();
        host.settle();

        type(R.id.metEmail, DEMO);
        host.click(R.id.btnContinue);
        SignInActivity signIn = host.top(SignInActivity.class);
        assertEquals(DEMO, text(R.id.email));
        // Sign-in is handed the country code AU along with the email.
        assertEquals("AU", signIn.getIntent().getStringExtra("country_code"));
    }

    @Test
    public void guestSignsUpAsANewGuestAndSeesTheOfferings() {
        checkEmail();
        // The count taken before the click is the index where the store appends the guest that the
        // click signs up.
        int users = host.server.store.users.size();
        host.click(R.id.tvGuestLogin);

        host.top(MultipleWorkflowActivity.class);
        Store.User guest = host.server.store.users.get(users);
        assertTrue(guest.guest);
        assertTrue(Dependencies.isGuestLogin(AppHost.app()));
        assertEquals(guest.accessToken, Dependencies.getAccessToken(AppHost.app()));
        // The offerings returned by the server, three here, are kept in MyApplication once the
        // guest lands on the workflow screen.
        assertEquals(3, MyApplication.getSuperCategoriesData().getData().size());
    }

    @Test
    public void guestLoginIsHiddenWhenTheConfigurationDisallowsItOrIsNotStoredYet() {
        // Launched directly instead of through the launcher, so no configuration has been stored
        // yet and the guest label stays gone.
        CheckEmailActivity unconfigured = host.launch(CheckEmailActivity.class, new Intent(AppHost.app(), CheckEmailActivity.class));
        assertEquals(View.GONE, unconfigured.findViewById(R.id.tvGuestLogin).getVisibility());
        // This time the launcher runs with guest_login set to 0 in the config, and the label is
        // still gone.
        host.server.store.config.addProperty("guest_login", 0);
        assertEquals(View.GONE, checkEmail().findViewById(R.id.tvGuestLogin).getVisibility());
    }

    @Test
    public void aKeptGuestSessionSignsInByItsTokenInsteadOfSigningUpAgain() {
        // A guest with an empty email and password whose token is saved as the demo token; the
        // guest click must then sign in with that token instead of adding a user.
        Store.User guest = host.server.store.addUser("", "");
        guest.guest = true;
        Dependencies.saveDemoAccessToken(AppHost.app(), guest.accessToken);
        checkEmail();
        int users = host.server.store.users.size();
        host.click(R.id.tvGuestLogin);

        host.top(MultipleWorkflowActivity.class);
        assertEquals(users, host.server.store.users.size());
        // The signed-in user data belongs to the kept guest.
        assertEquals(guest.userId, Dependencies.getUserData(AppHost.app()).getData().getVendorDetails().getUserId().intValue());
    }

    @Test
    public void facebookOpensItsSdkAndAnUnknownAccountSignsUpWithItsId() {
        CheckEmailActivity screen = checkEmail();
        // The SDK's activity is only recorded as an external intent and does not run, so the test
        // calls the screen's listener itself.
        host.click(R.id.rlFacebook);
        assertEquals("com.facebook.FacebookActivity", host.external.get(0).getComponent().getClassName());

        screen.onSocialLogin(FacebookLogin.LOGIN_TYPE_FACEBOOK, new FacebookLoginData("fb-7", "Fay Book", "fay@example.com"));
        host.settle();
        SignUpActivity signUp = host.top(SignUpActivity.class);
        assertNotNull(signUp.getIntent().getSerializableExtra("FACEBOOK_DETAILS"));
        assertEquals("Fay Book", text(R.id.etName));
        assertEquals("fay@example.com", text(R.id.etEmail));
        type(R.id.etPhone, "412000222");
        type(R.id.etPassword, "secret99");
        host.click(R.id.btnSignUp);

        host.top(MultipleWorkflowActivity.class);
        // The account created keeps the Facebook id.
        assertEquals("fb-7", user("fay@example.com").socialId);
    }

    @Test
    public void facebookSignsInTheAccountOfItsEmail() {
        // DEMO is already known, so the Facebook login signs that account in directly and stores
        // fb-9 as its social id.
        checkEmail().onSocialLogin(FacebookLogin.LOGIN_TYPE_FACEBOOK, new FacebookLoginData("fb-9", "Demo User", DEMO));
        host.settle();

        host.top(MultipleWorkflowActivity.class);
        assertEquals("fb-9", user(DEMO).socialId);
        assertEquals(user(DEMO).accessToken, Dependencies.getAccessToken(AppHost.app()));
    }

    /**
     * This build is a release build (BuildConfig.BUILD_TYPE), so the labels are hidden; what they
     * open is reached here by their click handlers, as a non-release build would show them.
     */
    @Test
    public void debugLabelsAreHiddenInThisReleaseBuildAndOpenTheirDialogs() {
        CheckEmailActivity screen = checkEmail();
        Dialog last = null;
        // Each label's click must open a new dialog, so each dialog is compared with the previous
        // one; the loop ends holding the device-type dialog.
        for (int id : new int[]{R.id.tvServerName, R.id.tvAppFlavor, R.id.tvDeviceType}) {
            assertEquals(View.GONE, screen.findViewById(id).getVisibility());
            screen.findViewById(id).performClick();
            assertNotSame(last, AppHost.dialog());
            last = AppHost.dialog();
        }
        // The device-type dialog's view is a single EditText prefilled with
        // BuildConfig.ANDROID_DEVICE_TYPE. Saving 17001 through its positive button changes what
        // Dependencies.getDeviceType returns.
        android.app.AlertDialog dialog = (android.app.AlertDialog) last;
        EditText value = (EditText) shadowOf(dialog).getView();
        assertEquals(String.valueOf(BuildConfig.ANDROID_DEVICE_TYPE), value.getText().toString());
        value.setText("17001");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals(17001, Dependencies.getDeviceType(screen));
    }

    @Test
    public void signInWaitsForALocationThenShowsTheServersRefusalOrSignsIn() {
        checkEmail();
        type(R.id.metEmail, DEMO);
        host.click(R.id.btnContinue);
        SignInActivity screen = host.top(SignInActivity.class);
        type(R.id.password, "wrong-one");
        LocationManager manager = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        // With GPS enabled and no location saved yet, the click does not reach the server: it
        // shows the waiting text and opens no dialog.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        host.click(R.id.email_sign_in_button);
        shows(screen.getString(R.string.waiting_for_locations_text));
        assertNull(AppHost.dialog());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-33.87);
        fix.setLongitude(151.21);
        // The simulated fix lets the sign-in go ahead. The wrong password gets the server's
        // refusal, the fix is saved through LocationUtils, and the button reads Sign in again.
        shadowOf(manager).simulateLocation(fix);
        host.settle();
        assertEquals("The password is not correct.", message());
        assertEquals(-33.87, LocationUtils.getLastLocation(screen).getLatitude(), 1e-9);
        assertEquals(screen.getString(R.string.sign_in), text(R.id.email_sign_in_button));

        // An empty password is rejected on the screen. demo1234 then signs in, and the token saved
        // equals the one the store holds.
        signIn("");
        shows(screen.getString(R.string.password_field_required));
        signIn("demo1234");
        host.top(MultipleWorkflowActivity.class);
        assertEquals(user(DEMO).accessToken, Dependencies.getAccessToken(AppHost.app()));
    }

    @Test
    public void signInGoesToThePhoneCodeThePendingPaymentOrTheSignupFields() {
        // With is_otp_required on, a user whose phone is not verified is sent to the code screen.
        host.server.store.config.addProperty("is_otp_required", 1);
        checkEmail();
        // Four users, each with one field set: unverified phone, an amount of 25 owed,
        // registration status 2 and registration status 7. Each is signed in from a new sign-in
        // screen.
        host.server.store.addUser("otp@example.com", "secret99").isPhoneVerified = 0;
        host.server.store.addUser("owes@example.com", "secret99").pendingAmount = 25;
        host.server.store.addUser("fields@example.com", "secret99").registrationStatus = 2;
        host.server.store.addUser("held@example.com", "secret99").registrationStatus = 7;

        signInScreen("otp@example.com");
        signIn("secret99");
        host.top(OTPActivity.class);
        signInScreen("owes@example.com");
        signIn("secret99");
        // The 25 owed shows as $25.00 on the payment screen in front.
        shows("$25.00");
        host.top(MakePaymentActivity.class);
        signInScreen("fields@example.com");
        signIn("secret99");
        host.top(SignupCustomFieldsActivity.class);
        // A status with no screen of its own leaves sign-in ready for another try.
        SignInActivity held = signInScreen("held@example.com");
        signIn("secret99");
        assertEquals(held.getString(R.string.sign_in), text(R.id.email_sign_in_button));
    }

    @Test
    public void signInShowsThePasswordOnTheEyeAndLinksToResetAndSignUp() {
        checkEmail();
        SignInActivity screen = signInScreen(DEMO);
        EditText password = screen.findViewById(R.id.password);
        View eye = screen.findViewById(R.id.ibViewPassword);
        // The eye shows only while the password field has focus. Each click toggles between plain
        // text (no transformation) and PasswordTransformationMethod.
        password.requestFocus();
        assertEquals(View.VISIBLE, eye.getVisibility());
        host.click(R.id.ibViewPassword);
        assertNull(password.getTransformationMethod());
        host.click(R.id.ibViewPassword);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        screen.findViewById(R.id.email).requestFocus();
        assertEquals(View.GONE, eye.getVisibility());

        // Forgot password and sign-up both carry the email over; sign-up opened from sign-in gets
        // from_screen 102.
        host.click(R.id.tvForgotPassword);
        assertEquals(DEMO, text(R.id.email));
        host.top(ForgotPasswordActivity.class).onBackPressed();
        host.settle();
        host.click(R.id.signUpTV);
        assertEquals(DEMO, text(R.id.etEmail));
        assertEquals(102, host.top(SignUpActivity.class).getIntent().getIntExtra("from_screen", 0));
    }

    @Test
    public void forgotPasswordSendsTheLinkOnlyForAKnownEmail() {
        checkEmail();
        // An empty email, so the reset form opens with nothing in it.
        signInScreen("");
        host.click(R.id.tvForgotPassword);
        ForgotPasswordActivity screen = host.top(ForgotPasswordActivity.class);
        // The checks run in order: empty, malformed (nobody@), unknown to the server, then known.
        // Only the last gets the sent message, and confirming that message returns to sign-in.
        host.click(R.id.btnSendLink);
        shows(screen.getString(R.string.email_field_required));
        type(R.id.email, "nobody@");
        host.click(R.id.btnSendLink);
        shows(screen.getString(R.string.enter_valid_email));
        type(R.id.email, "nobody@example.com");
        host.click(R.id.btnSendLink);
        assertEquals("No account has this email.", message());
        type(R.id.email, DEMO);
        host.click(R.id.btnSendLink);
        assertEquals("A link to reset your password was sent to demo@example.com.", message());

        answer(DialogInterface.BUTTON_POSITIVE);
        host.top(SignInActivity.class);
    }

    @Test
    public void savedTokenSignsInAndFollowsTheLaunchExtras() {
        // With a saved token the launcher skips the email check. The extras job_id, flag and
        // jobStatus then choose where it goes.
        Dependencies.saveAccessToken(AppHost.app(), user(DEMO).accessToken);
        Intent launch = new Intent(AppHost.app(), LauncherActivity.class).putExtra("job_id", "12").putExtra("flag", 6);
        // jobStatus 2 opens the task's details in tracking-only mode, with the job_id string "12"
        // handed on as the int 12.
        host.launch(LauncherActivity.class, launch.putExtra("jobStatus", 2));
        TaskDetailsActivity details = host.top(TaskDetailsActivity.class);
        assertEquals(12, details.getIntent().getIntExtra("job_id", 0));
        assertTrue(details.getIntent().getBooleanExtra("is_only_tracking", false));

        // The same extras with the ACCEPTED status open the task list instead, and a launch with
        // no extras opens the offerings.
        host.launch(LauncherActivity.class, launch.putExtra("jobStatus", Constants.TaskStatus.ACCEPTED.value));
        host.top(AllTasksActivity.class);
        host.launch(LauncherActivity.class, new Intent(AppHost.app(), LauncherActivity.class));
        host.top(MultipleWorkflowActivity.class);

        // A token the server does not accept ends on the email check.
        Dependencies.saveAccessToken(AppHost.app(), "expired");
        checkEmail();
    }

    @Test
    public void offeringsThatFailOfferARetryAndASingleOneOpensItsHome() {
        // Every offerings call fails with 500 until the route is replaced, so the guest sign-up
        // shows the server's message in a dialog.
        host.server.route("get_super_categories", request -> StubServer.Reply.error(500, "Offerings are down"));
        checkEmail();
        host.click(R.id.tvGuestLogin);
        assertEquals("Offerings are down", message());

        JsonArray one = new JsonArray();
        // The new reply holds, under form_settings, only the third entry of offerings.json. The
        // dialog's positive button retries the call, and with a single offering the app opens its
        // home directly and saves it in the user data.
        one.add(Store.data("offerings.json").getAsJsonArray().get(2));
        JsonObject data = new JsonObject();
        data.add("form_settings", one);
        host.server.route("get_super_categories", request -> StubServer.Reply.ok("Offerings", data));
        answer(DialogInterface.BUTTON_POSITIVE);

        host.top(NLevelWorkFlowActivity.class);
        assertEquals(1, MyApplication.getSuperCategoriesData().getData().size());
        assertEquals("Salon at Home", Dependencies.getUserData(AppHost.app()).getData().getFormSettings().get(0).getFormName());
    }

    @Test
    public void signUpMakesTheAccountAndAKnownEmailLeadsToSignIn() {
        fillSignUp();
        // The email is taken after the form is filled, so the server refuses the sign-up.
        // Confirming goes to sign-in with from_screen 103, whose sign-up link returns to the form
        // with the name and phone still filled.
        host.server.store.addUser("new@example.com", "other");
        host.click(R.id.btnSignUp);
        assertEquals("An account with this email already exists. Please sign in.", message());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(103, host.top(SignInActivity.class).getIntent().getIntExtra("from_screen", 0));
        host.click(R.id.signUpTV);

        type(R.id.etEmail, "newer@example.com");
        host.click(R.id.btnSignUp);
        host.top(MultipleWorkflowActivity.class);
        Store.User created = user("newer@example.com");
        // The name New Person typed in one field is stored split into first and last name.
        assertEquals("New Person", created.firstName + " " + created.lastName);
        assertEquals(created.accessToken, Dependencies.getAccessToken(AppHost.app()));
    }

    @Test
    public void phoneCodeIsCheckedByTheServerThenTheSignupFieldsAreSaved() {
        // Both the phone code and the signup template are on, so sign-up goes to the code screen
        // first and then to the custom fields.
        host.server.store.config.addProperty("is_otp_required", 1);
        host.server.store.config.addProperty("is_customer_signup_template", 1);
        fillSignUp();
        host.click(R.id.btnSignUp);
        Store.User created = user("new@example.com");
        host.top(OTPActivity.class);
        // The code screen shows the new user's phone.
        shows(created.phone);
        // A wrong code is refused by the server, and the phone stays unverified until the right
        // code is sent.
        type(R.id.etOtp, "0000");
        host.click(R.id.btnVerify);
        assertEquals("The code is not correct.", message());
        // Gives the second template field one image at the stub server's url before verifying, so
        // the fields screen opens with a picture that the test deletes later.
        created.signupTemplateData.get(1).getAsJsonObject().addProperty("data", "[\"" + host.server.url() + "id.png\"]");
        type(R.id.etOtp, created.otp);
        host.click(R.id.btnVerify);
        assertEquals(1, created.isPhoneVerified);

        host.top(SignupCustomFieldsActivity.class);
        host.click(R.id.btnSave);
        // Saving with the first field empty is refused with its required message.
        shows("Company name is required");
        view(EditText.class, 0).setText("Acme");
        // On a screen whose bottom leaves the checklist 35 px (one row), every option still shows and can be ticked.
        RecyclerView checklist = view(RecyclerView.class, 1);
        // The checklist's grandparent is measured at its own width and at a height of exactly the
        // checklist's top plus 16 plus 35 px, then laid out at that measured height.
        View fields = (View) checklist.getParent().getParent();
        fields.measure(View.MeasureSpec.makeMeasureSpec(fields.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(checklist.getTop() + 16 + 35, View.MeasureSpec.EXACTLY));
        fields.layout(fields.getLeft(), fields.getTop(), fields.getRight(), fields.getTop() + fields.getMeasuredHeight());
        // Both options are laid out as children despite the short space.
        assertEquals(2, checklist.getChildCount());
        view(CheckBox.class, 0).performClick();
        view(CheckBox.class, 1).performClick();
        // Tapping the snapshot opens a dialog whose delete button asks for confirmation.
        // Confirming removes the picture, so its field is saved as [].
        host.click(R.id.imgSnapshot);
        AppHost.dialog().findViewById(R.id.btnDelete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        host.click(R.id.btnSave);

        host.top(MultipleWorkflowActivity.class);
        // The save marks the registration done (status 1) and stores Acme, the empty image list
        // and the ticked Groceries option in that order.
        assertEquals(1, created.registrationStatus);
        assertEquals("Acme", created.signupTemplateData.get(0).getAsJsonObject().get("data").getAsString());
        assertEquals("[]", created.signupTemplateData.get(1).getAsJsonObject().get("data").getAsString());
        assertTrue(created.signupTemplateData.get(2).getAsJsonObject().get("data").getAsString().contains("\"Groceries\",\"check\":\"true\""));
    }

    @Test
    public void moreInfoFromTheProfileSavesTheFieldsAndHandsThemBack() {
        Dependencies.saveAccessToken(AppHost.app(), user(DEMO).accessToken);
        // The launcher signs DEMO in by its token, and the user data it saves is handed to the
        // profile.
        host.launch(LauncherActivity.class, new Intent(AppHost.app(), LauncherActivity.class));
        UserData userData = Dependencies.getUserData(AppHost.app());
        host.launch(ProfileActivity.class, new Intent(AppHost.app(), ProfileActivity.class).putExtra(UserData.class.getName(), userData));
        // More info opens the same signup fields. Saving them returns to the profile, and the
        // store keeps Acme in the first field.
        host.click(R.id.tvMoreInfo);
        host.top(MoreInfoActivity.class);
        view(EditText.class, 0).setText("Acme");
        host.click(R.id.btnSave);

        host.top(ProfileActivity.class);
        assertEquals("Acme", user(DEMO).signupTemplateData.get(0).getAsJsonObject().get("data").getAsString());
    }
}
