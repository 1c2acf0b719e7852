// Stand-in for the Google Maps SDK's PolylineOptions (the maps SDK is not served for the support
// library here). A plain holder for the points, width and colour of a route line; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

    private final List<LatLng> points = new ArrayList<>();
    private float width = 10f;
    private int color = 0xff000000;

    public PolylineOptions() {
    }

    public PolylineOptions add(LatLng... latLngs) {
        for (LatLng latLng : latLngs) {
            points.add(latLng);
        }
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> latLngs) {
        for (LatLng latLng : latLngs) {
            points.add(latLng);
        }
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    // CheckOutActivity logs the options ("..." + polylineOptions).
    @Override
    public String toString() {
        return "PolylineOptions{points=" + points + ", width=" + width
                + ", color=#" + Integer.toHexString(color) + "}";
    }
}
