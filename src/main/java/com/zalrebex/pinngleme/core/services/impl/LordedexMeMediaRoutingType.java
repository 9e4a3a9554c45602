/*
 * Picks one audio route from four flags, each route carrying a fixed integer id exposed through
 * getId.
 */
package com.zalrebex.pinngleme.core.services.impl;

public enum LordedexMeMediaRoutingType {
    ROUTING_UNKNOWN(-1), ROUTING_BLUETOOTH(1), ROUTING_SPEAKER(0), ROUTING_HEADSET(3), ROUTING_HEADSET_HARDWARE_CONNECTED(2);

    private int id;

    LordedexMeMediaRoutingType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Flags are checked in precedence order, so Bluetooth and speaker both true gives
     * ROUTING_BLUETOOTH. The hardware flag only matters when isHeadset is true, and all flags
     * false gives ROUTING_UNKNOWN (-1).
     */
    public static LordedexMeMediaRoutingType getRoutingType(boolean isBluetooth, boolean isSpeaker, boolean isHeadset, boolean isHeadsetHarwareConnected) {
        if(isBluetooth) {
            return ROUTING_BLUETOOTH;
        }
        if(isSpeaker) {
            return ROUTING_SPEAKER;
        }
        if(isHeadset) {
           return getRoutingHeadsetType(isHeadsetHarwareConnected);
        }
        return ROUTING_UNKNOWN;
    }

    private static LordedexMeMediaRoutingType getRoutingHeadsetType(boolean isHeadsetHarwareConnected) {
        return isHeadsetHarwareConnected ? ROUTING_HEADSET_HARDWARE_CONNECTED : ROUTING_HEADSET;
    }
}
