/*
 * Callback that shows an in-call state, passing the isBackCall flag through.
 */
package com.zalrebex.lordedex.screens.phone.event;

public interface ShowInCallProcessor {

    void processInCall(boolean isBackCall);
}
