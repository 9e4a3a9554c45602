/*
 * Draws two concentric ring arcs, a red outer one and a white inner one, both 2 pixels wide. Both
 * start at 90 degrees, which is the bottom in Android canvas angles, and sweep angle degrees
 * clockwise.
 */
package com.zalrebex.lordedex.screens.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class Circle extends View {
    private static final int START_ANGLE_POINT = 90;

    private final Paint paintOUTER;
    private final Paint paintINNER;
    private final RectF rectOUTER;
    private final RectF rectINNER;

    private float angle;

    private int RIGTH = 200;
    private int BOTTOM = 200;

    public Circle(Context context, AttributeSet attrs) {
        super(context, attrs);

        paintOUTER = new Paint();
        paintOUTER.setAntiAlias(true);
        paintOUTER.setStyle(Paint.Style.STROKE);
        paintOUTER.setStrokeWidth(2);
        paintOUTER.setColor(Color.RED);

        paintINNER = new Paint();
        paintINNER.setAntiAlias(true);
        paintINNER.setStyle(Paint.Style.STROKE);
        paintINNER.setStrokeWidth(2);
        paintINNER.setColor(Color.WHITE);

        // Bounds are fixed in pixels: the outer oval spans 2 to 202 and the inner one 4 to 200 on
        // both axes, whatever the view's measured size.
        rectOUTER = new RectF(2, 2, RIGTH + 2, RIGTH + 2);
        rectINNER = new RectF(4, 4, RIGTH, RIGTH);

        angle = 360;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(rectOUTER, START_ANGLE_POINT, angle, false, paintOUTER);
        canvas.drawArc(rectINNER, START_ANGLE_POINT, angle, false, paintINNER);
    }

    public float getAngle() {
        return angle;
    };

    /**
     * Only stores the sweep; the view draws it after the next invalidate.
     */
    public void setAngle(float angle) {
        this.angle = angle;
    };
}
