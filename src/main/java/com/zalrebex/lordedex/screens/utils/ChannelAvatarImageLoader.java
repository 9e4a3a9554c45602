/*
 * Loads a channel's avatar from the file avatar.png inside that channel's folder under the group
 * chat directory, using the channel id as key. A default image is shown while loading, and fade-in
 * is enabled.
 */
package com.zalrebex.lordedex.screens.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.File;

public class ChannelAvatarImageLoader extends ImageLoader {
    private final String TAG = ChannelAvatarImageLoader.class.getSimpleName();
    String zipCode;

    public ChannelAvatarImageLoader(Context context, int defaultImage) {
        super(context, true);
        setImageFadeIn(true);
        setLoadingImage(defaultImage);
        zipCode = LordedexMeEngineUtils.getZipCode();
    }

    /**
     * Drops the cached bitmap for key so the next request decodes the file again, for example
     * after the avatar file changes.
     */
    public void reloadImage(String key){
        mImageCache.removeFromCache(key);
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        Bitmap avt = null;
        try {
            String channelId = (String) data;
            String path = LordedexMeStorageService.GROUP_CHAT_DIR + channelId + "/avatar.png";
            File myFile = new File(path);
            Log.d("CHANNEL_AVA", "File: " + path+"__ext: "+myFile.exists());
            // A missing file, or any exception while decoding, returns null.
            if (myFile.exists()) {
                // Default options decode at full size, without sampling.
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                avt = BitmapFactory.decodeFile(path, bitmapOptions);
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
        return avt;
    }




}
