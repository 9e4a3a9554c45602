/*
 * Callback that receives one boolean telling whether a proximity reading is near.
 */
package com.zalrebex.lordedex.screens.phone.event;

public interface ProximityEventProcessor {

    void processProximityEvent(boolean isNear);
}
