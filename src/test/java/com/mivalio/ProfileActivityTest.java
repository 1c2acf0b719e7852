/*
 * Robolectric tests of the profile screen and the screens it opens: editing name and phone,
 * choosing a picture from the gallery or camera, changing the phone through OTP, extra sign-up
 * fields, and changing the password. Each test puts a user in the stub server's Store. openAndEdit
 * then saves the configuration and token, launches ProfileActivity with that user's data and
 * enters edit mode. The btnChangePassword id is clicked to save while in edit mode and, out of
 * edit mode, to open ChangePasswordActivity. Results are checked on the Store's user record,
 * screen texts, dialogs and image-view pixels.
 */
package com.mivalio;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonPrimitive;
import com.mivalio.activity.ChangePasswordActivity;
import com.mivalio.activity.MoreInfoActivity;
import com.mivalio.activity.OTPActivity;
import com.mivalio.activity.ProfileActivity;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.appConfiguration.Datum;
import com.mivalio.models.userdata.Data;
import com.mivalio.models.userdata.UserData;
import com.mivalio.stubserver.AuthRoutes;
import com.mivalio.stubserver.Store;
import com.mivalio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics give real bitmap encoding, decoding and pixel reads, which shows() and
 * writePicture() depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileActivityTest {

    /**
     * The message the screen shows once a profile save has gone through.
     */
    private static final String UPDATED = "Your profile has been updated.";

    private AppHost host;
    private Store.User user;
    private ProfileActivity profile;

    @Before
    public void setUp() {
        host = new AppHost();
        // The password given here is the current password that the password-change cases type.
        user = host.server.store.addUser("ann@example.com", "secret1");
        user.firstName = "Ann";
        user.lastName = "Lee";
        user.phone = "+61412345678";
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Opens the profile of the signed-in user in edit mode, as the side menu would with its UserData. */
    private void openAndEdit() {
        // The configuration is saved at open time, so a change made to the Store's config
        // beforehand, such as is_otp_required, is what the screen sees.
        AppConfig.saveConfig(AppHost.app(), new Gson().fromJson(host.server.store.config, Datum.class));
        Dependencies.saveAccessToken(AppHost.app(), user.accessToken);
        UserData userData = new UserData();
        // The UserData is built from the Store's current user, so field values set in setUp appear
        // on the screen.
        userData.setData(new Gson().fromJson(AuthRoutes.userData(host.server.store, user), Data.class));
        profile = host.launch(ProfileActivity.class, new Intent(AppHost.app(), ProfileActivity.class)
                .putExtra(UserData.class.getName(), userData));
        host.click(R.id.btnEditProfile);
    }

    private EditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private String texts() {
        return AppHost.texts(profile);
    }

    /** Whether the middle of what the image view shows has (about: pictures are kept as JPEG) the colour. */
    private boolean shows(int id, int colour) {
        ImageView view = profile.findViewById(id);
        // A missing or non-bitmap drawable counts as not showing the colour, which lets
        // settleUntil keep waiting.
        if (!(view.getDrawable() instanceof BitmapDrawable)) return false;
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // The summed channel difference must stay under 24 to allow for JPEG loss; for example, a
        // red pixel read back as 250,8,3 differs by 5+8+3 = 16 and passes.
        return Math.abs(Color.red(pixel) - Color.red(colour)) + Math.abs(Color.green(pixel) - Color.green(colour))
                + Math.abs(Color.blue(pixel) - Color.blue(colour)) < 24;
    }

    private void writePicture(OutputStream out, int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        // A 64 by 64 PNG filled with one colour; closing the stream makes sure the whole file is
        // written before the screen reads it.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Taps the picture and picks "Take photo" (0) or "Choose from gallery" (1). */
    private Intent choosePicture(int which) {
        host.click(R.id.ivCustomerImage);
        shadowOf(((android.support.v7.app.AlertDialog) AppHost.dialog()).getListView()).performItemClick(which);
        host.settle();
        // The picker's choice fires an outside intent, and the newest one recorded is returned.
        return host.external.get(host.external.size() - 1);
    }

    @Test
    public void editSavedAndShownWithoutOtpWhenNotRequired() {
        openAndEdit();
        field(profile, R.id.etName).setText("ann marie lee");
        field(profile, R.id.etPhone).setText("412000111");
        host.click(R.id.btnChangePassword);

        host.top(ProfileActivity.class);
        // Worked case: the lower-case three-word name is split after the first word with each word
        // capitalised, and the local phone digits are saved with a +61 prefix.
        assertEquals("Ann|Marie Lee|+61412000111", user.firstName + "|" + user.lastName + "|" + user.phone);
        // The exact newline-joined sequence checks the order of the shown name, email and phone
        // ahead of the button text.
        assertTrue(texts(), texts().contains("\nAnn Marie Lee\nann@example.com\n+61412000111\nChange Password"));
        assertTrue(texts().contains(UPDATED));
    }

    @Test
    public void eachProfileValidationMessageStopsTheSave() {
        openAndEdit();
        // Each row holds a name, a phone and the expected message: a blank name, a missing phone
        // and a two-digit phone each stop the save.
        String[][] cases = {{"  ", "412000111", "Please enter your name."}, {"Ann", "", "A phone number is required."},
                {"Ann", "12", "Please enter a valid phone number."}};
        for (int i = 0; i < cases.length; i++) {
            field(profile, R.id.etName).setText(cases[i][0]);
            field(profile, R.id.etPhone).setText(cases[i][1]);
            host.click(R.id.btnChangePassword);
            assertTrue(texts(), texts().contains(cases[i][2]));
        }
        // None of the failed attempts reached the server's user.
        assertEquals("Ann|+61412345678", user.firstName + "|" + user.phone);

        // So does an answer that cannot be read: the form stays in edit mode.
        host.server.route("customer/update_profile", request -> StubServer.Reply.ok("Updated", new JsonPrimitive("done")));
        field(profile, R.id.etName).setText("Ann");
        field(profile, R.id.etPhone).setText("412000111");
        host.click(R.id.btnChangePassword);
        assertEquals(profile.getString(R.string.please_try_again), ((TextView) AppHost.dialog().findViewById(android.R.id.message)).getText().toString());
        // A visible phone field means edit mode was kept.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.etPhone).getVisibility());
    }

    @Test
    public void galleryPictureSavedAndShownWithDarkenedBackground() throws Exception {
        openAndEdit();
        Intent gallery = choosePicture(1);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picture = new File(profile.getCacheDir(), "me.png");
        writePicture(new FileOutputStream(picture), Color.RED);
        // The gallery result carries a file uri to the red picture.
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        host.settleUntil(() -> shows(R.id.ivCustomerImage, Color.RED));

        host.click(R.id.btnChangePassword);
        // On save the picture is uploaded, and the user's image points under the server's files
        // path.
        assertTrue(user.image, user.image.startsWith(host.server.url() + "files/"));
        assertTrue(texts().contains(UPDATED));
        host.settleUntil(() -> ((ImageView) profile.findViewById(R.id.ivBackgroudimg)).getDrawable() != null);
        // The background shows the picture darkened enough that its middle is within tolerance of
        // black.
        assertTrue(shows(R.id.ivBackgroudimg, Color.BLACK));
    }

    @Test
    public void cameraPictureAfterThePermissionIsGrantedIsSaved() throws Exception {
        openAndEdit();
        host.click(R.id.ivCustomerImage);
        shadowOf(((android.support.v7.app.AlertDialog) AppHost.dialog()).getListView()).performItemClick(0);
        // Choosing the camera first asks for the camera permission with request code 2.
        assertEquals(2, shadowOf(profile).getLastRequestedPermission().requestCode);
        host.grant(Manifest.permission.CAMERA);
        // The permission is granted on the shadow, then the result callback is called directly, as
        // the system would after its dialog.
        profile.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        host.settle();
        Intent camera = host.external.get(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test writes the picture to the uri the camera intent names as its output, then
        // returns an OK result with no data.
        writePicture(profile.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), Color.BLUE);
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        host.settleUntil(() -> shows(R.id.ivCustomerImage, Color.BLUE));

        host.click(R.id.btnChangePassword);
        // A camera picture's uploaded name is expected to contain /IMG_.
        assertTrue(user.image, user.image.contains("/IMG_"));
    }

    @Test
    public void phoneChangeGoesThroughOtpAndACancelledOneIsNotReportedAsSaved() {
        // This is set before openAndEdit so the saved configuration requires OTP for a phone
        // change.
        host.server.store.config.addProperty("is_otp_required", 1);
        openAndEdit();
        field(profile, R.id.etPhone).setText("412999888");
        host.click(R.id.btnChangePassword);
        host.top(OTPActivity.class);
        host.click(R.id.ibBack);
        host.top(ProfileActivity.class);
        // Leaving the OTP screen by back must not report the profile as saved, and edit mode
        // remains.
        assertFalse(texts(), texts().contains(UPDATED));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.etPhone).getVisibility());

        field(profile, R.id.etPhone).setText("412777666");
        host.click(R.id.btnChangePassword);
        OTPActivity otp = host.top(OTPActivity.class);
        // The Store's user holds the code the server expects, so typing it verifies the new phone.
        field(otp, R.id.etOtp).setText(user.otp);
        host.click(R.id.btnVerify);
        host.top(ProfileActivity.class);
        assertTrue(texts(), texts().contains("\n+61412777666\nChange Password"));
        assertTrue(texts().contains(UPDATED));
        assertEquals(1, user.isPhoneVerified);
    }

    @Test
    public void moreInfoReturnsTheSavedFields() {
        // The user's sign-up template comes from the Store's data file, giving MoreInfoActivity
        // fields to render.
        user.signupTemplateData = Store.data("signup_template.json").getAsJsonArray();
        openAndEdit();
        // The profile is saved before the more-info link is tapped.
        host.click(R.id.btnChangePassword);
        host.click(R.id.tvMoreInfo);
        EditText company = firstEditText(host.top(MoreInfoActivity.class).findViewById(R.id.llFields));
        company.setText("Lee Freight");
        host.click(R.id.btnSave);
        host.top(ProfileActivity.class);

        host.click(R.id.tvMoreInfo);
        // Reopening shows the value saved last time, so the saved field is read back.
        assertEquals("Lee Freight", firstEditText(host.top(MoreInfoActivity.class).findViewById(R.id.llFields)).getText().toString());
    }

    private static EditText firstEditText(ViewGroup group) {
        // Returns the first EditText child in child order.
        for (int i = 0; ; i++) {
            if (group.getChildAt(i) instanceof EditText) return (EditText) group.getChildAt(i);
        }
    }

    @Test
    public void passwordChangedAfterEveryMessageOnItsField() {
        openAndEdit();
        // Back leaves edit mode, after which btnChangePassword opens ChangePasswordActivity
        // instead of saving.
        host.click(R.id.ibBack);
        host.click(R.id.btnChangePassword);
        ChangePasswordActivity screen = host.top(ChangePasswordActivity.class);
        EditText old = field(screen, R.id.etOldPassword), fresh = field(screen, R.id.etNewPassword), confirm = field(screen, R.id.etConfirmPassword);
        host.click(R.id.ibViewNewPassword);
        // The eye button removes the masking from the new password field.
        assertNull(fresh.getTransformationMethod());
        String[][] cases = {{"", "", "", "Please enter your current password."}, {"secret1", "", "", "Please enter a new password."},
                {"secret1", "newpass1", "", "Please confirm the new password."},
                {"secret1", "newpass1", "newpass2", "The new password and its confirmation must be the same."},
                {"secret1", "secret1", "secret1", "The new password must differ from the current one."},
                {"secret1", "abc", "abc", screen.getString(R.string.password_field_invalid)}};
        // Lists, by index, the field expected to carry each row's error: a missing current
        // password errs on the old field, a mismatch on the confirm field, and reuse or an invalid
        // password on the new field.
        EditText[] expected = {old, fresh, confirm, confirm, fresh, fresh};
        for (int i = 0; i < cases.length; i++) {
            old.setText(cases[i][0]);
            fresh.setText(cases[i][1]);
            confirm.setText(cases[i][2]);
            host.click(R.id.btnChangePassword);
            // String.valueOf turns a missing error into the text null, so checking the wrong field
            // fails the comparison instead of throwing.
            assertEquals(cases[i][3], String.valueOf(expected[i].getError()));
        }
        String token = user.accessToken;
        old.setText("wrong12");
        fresh.setText("newpass1");
        confirm.setText("newpass1");
        host.click(R.id.btnChangePassword);
        assertEquals("The current password is not correct.", ((TextView) AppHost.dialog().findViewById(android.R.id.message)).getText().toString());
        // A wrong current password shows a dialog and leaves the saved token as it was.
        assertEquals(token, Dependencies.getAccessToken(screen));
        AppHost.dialog().dismiss();

        old.setText("secret1");
        host.click(R.id.btnChangePassword);
        assertEquals("newpass1", user.password);
        // After a successful change, the saved token is the one the server now holds for the user.
        assertEquals(user.accessToken, Dependencies.getAccessToken(screen));
        assertEquals("Your password has been updated.", ((TextView) AppHost.dialog().findViewById(android.R.id.message)).getText().toString());
        ((android.support.v7.app.AlertDialog) AppHost.dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the success dialog returns to the profile screen.
        host.settle();
        host.top(ProfileActivity.class);
    }
}
