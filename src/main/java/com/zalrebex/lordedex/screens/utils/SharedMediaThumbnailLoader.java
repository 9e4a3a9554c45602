/*
 * Loads media thumbnails through ImageLoader; its background decode step returns the thumbnail
 * that a message object builds for the current context.
 */
package com.zalrebex.lordedex.screens.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;

public class SharedMediaThumbnailLoader extends ImageLoader {

    public SharedMediaThumbnailLoader(Context context) {
        super(context, true,false);
    }

    /**
     * Data must be a LordedexMeMessage or null; null gives a null bitmap.
     */
    @Override protected Bitmap processBitmap(Object data) {
        LordedexMeMessage lordedexMeMessage = (LordedexMeMessage)data;
        if(lordedexMeMessage == null) {
            return null;
        }
        return lordedexMeMessage.getThumbnail(mContext);
    }
}
