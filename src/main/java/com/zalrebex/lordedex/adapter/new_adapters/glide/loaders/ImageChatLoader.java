/*
 * Singleton that draws chat image messages as center-cropped, rounded thumbnails at the base
 * class's size. The constructor builds a scaled placeholder before the request options that use
 * it. loadImage then looks for a local file for the message. Failing that it shows the message's
 * base64 preview, or a deleted-file drawable when there is none.
 */
package com.zalrebex.lordedex.adapter.new_adapters.glide.loaders;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.new_adapters.glide.BaseGlideImageLoader;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;

public class ImageChatLoader extends BaseGlideImageLoader {
    private String TAG = ImageChatLoader.class.getName();
    private static ImageChatLoader instance;

    public static ImageChatLoader getInstance() {
        if (instance == null) {
            instance = new ImageChatLoader();
        }

        return instance;
    }

    /**
     * getPlaceholderDrawable must run first because the options take the placeholder field's value
     * when they are built. The signature is the count of whole days since the epoch at
     * construction; 172800000 ms gives 2. Since the singleton is built once, that key stays fixed
     * for the life of the process.
     */
    private ImageChatLoader() {
        getPlaceholderDrawable(R.drawable.file_not_found);

        options = new RequestOptions()
                .placeholder(placeholder)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .priority(Priority.IMMEDIATE)
                .signature(new ObjectKey(System.currentTimeMillis() / (24 * 60 * 60 * 1000)))
                .override(size);
        options = options.transform(new CenterCrop(), new RoundedCorners(cornerSize));
    }

    /**
     * The progress bar is stored on the shared instance, so a later call replaces it. Objects
     * other than LordedexMeMessage are ignored. The file lookup matches FullImageLoader: file
     * path, then IMAGES_DIR, then TEMP_DIR. The base64 fallback uses the system preview for the
     * system conversation and passes isCloseChat and the temp path on.
     */
    public void loadImage(Object object, ImageView imageView, ProgressBar progressBar, boolean isFullScreen, OnLoadFailed loadFailed, boolean isCloseChat) {
        this.progressBar = progressBar;

        if (object instanceof LordedexMeMessage) {
            final LordedexMeMessage message = (LordedexMeMessage) object;

            if (isFullScreen) {
                setBigImageView(imageView);
            }

            Boolean isImage = false;
            String anotherDir = LordedexMeStorageService.TEMP_DIR + message.getMsgId() + ".jpg";
            String dir = LordedexMeStorageService.IMAGES_DIR + message.getMsgId() + ".jpg";
            String path = "";
            if (message.getFilePath() != null && new File(message.getFilePath()).exists()) {
                path = message.getFilePath();
                isImage = true;
            } else {
                if (!new File(dir).exists()) {
                    if (new File(anotherDir).exists()) {
                        path = anotherDir;
                        isImage = true;
                    }
                } else {
                    path = dir;
                    isImage = true;
                }
            }

            if (isImage && !path.isEmpty()) {
                loadImageFromPath(path, imageView);
            } else {
                if (message.getMsgInfo() != null) {
                    String base64;
                    if (message.getFrom().equals(LordedexMeConstants.LORDEDEX_SYSTEM_CONVERSATION_NAME)) {
                        base64 = message.getPreviewBase64SystemMessage();
                    } else {
                        base64 = message.getMsgInfo();
                    }
                    loadImageBase64(imageView, base64, isCloseChat, anotherDir);
                } else {
                    loadImageFromDrawable(imageView, R.drawable.deletet_file, false);
                }
            }
        }
    }

    /**
     * Runs only while placeholder is null. It decodes the resource through the application context
     * and rescales it, with filtering, to size by size before wrapping it as a drawable.
     */
    private void getPlaceholderDrawable(int drawableID) {
        if (placeholder == null) {
            Bitmap placeholderBitmap = BitmapFactory.decodeResource(LordedexMeApplication.getContext().getResources(), drawableID);
            placeholderBitmap = Bitmap.createScaledBitmap(placeholderBitmap, size, size, true);
            placeholder = new BitmapDrawable(LordedexMeApplication.getContext().getResources(), placeholderBitmap);
        }
    }
}
