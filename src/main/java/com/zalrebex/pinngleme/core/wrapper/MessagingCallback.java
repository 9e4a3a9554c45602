package com.zalrebex.pinngleme.core.wrapper;

import com.zalrebex.pinngleme.core.MessageEvent;

/**
 * Receives chat events from LordedexMeWrapper.chatHandler. Events are dropped while none is set.
 */
public interface MessagingCallback {
   void handleMessage(MessageEvent messageEvent);
}
