/*
 * Builds rounded message thumbnails keyed by message id. It prefers a JPEG named after the id in
 * the temp directory; otherwise it asks the storage service for the message and rounds its stored
 * thumbnail.
 */
package com.zalrebex.lordedex.screens.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;

import java.io.File;

public class ChatThumbnailLoader extends ImageLoader {

    /**
     * Loads rounded message thumbnails from the temp directory or the stored message.
     *
     * @param context The context to use
     */
    public ChatThumbnailLoader(Context context) {
        super(context, true, true);
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        Bitmap b = null;
        String messageId;
        messageId = (String) data;
        final File file = new File(LordedexMeStorageService.TEMP_DIR + messageId + ".jpg");
        // The temp file is used whenever it exists, even if the message is also stored.
        if (file.exists()) {
            Bitmap orig = LordedexMeFileUtils.newDecodeFile(file.getAbsolutePath());
            Bitmap bitmap = LordedexMeFileUtils.getRoundedCornerBitmapResiseHeight(orig, mContext);
            return bitmap;
        } else {
            LordedexMeMessage message = Engine.getInstance().getStorageService().getMessageById(messageId);
            if (message != null) {
                b = message.getThumbnail(mContext);
                Bitmap bitmap = LordedexMeFileUtils.getRoundedCornerBitmapResiseHeight(b, mContext);
                return bitmap;
            } else {
                // An id with neither a temp file nor a stored message yields null, so nothing is
                // drawn for it.
                return null;
            }
        }
    }
}
