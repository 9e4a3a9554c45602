/*
 * Loads default sticker images for messages. loadImage first shows a resource placeholder sized to
 * the resource's height, then asks the sticker service for the local file named after the message
 * info plus ".png". If that file is queued for download it stops; if the file is missing it queues
 * a download from a density-specific bucket and stops. Otherwise it uses the memory cache or
 * starts a BitmapWorkerTask on the sticker executor, and sizes the view to the file's height.
 * processBitmap later decodes the file for that key. The two loadImage overloads differ only in
 * the progress bar.
 */
package com.zalrebex.lordedex.screens.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.LordedexMeStickerService;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;

import java.io.File;

public class StickerDefaultAmazonLoader extends ImageLoader {

    /**
     * Bucket name prefix; the density name from LordedexMeFileUtils is appended when downloading.
     */
    private final String DEFAULT_STICKER_BUCKET_NAME = "missdefaultstickers";

    public StickerDefaultAmazonLoader(Context context) {
        super(context, true);
    }

    @Override
    public void loadImage(Object data, ImageView imageView, int resId) {
        // Null data shows the loading bitmap, or the resource if there is none, and skips all
        // lookup.
        if (data == null) {
            if (mLoadingBitmap != null) {
                imageView.setImageBitmap(mLoadingBitmap);
            } else {
                imageView.setImageResource(resId);
            }
            return;
        } else {
            // Sizing to the resource's decoded height keeps the row's space while the sticker file
            // is missing or loading.
            imageView.getLayoutParams().height = getResourceHeight(resId);
            imageView.setImageResource(resId);
        }

        LordedexMeMessage lordedexMeMessage = (LordedexMeMessage) data;
        // The message info is both the cache key and the file base name, with ".png" added for the
        // file.
        String key = lordedexMeMessage.getMsgInfo();

        File file = getLordedexMeStickerService().searchDefaultSingleSticker(lordedexMeMessage.getMsgInfo() + ".png", mContext);
        // An already queued sticker leaves the placeholder in place, so the same file is not
        // queued twice.
        boolean downloading = getLordedexMeStickerService().IsStickerInDownQueue(lordedexMeMessage.getMsgInfo() + ".png");
        if (downloading) {
            return;
        }

        if (!file.exists()) {
            // Queues the download with the message id and returns; this call draws nothing more.
            getLordedexMeStickerService().downloadSingleSticker(DEFAULT_STICKER_BUCKET_NAME + LordedexMeFileUtils.getDensityName(mContext), key.toString() + ".png",
                    lordedexMeMessage.getMsgId());
            return;
        }

        Bitmap value = null;
        if (mImageCache != null) {
            value = mImageCache.getBitmapFromMemCache(key);
        }

        if (value != null) {
            imageView.setImageBitmap(value);
        } else if (cancelPotentialWork(key, imageView, resId)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(imageView, resId);
            final AsyncDrawable asyncDrawable = new AsyncDrawable(mResources, mLoadingBitmap, task);
            imageView.setImageDrawable(asyncDrawable);
            // The key handed to the task is the message info that processBitmap turns into a file
            // name.
            task.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker(), key);
        }
        // Reached on both the cache path and the task path, so the view ends at the sticker file's
        // pixel height.
        imageView.getLayoutParams().height = getFileStickerHeight(file);
    }

    @Override
    public void loadImage(ProgressBar progressBar, Object data, ImageView imageView, int resId) {
        if (data == null) {
            if (mLoadingBitmap != null) {
                imageView.setImageBitmap(mLoadingBitmap);
            } else {
                imageView.setImageResource(resId);
            }
            return;
        } else {
            // The bar is hidden only at the end of this method, so the early returns for a queued
            // or missing file leave it visible.
            progressBar.setVisibility(View.VISIBLE);
            imageView.getLayoutParams().height = getResourceHeight(resId);
            imageView.setImageResource(resId);
        }

        LordedexMeMessage lordedexMeMessage = (LordedexMeMessage) data;
        String key = lordedexMeMessage.getMsgInfo();

        File file = getLordedexMeStickerService().searchDefaultSingleSticker(lordedexMeMessage.getMsgInfo() + ".png", mContext);
        boolean downloading = getLordedexMeStickerService().IsStickerInDownQueue(lordedexMeMessage.getMsgInfo() + ".png");
        if (downloading) {
            return;
        }

        if (!file.exists()) {
            getLordedexMeStickerService().downloadSingleSticker(DEFAULT_STICKER_BUCKET_NAME + LordedexMeFileUtils.getDensityName(mContext), key.toString() + ".png",
                    lordedexMeMessage.getMsgId());
            return;
        }

        Bitmap value = null;
        if (mImageCache != null) {
            value = mImageCache.getBitmapFromMemCache(key);
        }

        if (value != null) {
            imageView.setImageBitmap(value);
        } else if (cancelPotentialWork(key, imageView, resId)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(imageView, resId);
            final AsyncDrawable asyncDrawable = new AsyncDrawable(mResources, mLoadingBitmap, task);
            imageView.setImageDrawable(asyncDrawable);
            task.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker(), key);
        }
        progressBar.setVisibility(View.GONE);
        imageView.getLayoutParams().height = getFileStickerHeight(file);
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        // data is turned into a file name with ".png"; a null file gives null, as does a file
        // BitmapFactory cannot decode.
        File file = getLordedexMeStickerService().searchDefaultSingleSticker(data.toString() + ".png", mContext);
        if (file == null) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public int getResourceHeight(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding reads the image size without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(mContext.getResources(), resId, options);
        int imageHeight = options.outHeight;
        return imageHeight;
    }

    public int getFileStickerHeight(File stickerFile) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(stickerFile.getPath(), options);
        int imageHeight = options.outHeight;
        return imageHeight;
    }

    /**
     * Looks up the sticker service on the Engine singleton at each call.
     */
    protected LordedexMeStickerService getLordedexMeStickerService() {
        return Engine.getInstance().getLordedexMeStickerService();
    }
}
