/*
 * Keeps a set of routing listeners and, on each notify call, invokes the matching callback on
 * every one. It holds no routing state, so repeated calls notify again.
 */
package com.zalrebex.pinngleme.core.media.audio;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class LordedexMeMediaRoutingUtils  implements LordedexMeMediaRoutingObservable {
    /**
     * Copy-on-write set, so listeners may unregister during a callback, and a listener added twice
     * is called once.
     */
    private Set<LordedexMeMediaRoutingListener> mediaRoutingListeners = new CopyOnWriteArraySet<LordedexMeMediaRoutingListener>();
    
    @Override
    public void addMediaRoutingListener(LordedexMeMediaRoutingListener listener) {
        mediaRoutingListeners.add(listener);
    }

    @Override
    public void removeMediaRoutingListener(LordedexMeMediaRoutingListener listener) {
        mediaRoutingListeners.remove(listener);
    }
    
    public void notifyAudioRoutedToBluetooth() {
        for(LordedexMeMediaRoutingListener listener : mediaRoutingListeners) {
            listener.audioRoutedToBluetooth();
        }
    }
    
    public void notifyAudioRoutedToHeadset() {
        for(LordedexMeMediaRoutingListener listener : mediaRoutingListeners) {
            listener.audioRoutedToHeadset();
        }
    }
    
    public void notifyAudioRoutedToSpeakerPhone() {
        for(LordedexMeMediaRoutingListener listener : mediaRoutingListeners) {
            listener.audioRoutedToSpeakerPhone();
        }
    }
}
