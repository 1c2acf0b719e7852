// Stand-in for the Google Maps SDK's UiSettings (the maps SDK is not served for the support
// library here). The stand-in map has no gestures or on-screen controls, so these settings have
// no effect.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
