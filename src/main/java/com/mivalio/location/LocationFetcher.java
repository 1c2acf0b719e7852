package com.mivalio.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Listens for location fixes from the device's GPS and network providers, from the moment it is
 * made until destroyed, and hands each fix to its listener on the main thread.
 */
public class LocationFetcher implements LocationListener {

    public interface OnLocationChangedListener {
        void onLocationChanged(Location location, int provider);
    }

    public static final int PROVIDER_GPS = 1;
    public static final int PROVIDER_NETWORK = 2;

    private final LocationManager locationManager;
    private final OnLocationChangedListener listener;
    private final long interval;

    /**
     * For a screen that is itself the listener.
     */
    public <T extends Context & OnLocationChangedListener> LocationFetcher(T activity, long interval, int priority) {
        // The screen serves both as the context for the location service and as the listener.
        this(activity, activity, interval, priority);
    }

    /**
     * The priority is kept for the callers; every enabled provider is asked, the GPS giving the
     * precise fixes and the network the quick ones.
     */
    public LocationFetcher(Context context, OnLocationChangedListener listener, long interval, int priority) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.listener = listener;
        this.interval = interval;
        // Updates start as soon as the fetcher is made. If permission is granted later, connect
        // must be called again.
        connect();
    }

    public void connect() {
        // Each provider is tried on its own, so a disabled or failing one doesn't stop the other.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    // A minimum distance of 0 means fixes arrive by time alone. The main looper
                    // delivers them on the main thread, whatever thread built this.
                    locationManager.requestLocationUpdates(provider, interval, 0, this, Looper.getMainLooper());
                }
            } catch (SecurityException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public void destroy() {
        // Stops both providers. Until called, the manager keeps holding this fetcher and its
        // listener.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Any provider other than GPS is reported as the network.
        listener.onLocationChanged(location, LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? PROVIDER_GPS : PROVIDER_NETWORK);
    }

    /**
     * A provider turned on later is not asked for fixes until connect runs again.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
