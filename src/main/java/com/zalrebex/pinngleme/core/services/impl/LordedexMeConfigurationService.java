package com.zalrebex.pinngleme.core.services.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.services.ILordedexMeConfigurationService;

/**
 * The engine's settings, kept in the application's shared preferences. A put with commit=false
 * is applied in the background; commit() writes the pending changes at once.
 */
public class LordedexMeConfigurationService extends LordedexMeBaseService implements ILordedexMeConfigurationService {

    private static final String PREFERENCES_NAME = "LordedexMeConfiguration";

    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    private static class InstanceHolder {
        private static final LordedexMeConfigurationService instance = new LordedexMeConfigurationService();
    }

    public static LordedexMeConfigurationService getInstance() {
        return InstanceHolder.instance;
    }

    private LordedexMeConfigurationService() {
        preferences = LordedexMeApplication.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    @Override
    public boolean start() {
        return true;
    }

    @Override
    public boolean stop() {
        return commit();
    }

    private boolean save(boolean commit) {
        if (commit) {
            return editor.commit();
        }
        editor.apply();
        return true;
    }

    @Override
    public boolean putString(String key, String value) {
        return putString(key, value, false);
    }

    @Override
    public boolean putString(String key, String value, boolean commit) {
        editor.putString(key, value);
        return save(commit);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    @Override
    public boolean putBoolean(String key, boolean value) {
        return putBoolean(key, value, false);
    }

    @Override
    public boolean putBoolean(String key, boolean value, boolean commit) {
        editor.putBoolean(key, value);
        return save(commit);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    @Override
    public boolean putInt(String key, int value) {
        return putInt(key, value, false);
    }

    @Override
    public boolean putInt(String key, int value, boolean commit) {
        editor.putInt(key, value);
        return save(commit);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    @Override
    public boolean putFloat(String key, float value) {
        return putFloat(key, value, false);
    }

    @Override
    public boolean putFloat(String key, float value, boolean commit) {
        editor.putFloat(key, value);
        return save(commit);
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    @Override
    public boolean putLong(String key, long value) {
        return putLong(key, value, false);
    }

    @Override
    public boolean putLong(String key, long value, boolean commit) {
        editor.putLong(key, value);
        return save(commit);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    @Override
    public boolean commit() {
        return editor.commit();
    }

    @Override
    public boolean clear() {
        editor.clear();
        return editor.commit();
    }
}
