// Stand-in for the country-picker library's CountryPicker (com.mukesh.countrypicker, not served
// here). A support DialogFragment that lists the small table in Country and tells the listener
// which row was tapped. It does not dismiss itself: the listener does.
package com.mukesh.countrypicker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class CountryPicker extends DialogFragment {

    private static final String ARG_TITLE = "dialog_title";

    private CountryPickerListener listener;

    public CountryPicker() {
    }

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, dialogTitle);
        picker.setArguments(args);
        return picker;
    }

    /** May be set before or after show(); it is read when a row is tapped. */
    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        String title = args != null ? args.getString(ARG_TITLE) : null;
        if (getDialog() != null && title != null) {
            getDialog().setTitle(title);
        }

        String[] rows = new String[Country.COUNTRIES.length];
        for (int i = 0; i < rows.length; i++) {
            Country country = Country.COUNTRIES[i];
            rows[i] = country.name + " (" + country.dialCode + ")";
        }
        // A plain list, without the library's search box or flag images.
        ListView listView = new ListView(inflater.getContext());
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(),
                android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Country country = Country.COUNTRIES[position];
            if (listener != null) {
                listener.onSelectCountry(country.name, country.code, country.dialCode, 0);
            }
        });
        return listView;
    }
}
