/*
 * Drives the address screens under Robolectric through a shared AppHost that launches activities,
 * clicks views and drains pending work with settle. Each test starts from setUp: location
 * permissions granted, Play services packages installed, and a saved last location at the
 * coordinates where the map shows OPERA_HOUSE. Map tests open GetAddress from
 * FavLocationActivity's pick button and check, through assertPicked, both the caller's address
 * field and the map's result intent. The service tests feed a simulated fix to the shadow location
 * manager and read back what LocationUtils saved.
 */
package com.mivalio;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.mivalio.activity.FavLocationActivity;
import com.mivalio.activity.GetAddress;
import com.mivalio.activity.LauncherActivity;
import com.mivalio.location.LocationUtils;
import com.mivalio.service.AddressFetchService;
import com.mivalio.utility.placeapi.PlaceSearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Choosing an address on the map (GetAddress), by place search (PlaceSearchActivity), and the
 * address service that turns the first location fix into the filter address.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    private static final String OPERA_HOUSE = "Sydney Opera House, Bennelong Point, Sydney NSW 2000, Australia";
    private static final String BONDI = "Bondi Beach, Bondi Beach NSW 2026, Australia";

    private AppHost host;
    private ShadowLocationManager locationManager;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // Granted up front so the map does not stop for a permission request; the refusal test
        // denies them itself.
        host.grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Without these packages the map shows the Google Play services dialog, as the second half
        // of mapAsksForLocationOrPlayServicesWhenMissing shows by removing one.
        installPlayServices();
        locationManager = shadowOf((LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE));
        // The map starts here when no place is given; these coordinates make it show OPERA_HOUSE
        // in the tests below.
        LocationUtils.saveLocation(AppHost.app(), location(-33.8568, 151.2153));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void placePickedOnTheMapGoesBackToTheCaller() {
        GetAddress map = openMapFromCaller();
        assertEquals(OPERA_HOUSE, text(map, R.id.tvLocation));
        assertNull(AppHost.dialog());

        View mapView = fragment(map).getView();
        // A touch down starts a drag: the address is cleared and the pick button hidden until the
        // touch ends.
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals("", text(map, R.id.tvLocation));
        assertEquals(View.GONE, map.findViewById(R.id.btNext).getVisibility());
        // Moving the camera between down and up plays the drag's effect; the new address appears
        // only after the up and the settle that follows.
        map(map).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(-33.8910, 151.2760)));
        host.settle();
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        host.settle();
        assertEquals(BONDI, text(map, R.id.tvLocation));

        host.click(R.id.btNext);
        // The map's camera target is what goes back, so the coordinates are exactly those the
        // camera was moved to.
        assertPicked(map, BONDI, -33.8910, 151.2760);
    }

    @Test
    public void placeFoundBySearchGoesBackToTheCaller() {
        // Far from every known place the map has no address and nothing to pick.
        LocationUtils.saveLocation(AppHost.app(), location(-40, 160));
        GetAddress map = openMapFromCaller();
        assertEquals("", text(map, R.id.tvLocation));
        assertEquals(View.GONE, map.findViewById(R.id.btNext).getVisibility());

        host.click(R.id.tvLocation);
        ListView places = search("bondi");
        assertEquals(BONDI, places.getAdapter().getItem(0).toString());
        places.performItemClick(null, 0, 0);
        host.settle();

        // The pick button shows for the found place, though no address showed before the search.
        host.top(GetAddress.class);
        assertEquals(BONDI, text(map, R.id.tvLocation));
        assertEquals(View.VISIBLE, map.findViewById(R.id.btNext).getVisibility());
        host.click(R.id.btNext);
        // These coordinates differ slightly from the Bondi camera point in the first test, showing
        // they come from the search result rather than from where the map was.
        assertPicked(map, BONDI, -33.8915, 151.2767);
    }

    @Test
    public void searchWithoutMatchesChangesNothing() {
        GetAddress map = openMapFromCaller();
        host.click(R.id.tvLocation);

        // The three searches reuse one activity and each replaces the list, so 0, 1, 0 also checks
        // that empty text clears the bondi row.
        assertEquals(0, search("atlantis").getAdapter().getCount());
        assertEquals(1, search("bondi").getAdapter().getCount());
        assertEquals(0, search("").getAdapter().getCount());
        // Going back from search returns RESULT_CANCELED, so the map keeps its earlier address and
        // pick button.
        host.top().onBackPressed();
        host.settle();

        host.top(GetAddress.class);
        assertEquals(OPERA_HOUSE, text(map, R.id.tvLocation));
        assertEquals(View.VISIBLE, map.findViewById(R.id.btNext).getVisibility());
    }

    @Test
    public void mapAsksForLocationOrPlayServicesWhenMissing() {
        // With GPS off the map asks to turn location on; button1 is the positive button, and the
        // settings intent it sends is recorded in host.external.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        openMapFromCaller();
        TextView message = AppHost.dialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString(), message.getText().toString().contains("Location is turned off"));
        AppHost.dialog().findViewById(android.R.id.button1).performClick();
        host.settle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, host.external.get(0).getAction());

        // Removing the Play services package installed in setUp makes the next map show the Play
        // services dialog instead.
        shadowOf(AppHost.app().getPackageManager()).removePackage("com.google.android.gms");
        openMapFromCaller();
        message = AppHost.dialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString(), message.getText().toString().contains("Google Play services"));
    }

    @Test
    public void refusedLocationIsExplainedBeforeTheMapAsksAgain() {
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        shadowOf(AppHost.app()).denyPermissions(location);
        GetAddress map = openMapFromCaller();
        assertNull(AppHost.dialog());
        // With no rationale to show, the map asks for the permission at once, under request code
        // 1.
        assertEquals(1, shadowOf(map).getLastRequestedPermission().requestCode);

        shadowOf(AppHost.app().getPackageManager()).setShouldShowRequestPermissionRationale(location[1], true);
        map = openMapFromCaller();
        // Once the rationale flag is set, the map shows the explanation first and asks nothing
        // until its positive button is tapped.
        assertNull(shadowOf(map).getLastRequestedPermission());
        TextView message = AppHost.dialog().findViewById(android.R.id.message);
        assertEquals(map.getString(R.string.please_grant_permission_location_text), message.getText().toString());
        host.tap(AppHost.dialog().findViewById(android.R.id.button1));
        assertEquals(1, shadowOf(map).getLastRequestedPermission().requestCode);
    }

    @Test
    public void addressServiceSavesTheFirstFixAsFilterAddress() {
        // Starts with an empty filter address so the assertion below can only pass if the service
        // wrote one.
        LocationUtils.setFilterAddress(AppHost.app(), "");
        host.launch(LauncherActivity.class, new Intent(AppHost.app(), LauncherActivity.class));
        // Waits until a listener is registered for location updates; a fix simulated before that
        // would reach no one.
        host.settleUntil(() -> !locationManager.getLocationUpdateListeners().isEmpty());
        locationManager.simulateLocation(location(-33.8830, 151.2060));
        host.settle();

        assertEquals("Central Station, Eddy Ave, Haymarket NSW 2000, Australia", LocationUtils.getFilterAddress(AppHost.app()));
        assertEquals(-33.8830, LocationUtils.getFilterLocation(AppHost.app()).getLatitude(), 1e-9);
        assertEquals(151.2060, LocationUtils.getLastLocation(AppHost.app()).getLongitude(), 1e-9);
        // After the first fix the listener is removed, so no later fix can replace the saved
        // address.
        assertTrue(locationManager.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void addressServiceDestroyedAfterStoppingItselfStillSavesTheFirstFix() {
        LocationUtils.setFilterAddress(AppHost.app(), "");
        host.launch(FavLocationActivity.class, new Intent(AppHost.app(), FavLocationActivity.class));
        Intent intent = new Intent(AppHost.app(), AddressFetchService.class);
        ServiceController<AddressFetchService> service = Robolectric.buildService(AddressFetchService.class, intent).create().startCommand(0, 1);
        // As on a device: the service stops itself once onHandleIntent returns, then is destroyed.
        host.settleUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        locationManager.simulateLocation(location(-31.9612, 115.8319));
        host.settle();

        assertEquals("Kings Park, Fraser Ave, Perth WA 6005, Australia", LocationUtils.getFilterAddress(AppHost.app()));
    }

    @Test
    public void mapOpenedWithoutAPlaceStartsAtTheLastLocation() {
        // Clearing the static field makes the map fall back to the last location saved in setUp,
        // latitude -33.8568.
        GetAddress.currentLatLng = null;
        GetAddress map = host.launch(GetAddress.class, new Intent(AppHost.app(), GetAddress.class));
        assertEquals(-33.8568, map(map).getCameraPosition().target.latitude, 1e-9);
    }

    /**
     * The address field of a caller (FavLocationActivity) opens the map on its (empty) address.
     */
    private GetAddress openMapFromCaller() {
        host.launch(FavLocationActivity.class, new Intent(AppHost.app(), FavLocationActivity.class));
        host.click(R.id.tvPickOnMap);
        return host.top(GetAddress.class);
    }

    /**
     * Checks both sides of the pick: the caller's address field and the map's own result code and
     * selected_latlng extra, each coordinate to within 1e-9.
     */
    private void assertPicked(GetAddress map, String address, double latitude, double longitude) {
        FavLocationActivity caller = host.top(FavLocationActivity.class);
        assertEquals(address, text(caller, R.id.etAddress));
        Intent result = shadowOf(map).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        LatLng latLng = result.getParcelableExtra("selected_latlng");
        assertEquals(latitude, latLng.latitude, 1e-9);
        assertEquals(longitude, latLng.longitude, 1e-9);
    }

    private ListView search(String text) {
        // Setting the text fires the activity's TextWatcher; settle lets the place request answer
        // before the list is read.
        PlaceSearchActivity search = host.top(PlaceSearchActivity.class);
        ((EditText) search.findViewById(R.id.etSearch)).setText(text);
        host.settle();
        return search.findViewById(R.id.lvPlaces);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Fragment fragment(GetAddress map) {
        return map.getSupportFragmentManager().findFragmentById(R.id.map);
    }

    private static GoogleMap map(GetAddress screen) {
        // A one-slot array lets the lambda store the map; idling the main looper runs the
        // getMapAsync callback first, else the returned map would be null.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment(screen)).getMapAsync(ready -> map[0] = ready);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * A user's device has Google Play services and the Play Store, signed with Google's key; its
     * advertising id service (asked for by the Facebook SDK) does not answer here.
     */
    static void installPlayServices() throws Exception {
        shadowOf(AppHost.app()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Reads the first entry of a static array field by reflection and turns it into a
        // Signature through a getBytes method; setAccessible lets the test reach both members
        // whatever their access.
        Field certificates = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx");
        Method bytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
        certificates.setAccessible(true);
        bytes.setAccessible(true);
        Signature google = new Signature((byte[]) bytes.invoke(((Object[]) certificates.get(null))[0]));
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            // The highest version code, so no minimum version check can fail on these packages.
            info.versionCode = Integer.MAX_VALUE;
            info.signatures = new Signature[]{google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            shadowOf(AppHost.app().getPackageManager()).installPackage(info);
        }
    }
}
