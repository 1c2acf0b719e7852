/*
 * Exercises the task screens (the bookings list, task details, the PDF export and the rating)
 * under Robolectric against the stub server. setUp makes a fresh host, adds a user with a saved
 * token, stores the server config locally and builds the UserData the screens expect as an extra,
 * all before any screen launches. Tasks are booked through the real REST client, then changed
 * directly in the store's JSON (status, agent, history, fields), so the next fetch shows the
 * change. Tests open screens with host.launch or Robolectric controllers and check the texts
 * shown, the external intents and what the store kept.
 */
package com.mivalio;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivalio.activity.AllTasksActivity;
import com.mivalio.activity.RateCommentActivity;
import com.mivalio.activity.TaskDetailsActivity;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.fragments.TaskDetailsFragment;
import com.mivalio.models.appConfiguration.Datum;
import com.mivalio.models.taskdetails.TaskData;
import com.mivalio.models.userdata.Data;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.stubserver.AuthRoutes;
import com.mivalio.stubserver.Store;
import com.mivalio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    private AppHost host;
    /**
     * The store's user whose access token every call in these tests carries.
     */
    private Store.User user;
    /**
     * Built from the same data the server's sign-in returns (AuthRoutes.userData), so screens get
     * it without a sign-in; it has to be rebuilt after the user is changed.
     */
    private UserData userData;

    @Before
    public void setUp() {
        host = new AppHost();
        user = host.server.store.addUser("ann@example.com", "secret");
        Dependencies.saveAccessToken(AppHost.app(), user.accessToken);
        // Stores the server config the way a sign-in would, so screens can read it without going
        // through the launcher.
        AppConfig.saveConfig(AppHost.app(), new Gson().fromJson(host.server.store.config, Datum.class));
        userData = new UserData();
        userData.setData(new Gson().fromJson(AuthRoutes.userData(host.server.store, user), Data.class));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Books a delivery through the booking call as the checkout does; returns the task kept.
     */
    private JsonObject book(String address) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", user.accessToken);
        // One delivery with a fixed recipient, time and a parcel_size template field. The address
        // is pasted into the JSON as it is, so it must not contain quotes.
        params.put("deliveries", "[{\"address\":\"" + address + "\",\"name\":\"Bob\",\"phone\":\"+61400000001\","
                + "\"email\":\"bob@example.com\",\"time\":\"2030-05-01 10:30:00\",\"template_data\":[{\"label\":\"parcel_size\","
                + "\"display_name\":\"Parcel size\",\"data_type\":\"Text\",\"app_side\":\"1\",\"data\":\"Large\"}]}]");
        assertEquals(200, RestClient.getApiInterface(AppHost.app()).createTaskViaVendor(params).execute().body().getStatus());
        // The task the store appended last is the one just booked. Because it is the store's own
        // JsonObject, later changes to it show up in the next fetch.
        return host.server.store.tasks.get(host.server.store.tasks.size() - 1);
    }

    /**
     * What the server keeps once an agent has the task.
     */
    private static void assign(JsonObject task, int status) {
        // Sets the status and the agent Dave with his phone, and appends a task_assignment entry
        // to task_history, which must already be an array.
        task.addProperty("job_status", status);
        task.addProperty("fleet_name", "Dave");
        task.addProperty("fleet_phone", "+61400000009");
        JsonObject entry = new JsonObject();
        entry.addProperty("type", "task_assignment");
        entry.addProperty("description", "Assigned to Dave");
        entry.addProperty("creation_datetime", "2030-05-01T08:00:00.000Z");
        task.getAsJsonArray("task_history").add(entry);
    }

    private AllTasksActivity openList() {
        // Screens read the user from the extra keyed by the UserData class name.
        return host.launch(AllTasksActivity.class, new Intent(AppHost.app(), AllTasksActivity.class)
                .putExtra(UserData.class.getName(), userData));
    }

    private static RecyclerView bookings(AllTasksActivity list) {
        return list.findViewById(R.id.rvAllTasks);
    }

    /**
     * Taps the first task line of the first booking.
     */
    private TaskDetailsActivity tapBooking(AllTasksActivity list) {
        // The booking at position 0 must already be laid out. Its llTasks holds the booking's task
        // lines, and the first one is clicked.
        View booking = bookings(list).findViewHolderForAdapterPosition(0).itemView;
        ((ViewGroup) booking.findViewById(R.id.llTasks)).getChildAt(0).performClick();
        host.settle();
        return host.top(TaskDetailsActivity.class);
    }

    private void assertShows(android.app.Activity screen, String... texts) {
        String shown = AppHost.texts(screen);
        for (String text : texts) {
            // A miss reports the whole text dump, so the failure shows what was there instead.
            assertTrue(text + " not in" + shown, shown.contains(text));
        }
    }

    @Test
    public void bookedTaskIsListedAndOpensWithItsDetails() throws Exception {
        JsonObject task = book("12 Harbour St");
        assign(task, Constants.TaskStatus.ASSIGNED.value);
        // Adds three fields with app_side 0: an image with no data, documents with an empty list
        // and a table. Only the Photos and Receipts labels are checked.
        task.getAsJsonObject("fields").getAsJsonArray("custom_field").addAll(new JsonParser().parse("["
                + "{\"label\":\"photos\",\"display_name\":\"Photos\",\"data_type\":\"Image\",\"app_side\":\"0\",\"data\":\"\"},"
                + "{\"label\":\"receipts\",\"display_name\":\"Receipts\",\"data_type\":\"Document\",\"app_side\":\"0\",\"data\":\"[]\"},"
                + "{\"label\":\"items\",\"display_name\":\"Items\",\"data_type\":\"Table\",\"app_side\":\"0\",\"data\":\"\"}]").getAsJsonArray());
        String jobId = task.get("job_id").getAsString();

        AllTasksActivity list = openList();
        assertShows(list, "#" + jobId, "12 Harbour St", "Assigned");

        TaskDetailsActivity details = tapBooking(list);
        assertShows(details, "#" + jobId, "Bob", "12 Harbour St", "+61400000001", "bob@example.com", "Dave",
                "Assigned to Dave", "Parcel size", "Large", "Photos", "Receipts", "01 May, 2030");
        assertFalse(AppHost.texts(details).contains("Task created by"));
        // The rate button stays hidden while the task is only assigned.
        assertEquals(View.GONE, details.findViewById(R.id.btnRateTask).getVisibility());

        // Call and message go out as tel: and smsto: intents to the agent's phone, in that order.
        host.click(R.id.ivDriverCall);
        host.click(R.id.ivDriverMessage);
        assertEquals("tel:+61400000009", host.external.get(0).getDataString());
        assertEquals("smsto:+61400000009", host.external.get(1).getDataString());

        // With masking on in the saved config, the call shows a connecting message instead, and no
        // third intent is sent.
        host.server.store.config.addProperty("masking", 1);
        AppConfig.saveConfig(AppHost.app(), new Gson().fromJson(host.server.store.config, Datum.class));
        host.click(R.id.ivDriverCall);
        assertShows(details, "You will get a call connecting you to Dave shortly.");
        assertEquals(2, host.external.size());
    }

    @Test
    public void bookingsArePagedByTenAndPullingReloadsTheFirstPage() throws Exception {
        // Twelve bookings fill a first page of ten, and the newest, 12 Page St, is among them.
        for (int i = 1; i <= 12; i++) {
            book(i + " Page St");
        }
        AllTasksActivity list = openList();
        RecyclerView bookings = bookings(list);
        assertEquals(10, bookings.getAdapter().getItemCount());
        assertShows(list, "12 Page St");

        // A page that fails is asked for again on the next scroll.
        StubServer.Route pages = host.server.routeOf("get_all_tasks");
        // Only the next request with limit 10 fails: getAndDecrement returns 1 and leaves 0, so
        // every later call returns 0 and goes to the store's own route.
        AtomicInteger failures = new AtomicInteger(1);
        host.server.route("get_all_tasks", request -> request.getInt("limit") == 10 && failures.getAndDecrement() > 0
                ? StubServer.Reply.error(500, "Bookings are down") : pages.handle(request));
        bookings.scrollBy(0, 20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.settle();
        // The failed page adds nothing, so the list still holds ten items.
        assertEquals(10, bookings.getAdapter().getItemCount());
        bookings.scrollBy(0, -100);

        bookings.scrollBy(0, 20000);
        // The load-more row shows while the retried page is loading and hides once its two items
        // arrive, making 12.
        assertEquals(View.VISIBLE, list.findViewById(R.id.llLoadMoreView).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.settle();
        assertEquals(12, bookings.getAdapter().getItemCount());
        assertEquals(View.GONE, list.findViewById(R.id.llLoadMoreView).getVisibility());

        // A thirteenth booking follows, then a drag at the top of the list from y 10 to 1000 in 30
        // px steps starts the pull-to-refresh.
        book("13 Page St");
        bookings.scrollToPosition(0);
        host.settle();
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipeRefreshLayout);
        long now = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 1000; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 1000, 0));
        assertTrue(swipe.isRefreshing());
        // The pull ends in the spinner's view animation, which Robolectric does not run to its
        // end, where the layout hands over to its listener: the test does that hand-over.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        host.settle();
        assertFalse(swipe.isRefreshing());
        // The refresh loads only the first page again: ten items, now headed by 13 Page St.
        assertEquals(10, bookings.getAdapter().getItemCount());
        assertShows(list, "13 Page St");
    }

    @Test
    public void emptyListShowsItsMessageUntilARefreshBringsTheBooking() throws Exception {
        AllTasksActivity list = openList();
        assertShows(list, "No tasks yet.");

        book("7 Fresh St");
        // The local refresh broadcast makes the open list reload, so the new booking replaces the
        // empty message.
        LocalBroadcastManager.getInstance(list).sendBroadcast(new Intent("refresh"));
        host.settle();
        assertShows(list, "7 Fresh St");
        assertEquals(View.GONE, list.findViewById(R.id.tvNoData).getVisibility());
    }

    @Test
    public void refreshReloadsTheListOnlyWhileInFrontAndOnlyOnce() {
        // A separate vendor id lets the route count only this list's calls, and userData is
        // rebuilt so the screen sends that id.
        user.vendorId = 4242;
        userData.setData(new Gson().fromJson(AuthRoutes.userData(host.server.store, user), Data.class));
        AtomicInteger calls = new AtomicInteger();
        host.server.route("get_all_tasks", request -> {
            if (request.getInt("vendor_id") == 4242) {
                calls.incrementAndGet();
            }
            return StubServer.Reply.ok("Tasks", new JsonArray());
        });
        // Built with a controller instead of host.launch so that pause and resume can be driven;
        // the load done by setup is the first call.
        ActivityController<AllTasksActivity> list = Robolectric.buildActivity(AllTasksActivity.class,
                new Intent(AppHost.app(), AllTasksActivity.class).putExtra(UserData.class.getName(), userData)).setup();
        host.settle();
        // A refresh while the screen is paused makes no call, so the count stays 1; after resume,
        // one broadcast makes exactly one more.
        list.pause();
        LocalBroadcastManager.getInstance(AppHost.app()).sendBroadcast(new Intent("refresh"));
        host.settle();
        assertEquals(1, calls.get());

        list.resume();
        LocalBroadcastManager.getInstance(AppHost.app()).sendBroadcast(new Intent("refresh"));
        host.settle();
        assertEquals(2, calls.get());
    }

    @Test
    public void exportedPdfOfTheTaskIsDownloadedToTheDocumentsFolderAndOpened() throws Exception {
        host.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As on a device, the public folders lie in the shared storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        JsonObject task = book("9 Paper St");
        // Opened straight on the details with the job id, in tracking-only mode.
        TaskDetailsActivity details = host.launch(TaskDetailsActivity.class, new Intent(AppHost.app(), TaskDetailsActivity.class)
                .putExtra(UserData.class.getName(), userData).putExtra("job_id", task.get("job_id").getAsInt()).putExtra("is_only_tracking", true));

        host.click(R.id.tvExportTask);
        assertShows(details, "Downloading the file");
        // The download manager's part: fetch the file into the folder asked for, then announce it.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) AppHost.app().getSystemService(Context.DOWNLOAD_SERVICE));
        // Waits until the export has queued its single download request.
        host.settleUntil(() -> downloads.getRequestCount() == 1);
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        File file = new File(request.getDestination().getPath());
        // The file goes into Customer app/Documents under the public Documents folder and is named
        // after the job id.
        assertTrue(file.getPath().endsWith("/Documents/Customer app/Documents/" + task.get("job_id").getAsInt() + ".pdf"));
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, file.toPath());
        }
        // Decoding as ISO-8859-1 maps each byte to one char, so the header and the text lines can
        // be searched as a string.
        String pdf = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("Address: 9 Paper St") && pdf.contains("Parcel size: Large"));
        // The completion broadcast makes the app open the file as a PDF through a view intent to
        // its own provider, the last intent recorded.
        AppHost.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        host.settle();

        Intent view = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue(view.getDataString().startsWith("content://" + BuildConfig.APPLICATION_ID + ".provider/"));
    }

    @Test
    public void ratingIsStoredShownWithTheTaskAndItsMessageReachesTheList() throws Exception {
        JsonObject task = book("5 Star St");
        assign(task, Constants.TaskStatus.SUCCESSFUL.value);
        AllTasksActivity list = openList();
        TaskDetailsActivity details = tapBooking(list);
        host.click(R.id.btnRateTask);
        RateCommentActivity rate = host.top(RateCommentActivity.class);

        // Submitting with no stars opens a dialog and stores nothing; the dialog is dismissed
        // before rating.
        host.click(R.id.btnSubmit);
        assertNotNull(AppHost.dialog());
        assertFalse(task.has("rating"));
        AppHost.dialog().dismiss();

        View stars = rate.findViewById(R.id.rbRate);
        long now = SystemClock.uptimeMillis();
        // A tap at 70% of the bar's width gives the rating of 4 checked below.
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, stars.getWidth() * 0.7f, 5, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, stars.getWidth() * 0.7f, 5, 0));
        ((EditText) rate.findViewById(R.id.etFeedback)).setText("On time");
        host.click(R.id.btnSubmit);

        assertEquals(4, task.get("rating").getAsInt());
        assertEquals("On time", task.get("customer_comment").getAsString());
        host.top(TaskDetailsActivity.class);
        // Back on the details, the rating, the comment and the thank-you message show, and the
        // rate button is hidden.
        assertShows(details, "Rating", "4", "On time", "Thank you for your feedback!");
        assertEquals(View.GONE, details.findViewById(R.id.btnRateTask).getVisibility());

        // The list shows the thank-you message too once the details screen is closed.
        host.click(R.id.ibBack);
        host.top(AllTasksActivity.class);
        assertShows(list, "Thank you for your feedback!");
    }

    @Test
    public void detailsThatComeEmptyOrAfterTheScreenIsGoneAreDropped() throws Exception {
        Intent open = new Intent(AppHost.app(), TaskDetailsActivity.class)
                .putExtra(UserData.class.getName(), userData).putExtra("job_id", book("3 Gone St").get("job_id").getAsInt());
        StubServer.Route details = host.server.routeOf("get_job_details");
        // An empty details reply leaves the address off the screen.
        host.server.route("get_job_details", request -> StubServer.Reply.ok("Task", new JsonArray()));
        assertFalse(AppHost.texts(host.launch(TaskDetailsActivity.class, open)).contains("3 Gone St"));

        CountDownLatch answer = new CountDownLatch(1);
        // The route blocks on the latch until the screen has been destroyed, then answers through
        // the original route. Settling delivers that late reply to a screen that is gone, and the
        // test passes by getting through without an exception.
        host.server.route("get_job_details", request -> {
            answer.await();
            return details.handle(request);
        });
        Robolectric.buildActivity(TaskDetailsActivity.class, open).setup().pause().stop().destroy();
        answer.countDown();
        host.settle();
    }

    @Test
    public void aTaskHandedToTheDetailsGivesItsPath() throws Exception {
        JsonObject task = book("4 Path St");
        // Two empty points are put in fleet_movement.
        JsonArray path = new JsonArray();
        path.add(new JsonObject());
        path.add(new JsonObject());
        task.add("fleet_movement", path);
        TaskDetailsActivity details = host.launch(TaskDetailsActivity.class, new Intent(AppHost.app(), TaskDetailsActivity.class)
                .putExtra(UserData.class.getName(), userData).putExtra("job_id", task.get("job_id").getAsInt()));

        TaskDetailsFragment fragment = TaskDetailsFragment.newInstance(null, user.vendorId, 0, false);
        // Added with no view through commitNow, so the fragment is attached before updateFragment
        // gets the task. The path it returns has one entry per point, two here.
        details.getSupportFragmentManager().beginTransaction().add(fragment, "handed").commitNow();
        fragment.updateFragment(new Gson().fromJson(task, TaskData.class));
        assertEquals(2, fragment.getPath().size());
    }
}
