/*
 * Registration contract for listeners told which audio output is in use.
 */
package com.zalrebex.pinngleme.core.media.audio;

public interface LordedexMeMediaRoutingObservable {
    public void addMediaRoutingListener(LordedexMeMediaRoutingListener listener);
    public void removeMediaRoutingListener(LordedexMeMediaRoutingListener listener);
}
