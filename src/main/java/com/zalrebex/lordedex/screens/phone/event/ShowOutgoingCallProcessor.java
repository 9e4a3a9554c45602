/*
 * Callback that takes no arguments and is invoked to show an outgoing call.
 */
package com.zalrebex.lordedex.screens.phone.event;

public interface ShowOutgoingCallProcessor {

    void processOutgoingCall();
}
