/*
 * Keeps two coordinate pairs and an address in Paper's default book: the last known position and
 * an optional filter position. Reading or writing the last position also copies it into the static
 * LATITUDE and LONGITUDE fields, so those match the most recent getLastLocation or saveLocation
 * call. Only isGPSEnabled uses its Context; the other methods accept one without reading it.
 */
package com.mivalio.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

import io.paperdb.Paper;

/**
 * The user's last known location, and the filter location and address that the catalogue and
 * the booking start from.
 */
public class LocationUtils {

    /**
     * These are the storage keys. The filter pair is written and deleted together, and only the
     * filter latitude key is checked for presence.
     */
    private static final String LAST_LATITUDE = "last_latitude";
    private static final String LAST_LONGITUDE = "last_longitude";
    private static final String FILTER_LATITUDE = "filter_latitude";
    private static final String FILTER_LONGITUDE = "filter_longitude";
    private static final String FILTER_ADDRESS = "filter_address";

    /**
     * The last known position, for screens that open on it.
     */
    public static double LATITUDE, LONGITUDE;

    /**
     * Never null: (0, 0) while no location is known.
     */
    public static Location getLastLocation(Context context) {
        // A missing key reads as 0.0. With nothing saved the result is (0, 0), and the static
        // fields are reset to 0 as well.
        Location location = toLocation(Paper.book().read(LAST_LATITUDE, 0d), Paper.book().read(LAST_LONGITUDE, 0d));
        LATITUDE = location.getLatitude();
        LONGITUDE = location.getLongitude();
        return location;
    }

    public static LatLng getLastLatLng(Context context) {
        Location location = getLastLocation(context);
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Both coordinates and the static fields are updated, so a following getLastLocation returns
     * this position.
     */
    public static void saveLocation(Context context, Location location) {
        Paper.book().write(LAST_LATITUDE, location.getLatitude());
        Paper.book().write(LAST_LONGITUDE, location.getLongitude());
        LATITUDE = location.getLatitude();
        LONGITUDE = location.getLongitude();
    }

    /**
     * The place chosen to filter by, or the last known location while none is.
     */
    public static Location getFilterLocation(Context context) {
        // The presence of the latitude key alone decides. clearFilterLocation removes both keys,
        // but the filter address is stored apart and stays.
        if (!Paper.book().contains(FILTER_LATITUDE)) {
            return getLastLocation(context);
        }
        return toLocation(Paper.book().read(FILTER_LATITUDE, 0d), Paper.book().read(FILTER_LONGITUDE, 0d));
    }

    public static void saveFilterLocation(Context context, Location location) {
        Paper.book().write(FILTER_LATITUDE, location.getLatitude());
        Paper.book().write(FILTER_LONGITUDE, location.getLongitude());
    }

    public static void clearFilterLocation(Context context) {
        Paper.book().delete(FILTER_LATITUDE);
        Paper.book().delete(FILTER_LONGITUDE);
    }

    public static String getFilterAddress(Context context) {
        return Paper.book().read(FILTER_ADDRESS, "");
    }

    public static void setFilterAddress(Context context, String address) {
        // A null address is stored as an empty string, the same value getFilterAddress returns
        // when none was ever set.
        Paper.book().write(FILTER_ADDRESS, address == null ? "" : address);
    }

    public static boolean isGPSEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as disabled. Only the GPS provider is checked, so a
        // device with network location alone reads as off.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static Location toLocation(LatLng latLng) {
        return toLocation(latLng.latitude, latLng.longitude);
    }

    private static Location toLocation(double latitude, double longitude) {
        // Only latitude and longitude are set here. The provider name is empty, and no time or
        // accuracy is given.
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}
