/*
 * Collects a task's address and hands it back with its coordinates. The user either types the
 * address or picks it on the map screen (GetAddress). A pick fills the field and stores its
 * latitude and longitude, and any later edit that makes the text differ from the picked text
 * resets both to zero. On Done, zero coordinates send the typed text to the place search;
 * otherwise the stored coordinates are returned at once.
 */
package com.mivalio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.mivalio.R;
import com.mivalio.mapfiles.MapUtils;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;
import com.mivalio.utility.placeapi.ApiCallBack;
import com.mivalio.utility.placeapi.AutoComplete;

/**
 * The address of a task: typed by the user, or picked on the map (GetAddress), which also gives
 * its coordinates. It returns "address", "latitude" and "longitude"; a typed address takes the
 * position of the first place that the maps service's place search finds for it.
 */
public class FavLocationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the map pick, checked again in onActivityResult.
     */
    private static final int REQUEST_PICK_ON_MAP = 514;

    private EditText etAddress;
    /**
     * Both zero means no known position, and Done then searches for the typed text.
     */
    private double latitude, longitude;
    /**
     * The text last filled in from a map pick, compared against the field by the text watcher.
     */
    private String pickedAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav_location);
        ((TextView) findViewById(R.id.tvHeading)).setText(R.string.fav_location_heading);
        etAddress = findViewById(R.id.etAddress);
        Utils.setOnClickListener(this, findViewById(R.id.ibBack), findViewById(R.id.tvPickOnMap), findViewById(R.id.btnDone));
        // Typing over a picked address drops its coordinates.
        etAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Restoring the exact picked text keeps the coordinates. One typed letter more
                // sets both to 0, so Done then falls back to the place search.
                if (!s.toString().equals(pickedAddress)) {
                    latitude = 0;
                    longitude = 0;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
                onBackPressed();
                break;

            case R.id.tvPickOnMap:
                Bundle bundle = new Bundle();
                // Passes the current text and coordinates to GetAddress, zeros when none are
                // known.
                bundle.putString("address", Utils.get(etAddress));
                bundle.putDouble("latitude", latitude);
                bundle.putDouble("longitude", longitude);
                Transition.transitForResult(this, GetAddress.class, REQUEST_PICK_ON_MAP, bundle);
                break;

            case R.id.btnDone:
                // Whitespace-only input counts as empty, so the field shows the error and nothing
                // is returned.
                if (Utils.isEmpty(Utils.get(etAddress).trim())) {
                    Utils.setErrorAndRequestFoucs(etAddress, getString(R.string.please_enter_address));
                    return;
                }
                // For example, a pick at 12.9, 77.6 is returned directly, while an edited or typed
                // address is looked up first.
                if (latitude == 0 && longitude == 0) {
                    findTypedAddress(Utils.get(etAddress).trim());
                } else {
                    returnAddress(latitude, longitude);
                }
                break;
        }
    }

    /**
     * Returns the typed address at the first matching place's position; where no place matches,
     * says so and stays.
     */
    private void findTypedAddress(String address) {
        MapUtils.getPlacesFromJungleMapApi(this, address, new ApiCallBack<AutoComplete>() {
            @Override
            public void onDataObtained(AutoComplete data) {
                // With no predictions the screen stays open so the user can retype or pick on the
                // map.
                if (Utils.isEmpty(data.getPredictions())) {
                    Utils.snackBar(mActivity, getString(R.string.no_place_found), etAddress);
                } else {
                    LatLng latLng = data.getPredictions().get(0).getLatlng();
                    returnAddress(latLng.latitude, latLng.longitude);
                }
            }

            @Override
            public void onFailure(String error) {
                // On a failed lookup the error is shown and nothing is returned.
                Utils.snackBar(mActivity, error, etAddress);
            }
        });
    }

    /**
     * Takes the coordinates as arguments because a search result is never stored in the fields.
     */
    private void returnAddress(double latitude, double longitude) {
        Intent intent = new Intent();
        // The address is trimmed the same way as the text that was checked and searched.
        intent.putExtra("address", Utils.get(etAddress).trim());
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        setResult(Activity.RESULT_OK, intent);
        Transition.exit(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_ON_MAP && resultCode == Activity.RESULT_OK && data != null) {
            LatLng latLng = data.getParcelableExtra("selected_latlng");
            // Assigned before setText, so the watcher sees matching text and does not clear the
            // coordinates.
            pickedAddress = data.getStringExtra("selected_address");
            etAddress.setText(pickedAddress);
            // Without a position in the result, the earlier coordinates stay.
            if (latLng != null) {
                latitude = latLng.latitude;
                longitude = latLng.longitude;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A cancelled result carries no address data.
        setResult(Activity.RESULT_CANCELED);
        Transition.exit(this);
    }
}
