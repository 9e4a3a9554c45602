/*
 * Models a single blocked phone number with a GSM-block flag, an extra text field and a numeric
 * id. The two-argument constructor fills every field and derives the id from the number through
 * LordedexMeEngineUtils; the no-argument constructor leaves the fields at their defaults for the
 * setters to fill.
 */
package com.zalrebex.pinngleme.core.model.block.number;

import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;

public class LordedexMeBlockNumber {

    private long id;
    String blockedNumber;
    String blockedExField;
    boolean isGsmBlocked;

    public LordedexMeBlockNumber() {

    }

    public LordedexMeBlockNumber(String number, boolean isGsm) {
        this.blockedNumber = number;
        this.isGsmBlocked = isGsm;
        // The id is computed only here. setBlockedNumber does not refresh it, so after the number
        // changes the id still reflects the constructor's input until setId is called.
        this.id = LordedexMeEngineUtils.getLongFromString(number, LordedexMeEngineUtils.getZipCode());
        this.blockedExField = "";
    }

    public boolean isGsmBlocked() {
        return isGsmBlocked;
    }

    public void setGsmBlocked(boolean gsmBlocked) {
        isGsmBlocked = gsmBlocked;
    }

    public String getBlockedNumber() {
        return blockedNumber;
    }

    public void setBlockedNumber(String blockedNumber) {
        this.blockedNumber = blockedNumber;
    }

    public String getBlockedExField() {
        return blockedExField;
    }

    public void setBlockedExField(String blockedExField) {
        this.blockedExField = blockedExField;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
