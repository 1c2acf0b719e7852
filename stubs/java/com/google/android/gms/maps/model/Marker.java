// Stand-in for the Google Maps SDK's Marker (the maps SDK is not served for the support library
// here). Only the type is needed, as the argument of GoogleMap.OnMarkerClickListener; the stand-in
// map never adds markers, so none is ever made.
package com.google.android.gms.maps.model;

public final class Marker {

    private Marker() {
    }
}
