package com.zalrebex.lordedex.extended.circularprogressbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Ring that fills clockwise from the top to the given percentage. Each setProgress animates from
 * the shown value to the new one and tells the listeners while it moves and when it arrives.
 */
public class CircularProgressBar extends View {
    private static final long ANIMATION_DURATION = 300;

    private final List<CircularProgressBarListener> listeners = new CopyOnWriteArrayList<>();
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private ValueAnimator progressAnimator;
    private float progress;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float strokeWidth = 4 * getResources().getDisplayMetrics().density;
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(Color.WHITE);
    }

    public void setProgress(float percentage) {
        stopRunningAnimator();
        progressAnimator = ValueAnimator.ofFloat(progress, percentage);
        progressAnimator.setDuration(ANIMATION_DURATION);
        progressAnimator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            for (CircularProgressBarListener listener : listeners) {
                listener.onProgressUpdate(progress);
            }
            invalidate();
        });
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                for (CircularProgressBarListener listener : listeners) {
                    listener.onProgressUpdateEnd(progress);
                }
            }
        });
        progressAnimator.start();
    }

    /**
     * Stops a running animation and empties the ring.
     */
    public void stopAnimation() {
        stopRunningAnimator();
        progress = 0;
        for (CircularProgressBarListener listener : listeners) {
            listener.onAnimationReset();
        }
        invalidate();
    }

    private void stopRunningAnimator() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
    }

    public void addListener(CircularProgressBarListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CircularProgressBarListener listener) {
        listeners.remove(listener);
    }

    public List<CircularProgressBarListener> getListeners() {
        return listeners;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = progressPaint.getStrokeWidth() / 2;
        arcBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(arcBounds, backgroundPaint);
        canvas.drawArc(arcBounds, -90, 360 * progress / 100f, false, progressPaint);
    }
}
