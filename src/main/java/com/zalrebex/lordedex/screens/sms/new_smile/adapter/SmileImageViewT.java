/*
 * Square image cell for one smile: onMeasure makes the height equal the width the parent offers,
 * and CENTER scaling draws the image at its own size in the middle.
 */
package com.zalrebex.lordedex.screens.sms.new_smile.adapter;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class SmileImageViewT extends AppCompatImageView {
    public SmileImageViewT(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width);
    }
}
