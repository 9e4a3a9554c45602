package com.zalrebex.pinngleme.core.model.country;

import com.zalrebex.pinngleme.LordedexMeApplication;

/**
 * The ISO code of a country from its name, as the country list of the common database has them;
 * null for a name that is not in the list.
 */
public final class CountryCodes {

    private static final CountryCodes INSTANCE = new CountryCodes();

    private CountryCodes() {
    }

    public static CountryCodes getInstance() {
        return INSTANCE;
    }

    public String getCode(String countryName) {
        if (countryName == null) {
            return null;
        }
        Country country = LordedexMeApplication.getInstance().getLordedexMeCommonStorageService().getCountryByTitle(countryName);
        return country == null ? null : country.getIso();
    }
}
