/*
 * Shows a live camera preview on a SurfaceView and configures the android.hardware.Camera handed
 * in by the caller. The constructor applies focus, frame-rate and preview-format settings and
 * registers for surface events. When the surface reports its size, surfaceChanged stops any
 * running preview and reapplies those settings plus a fitting preview size. It then binds the
 * surface, attaches the frame callback and starts the preview. The owner is notified through
 * CameraSurfaceCb, and the preview is stopped when the surface is destroyed.
 */
package com.zalrebex.lordedex.screens.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static String TAG = CaptureCameraFragment.class.getCanonicalName();

    private SurfaceHolder mHolder;
    private Camera mCamera;
    private Camera.PreviewCallback prevCb;
    private CameraSurfaceCb currSurfCb;
    private int prevFormat;

    public CameraPreview(Context context, Camera camera, Camera.PreviewCallback prevCb, int previewFormat, CameraSurfaceCb cb) {
        super(context);
        this.prevCb = prevCb;
        this.mCamera = camera;
        this.prevFormat = previewFormat;
        this.currSurfCb = cb;
        setCameraParams(prevFormat);

        // Turns the on-screen preview a quarter turn for a portrait screen; the bytes delivered to
        // the preview callback are not rotated by this.
        mCamera.setDisplayOrientation(90);
        mHolder = getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Called back on surface creation and after each reconfiguration, once the preview start has
     * been posted.
     */
    public interface CameraSurfaceCb {

        void onSurfaceCreated();

        void onSurfaceChanged();
    }

    public void surfaceCreated(SurfaceHolder holder) {
        currSurfCb.onSurfaceCreated();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Failures are ignored, since the camera may already be stopped or released when the
        // surface goes away.
        try {
            mCamera.stopPreview();
        } catch (Exception e) {
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

        if (mHolder.getSurface() == null) {
            // preview surface does not exist
            return;
        }
        try {
            mCamera.stopPreview();
        } catch (Exception e) {
            // ignore: tried to stop a non-existent preview
        }

        try {
            // Parameters are changed only while the preview is stopped, and they are re-read from
            // the camera before the size is added.
            Camera.Parameters parameters = setCameraParams(prevFormat);
            Camera.Size previewSize = getOptimalPreviewSize(parameters.getSupportedPreviewSizes(), w, h);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            mCamera.setParameters(parameters);
            mCamera.setPreviewDisplay(mHolder);
            // Posted to this view's queue, so the preview starts after this method returns, when
            // the preview callback below is already set.
            post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mCamera.startPreview();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mCamera.setPreviewCallback(prevCb);
            currSurfCb.onSurfaceChanged();

        } catch (Exception e) {
            // A failure in any step above leaves the preview stopped and is only logged.
            Log.d(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }

    /**
     * Prefers continuous-picture focus and falls back to auto focus, sets a 30 fps range when one
     * exists and sets the preview format, then writes the settings back. Returns the applied
     * parameters, or null when no camera is set.
     */
    private Camera.Parameters setCameraParams(int prevFormat) {
        Camera.Parameters returnValue = null;
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            //Autofocus mode
            List<String> FocusModes = parameters.getSupportedFocusModes();
            if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            int[] selectedFpsRange = get30FpsIfAvailable(parameters);
            if (selectedFpsRange != null) {
                parameters.setPreviewFpsRange(selectedFpsRange[0], selectedFpsRange[1]);
            }
            parameters.setPreviewFormat(prevFormat);
            mCamera.setParameters(parameters);
            returnValue = parameters;
        }
        return returnValue;
    }

    /**
     * Rates are fps times 1000, so 30000 is 30 fps; the first range with either bound at 30 fps
     * wins, e.g. [15000,30000] is taken before [30000,30000].
     */
    private int[] get30FpsIfAvailable(Camera.Parameters parameters) {
        List<int[]> availFps = parameters.getSupportedPreviewFpsRange();
        int[] returnValue = null;
        for (int[] cfps : availFps) {
            if (cfps[0] == 30000 || cfps[1] == 30000) {
                returnValue = cfps;
                break;
            }
        }
        return returnValue;
    }

    /**
     * Among non-square sizes within 0.1 of the view's long-to-short ratio, picks the height
     * nearest h, else the nearest non-square height at any ratio. A 1080x1920 view gives ratio
     * 1.78 and target 1920, so 1920x1080 (diff 840) beats 1280x720 (diff 1200). Null for a null,
     * empty or all-square list.
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        double aspRatio = (w > h) ? ((double) w / h) : ((double) h / w);
        final double ASPECT_TOLERANCE = 0.1;
        if (sizes == null)
            return null;
        Camera.Size optimalSize = null;
        double minDif = Double.MAX_VALUE;
        int targetHeight = h;
        // Try to find an size match aspect ratio and size
        for (Camera.Size size : sizes) {
            LordedexMeLog.d("Camera", "Checking size " + size.width + "w " + size.height + "h");
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - aspRatio) > ASPECT_TOLERANCE)
                continue;
            if (size.height == size.width)
                continue;
            if (Math.abs(size.height - targetHeight) < minDif) {
                optimalSize = size;
                minDif = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            minDif = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDif) {
                    if (size.height == size.width)
                        continue;
                    optimalSize = size;
                    minDif = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }
}
