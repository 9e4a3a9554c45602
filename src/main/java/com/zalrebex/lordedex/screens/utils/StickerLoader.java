/*
 * Decodes sticker images bundled in the app's assets, reading each one from a density-specific
 * folder as "<density>/<key>.png". processBitmap returns the full bitmap for the base ImageLoader.
 * getStickerHeight decodes only the image header, so it learns the pixel height without allocating
 * the image. getStickerChanges hands out a name-to-code table that is built on first use and then
 * reused.
 */
package com.zalrebex.lordedex.screens.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.TreeMap;

public class StickerLoader extends ImageLoader {

	/**
	 * Null until getStickerChanges first runs; after that it holds the same map for the rest of
	 * the loader's life.
	 */
	private TreeMap<String, String> stickerChanges;

	public StickerLoader(Context context) {
		super(context, true, false);
		stickerChanges = null;
		setImageFadeIn(true);
	}

	/**
	 * Builds the table on the first call and returns that same instance on later calls, so a
	 * caller that modifies it changes it for every other caller. Lookups are case-sensitive under
	 * the TreeMap's natural String order, so "callme" and "callMe" are separate keys that both map
	 * to the same code.
	 */
	public TreeMap<String, String> getStickerChanges() {
		if (stickerChanges == null) {
			stickerChanges = new TreeMap<String, String>();
			stickerChanges.put("yes", "1000_1002");
			stickerChanges.put("pinngleme", "1000_1004");
			stickerChanges.put("no", "1000_1003");
			stickerChanges.put("sheep", "1000_1036");
			stickerChanges.put("worm_apple", "1000_1011");
			stickerChanges.put("scul", "1000_1013");
			stickerChanges.put("cat", "1000_1042");
			stickerChanges.put("cactoos", "1000_1005");
			stickerChanges.put("iceman", "1000_1037");
			stickerChanges.put("ok", "1000_1000");
			stickerChanges.put("hahaha", "1000_1030");
			stickerChanges.put("wtf", "1000_1024");
			stickerChanges.put("wow", "1000_1001");
			stickerChanges.put("great", "1000_1023");
			stickerChanges.put("of", "1000_1010");
			stickerChanges.put("crash", "1000_1031");
			stickerChanges.put("hello", "1000_1014");
			stickerChanges.put("bye", "1000_1015");
			stickerChanges.put("thanku", "1000_1007");
			stickerChanges.put("callme", "1000_1012");
			stickerChanges.put("callMe", "1000_1012");
			stickerChanges.put("beer", "1000_1039");
			stickerChanges.put("lips", "1000_1018");
			stickerChanges.put("hearts", "1000_1008");
			stickerChanges.put("box", "1000_1026");
			stickerChanges.put("flower_stik", "1000_1044");
			stickerChanges.put("clock", "1000_1029");
			stickerChanges.put("cup", "1000_1028");
		}

		return stickerChanges;
	}


	@Override
	protected Bitmap processBitmap(Object data) {
		InputStream inputStream = null;
        // The key is data.toString(), so data whose string is "abc" resolves to
        // "<density>/abc.png".
        String filePath = LordedexMeFileUtils.getAssetsDensityName(this.mContext) + "/" + data.toString() + ".png";

        try {
            inputStream = LordedexMeApplication.getInstance().getAssets().open(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

	public int getStickerHeight(Object data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With this flag set, decoding only reads the dimensions into options and allocates no
		// pixel memory.
		options.inJustDecodeBounds = true;
        InputStream inputStream = null;
        String filePath = LordedexMeFileUtils.getAssetsDensityName(this.mContext) + "/" + data.toString() + ".png";

        try {
            inputStream = LordedexMeApplication.getInstance().getAssets().open(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        BitmapFactory.decodeStream(inputStream, null, options);
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

		return options.outHeight;
	}

}
