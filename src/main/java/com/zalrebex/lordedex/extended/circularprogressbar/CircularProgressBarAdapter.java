package com.zalrebex.lordedex.extended.circularprogressbar;

/**
 * Empty CircularProgressBarListener, so a caller overrides only the callbacks it needs.
 */
public class CircularProgressBarAdapter implements CircularProgressBarListener {
    @Override
    public void onProgressUpdate(float percentage) {
    }

    @Override
    public void onProgressUpdateEnd(float percentage) {
    }

    @Override
    public void onAnimationReset() {
    }

    @Override
    public void onModeChanged(boolean isPointer) {
    }
}
