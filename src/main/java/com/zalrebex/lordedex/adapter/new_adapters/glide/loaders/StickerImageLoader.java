/*
 * Singleton that shows sticker messages. Each loadImage first sizes the view to the placeholder
 * drawable and shows it, then parses sticker data from the message info and looks for the sticker
 * file. A sticker still in the download queue leaves the placeholder in place. An existing file
 * sets the height from its bounds and is loaded at original size, and a missing one is sent for
 * download.
 */
package com.zalrebex.lordedex.adapter.new_adapters.glide.loaders;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.adapter.new_adapters.glide.BaseGlideImageLoader;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStickerServiceImpl;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;

import java.io.File;

public class StickerImageLoader extends BaseGlideImageLoader {
    private String TAG = StickerImageLoader.class.getName();
    private static StickerImageLoader instance;

    public static StickerImageLoader getInstance() {
        if (instance == null) {
            instance = new StickerImageLoader();
        }

        return instance;
    }

    StickerImageLoader() {
    }

    /**
     * The early return for a queued sticker comes before the bar is hidden, so the progress bar
     * stays visible in that case. Otherwise the bar is hidden whether or not the file exists.
     */
    public void loadImage(ProgressBar progressBar, final LordedexMeMessage message, final ImageView imageView, int deletedPageSticker) {
        progressBar.setVisibility(View.VISIBLE);
        imageView.getLayoutParams().height = getResourceHeight(deletedPageSticker);
        imageView.setImageResource(deletedPageSticker);

        String base64 = message.getMsgInfo();
        LordedexMeStickerServiceImpl.StickerMarketData stickerInfo = Engine.getInstance().getLordedexMeStickerService().getStickerDataFromInfo(base64);
        File sticker = Engine.getInstance().getLordedexMeStickerService().searchSingleSticker(stickerInfo.getStickName(true), LordedexMeEngine.getInstance().getMainContext());
        if (Engine.getInstance().getLordedexMeStickerService().IsStickerInDownQueue(stickerInfo.getStickName(true))) {
            return;
        }

        progressBar.setVisibility(View.GONE);
        // The height comes from the file's bounds and is read only when the file exists.
        if (sticker.exists()) {
            imageView.getLayoutParams().height = getFileStickerHeight(sticker);
        }
        // The download folder is the bucket name plus the screen-density name, and the message id
        // is passed along with the sticker name.
        if (!sticker.exists()) {
            String dirPath = stickerInfo.getBuckName() + LordedexMeFileUtils.getDensityName(LordedexMeEngine.getInstance().getMainContext());
            Engine.getInstance().getLordedexMeStickerService().downloadSingleSticker(dirPath, stickerInfo.getStickName(true), message.getMsgId());
        } else {
            loadImageOriginalSize(sticker.getPath(), imageView);
        }
    }
    /**
     * Same flow as the overload above, without a progress bar to show or hide.
     */
    public void loadImage(final LordedexMeMessage message, final ImageView imageView, int deletedPageSticker) {
        imageView.getLayoutParams().height = getResourceHeight(deletedPageSticker);
        imageView.setImageResource(deletedPageSticker);

        String base64 = message.getMsgInfo();
        LordedexMeStickerServiceImpl.StickerMarketData stickerInfo = Engine.getInstance().getLordedexMeStickerService().getStickerDataFromInfo(base64);
        File sticker = Engine.getInstance().getLordedexMeStickerService().searchSingleSticker(stickerInfo.getStickName(true), LordedexMeEngine.getInstance().getMainContext());
        if (Engine.getInstance().getLordedexMeStickerService().IsStickerInDownQueue(stickerInfo.getStickName(true))) {
            return;
        }

        if (sticker.exists()) {
            imageView.getLayoutParams().height = getFileStickerHeight(sticker);
        }
        if (!sticker.exists()) {
            String dirPath = stickerInfo.getBuckName() + LordedexMeFileUtils.getDensityName(LordedexMeEngine.getInstance().getMainContext());
            Engine.getInstance().getLordedexMeStickerService().downloadSingleSticker(dirPath, stickerInfo.getStickName(true), message.getMsgId());
        } else {
            loadImageOriginalSize(sticker.getPath(), imageView);
        }
    }

    /**
     * inJustDecodeBounds reads only the image size without allocating pixels; outHeight is -1 when
     * the resource cannot be decoded.
     */
    public int getResourceHeight(int drawableID) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(LordedexMeEngine.getInstance().getMainContext().getResources(), drawableID, options);

        return options.outHeight;
    }

    /**
     * The same bounds-only decode, applied to the sticker file on disk, so the view height matches
     * the file's pixel height.
     */
    public int getFileStickerHeight(File sticker) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sticker.getPath(), options);

        return options.outHeight;
    }
}
