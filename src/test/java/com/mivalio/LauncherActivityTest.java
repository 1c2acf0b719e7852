/*
 * Robolectric tests of the start-up screen against the in-process stub server held by AppHost.
 * Each test starts a fresh AppHost and may reshape the server's routes or stored configuration. It
 * then launches LauncherActivity and checks which screen ends up on top, what that screen was
 * given, or which outside intents were fired. Server changes are made before launch() because the
 * launcher's configuration fetch runs as it starts.
 */
package com.mivalio;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.mivalio.activity.CheckEmailActivity;
import com.mivalio.activity.LauncherActivity;
import com.mivalio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        // Both location permissions are granted before any launch, so every test here runs the
        // start-up flow with location already allowed.
        host.grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void launch() {
        host.launch(LauncherActivity.class, new Intent(AppHost.app(), LauncherActivity.class));
    }

    @Test
    public void withoutTokenLandsOnCheckEmailWithTheServersCountry() {
        launch();

        CheckEmailActivity checkEmail = host.top(CheckEmailActivity.class);
        // The country and continent codes are expected to come from the server's answer and to
        // reach CheckEmailActivity as intent extras.
        assertEquals("AU", checkEmail.getIntent().getStringExtra("country_code"));
        assertEquals("OC", checkEmail.getIntent().getStringExtra("continent_code"));
    }

    @Test
    public void failedConfigShowsRetryWhichFetchesAgain() {
        host.server.route("fetch_app_configuration", request -> StubServer.Reply.error(500, "Configuration is down"));
        launch();

        Dialog dialog = AppHost.dialog();
        assertNotNull(dialog);
        assertEquals("Configuration is down", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The launcher must still be on top while the retry dialog is shown.
        host.top(LauncherActivity.class);

        // The route is restored to answer with the stored configuration before retry is tapped,
        // which is what lets the second fetch succeed.
        host.server.route("fetch_app_configuration", request -> StubServer.Reply.ok("Configuration", host.server.store.config));
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();

        host.top(CheckEmailActivity.class);
    }

    @Test
    public void cancelledForcedUpdateOpensTheStoreAgain() {
        host.server.store.config.addProperty("app_version", 500);
        host.server.store.config.addProperty("is_force", 1);
        launch();
        LauncherActivity launcher = host.top(LauncherActivity.class);

        ((android.support.v7.app.AlertDialog) AppHost.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals(host.external.toString(), 1, host.external.size());
        Intent store = host.external.get(0);
        assertTrue(store.getDataString().contains("details?id=" + launcher.getPackageName()));

        // Reporting the store screen as cancelled should make the launcher fire the store intent
        // again, so the count of outside intents goes from 1 to 2.
        shadowOf(launcher).receiveResult(store, Activity.RESULT_CANCELED, null);
        host.settle();

        assertEquals(2, host.external.size());
    }
}
