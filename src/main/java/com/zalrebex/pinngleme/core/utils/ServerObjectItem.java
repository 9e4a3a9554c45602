package com.zalrebex.pinngleme.core.utils;

/**
 * A signalling server the user can pick: the name shown and the host address stored.
 */
public class ServerObjectItem {

    private final String name;
    private final String address;

    public ServerObjectItem(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
