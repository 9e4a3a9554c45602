/*
 * Holds a single name string, with a plain getter and setter.
 */
package com.zalrebex.zangi.core.model.sms;

public class ChannelJoinObject {
    String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
