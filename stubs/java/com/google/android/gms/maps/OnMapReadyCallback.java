// Stand-in for the Google Maps SDK's OnMapReadyCallback (the maps SDK is not served for the
// support library here): receives the stand-in GoogleMap from SupportMapFragment.getMapAsync.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
