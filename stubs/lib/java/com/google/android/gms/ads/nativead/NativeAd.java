package com.google.android.gms.ads.nativead;

/**
 * Stand-in for Google Mobile Ads' native ad (play-services-ads, not served by Maven Central): the
 * ad that a channel's ad row holds. No ad server is reached here, so no ad is ever loaded.
 */
public abstract class NativeAd {
}
