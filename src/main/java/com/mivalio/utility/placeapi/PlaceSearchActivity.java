/*
 * Keeps a list filled with the predictions for the search field's trimmed text. Each edit sends
 * the text to MapUtils.getPlacesFromJungleMapApi, and only an answer whose text still matches the
 * field replaces the list. Tapping a row packs that prediction into the result intent. The back
 * button and system back both leave through onBackPressed.
 */
package com.mivalio.utility.placeapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.mivalio.R;
import com.mivalio.mapfiles.MapUtils;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

/**
 * Search for a place by name. The places matching the typed text are listed; choosing one returns
 * RESULT_OK with its "address" and its LatLng under LatLng.class.getName(). Back returns
 * RESULT_CANCELED.
 */
public class PlaceSearchActivity extends BaseActivity implements View.OnClickListener {

    private EditText etSearch;
    /**
     * Built with the tvAddress view id, so each row shows the prediction's toString: its address,
     * or an empty string when it has none.
     */
    private ArrayAdapter<AutoComplete.Predictions> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_search);
        AppCompatImageButton ibBack = findViewById(R.id.ibBack);
        ibBack.setOnClickListener(this);
        etSearch = findViewById(R.id.etSearch);
        adapter = new ArrayAdapter<>(this, R.layout.list_item_place_search, R.id.tvAddress);
        ListView lvPlaces = findViewById(R.id.lvPlaces);
        lvPlaces.setAdapter(adapter);
        lvPlaces.setOnItemClickListener((parent, view, position, id) -> returnPlace(adapter.getItem(position)));
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including text set from code; because of the trim, adding
                // a trailing space sends the same text again.
                searchPlaces(s.toString().trim());
            }
        });
    }

    /**
     * Lists the places matching the text; an answer for a text that has since changed is dropped.
     */
    private void searchPlaces(final String input) {
        // Text that Utils.isEmpty accepts clears the list without a request, so emptying the field
        // empties the list at once.
        if (Utils.isEmpty(input)) {
            adapter.clear();
            return;
        }
        MapUtils.getPlacesFromJungleMapApi(this, input, new ApiCallBack<AutoComplete>() {
            @Override
            public void onDataObtained(AutoComplete data) {
                // If the answer for "bo" arrives after the field reads "bon", this compare fails
                // and the list keeps its rows.
                if (input.equals(etSearch.getText().toString().trim())) {
                    adapter.clear();
                    adapter.addAll(data.getPredictions());
                }
            }

            // A failed request leaves the list as it was.
            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * Returns the chosen place to the caller.
     */
    private void returnPlace(AutoComplete.Predictions prediction) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("address", prediction.getAddress());
        // The coordinates are null for a prediction not yet resolved; the key is LatLng's full
        // class name.
        bundle.putParcelable(LatLng.class.getName(), prediction.getLatlng());
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        Transition.exit(this);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        Transition.exit(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ibBack) {
            onBackPressed();
        }
    }
}
