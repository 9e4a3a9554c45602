/*
 * Receives open-or-closed flags for a chat view and a contact view.
 */
package com.zalrebex.lordedex.screens.phone.event;

public interface ChatEventProcessor {
    void setOpenChat(boolean value);

    void setIsContaactOpen(boolean isContactOpen);
}
