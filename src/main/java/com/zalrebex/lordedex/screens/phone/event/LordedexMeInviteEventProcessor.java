package com.zalrebex.lordedex.screens.phone.event;

import com.zalrebex.pinngleme.core.events.LordedexMeInviteEventArgs;

/**
 * Deprecated; invite events arrive as LordedexMeInviteEventArgs through one callback.
 */
@Deprecated
public interface LordedexMeInviteEventProcessor {

  void processInviteEvent(LordedexMeInviteEventArgs event);
}
