/*
 * Callback contract for progress updates, end of progress, animation resets and pointer-mode
 * changes.
 */
package com.zalrebex.lordedex.extended.circularprogressbar;

public interface CircularProgressBarListener {
    void onProgressUpdate(float percentage);
    void onProgressUpdateEnd(final float percentage);
    void onAnimationReset();
    void onModeChanged(final boolean isPointer);
}
