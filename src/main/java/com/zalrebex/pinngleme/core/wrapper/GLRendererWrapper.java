/*
 * Declares static native OpenGL rendering calls, each keyed by an integer renderer id; the Java
 * class itself keeps no state.
 */
package com.zalrebex.pinngleme.core.wrapper;

public class GLRendererWrapper {
   public GLRendererWrapper() {
   }

   public static native int initOpenGl(int rendererId);

   public static native void clearFrame(int rendererId);

   public static native void onSurfaceChanged(int rendererId, int width, int height);

   public static native void onDrawFrame(int rendererId, int width, int height, int rotation);

   public static native void destroy(int rendererId);
}
