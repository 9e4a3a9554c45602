/*
 * Extends the shared ImageLoader so it can decode MultySizeImageObj requests, each carrying an
 * image path and a target width and height. The base loader calls processBitmap with the request
 * object. It returns null for any other object type, and also when reading the file throws
 * IOException.
 */
package com.zalrebex.lordedex.screens.sms.gallery;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalrebex.lordedex.screens.sms.gallery.model.MultySizeImageObj;
import com.zalrebex.lordedex.screens.utils.ImageLoader;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;

import java.io.IOException;

public class MultiSizeImageLoader extends ImageLoader {

    public MultiSizeImageLoader(Context context, int width) {
        super(context, width);
    }

    /**
     * passBinSize is passed to the base loader unchanged.
     */
    public MultiSizeImageLoader(Context context, boolean passBinSize){
        super(context, passBinSize);
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        // Scales the image file so that its larger side fits the requested size
        Bitmap bitmap = null;
        if(data instanceof MultySizeImageObj){
            MultySizeImageObj msio = (MultySizeImageObj) data;
            if(msio != null){
                try {
                    // The larger target side becomes the single size limit; for example, a 200 by
                    // 300 request asks for 300.
                    bitmap = LordedexMeFileUtils.scaleImage(msio.getImagePath(), Math.max(msio.getWidth(), msio.getHeight()));
                } catch (IOException e) {
                    // an unreadable image yields no bitmap
                }
            }

        }
        return bitmap;
    }
}
