/*
 * Shows a proxy video producer's camera preview on a TextureView and follows the surface
 * lifecycle. When the surface appears, it stops any FakePreview, opens the camera through
 * LordedexMeCameraProducer with the producer's frame rate, size and preview callback, starts the
 * preview and notifies prevAvail. A size change restarts the preview on the camera that is already
 * open. Destruction releases the camera and, if the producer is started, installs a FakePreview
 * instead. The producer is held weakly, so each callback first checks that it is set and still
 * reachable.
 */
package com.zalrebex.pinngleme.core.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.TextureView;

import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.lang.ref.WeakReference;

public final class MyProxyVideoProducerPreview extends TextureView implements TextureView.SurfaceTextureListener {
    
    private static final String TAG = MyProxyVideoProducerPreview.class.getCanonicalName();
    /**
     * Weak so the view does not keep the producer alive; while null or cleared, the available and
     * size-changed callbacks only log and return.
     */
    private WeakReference<LordedexMeProxyVideoProducer> myProducer;
    /**
     * Called without a null check after the preview starts; if it is unset, the resulting
     * exception is caught and only logged.
     */
    public PreviewAvailable prevAvail;
    
    public MyProxyVideoProducerPreview(LordedexMeProxyVideoProducer producer, Context context) {
        super(context);
        myProducer = new WeakReference<LordedexMeProxyVideoProducer>(producer);
        setSurfaceTextureListener(this);
    }
    
    /**
     * Producer-less constructors, including layout inflation, need setMyProducer before the
     * surface becomes available, or no camera is opened.
     */
    public MyProxyVideoProducerPreview(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }
    
    public MyProxyVideoProducerPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }
    
    /**
     * Affects only callbacks that fire afterwards; a surface that is already available does not
     * trigger camera opening again.
     */
    public void setMyProducer(LordedexMeProxyVideoProducer producer) {
        myProducer = new WeakReference<LordedexMeProxyVideoProducer>(producer);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
            int height) {
        
        if (myProducer == null) {
            return;
        }
        LordedexMeProxyVideoProducer currentAppProxyVideoProducer = myProducer.get();
        LordedexMeLog.d(TAG, "PING-PONG surfaceCreated()");

        if (currentAppProxyVideoProducer == null) {
            LordedexMeLog.d(TAG, "PING-PONG surfaceCreated() currentAppProxyVideoProducer == null");
            return;
        }
        // Any failure while stopping the fake preview, opening the camera or starting the preview
        // is logged and swallowed, leaving no preview.
        try {
            // The substitute preview is stopped and cleared before the camera is opened on the
            // real surface.
            if (currentAppProxyVideoProducer.mFakePreview != null) {
                currentAppProxyVideoProducer.mFakePreview.stopPrev();
                currentAppProxyVideoProducer.mFakePreview = null;
            }
            
            Camera camera = LordedexMeCameraProducer.openCamera(currentAppProxyVideoProducer.mFps,
                    currentAppProxyVideoProducer.mFrameWidth,
                    currentAppProxyVideoProducer.mFrameHeight,
                    surface,
                    currentAppProxyVideoProducer.previewCallback);
            currentAppProxyVideoProducer.startCameraPreview(camera);
            prevAvail.onPreviewAvailable();
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.toString());
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        LordedexMeLog.i(TAG, "Destroy Preview");
        LordedexMeLog.i(TAG, "PING-PONG surfaceDestroyed()");

        // Released first and regardless of producer state, so the camera is freed even if the
        // producer has been collected.
        try {
            LordedexMeCameraProducer.releaseCamera();
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.toString());
        }
        if (myProducer == null) {
            return true;
        }
        LordedexMeProxyVideoProducer currentAppProxyVideoProducer = myProducer.get();
        if (currentAppProxyVideoProducer == null) {
            return true;
        }
        // keep frames flowing without a visible surface while the producer is running
        if (currentAppProxyVideoProducer.mStarted) {
            currentAppProxyVideoProducer.mFakePreview = currentAppProxyVideoProducer.new FakePreview();
        }
        // Returning true lets TextureView release the SurfaceTexture, and nothing more is rendered
        // on it.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
            int height) {
        LordedexMeLog.d(TAG, "Surface Changed Callback");
        
        LordedexMeLog.i(TAG, "PING-PONG surfaceChanged()");
        if (myProducer == null) {
            return;
        }
        LordedexMeProxyVideoProducer currentAppProxyVideoProducer = myProducer.get();
        if(currentAppProxyVideoProducer == null) {
            LordedexMeLog.d(TAG, "PING-PONG surfaceChanged() currentAppProxyVideoProducer");
            return;
        }
        try {
            // Only restarts an already open camera and never opens one, so with no camera the size
            // change is just logged.
            Camera camera = LordedexMeCameraProducer.getCamera();
            LordedexMeLog.i(TAG, "PING-PONG surfaceChanged() getCamera()");
            if (camera != null) {
                LordedexMeLog.i(TAG, "PING-PONG surfaceChanged() getCamera() camera != null");
                currentAppProxyVideoProducer.startCameraPreview(camera);
                LordedexMeLog.i(TAG, "PING-PONG surfaceChanged() getCamera() startCameraPreview");
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.toString());
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        
    }
}
