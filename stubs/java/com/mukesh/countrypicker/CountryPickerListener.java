// Stand-in for the country-picker library's CountryPickerListener (com.mukesh.countrypicker, not
// served here): told which country the user tapped in the stand-in CountryPicker.
package com.mukesh.countrypicker;

public interface CountryPickerListener {
    /** flagDrawableResID is always 0: the stand-in has no flag images. */
    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
