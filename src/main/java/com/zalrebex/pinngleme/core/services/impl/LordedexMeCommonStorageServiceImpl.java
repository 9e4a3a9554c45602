package com.zalrebex.pinngleme.core.services.impl;

import com.zalrebex.pinngleme.core.dataaccess.dao.CountryDAO;
import com.zalrebex.pinngleme.core.dataaccess.dao.UsersDao;
import com.zalrebex.pinngleme.core.model.country.Country;
import com.zalrebex.pinngleme.core.model.registr.RegistrationInfo;
import com.zalrebex.pinngleme.core.services.LordedexMeCommonStorageService;

import java.util.List;

/**
 * The data every user of the device shares, in the common database: the countries and the
 * accounts registered on the device. The country chosen last is kept as its ISO code under
 * ACTIVE_COUNTRY_ISO.
 */
public class LordedexMeCommonStorageServiceImpl extends LordedexMeBaseService implements LordedexMeCommonStorageService {

    private static final String ACTIVE_COUNTRY_ISO = "ACTIVE_COUNTRY_ISO";

    private final CountryDAO countryDAO = new CountryDAO(context);
    private final UsersDao usersDao = new UsersDao(context);

    @Override
    public boolean start() {
        return true;
    }

    @Override
    public boolean stop() {
        return true;
    }

    @Override
    public Country getCountryById(int id) {
        return countryDAO.getCountryById(id);
    }

    @Override
    public List<Country> getCountriesByCode(int id) {
        return countryDAO.getCountriesByCode(id);
    }

    @Override
    public Country getCountryByTitle(String id) {
        return countryDAO.getCountryByTitle(id);
    }

    @Override
    public Country getCountryByISO(String id) {
        return countryDAO.getCountryByISO(id);
    }

    @Override
    public List<Country> getFilteredCountryList(String q) {
        return countryDAO.getFilteredCountryList(q);
    }

    @Override
    public Country getActiveCountry() {
        String iso = getConfigurationService().getString(ACTIVE_COUNTRY_ISO, "");
        return iso.isEmpty() ? null : countryDAO.getCountryByISO(iso);
    }

    @Override
    public void setActiveCountry(Country country) {
        getConfigurationService().putString(ACTIVE_COUNTRY_ISO, country.getIso(), true);
    }

    /**
     * Stores the account, or updates it when the device already has one with its user id.
     */
    @Override
    public void setRegistrationInfo(RegistrationInfo info) {
        if (usersDao.getRegistrationInfoByUserId(info.getUserId()) == null) {
            usersDao.insertRegistrationInfo(info);
        } else {
            usersDao.update(info);
        }
    }

    @Override
    public RegistrationInfo getRegistrationInfoByUserId(String userId) {
        return usersDao.getRegistrationInfoByUserId(userId);
    }

    @Override
    public List<Country> getCountryList() {
        return countryDAO.getCountryList();
    }
}
