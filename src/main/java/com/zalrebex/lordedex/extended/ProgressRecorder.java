package com.zalrebex.lordedex.extended;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The hold-to-record button of VoiceRecordFragment. A recording is kept while the finger stays on the
 * button (isRecord); moving off it (moveStateDrawing) marks the recording to be dropped on release.
 * The button is drawn as a solid circle, stronger while recording.
 */
public class ProgressRecorder extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchListener touchListener;
    private boolean record = true;
    private boolean recording;
    private float touchX;
    private float touchY;

    public ProgressRecorder(Context context) {
        super(context);
    }

    public ProgressRecorder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchListener(OnTouchListener listener) {
        touchListener = listener;
    }

    public boolean isRecord() {
        return record;
    }

    public void startRecord() {
        recording = true;
        record = true;
        invalidate();
    }

    public void stopRecord() {
        recording = false;
        invalidate();
    }

    /** Marks the recording to be dropped once the last touch left the button, and redraws it. */
    public void moveStateDrawing() {
        if (recording) {
            record = touchX >= 0 && touchY >= 0 && touchX <= getWidth() && touchY <= getHeight();
            invalidate();
        }
    }

    public void setButtonAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            record = true;
        }
        return touchListener != null && touchListener.onTouch(this, event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int alpha = paint.getAlpha();
        paint.setColor(recording && record ? 0xFFD32F2F : 0xFF1976D2);
        paint.setAlpha(alpha);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
