// Stand-in for the country-picker library's Country (com.mukesh.countrypicker, not served here).
// A small fixed table of countries (name, ISO code, dial code), written for this stand-in.
package com.mukesh.countrypicker;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public final class Country {

    /**
     * Ten countries only, where the library lists every country, so a SIM from anywhere else gives
     * null here.
     */
    static final Country[] COUNTRIES = {
            new Country("Australia", "AU", "+61"),
            new Country("Canada", "CA", "+1"),
            new Country("France", "FR", "+33"),
            new Country("Germany", "DE", "+49"),
            new Country("India", "IN", "+91"),
            new Country("Singapore", "SG", "+65"),
            new Country("South Africa", "ZA", "+27"),
            new Country("United Arab Emirates", "AE", "+971"),
            new Country("United Kingdom", "GB", "+44"),
            new Country("United States", "US", "+1"),
    };

    final String name;
    final String code;
    final String dialCode;

    private Country(String name, String code, String dialCode) {
        this.name = name;
        this.code = code;
        this.dialCode = dialCode;
    }

    public String getDialCode() {
        return dialCode;
    }

    /**
     * The country of the SIM's ISO code, or null when there is no SIM country or it is not in the
     * table.
     */
    public static Country getCountryFromSIM(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) return null;
        String iso = telephonyManager.getSimCountryIso();
        if (iso == null || iso.isEmpty()) return null;
        iso = iso.toUpperCase(Locale.US);
        for (Country country : COUNTRIES) {
            if (country.code.equals(iso)) return country;
        }
        return null;
    }
}
