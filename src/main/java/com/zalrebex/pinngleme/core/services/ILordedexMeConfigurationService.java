/*
 * Typed key-value settings store for string, boolean, int, float and long values. Each put returns
 * a boolean and has an overload with a commit flag. Each getter takes a default value, and commit
 * and clear take no key.
 */
package com.zalrebex.pinngleme.core.services;

public interface ILordedexMeConfigurationService extends ILordedexMeBaseService {
    boolean putString(String key, String value);
    boolean putString(String key, String value, boolean commit);

    String getString(String key, String defaultValue);

    boolean putBoolean(String key, boolean value);
    boolean putBoolean(String key, boolean value, boolean commit);

    boolean getBoolean(String key, boolean defaultValue);

    boolean putInt(String key, int value);
    boolean putInt(String key, int value, boolean commit);

    int getInt(String key, int defaultValue);

    boolean putFloat(String key, float value);
    boolean putFloat(String key, float value, boolean commit);

    float getFloat(String key, float defaultValue);

    boolean putLong(String key, long value);
    boolean putLong(String key, long value, boolean commit);

    long getLong(String key, long defaultValue);


    boolean commit();
    boolean clear();
}
