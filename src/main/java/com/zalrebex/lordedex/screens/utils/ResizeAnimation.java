/*
 * Animates a Circle's angle by linear interpolation, from the angle it had when this animation was
 * built to newAngle, requesting layout on each frame so the circle is redrawn.
 */
package com.zalrebex.lordedex.screens.utils;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {
    private float oldAngle;
    private float newAngle;

    private Circle circle;

    public ResizeAnimation(Circle circle, int newAngle) {
        this.oldAngle = circle.getAngle();
        this.newAngle = newAngle;
        this.circle = circle;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Example: old angle 0, new angle 360 and interpolatedTime 0.25 give 90.
        float angle = oldAngle + ((newAngle - oldAngle) * interpolatedTime);
        circle.setAngle(angle);
        circle.requestLayout();
    }
}
