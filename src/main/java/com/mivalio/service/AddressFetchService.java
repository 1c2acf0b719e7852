/*
 * Resolves the device's current position into an address and stores it, running on the
 * IntentService worker thread. onHandleIntent checks location permissions and GPS, then creates a
 * LocationFetcher whose callback passes a usable fix to getAddress. getAddress releases the
 * fetcher and asks MapUtils for the address at that point. The lookup callback saves the returned
 * coordinates as both the current and the filter location, along with the filter address. Every
 * exit path, failures included, goes through stopService, which releases the fetcher and stops the
 * service.
 */
package com.mivalio.service;

import android.Manifest;
import android.app.IntentService;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.mivalio.appdata.AppManager;
import com.mivalio.appdata.Constants;
import com.mivalio.location.LocationFetcher;
import com.mivalio.location.LocationUtils;
import com.mivalio.mapfiles.MapUtils;
import com.mivalio.utility.Log;
import com.mivalio.utility.placeapi.ApiCallBack;
import com.mivalio.utility.placeapi.AutoComplete;

public class AddressFetchService extends IntentService implements Constants {
    private LocationFetcher locationFetcher;
    private final String TAG = AddressFetchService.class.getName();

    public AddressFetchService() {
        super(AddressFetchService.class.getSimpleName());
    }

    private boolean checkLocationPermissions() {
        String[] permissionArray = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};
        return AppManager.getInstance().isPermissionGranted(AppManager.getInstance().getActivity(), permissionArray);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Log.e(TAG, "Service Started");
            // If the check on the coarse and fine location pair fails, the service ends before any
            // fetcher is created.
            if (!checkLocationPermissions()) {
                stopService();
                return;
            }
            if (!LocationUtils.isGPSEnabled(AppManager.getInstance().getActivity())) {
                stopService();
                return;
            }
            locationFetcher = new LocationFetcher(AppManager.getInstance().getActivity(), (Location location, int locationType) -> {
                // A fix whose latitude or longitude is exactly zero is treated like no fix, so it
                // ends the service instead of being looked up.
                if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
                    Log.e(TAG, "Location Fetched :: " + location.getLatitude() + "," + location.getLongitude());
                    getAddress(location.getLatitude(), location.getLongitude());
                } else {
                    stopService();
                }
            }, 1000L, 2);
        } catch (Exception e) {
            e.printStackTrace();
            stopService();
        }
    }

    private void stopService() {
        Log.e(TAG, "Service Stopped");
        destroyLocationFetcher();
        stopSelf();
    }

    private double latitude;
    private double longitude;

    private void getAddress(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        // The fetcher is released as soon as one usable fix has been taken, before the network
        // lookup starts.
        destroyLocationFetcher();
        MapUtils.getAddressFromJungleMapApi(AppManager.getInstance().getActivity(), new LatLng(latitude, longitude), new ApiCallBack<AutoComplete.Predictions>() {
            @Override
            public void onDataObtained(AutoComplete.Predictions response) {
                // Each save uses the current activity as its context, so results are stored only
                // while AppManager holds one, and the service stops either way.
                if (AppManager.getInstance().getActivity() != null) {
                    LocationUtils.saveLocation(AppManager.getInstance().getActivity(), LocationUtils.toLocation(response.getLatlng()));
                    LocationUtils.saveFilterLocation(AppManager.getInstance().getActivity(), LocationUtils.toLocation(response.getLatlng()));
                    LocationUtils.setFilterAddress(AppManager.getInstance().getActivity(), response.getAddress());
                }
                stopService();
            }

            @Override
            public void onFailure(String error) {
                stopService();
            }
        });
    }

    /**
     * Does nothing when no fetcher was created, as on the early permission or GPS exits.
     */
    public void destroyLocationFetcher() {
        if (locationFetcher != null) {
            locationFetcher.destroy();
        }
    }
}
