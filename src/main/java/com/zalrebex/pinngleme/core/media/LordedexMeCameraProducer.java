package com.zalrebex.pinngleme.core.media;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.IOException;

/**
 * The one camera the call's video producer opens: front or back, at the producer's frame size and
 * rate, previewing into a surface and handing each frame to the producer's callback.
 */
public class LordedexMeCameraProducer {

    private static final String TAG = LordedexMeCameraProducer.class.getCanonicalName();

    private static Camera instance;
    private static boolean useFrontFacingCamera = true;

    public static Camera getCamera() {
        return instance;
    }

    public static boolean isFrontFacingCameraEnabled() {
        return useFrontFacingCamera;
    }

    public static void useFrontFacingCamera(boolean front) {
        useFrontFacingCamera = front;
    }

    public static int getCameraId(boolean front) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int wanted = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                return i;
            }
        }
        return 0;
    }

    public static synchronized Camera openCamera(int fps, int width, int height, SurfaceTexture surface, Camera.PreviewCallback callback) {
        if (instance == null) {
            try {
                instance = Camera.open(getCameraId(useFrontFacingCamera));
                Camera.Parameters parameters = instance.getParameters();
                parameters.setPreviewSize(width, height);
                parameters.setPreviewFrameRate(fps);
                instance.setParameters(parameters);
                if (surface != null) {
                    instance.setPreviewTexture(surface);
                }
                instance.setPreviewCallback(callback);
            } catch (IOException | RuntimeException e) {
                LordedexMeLog.e(TAG, e.toString());
                releaseCamera();
            }
        }
        return instance;
    }

    public static synchronized void releaseCamera() {
        if (instance != null) {
            instance.stopPreview();
            instance.setPreviewCallback(null);
            instance.release();
            instance = null;
        }
    }
}
