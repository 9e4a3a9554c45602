/*
 * Loads background images from a file path passed as the data key, scaled to the shared thumbnail
 * size; a read failure prints the stack trace and yields null.
 */
package com.zalrebex.lordedex.screens.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;

import java.io.IOException;

public class BackgroundLoader extends ImageLoader {

    public BackgroundLoader(Context context) {
        super(context, true, true);
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        Bitmap bitmap = null;
        try {
            bitmap = LordedexMeFileUtils.scaleImage((String)data, LordedexMeFileUtils.THUMBNAIL_SIZE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
