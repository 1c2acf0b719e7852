// Stand-in for the Google Maps SDK's GoogleMap (the maps SDK is not served for the support
// library here). It draws nothing. It keeps the camera position that the code sets with
// moveCamera/animateCamera, reports it through getCameraPosition(), and after each move calls the
// registered camera listeners (move started, move, idle) on the main thread, as a posted message.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);

    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnCameraIdleListener onCameraIdleListener;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** No "my location" layer is drawn here. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /** Nothing is drawn, so the map type has no effect. */
    public void setMapType(int type) {
    }

    /** Nothing is drawn, so the style is accepted and unused. */
    public boolean setMapStyle(MapStyleOptions style) {
        // Always true, unlike the Maps SDK, which returns false when it can't parse the style.
        return true;
    }

    /** Nothing can be tapped on the stand-in map, so the listener is never called. */
    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    /** The stand-in map holds no markers, so the listener is never called. */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        apply(update);
    }

    /** There is no animation: the camera is at the new position at once. */
    public void animateCamera(CameraUpdate update) {
        apply(update);
    }

    /**
     * There is no main-thread check here, unlike the Maps SDK, which throws when the map is used
     * off the UI thread.
     */
    private void apply(CameraUpdate update) {
        float zoom = update.zoom != null ? update.zoom : cameraPosition.zoom;
        cameraPosition = new CameraPosition(update.target, zoom);
        // The listeners that are registered when the message runs are the ones called.
        mainHandler.post(() -> {
            if (onCameraMoveStartedListener != null) {
                onCameraMoveStartedListener.onCameraMoveStarted(
                        OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
            }
            if (onCameraMoveListener != null) {
                onCameraMoveListener.onCameraMove();
            }
            if (onCameraIdleListener != null) {
                onCameraIdleListener.onCameraIdle();
            }
        });
    }
}
