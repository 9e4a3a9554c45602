/*
 * Wraps a single name string with a getter and a setter.
 */
package com.zalrebex.pinngleme.core.model.sms;

public class ChannelJoinObject {
    String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
