/*
 * Produces video thumbnails for the base image loader by asking MediaStore for the mini-size
 * thumbnail of a VideoEntry's videoId.
 */
package com.zalrebex.lordedex.screens.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.zalrebex.lordedex.screens.sms.gallery.model.VideoEntry;

public class VideoThumbnailsLoader extends ImageLoader {

	public VideoThumbnailsLoader(Context context) {
		super(context, true, false);
		setImageFadeIn(true);
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		// Data that is not a VideoEntry throws ClassCastException here.
		VideoEntry veObj = (VideoEntry) data;
		
		Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(this.mContext.getContentResolver(), veObj.videoId, MediaStore.Video.Thumbnails.MINI_KIND, (BitmapFactory.Options)null);

		return bitmap;
	}

}
