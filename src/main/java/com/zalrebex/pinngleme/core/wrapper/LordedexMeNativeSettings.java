/*
 * Exposes one static native query that returns the resolution-change bound as an int.
 */
package com.zalrebex.pinngleme.core.wrapper;

public class LordedexMeNativeSettings {
   public LordedexMeNativeSettings() {
   }

   public static native int getResolutionChangeBound();
}
