/*
 * Scans barcodes from the live camera preview: onStart opens the camera and adds a CameraPreview
 * whose frame callback copies frames into a one-slot queue. A Timer on its own thread takes a
 * queued frame once per second and decodes it with ZXing. A non-empty decoded text stops the timer
 * and hands the result to the main thread, which either logs a success event or shows an alert,
 * then leaves the screen. onStop clears the callback, stops the timer and releases the camera, so
 * each start/stop pair owns one camera. A HollowRectangle overlay added after layout dims
 * everything outside a centred square.
 */
package com.zalrebex.lordedex.screens.camera;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.lordedex.utils.AnalyticsEvents;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@Deprecated
@SuppressWarnings("deprecation")
public class CaptureCameraFragment extends BaseScreen implements CameraPreview.CameraSurfaceCb {

    private static String TAG = CaptureCameraFragment.class.getCanonicalName();
    private Camera mCamera;
    private CameraPreview mPreview;
    private FrameLayout preview;
    private Timer takePictureTimer;
    private int mPrevFormat;
    /**
     * One-slot hand-off from the camera callback to the timer thread: at most one frame waits, and
     * later frames are dropped until the timer takes it.
     */
    private BlockingQueue<byte[]> qArray = new LinkedBlockingQueue<byte[]>(1);
    RelativeLayout scanningRelLay;
    RelativeLayout gotoText;
    boolean timerStarted = false;
    /**
     * Guards timerStarted and takePictureTimer, which both the UI thread and the timer thread read
     * or change.
     */
    private final Object tso = new Object();

    private Camera.PreviewCallback mPrevCb = new Camera.PreviewCallback() {

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            LordedexMeLog.i(TAG, "onPreviewFrame");
            // Copies only when the slot is free, so frames that would be dropped cost no copy; the
            // copy keeps the queued bytes apart from the array the camera passes in.
            if (qArray.remainingCapacity() > 0) {
                byte[] tmp = Arrays.copyOf(data, data.length);
                qArray.offer(tmp);
            }
        }
    };

    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (data == null || data.length == 0) {
                return;
            }
            LordedexMeLog.i(TAG, "PICTURE TAKEN" + data.length);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                }
            });
            thread.start();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View QR_code_view = inflater.inflate(R.layout.capture_camera_fragment, container, false);
        preview = (FrameLayout) QR_code_view.findViewById(R.id.camera_preview);
        final RelativeLayout rl = (RelativeLayout) QR_code_view.findViewById(R.id.main_view);
        scanningRelLay = (RelativeLayout) QR_code_view.findViewById(R.id.scanning_layout);
        gotoText = (RelativeLayout) QR_code_view.findViewById(R.id.goto_text);
        mPrevFormat = ImageFormat.NV21;
        // A tap requests autofocus with no completion callback; returning false leaves the touch
        // unconsumed.
        if (mCamera != null) {
            preview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    mCamera.autoFocus(null);
                    return false;
                }
            });
        }
        // Posted so it runs after layout, when gotoText has a measured height; index 1 puts the
        // overlay above the main layout's first child and below the later ones.
        gotoText.post(new Runnable() {
            @Override
            public void run() {
                int gotoHeight = gotoText.getMeasuredHeight();
                HollowRectangle focusView = new HollowRectangle(getContext(), QR_code_view, gotoHeight);
                rl.addView(focusView, 1);
                rl.invalidate();
            }
        });
        return QR_code_view;
    }

    private void showScanning() {
        // The view change is posted to the main thread because callers run on the timer thread.
        LordedexMeApplication.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (scanningRelLay == null) {
                    return;
                }
                if (scanningRelLay.getVisibility() == View.GONE) {
                    scanningRelLay.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void hideScanning() {
        LordedexMeApplication.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (scanningRelLay == null) {
                    return;
                }
                if (scanningRelLay.getVisibility() == View.VISIBLE) {
                    scanningRelLay.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        startPreview();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopPreview();
    }

    /**
     * Opens a fresh camera on each start, which stopPreview releases; the preview view and decode
     * timer start only when a camera was obtained.
     */
    private void startPreview() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        boolean cameraDetected = checkCameraHardware(activity);
        if (!cameraDetected) {
            showCustomAlertText("can't detect camera");
            return;
        }
        mCamera = getCameraInstance();
        if (mCamera == null || mPrevCb == null) {
            return;
        }
        mPreview = new CameraPreview(activity, mCamera, mPrevCb, mPrevFormat, this);
        preview.addView(mPreview);
        startQRreadTimer();
    }

    private boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /**
     * The order matters: frames are cut off first, then the surface callback is removed so that
     * the surfaceDestroyed caused by removing the view does not touch the camera. The timer is
     * stopped, and only then is the camera released. An exception at any step skips the remaining
     * steps and is ignored.
     */
    private void stopPreview() {
        try {
            mCamera.setPreviewCallback(null);
            mPreview.getHolder().removeCallback(mPreview);
            preview.removeAllViews();
            stopQRreadTimer();
            mCamera.release();
            mCamera = null;
            LordedexMeLog.i(TAG, "cameraReleased");
        } catch (Exception e) {
        }
    }

    public void onSurfaceChanged() {
    }

    public void onSurfaceCreated() {
    }

    private boolean getTimerStarted() {
        synchronized (tso) {
            return timerStarted;
        }
    }

    private void setTimerStarted(boolean timerStarted) {
        synchronized (tso) {
            this.timerStarted = timerStarted;
        }
    }

    /**
     * Does nothing when no timer runs; a cancelled Timer cannot be rescheduled, so
     * startQRreadTimer creates a new one.
     */
    private void stopQRreadTimer() {
        synchronized (tso) {
            if (timerStarted) {
                takePictureTimer.cancel();
                takePictureTimer.purge();
                takePictureTimer = null;
                timerStarted = false;
                LordedexMeLog.i(TAG, "Timer stopped");
            }
        }
    }

    private void startQRreadTimer() {
        synchronized (tso) {
            if (!timerStarted) {
                takePictureTimer = new Timer();
                // After a one-second delay it ticks every second on the Timer thread, taking at
                // most one frame per tick; the flag check drops a frame taken just as the timer
                // was being stopped.
                takePictureTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            byte[] data = qArray.poll();
                            if (data != null && getTimerStarted()) {
                                LordedexMeLog.i(TAG, "DATA FROM QUEUE AVAILABLE");
                                processCapturedData(data, mPrevFormat);
                            }
                        } catch ( final RuntimeException tr) {
                            tr.printStackTrace();
                            LordedexMeLog.i(TAG, tr.toString());
                        }
                    }
                }, 1000, 1000);
                timerStarted = true;
                LordedexMeLog.i(TAG, "Timer started");
            }
        }
    }

    /**
     * Builds a luminance source from NV21 preview bytes or from an encoded image, then lets ZXing
     * try every format it supports.
     */
    private void processCapturedData(byte[] data, int type) {
        if (mCamera == null) {
            return;
        }
        LuminanceSource source = null;
        if (type == ImageFormat.NV21) {
            // NV21 begins with a full-size luminance plane, so the camera's preview size describes
            // the data and the whole frame is the crop.
            int dataWidth = mCamera.getParameters().getPreviewSize().width;
            int dataHeight = mCamera.getParameters().getPreviewSize().height;
            source = new PlanarYUVLuminanceSource(data, dataWidth, dataHeight, 0, 0, dataWidth, dataHeight, false);
        } else {
            Bitmap sourceImm = BitmapFactory.decodeByteArray(data, 0, data.length);
            try {
                final int sWidth = 512;
                final int sHeight = 512;
                // Scales the image to 512 tall and 512 times the aspect ratio wide, passing the
                // value named height as the width; for example, 1600x1200 has ratio 1.333 and
                // becomes 682x512.
                float ratio = (float) sourceImm.getWidth() / sourceImm.getHeight();
                int height = (int) (sWidth * ratio);
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(sourceImm, height, sHeight, false);
                if (resizedBitmap == null) {
                    return;
                }
                int sourceWidth = resizedBitmap.getWidth(), sourceHeight = resizedBitmap.getHeight();
                int[] intArr = new int[sourceWidth * sourceHeight];
                resizedBitmap.getPixels(intArr, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
                source = new RGBLuminanceSource(sourceWidth, sourceHeight, intArr);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (source == null) {
            LordedexMeLog.e(TAG, "Couldnt decode LuminanceSource");
            return;
        }
        HybridBinarizer qrbinarizer = new HybridBinarizer(source);
        BinaryBitmap bitmap = new BinaryBitmap(qrbinarizer);
        try {
            Result res = null;
            MultiFormatReader qrReader = new MultiFormatReader();
            // When no code is found, decode throws and the catch below logs it; the next tick
            // tries a newer frame.
            res = qrReader.decode(bitmap);
            if (res == null) {
                return;
            }
            String QRcodeResult = res.getText();

            showScanning();
            makeQRcodeRequest(QRcodeResult);
            hideScanning();
            LordedexMeLog.i(TAG, QRcodeResult);
        } catch (Exception e) {
            e.printStackTrace();
            LordedexMeLog.e(TAG, e.toString());
        }
    }

    /**
     * Empty text returns with the timer running, so scanning continues; otherwise the timer stops
     * first so no more frames are decoded while the result is handled.
     */
    private void makeQRcodeRequest(String QRcodeResult) {
        if (LordedexMeStringUtils.isNullOrEmpty(QRcodeResult)) {
            return;
        }

        stopQRreadTimer();

        getConfigurationService().getString("IDENTITY_USERNAME.com.beint.lordedex.core.c.b", "");
        getConfigurationService().getString("IDENTITY_PASSWORD.com.beint.lordedex.core.c.b", "PASSWORD_PLACEHOLDER");

        final ServiceResult serviceResult = null;

        // Handled on the main thread, and skipped if the fragment is detached; both the success
        // and the alert branch end in back().
        LordedexMeApplication.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                if (serviceResult != null && serviceResult.isOk()) {
                    AnalyticsEvents.getInstance().logEvent("QR_CODE_SCAN");
                    back();
                } else {
                    AlertDialogUtils.showAlertWithMessage(getActivity(), R.string.web_desk_qr_scan_err_title, R.string.web_desk_qr_scan_err_text, R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            back();
                        }
                    }, false);
                }
            }
        });

    }

    /**
     * Opens the default camera; any failure, such as the camera being in use, is swallowed and
     * yields null.
     */
    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
            LordedexMeLog.i(TAG, "cameraOpened");
        } catch (Exception e) {
        }
        return c; // returns null if camera is unavailable
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Dims the whole view except a rounded square window above the bottom strip, which gets a
     * light outline.
     */
    private class HollowRectangle extends View {

        PorterDuffXfermode clr = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int bottom;

        int height;
        int width;
        Canvas auxCanvas;
        RectF innerRect;
        Bitmap outerBitmap;

        public HollowRectangle(Context context, View parent, int bottom) {
            super(context);
            this.bottom = bottom;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            height = h;
            width = w;
            outerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            auxCanvas = new Canvas(outerBitmap);
            int recto_side = 2 * width / 3;
            int top = (height - bottom) / 2 - recto_side / 2;
            int left = width / 2 - recto_side / 2;
            innerRect = new RectF(left, top, left + recto_side, top + recto_side);
        }

        @Override
        public void onDraw(Canvas canvas) {
            float radius = LordedexMeUtils.dpToPx(5);
            paint.setColor(0x77000000);
            paint.setStyle(Paint.Style.FILL);
            auxCanvas.drawPaint(paint);
            paint.setXfermode(clr);
            auxCanvas.drawRoundRect(innerRect, radius, radius, paint);
            paint.setXfermode(null);
            paint.setColor(0x88ffffff);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(LordedexMeUtils.dpToPx(2));
            auxCanvas.drawRoundRect(innerRect, radius, radius, paint);
            canvas.drawBitmap(outerBitmap, 0, 0, paint);
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            requestLayout();
        }
    }
}
