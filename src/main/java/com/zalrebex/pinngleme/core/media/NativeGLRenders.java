/*
 * Process-wide singleton registry of YUV GL renderers keyed by string id; all access locks the
 * instance on top of a synchronized map, and initPreviews empties it.
 */
package com.zalrebex.pinngleme.core.media;

import com.zalrebex.pinngleme.core.media.video.NativeGL20RendererYUV;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NativeGLRenders {
    
    private static NativeGLRenders instance = new NativeGLRenders();
    private final Map<String, NativeGL20RendererYUV> mRenderers = Collections.synchronizedMap(new HashMap<>());

    private  NativeGLRenders(){        
    }
    public static synchronized NativeGLRenders getInstance() {
        return instance;
    }
    /**
     * Returns the live map, so iteration must synchronize on it.
     */
    public synchronized Map<String, NativeGL20RendererYUV> getmRenderers() {
        return mRenderers;
    }
    /**
     * An existing renderer under the same id is replaced.
     */
    public void addRenderer(String id, NativeGL20RendererYUV rend){
        synchronized (this) {
            this.mRenderers.put(id, rend);
        }
    }
    public synchronized NativeGL20RendererYUV getmRenderer(String id){
        return this.mRenderers.get(id);
    }
    /**
     * Returns null for an unknown id.
     */
    public synchronized NativeGL20RendererYUV removeRender(String id){
       return this.mRenderers.remove(id);
    }
    
    public synchronized void initPreviews() {
        mRenderers.clear();
    }
}
