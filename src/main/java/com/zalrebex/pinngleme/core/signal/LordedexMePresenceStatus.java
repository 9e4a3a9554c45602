/*
 * Lists nine presence states, from None through HyperAvailable.
 */
package com.zalrebex.pinngleme.core.signal;

public enum LordedexMePresenceStatus {
    None,
    Offline,
    Busy,
    Away,
    Online,
    BeRightBack,
    OnThePhone,
    OutToLunch,
    HyperAvailable;

}
