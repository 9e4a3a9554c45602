/*
 * Provides plane geometry on HeartBeatPoint coordinates along with float clamp and rescale
 * helpers. All methods are static, keep no state and can be called in any order.
 */
package com.zalrebex.lordedex.utils;

import com.zalrebex.lordedex.screens.phone.HeartBeatPoint;

public class LordedexMeMathUtils {

    /**
     * Euclidean distance. For example, (0,0) and (3,4) give 5.
     */
    public static double getDistance(HeartBeatPoint aPoint, HeartBeatPoint bPoint) {
        double temp = (aPoint.x - bPoint.x) * (aPoint.x - bPoint.x) + (aPoint.y - bPoint.y) * (aPoint.y - bPoint.y);
        return Math.sqrt(temp);
    }

    /* The hypotenuse squared equals the sum of the squared legs */
    public static Double[] getFloatPointProjectionDistance(HeartBeatPoint point, HeartBeatPoint aPoint, HeartBeatPoint bPoint, double floatPointSize) {

        /* Length of segment [aPoint, bPoint] */
        double lenght = getDistance(aPoint, bPoint);
        /* Line through aPoint and bPoint: A*x + B*y + C = 0 */

        double A = aPoint.y - bPoint.y;
        // A, B and C make A*x + B*y + C zero at both aPoint and bPoint.
        double B = bPoint.x - aPoint.x;
        double C = aPoint.x * bPoint.y - bPoint.x * aPoint.y;

        /* Distance from point to the line */
        double d = Math.abs(A * point.x + B * point.y + C) / Math.sqrt(Math.pow(aPoint.y - bPoint.y, 2) + Math.pow(bPoint.x - aPoint.x, 2));

        /* Remaining leg: sqrt(floatPointSize^2 - d^2) */
        double newFloatPointMoveX = Math.sqrt(Math.pow(floatPointSize, 2) - Math.pow(d, 2));

        // The array holds the leg first and the segment length second. For example, a=(0,0),
        // b=(4,0), point=(1,3) and size 5 give d=3 and a leg of 4, so the result is [4, 4]. Equal
        // a and b make the divisor zero, and d larger than size makes the leg NaN.
        return new Double[] { newFloatPointMoveX, lenght };
    }

    /**
     * Clamps a start position so that an item of the given size fits in [0, canvasTopPosition].
     * For example, current 95, size 10 and top 100 give 90.
     */
    public static float getTranslation(float currentPosition, int size, int canvasTopPosition) {
        float position =0;
        if (currentPosition < 0) {
            position = 0;
        } else if ((currentPosition + size) >= canvasTopPosition) {
            position = canvasTopPosition - size;
        } else {
            position = currentPosition;
        }

        return position;
    }

    public static float scaleThisValues(float x,
                                        float xMin,
                                        float xMax,
                                        float newRangeMin) {

        final float xRange = xMax - xMin;

        // The mapping is linear: xMin maps to newRangeMin and xMax stays xMax. For example, the
        // range 0..10 with newRangeMin 5 maps x=4 to 7. Equal xMin and xMax divide by zero.
        return
                (x * xMax
                        -
                        x * newRangeMin
                        +
                        newRangeMin * xMax
                        -
                        xMin * xMax
                ) /
                        xRange;
    }
}
