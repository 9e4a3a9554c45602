package com.zalrebex.pinngleme.core.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.wrapper.ProxyVideoProducer;

/**
 * The call's outgoing video: frames of the local camera are pushed to the native engine's video
 * producer. With no preview view on screen, a FakePreview keeps the camera delivering frames.
 */
public class LordedexMeProxyVideoProducer extends LordedexMeProxyPlugin {

    private static final String TAG = LordedexMeProxyVideoProducer.class.getCanonicalName();
    private static final int DEFAULT_FPS = 15;
    private static final int DEFAULT_WIDTH = 352;
    private static final int DEFAULT_HEIGHT = 288;

    private final ProxyVideoProducer mProducer;
    int mFps = DEFAULT_FPS;
    int mFrameWidth = DEFAULT_WIDTH;
    int mFrameHeight = DEFAULT_HEIGHT;
    private int mRotation;
    private MyProxyVideoProducerPreview mPreview;
    FakePreview mFakePreview;

    final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (mStarted && !mPaused && data != null) {
                mProducer.push(data, data.length, mFrameWidth, mFrameHeight, mRotation);
            }
        }
    };

    public LordedexMeProxyVideoProducer(ProxyVideoProducer producer) {
        super(producer);
        mProducer = producer;
    }

    /**
     * Keeps the camera open on an off-screen texture, so frames flow while no preview is shown.
     */
    class FakePreview {
        private final SurfaceTexture texture = new SurfaceTexture(0);

        FakePreview() {
            Camera camera = LordedexMeCameraProducer.openCamera(mFps, mFrameWidth, mFrameHeight, texture, previewCallback);
            startCameraPreview(camera);
        }

        void stopPrev() {
            LordedexMeCameraProducer.releaseCamera();
            texture.release();
        }
    }

    public void startPreview(MyProxyVideoProducerPreview preview, Context context) {
        mPreview = preview;
        mPreview.setMyProducer(this);
    }

    public void startCameraPreview(Camera camera) {
        if (camera != null) {
            camera.setDisplayOrientation(compensCamRotation(isFrontFacingCameraEnabled()));
            camera.startPreview();
        }
    }

    public int prepareCallback() {
        mPrepared = true;
        return 0;
    }

    public int startCallback() {
        if (!mPrepared) {
            prepareCallback();
        }
        mStarted = true;
        if (mPreview == null && mFakePreview == null) {
            mFakePreview = new FakePreview();
        }
        return 0;
    }

    public int stopCallback() {
        mStarted = false;
        if (mFakePreview != null) {
            mFakePreview.stopPrev();
            mFakePreview = null;
        }
        LordedexMeCameraProducer.releaseCamera();
        return 0;
    }

    public void setOnPause(boolean paused) {
        mPaused = paused;
    }

    public void toggleCamera(boolean front) {
        LordedexMeCameraProducer.useFrontFacingCamera(front);
        if (LordedexMeCameraProducer.getCamera() != null) {
            LordedexMeCameraProducer.releaseCamera();
            SurfaceTexture surface = mPreview != null ? mPreview.getSurfaceTexture() : null;
            if (surface == null && mFakePreview != null) {
                mFakePreview.stopPrev();
                mFakePreview = new FakePreview();
                return;
            }
            startCameraPreview(LordedexMeCameraProducer.openCamera(mFps, mFrameWidth, mFrameHeight, surface, previewCallback));
        }
    }

    public boolean isFrontFacingCameraEnabled() {
        return LordedexMeCameraProducer.isFrontFacingCameraEnabled();
    }

    /**
     * The display rotation that shows the camera's picture upright on a portrait screen.
     */
    public int compensCamRotation(boolean front) {
        int rotation = getNativeCameraHardRotation(front, LordedexMeCameraProducer.getCameraId(front));
        return front ? (360 - rotation) % 360 : rotation;
    }

    public int getNativeCameraHardRotation(boolean front, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(cameraId, info);
        } catch (RuntimeException e) {
            LordedexMeLog.e(TAG, e.toString());
            return 0;
        }
        return info.orientation;
    }

    public void setRotation(int rotation) {
        mRotation = rotation;
        mProducer.setRotation(rotation);
    }

    public int getPreviewWidth() {
        return mFrameWidth;
    }

    public int getPreviewHeight() {
        return mFrameHeight;
    }
}
