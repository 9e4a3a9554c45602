package com.zalrebex.lordedex.screens.phone.event;

import com.zalrebex.pinngleme.core.events.LordedexMeUIEventArgs;

/**
 * Single entry point for UI events carried by LordedexMeUIEventArgs.
 */
public interface LordedexMeUIEventProcessor {

  void processUIEvent(LordedexMeUIEventArgs event);
}
