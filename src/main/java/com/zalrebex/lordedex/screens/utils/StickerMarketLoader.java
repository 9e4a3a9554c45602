/*
 * Shows market stickers that are stored as files on the device, and asks the sticker service to
 * fetch any that are missing. Both loadImage variants unpack the message info into market data.
 * They return early while the sticker is queued for download or right after requesting its
 * download. Otherwise they serve the sticker from the memory cache or from a background task keyed
 * by the sticker name. The view first takes the placeholder resource's height, and then the
 * sticker file's own pixel height.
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
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStickerServiceImpl;
import com.zalrebex.pinngleme.core.services.LordedexMeStickerService;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;

import java.io.File;

public class StickerMarketLoader extends ImageLoader {

	public StickerMarketLoader(Context context) {
		super(context, true, false);
		setImageFadeIn(true);
	}

	@Override
	public void loadImage(ProgressBar progressBar, Object data, ImageView imageView, int resId) {
		// With no message, shows the loading bitmap if one is set, otherwise the placeholder
		// resource, and leaves the progress bar and the view height untouched.
		if (data == null) {
            if (mLoadingBitmap != null) {
                imageView.setImageBitmap(mLoadingBitmap);
            } else {
                imageView.setImageResource(resId);
            }
            return;
        }
        progressBar.setVisibility(View.VISIBLE);


		imageView.getLayoutParams().height = getResourceHeight(resId);
		imageView.setImageResource(resId);

        // data must be a LordedexMeMessage; any other non-null object throws ClassCastException
        // here.
        LordedexMeMessage msg = (LordedexMeMessage)data;
        String info = msg.getMsgInfo();
        LordedexMeStickerServiceImpl.StickerMarketData marketData = getLordedexMeStickerService().getStickerDataFromInfo(info);
        File file = getLordedexMeStickerService().searchSingleSticker(marketData.getStickName(true), this.mContext);
        // The queue check runs before the existence check, so a sticker that is already being
        // downloaded is not requested a second time.
        if (getLordedexMeStickerService().IsStickerInDownQueue(marketData.getStickName(true))) {
        	return;
		}
		if (!file.exists()) {
			// The download is requested with the bucket name joined to the device density name,
			// plus the message id. The method then returns with the placeholder still showing.
			getLordedexMeStickerService().downloadSingleSticker(marketData.getBuckName() + LordedexMeFileUtils.getDensityName(this.mContext),
					marketData.getStickName(true), msg.getMsgId());
			return;
		}


		Bitmap bitmap = null;
		// The memory cache is keyed by getStickName(true), the same string that is handed to the
		// worker task.
		if (mImageCache != null) {
			bitmap = mImageCache.getBitmapFromMemCache(marketData.getStickName(true));
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else if (cancelPotentialWork(marketData.getStickName(true), imageView, resId)) {
			final BitmapWorkerTask task = new BitmapWorkerTask(imageView, resId);
			final AsyncDrawable asyncDrawable =
					new AsyncDrawable(mResources, mLoadingBitmap, task);
			imageView.setImageDrawable(asyncDrawable);
			// Runs on the application's sticker executor, with the sticker name as the task's
			// argument.
			task.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker(), marketData.getStickName(true));
		}


        progressBar.setVisibility(View.GONE);
        imageView.getLayoutParams().height = getFileStickerHeight(file);
    }

	@Override
	public void loadImage(Object data, ImageView imageView, int resId) {
		if (data == null) {
            if (mLoadingBitmap != null) {
                imageView.setImageBitmap(mLoadingBitmap);
            } else {
                imageView.setImageResource(resId);
            }
            return;
        }

		imageView.getLayoutParams().height = getResourceHeight(resId);
		imageView.setImageResource(resId);

        LordedexMeMessage msg = (LordedexMeMessage)data;
        String info = msg.getMsgInfo();
        LordedexMeStickerServiceImpl.StickerMarketData marketData = getLordedexMeStickerService().getStickerDataFromInfo(info);
        File file = getLordedexMeStickerService().searchSingleSticker(marketData.getStickName(true), this.mContext);
        if (getLordedexMeStickerService().IsStickerInDownQueue(marketData.getStickName(true))) {
        	return;
		}
		if (!file.exists()) {
			getLordedexMeStickerService().downloadSingleSticker(marketData.getBuckName() + LordedexMeFileUtils.getDensityName(this.mContext),
					marketData.getStickName(true), msg.getMsgId());
			return;
		}

		Bitmap bitmap = null;
		if (mImageCache != null) {
			bitmap = mImageCache.getBitmapFromMemCache(marketData.getStickName(true));
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else if (cancelPotentialWork(marketData.getStickName(true), imageView, resId)) {
			final BitmapWorkerTask task = new BitmapWorkerTask(imageView, resId);
			final AsyncDrawable asyncDrawable =
					new AsyncDrawable(mResources, mLoadingBitmap, task);
			imageView.setImageDrawable(asyncDrawable);
			task.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker(), marketData.getStickName(true));
		}


        imageView.getLayoutParams().height = getFileStickerHeight(file);
    }

	/**
	 * Looks the sticker up by data.toString(). Returns null when the service finds no file;
	 * otherwise decodes the whole file into a bitmap.
	 */
	@Override
	protected Bitmap processBitmap(Object data) {
        File sticker = getLordedexMeStickerService().searchSingleSticker(data.toString(), this.mContext);
        if (sticker == null)
            return null;
        Bitmap bitmap = BitmapFactory.decodeFile(sticker.getAbsolutePath());
        return bitmap;
    }

	/**
	 * Decodes only the bounds of a drawable resource, so no bitmap is allocated just to read its
	 * height.
	 */
	public int getResourceHeight(int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(this.mContext.getResources(), resId, options);

		return options.outHeight;
	}

	public int getFileStickerHeight(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		return options.outHeight;
	}

	/**
	 * Fetched from the Engine singleton on every call rather than cached in a field.
	 */
	protected LordedexMeStickerService getLordedexMeStickerService() {
		return Engine.getInstance().getLordedexMeStickerService();
	}
}
