/*
 * Declares a String key getter and setter, plus a separate getNewKey call.
 */
package com.zalrebex.pinngleme.core.services;

public interface LordedexMeSequreService extends ILordedexMeBaseService {

    String getCurrentKey();

    void setCurrentKey(String randomKey);

    String getNewKey();
}
