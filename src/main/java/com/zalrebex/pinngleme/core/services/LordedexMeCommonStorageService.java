/*
 * Declares country lookups by int, title, ISO string or filter query, an active-country getter and
 * setter, and a registration-info setter paired with a getter keyed by user id.
 */
package com.zalrebex.pinngleme.core.services;

import com.zalrebex.pinngleme.core.model.country.Country;
import com.zalrebex.pinngleme.core.model.registr.RegistrationInfo;

import java.util.List;

/**
 * Implementers must also satisfy ILordedexMeBaseService.
 */
public interface LordedexMeCommonStorageService extends ILordedexMeBaseService {
    Country getCountryById(int id);

    /**
     * Returns a list for one int code, while getCountryById returns a single Country.
     */
    List<Country> getCountriesByCode(int id);

    Country getCountryByTitle(String id);

    Country getCountryByISO(String id);

    List<Country> getFilteredCountryList(String q);

    Country getActiveCountry();

    void setActiveCountry(Country country);

    void setRegistrationInfo(RegistrationInfo info);

    RegistrationInfo getRegistrationInfoByUserId(String userId);

    List<Country> getCountryList();
}
