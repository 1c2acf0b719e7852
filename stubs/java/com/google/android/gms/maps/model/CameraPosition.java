// Stand-in for the Google Maps SDK's CameraPosition (the maps SDK is not served for the support
// library here): the camera target and zoom that the stand-in GoogleMap reports.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        // There is no null check on target here, unlike the Maps SDK, which throws.
        this.target = target;
        this.zoom = zoom;
    }
}
