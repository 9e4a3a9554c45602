/*
 * Video call callbacks: one takes a call id and a status string, the other only a call id on
 * connection.
 */
package com.zalrebex.lordedex.screens.phone.event;

public interface ShowVideoCallProcessor {

    void processVideoCall(String callId, String status);

    void processVideoCallConnection(String callId);
}
