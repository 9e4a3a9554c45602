/*
 * Builds rounded message thumbnails keyed by message id with a fixed corner radius of 15. A JPEG
 * named after the id in the temp directory is used when present. Otherwise the stored message's
 * thumbnail is used, and an unknown id gives null.
 */
package com.zalrebex.lordedex.screens.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;

import java.io.File;

public class ChatThumbnailLoaderResised extends ImageLoader {

    /**
     * Loads rounded, resized message thumbnails from the temp directory or the stored message.
     *
     * @param context The context to use
     */
    public ChatThumbnailLoaderResised(Context context) {
        super(context, true, true);
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        Bitmap b = null;
        int radius = 15;
        String messageId;
        messageId = (String) data;
        final File file = new File(LordedexMeStorageService.TEMP_DIR + messageId + ".jpg");
        if (file.exists()) {
            // The temp file is decoded at full size with BitmapFactory, unlike the helper-based
            // decode in ChatThumbnailLoader, and is then passed with the radius to the resizing
            // helper.
            Bitmap orig = BitmapFactory.decodeFile(file.getAbsolutePath());
            Bitmap bitmap = LordedexMeFileUtils.getRoundedCornerBitmapResise(orig, radius, mContext);
            return bitmap;
        } else {
            LordedexMeMessage message = Engine.getInstance().getStorageService().getMessageById(messageId);
            if (message != null) {
                b = message.getThumbnail(mContext);
                Bitmap bitmap = LordedexMeFileUtils.getRoundedCornerBitmapResise(b, radius, mContext);
                return bitmap;
            } else {
                return null;
            }
        }
    }
}
