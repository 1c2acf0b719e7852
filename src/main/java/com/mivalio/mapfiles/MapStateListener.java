package com.mivalio.mapfiles;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;

/**
 * Follows a map through touches and camera moves and reports its state: touched and released by
 * the finger, unsettled when the camera starts moving, and settled when the camera has stopped
 * with no finger on the map. A touch that does not move the camera settles again on release.
 */
public abstract class MapStateListener {

    private final Activity activity;
    private boolean mapTouched;
    private boolean cameraMoving;
    /**
     * Starts settled, so the first camera move reports unsettled.
     */
    private boolean mapSettled = true;

    public MapStateListener(GoogleMap map, TouchableMapFragment touchableMapFragment, Activity activity) {
        this.activity = activity;
        touchableMapFragment.setTouchListener(new TouchableMapFragment.TouchListener() {
            @Override
            public void onTouch() {
                mapTouched = true;
                onMapTouched();
            }

            @Override
            public void onRelease() {
                mapTouched = false;
                onMapReleased();
                // A release with the camera still moving waits for the camera's idle to settle it.
                if (!cameraMoving) {
                    settleMap();
                }
            }
        });
        map.setOnCameraMoveStartedListener(reason -> {
            cameraMoving = true;
            unsettleMap();
        });
        map.setOnCameraIdleListener(() -> {
            cameraMoving = false;
            // If the camera stops while a finger is still down, settling waits for the release.
            if (!mapTouched) {
                settleMap();
            }
        });
    }

    private void unsettleMap() {
        // onMapUnsettled fires once per settled spell. onMapSettled can fire again while already
        // settled, for example after a touch that moved nothing.
        if (mapSettled) {
            mapSettled = false;
            // Runs at once when already on the UI thread, and is posted to it otherwise.
            activity.runOnUiThread(this::onMapUnsettled);
        }
    }

    private void settleMap() {
        mapSettled = true;
        activity.runOnUiThread(this::onMapSettled);
    }

    public abstract void onMapTouched();

    public abstract void onMapReleased();

    public abstract void onMapUnsettled();

    public abstract void onMapSettled();
}
