// Stand-in for the Google Maps SDK's SupportMapFragment (the maps SDK is only served for androidx
// here, and this app's map must live in the support library's FragmentManager). A support
// Fragment whose view is an empty FrameLayout; getMapAsync hands out one stand-in GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** Delivers this fragment's map to the callback on the main thread, as a posted message. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // There is no main-thread check, unlike the Maps SDK, which throws when called off the UI
        // thread.
        if (map == null) {
            map = new GoogleMap();
        }
        final GoogleMap ready = map;
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(ready));
    }
}
