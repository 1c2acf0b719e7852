package com.mivalio;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.mivalio.appdata.Config;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.ProgressDialog;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.MyApplication;
import com.mivalio.stubserver.PaymentRoutes;
import com.mivalio.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.paperdb.Paper;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device's part around the app under Robolectric: runs the main looper, starts the
 * services and screens the app starts, hands results back to the screen that asked, and waits
 * for the replacement server's answers.
 */
public class AppHost {

    /**
     * One started screen and the screen that asked for it. A caller of null with requestCode -1
     * marks a screen not started for a result, and no result is handed back for it.
     */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;
        final Intent intent;

        Screen(ActivityController<? extends Activity> controller, Activity caller, int requestCode, Intent intent) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
            this.intent = intent;
        }
    }

    /**
     * A single pool serves every test, since each new host hands it to the SDK again. A cached
     * pool adds threads as they are needed, so a task that blocks for ever does not hold up the
     * others.
     */
    private static final java.util.concurrent.Executor FACEBOOK_THREADS = java.util.concurrent.Executors.newCachedThreadPool();

    public final StubServer server;
    private final List<Screen> screens = new ArrayList<>();
    /**
     * Intents for screens outside the app (the store, the dialer, the camera ...).
     */
    public final List<Intent> external = new ArrayList<>();

    /**
     * A new device: wipes what the app keeps, which outlives one test's application, then starts a
     * replacement server and points the app at it.
     */
    public AppHost() {
        // Cleared before anything else, so that nothing below reads the last test's stored data.
        Paper.book().destroy();
        // Also what the support library keeps in statics: the file provider's roots (in the last
        // test's folders) and the snackbar on show (whose timeout went with the last test's looper).
        Object[][] statics = {{MyApplication.class.getName(), "superCategories", null},
                {"android.support.v4.content.FileProvider", "sCache", new java.util.HashMap<>()},
                {"android.support.design.widget.SnackbarManager", "sSnackbarManager", null}};
        try {
            // Nor do the statics of this process: the session's.
            for (Class<?> holder : new Class<?>[]{Dependencies.class, ProgressDialog.class}) {
                // Only private, static, non-final fields are cleared. Finals and non-private
                // statics keep their values.
                for (Field field : holder.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) && Modifier.isPrivate(modifiers) && !Modifier.isFinal(modifiers)) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            // Each entry gives a class name, a field name and the value to put back. A class or
            // field that is not found ends the setup through the catch below.
            for (Object[] kept : statics) {
                Field field = Class.forName((String) kept[0]).getDeclaredField((String) kept[1]);
                field.setAccessible(true);
                field.set(null, kept[2]);
            }
        } catch (ReflectiveOperationException e) {
            // Any failure stops the setup, so that no test runs on the last test's state.
            throw new IllegalStateException(e);
        }
        // With accessibility on, snackbars come and go without animations, which could be left
        // half run by an earlier test and hold back the snackbars queued behind them.
        shadowOf((android.view.accessibility.AccessibilityManager) app().getSystemService(android.content.Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
        // Where Play services are installed the Facebook SDK waits for ever on the advertising id
        // service; on threads of its own that leaves AsyncTask's pool to the app.
        FacebookSdk.setExecutor(FACEBOOK_THREADS);
        try {
            // The server is started before its URL is read on the next line.
            server = new StubServer().start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Config.setServerUrl(server.url());
    }

    /**
     * Stops the server; the payment stand-in declines again and forgets its payments and cards.
     */
    public void stop() {
        // The payment routes keep their state in statics that outlive this host, so they are reset
        // here for the next test.
        server.stop();
        PaymentRoutes.acceptPayments = false;
        PaymentRoutes.payments.clear();
        PaymentRoutes.savedCards.clear();
        Paper.book().destroy();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    public <T extends Activity> T launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        screens.add(new Screen(controller, null, -1, intent));
        // Takes the screen through create, start and resume. The settle after it runs what those
        // steps set going.
        controller.setup();
        settle();
        return controller.get();
    }

    /**
     * The screen in front: the last one started that is not finishing.
     */
    public Activity top() {
        // Searches from the end. The result is null when no screen was started or every one is
        // finishing.
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity activity = screens.get(i).controller.get();
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> expected) {
        Activity top = top();
        if (!expected.isInstance(top)) {
            throw new AssertionError("Expected " + expected.getSimpleName() + " in front, found "
                    + (top == null ? "none" : top.getClass().getSimpleName()) + texts(top));
        }
        return (T) top;
    }

    /**
     * A tap after a pause, so that the app's guard against double taps lets it through.
     */
    public void tap(View view) {
        // The clock moves on before every tap, so two taps in a row are never closer than one
        // second.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertNotNull(view);
        view.performClick();
        settle();
    }

    public void click(int id) {
        tap(top().findViewById(id));
    }

    /**
     * Taps the row or control showing the text, as a user would.
     */
    public void tap(String text) {
        // Climbs from the matching text to its nearest ancestor with a click listener, such as the
        // row that holds a label.
        View view = find(top().getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    /**
     * Depth first, in child order, and the text must match exactly; the first match wins. The
     * result is null when nothing matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Runs everything the app has set going until nothing more happens.
     */
    public void settle() {
        // The deadline is wall-clock time, because network calls run on real threads. Settling
        // needs three quiet passes in a row, at least 120 ms, so that a reply that has just
        // arrived can still post its work.
        long deadline = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 3) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("The app did not settle");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The single bars run all three steps on every pass. The running calls are asked for
            // only when none of those steps did anything.
            boolean busy = startServices() | startScreens() | finishScreens() || runningCalls() > 0;
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(busy ? 10 : 40);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private boolean startServices() {
        // One service is taken per pass. Services outside the app are not built, but they still
        // count as activity so the loop polls again.
        Intent intent = shadowOf(app()).getNextStartedService();
        if (intent == null) {
            return false;
        }
        if (intent.getComponent() == null || !intent.getComponent().getClassName().startsWith("com.mivalio")) {
            return true;
        }
        try {
            Class<? extends android.app.Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Service.class);
            // Flags 0 and start id 1.
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    private boolean startScreens() {
        // Compared by identity: the same Intent object can come back from the application's list
        // after it was opened for a result, and it must not be opened twice.
        java.util.Set<Intent> opened = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        // Robolectric keeps one list of the screens started for a result: the screen in front
        // (the last one started) is the one that asked.
        Activity front = screens.isEmpty() ? null : screens.get(screens.size() - 1).controller.get();
        ShadowActivity.IntentForResult next;
        while (front != null && (next = shadowOf(front).getNextStartedActivityForResult()) != null) {
            opened.add(next.intent);
            open(next.intent, front, next.requestCode);
        }
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            if (opened.add(intent)) {
                open(intent, null, -1);
            }
        }
        return !opened.isEmpty();
    }

    private void open(Intent intent, Activity caller, int requestCode) {
        Class<? extends Activity> screen = null;
        // Only a component in the app's own package whose class loads and lies under com.mivalio
        // becomes a screen; everything else goes to external.
        if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app().getPackageName())) {
            try {
                screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                screen = null;
            }
        }
        if (screen == null || !screen.getName().startsWith("com.mivalio")) {
            external.add(intent);
            return;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent);
        screens.add(new Screen(controller, caller, requestCode, intent));
        // Not settled here. startScreens reports activity, so settle takes another pass.
        controller.setup();
    }

    /**
     * A finished screen is destroyed and its result goes back to the screen that asked for it.
     */
    private boolean finishScreens() {
        boolean finished = false;
        // Iterates over a copy, because finished screens are removed as it goes.
        for (Screen screen : new ArrayList<>(screens)) {
            Activity activity = screen.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            screens.remove(screen);
            screen.controller.pause().stop().destroy();
            // A result goes back only if it was asked for and the caller is not finishing itself.
            // The intent passed is the one that started the finished screen.
            if (screen.caller != null && screen.requestCode >= 0 && !screen.caller.isFinishing()) {
                ShadowActivity shadow = shadowOf(activity);
                shadowOf(screen.caller).receiveResult(screen.intent, shadow.getResultCode(), shadow.getResultIntent());
            }
            finished = true;
        }
        return finished;
    }

    private static int runningCalls() {
        try {
            Field field = RestClient.class.getDeclaredField("httpClient");
            field.setAccessible(true);
            OkHttpClient client = (OkHttpClient) field.get(null);
            // A client that is still null counts as no calls. Only running calls are counted, not
            // queued ones.
            return client == null ? 0 : client.dispatcher().runningCallsCount();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The dialog on top, if one shows.
     */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already have been dismissed; that counts as no dialog.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Every visible text of a view tree, one per line.
     */
    public static String texts(Activity activity) {
        if (activity == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        collect(activity.getWindow().getDecorView(), builder);
        return builder.toString();
    }

    public static void collect(View view, StringBuilder builder) {
        // A hidden view hides its whole subtree. Each text is preceded by a newline, so a
        // non-empty result always starts with one.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            builder.append('\n').append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), builder);
            }
        }
    }

    /**
     * Settles until the condition holds, for work on threads the app started itself (pictures
     * being read or loaded), or fails after 20 s.
     */
    public void settleUntil(java.util.function.BooleanSupplier condition) {
        // The deadline is checked only between settles, each of which has its own 20 s limit, so a
        // failure can take longer than 20 s.
        long deadline = System.currentTimeMillis() + 20000;
        settle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("The condition was not met" + texts(top()));
            }
            settle();
        }
    }

    /**
     * Keeps the params of every call of the path, which the server still answers as before.
     */
    public List<java.util.Map<String, String>> record(String path) {
        // The list is safe for concurrent use, since the handler may run on another thread than
        // the test that reads the calls. The route is taken before it is replaced, so answers stay
        // the same.
        List<java.util.Map<String, String>> calls = new java.util.concurrent.CopyOnWriteArrayList<>();
        StubServer.Route route = server.routeOf(path);
        server.route(path, request -> {
            calls.add(request.params);
            return route.handle(request);
        });
        return calls;
    }
}
