/*
 * Lets the user choose a location, either by moving a map or through a place search, and returns
 * the coordinates and address to the caller. The start position comes from latitude/longitude
 * extras, and the address comes from an extra or from a reverse lookup. The static currentLatLng
 * is the shared state: it is set on start, replaced by search results (request 507) and by the map
 * settling after a drag, and returned when the user picks. isFromPlaceAutoComplete marks a camera
 * move that came from search, so the next settle does not start a lookup that would overwrite the
 * chosen address. The pick button shows only while address text is present.
 */
package com.mivalio.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageButton;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.mivalio.R;
import com.mivalio.appdata.AppManager;
import com.mivalio.dialog.LocationDialogs;
import com.mivalio.location.LocationUtils;
import com.mivalio.mapfiles.MapStateListener;
import com.mivalio.mapfiles.MapUtils;
import com.mivalio.mapfiles.TouchableMapFragment;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Log;
import com.mivalio.utility.Transition;
import com.mivalio.utility.UIManager;
import com.mivalio.utility.Utils;
import com.mivalio.utility.placeapi.ApiCallBack;
import com.mivalio.utility.placeapi.AutoComplete;
import com.mivalio.utility.placeapi.PlaceSearchActivity;

public class GetAddress extends BaseActivity implements View.OnClickListener, OnMapReadyCallback {

    /**
     * Being static, this value outlives any one instance and is shared between them, which the
     * null check in onCreate relies on.
     */
    public static LatLng currentLatLng;
    /**
     * The position is echoed back in the result; it is read only for edit tasks and otherwise
     * stays 0.
     */
    int position;
    private Button btnPickThisLocation;
    /**
     * Starting true makes the first settle event after the listener is attached only clear the
     * flag, with no lookup.
     */
    private boolean isFromPlaceAutoComplete = true;
    private GoogleMap map;
    private TextView tvAddress;
    private String TAG = GetAddress.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_from_map);
        btnPickThisLocation = findViewById(R.id.btNext);
        btnPickThisLocation.setText(R.string.pick_this_location);
        btnPickThisLocation.setOnClickListener(this);
        tvAddress = findViewById(R.id.tvLocation);
        tvAddress.setOnClickListener(view -> startSearchAddressActivity());
        AppCompatImageButton ibBack = findViewById(com.quickkangaroo.customer.R.id.ibBack);
        ibBack.setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getBoolean("is_edit_task")) {
                position = bundle.getInt("position");
            }
            // Bundle.getDouble returns 0.0 for missing keys, so both absent extras and an explicit
            // 0,0 fall back to LocationUtils' stored coordinates.
            if (bundle.getDouble("latitude") == 0.0 && bundle.getDouble("longitude") == 0.0) {
                currentLatLng = new LatLng(LocationUtils.LATITUDE, LocationUtils.LONGITUDE);
            } else {
                currentLatLng = new LatLng(bundle.getDouble("latitude"), bundle.getDouble("longitude"));
            }
            tvAddress.setText(Utils.assign(bundle.getString("address")));

            // With an address given, the button is shown at once; otherwise the address is looked
            // up for currentLatLng, and on failure the text stays empty.
            if (!tvAddress.getText().toString().isEmpty()) {
                managePickLocationVisibility();
            } else {
                MapUtils.getAddressFromJungleMapApi(this, currentLatLng, new ApiCallBack<AutoComplete.Predictions>() {
                    @Override
                    public void onFailure(String errorMessage) {

                    }

                    @Override
                    public void onDataObtained(AutoComplete.Predictions data) {
                        tvAddress.setText(data.getAddress());
                        managePickLocationVisibility();
                    }
                });
            }
        }
        // Both calls run even when there were no extras; currentLatLng then keeps whatever value
        // an earlier instance left in it, or is the stored location when there is none.
        if (currentLatLng == null) currentLatLng = new LatLng(LocationUtils.LATITUDE, LocationUtils.LONGITUDE);
        // Either branch ends in a dialog: a Play Services error alert, or the location-settings
        // alert.
        checkLocationRequirements();
        initializeMap();
    }

    private void initializeMap() {
        SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives asynchronously in onMapReady; until then map is null.
        fragment.getMapAsync(this);
    }

    /** Check Google Play Services availability and ask user to enable location from settings.*/
    private void checkLocationRequirements() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (status != ConnectionResult.SUCCESS) { // Google Play Services are not available

            Log.e("Google Play Service", "=" + status);
            new LocationDialogs().showGooglePlayErrorAlert(this);

        } else { // Google Play Services are available

            new LocationDialogs().showLocationSettingsAlert(this);
        }
    }

    /** Redirect activity to search address.*/
    public void startSearchAddressActivity() {
        // Request code 507 is the one onActivityResult matches to read the search result.
        Transition.transitForResult(this, PlaceSearchActivity.class, 507, null);
    }

    /** Manage pick location visibility.*/
    private void managePickLocationVisibility() {
        // The button is shown when the address text is present and hidden when it is null or
        // empty.
        if (tvAddress.getText() != null && !tvAddress.getText().equals("")) {
            btnPickThisLocation.setVisibility(View.VISIBLE);
        } else {
            btnPickThisLocation.setVisibility(View.GONE);
        }
    }

    /** Move map to desired location.*/
    private void moveMap(final LatLng latLng, final String address) {
        // The body runs on the UI thread because it updates a view and animates the map camera.
        runOnUiThread(() -> {
            if (latLng != null) {
                // A non-empty address marks this move as search-driven, so the settle that follows
                // keeps that address instead of looking one up.
                isFromPlaceAutoComplete = !Utils.isEmpty(address);
                if(isFromPlaceAutoComplete){
                    tvAddress.setText(address);
                    managePickLocationVisibility();
                }
                map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(latLng.latitude, latLng.longitude)));
            }
        });
    }

    /** Check location permissions.*/
    private boolean checkLocationPermissions() {
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        return AppManager.getInstance().askUserToGrantPermission(this, perms, getString(R.string.please_grant_permission_location_text), 1);
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    /** Perform back action.*/
    private void performBackAction() {
        // Cancelling returns RESULT_CANCELED with an intent holding an empty bundle.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        setResult(RESULT_CANCELED, intent);
        Transition.exit(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btNext) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The caller reads the result under three keys: "selected_latlng", "selected_address"
            // and "position".
            bundle.putParcelable("selected_latlng", currentLatLng);
            bundle.putString("selected_address", tvAddress.getText().toString());
            bundle.putInt("position", position);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            Transition.exit(this);
        } else if (id == com.quickkangaroo.customer.R.id.ibBack) {
            performBackAction();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 507) {
            if (resultCode == RESULT_OK) {
                // The button is hidden first and comes back only through moveMap, which runs only
                // when the result has both a LatLng (keyed by its class name) and a non-empty
                // address.
                btnPickThisLocation.setVisibility(View.GONE);
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String address = bundle.getString("address");
                    LatLng latLng = bundle.getParcelable(LatLng.class.getName());
                    if (latLng != null && !Utils.isEmpty(address)) {
                        currentLatLng = latLng;
                        moveMap(currentLatLng, address);
                        Log.e(TAG, "address :: " + address);
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        TouchableMapFragment touchableMapFragment = (TouchableMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        if (map != null) {
            // Zoom gestures and controls are turned off, so the camera stays at the zoom level 17
            // set below.
            map.getUiSettings().setZoomGesturesEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(false);

            // The my-location layer is enabled only when the permission helper returns true; a
            // SecurityException is still caught and logged.
            if (checkLocationPermissions()) {
                try {
                    map.setMyLocationEnabled(true);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }

            map.getUiSettings().setTiltGesturesEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 17));

            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, UIManager.getMapStyle()));

            map.setOnMapClickListener(latLng -> Log.e("arg0", "=" + latLng));
            // Returning true consumes marker clicks, so the default marker behaviour does not run.
            map.setOnMarkerClickListener(marker -> true);

            if (touchableMapFragment != null) {

                //Over ride map state listener
                new MapStateListener(map, touchableMapFragment, this) {
                    @Override
                    public void onMapTouched() {
                        // A touch clears the address and the search flag, so the button hides
                        // until the settle lookup fills the text again.
                        tvAddress.setText("");
                        isFromPlaceAutoComplete = false;
                        Log.e(TAG, "On Map Touched");
                        managePickLocationVisibility();
                    }

                    @Override
                    public void onMapReleased() {
                        Log.e("Map released", "===");
                    }

                    @Override
                    public void onMapUnsettled() {
                        Log.e("Map unsettled", "===");
                    }

                    @Override
                    public void onMapSettled() {
                        // A settle that follows a search-driven move only clears the flag;
                        // otherwise the camera target becomes the new currentLatLng and is
                        // reverse-looked-up.
                        if (isFromPlaceAutoComplete) {
                            isFromPlaceAutoComplete = false;
                        } else {
                            currentLatLng = map.getCameraPosition().target;
                            // The position is captured here so the callback can compare it, by
                            // reference, with currentLatLng when the answer arrives.
                            final LatLng lookedUp = currentLatLng;
                            MapUtils.getAddressFromJungleMapApi(mActivity, currentLatLng, new ApiCallBack<AutoComplete.Predictions>() {
                                @Override
                                public void onFailure(String error) {
                                }

                                @Override
                                public void onDataObtained(AutoComplete.Predictions data) {
                                    // An answer for a position the map has since left is dropped.
                                    if (lookedUp != currentLatLng) return;
                                    tvAddress.setText(data.getAddress());
                                    managePickLocationVisibility();
                                }
                            });
                        }
                    }
                };
            }
        }
    }
}
