/*
 * Plain holder of four strings (message, contact_name, from_pinngleme and aliasNumber), each with
 * a getter and setter, and no logic linking them.
 */
package com.zalrebex.pinngleme.core.model.recent;

public class MissedCallNotification {

    /**
     * The fields are package-private, so classes in this package can read them without the
     * getters; all start as null.
     */
    String message;
    String contact_name;
    String from_pinngleme;
    String aliasNumber;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setFrom_pinngleme(String from_pinngleme) {
        this.from_pinngleme = from_pinngleme;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public String getMessage() {
        return message;
    }

    public String getFrom_pinngleme() {
        return from_pinngleme;
    }

    public String getContact_name() {
        return contact_name;
    }

    public String getAliasNumber() {
        return aliasNumber;
    }

    public void setAliasNumber(String aliasNumber) {
        this.aliasNumber = aliasNumber;
    }
}
