package com.zalrebex.pinngleme.core.wrapper;

/**
 * The native engine's video consumer: incoming video frames reach the callback set here.
 */
public class ProxyVideoConsumer extends ProxyPlugin {

    public void setCallback(ProxyVideoConsumerCallback callback) {
        LordedexMeWrapper.setVideoHandler(callback);
    }

    public int getRate() {
        return 0;
    }
}
