// Stand-in for the Google Maps SDK's CameraUpdate (the maps SDK is not served for the support
// library here): a new camera target, and a new zoom or null to keep the current zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
