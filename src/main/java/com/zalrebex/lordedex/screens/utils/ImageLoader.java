package com.zalrebex.lordedex.screens.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;

import java.io.FileDescriptor;
import java.lang.ref.WeakReference;

/**
 * Loads bitmaps into ImageViews off the main thread and keeps them in the shared memory cache
 * (ImageCache). Subclasses say how a bitmap is made from the requested data (processBitmap); the
 * data's string form is the cache key.
 */
public abstract class ImageLoader {

    private static final int FADE_IN_TIME = 200;
    private static final int DEFAULT_IMAGE_SIZE_DP = 100;

    private static ImageCache sImageCache;

    protected Context mContext;
    protected Resources mResources;
    protected Bitmap mLoadingBitmap;
    protected ImageCache mImageCache;
    protected int mImageSize;
    private boolean mFadeInBitmap;

    protected ImageLoader(Context context, boolean cacheOn) {
        this(context, cacheOn, false);
    }

    protected ImageLoader(Context context, boolean cacheOn, boolean fadeIn) {
        mContext = context;
        mResources = context.getResources();
        mImageSize = Math.round(DEFAULT_IMAGE_SIZE_DP * mResources.getDisplayMetrics().density);
        mImageCache = cacheOn ? sImageCache : null;
        mFadeInBitmap = fadeIn;
    }

    protected ImageLoader(Context context, int imageSize) {
        this(context, true, false);
        mImageSize = imageSize;
    }

    /**
     * Creates the shared memory cache (kept across configuration changes by a retained fragment)
     * that every loader made afterwards uses.
     */
    public static void addImageCache(FragmentManager fragmentManager, float memCacheSizePercent) {
        sImageCache = ImageCache.getInstance(fragmentManager, memCacheSizePercent);
    }

    public static ImageCache getImageCache() {
        return sImageCache;
    }

    protected abstract Bitmap processBitmap(Object data);

    public void setLoadingImage(int resId) {
        mLoadingBitmap = BitmapFactory.decodeResource(mResources, resId);
    }

    public void setImageFadeIn(boolean fadeIn) {
        mFadeInBitmap = fadeIn;
    }

    protected void setImageResource(ImageView imageView, int resId) {
        if (resId != 0) {
            imageView.setImageResource(resId);
        } else {
            imageView.setImageBitmap(mLoadingBitmap);
        }
    }

    /**
     * Shows the cached bitmap of data at once, or starts a task that makes it; resId is shown when
     * there is no data or no bitmap can be made.
     */
    public void loadImage(Object data, ImageView imageView, int resId) {
        loadImage(null, data, imageView, resId);
    }

    public void loadImage(ProgressBar progressBar, Object data, ImageView imageView, int resId) {
        if (data == null) {
            setImageResource(imageView, resId);
            return;
        }
        Bitmap bitmap = null;
        if (mImageCache != null) {
            bitmap = mImageCache.getBitmapFromMemCache(String.valueOf(data));
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (cancelPotentialWork(data, imageView, resId)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(imageView, resId, progressBar);
            final AsyncDrawable asyncDrawable = new AsyncDrawable(mResources, mLoadingBitmap, task);
            imageView.setImageDrawable(asyncDrawable);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
        }
    }

    public void removeFromCache(String key) {
        if (mImageCache != null) {
            mImageCache.removeFromCache(key);
        }
    }

    public void clearCache() {
        if (mImageCache != null) {
            mImageCache.clearCache();
        }
    }

    /**
     * Cancels the task still loading other data into imageView. Returns false when a task for the
     * same data is already running, so it is not started twice.
     */
    protected boolean cancelPotentialWork(Object data, ImageView imageView, int resId) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            final Object bitmapData = bitmapWorkerTask.data;
            if (bitmapData == null || !bitmapData.equals(data)) {
                bitmapWorkerTask.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getBitmapWorkerTask();
            }
        }
        return null;
    }

    private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
        if (mFadeInBitmap) {
            final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{
                    new ColorDrawable(Color.TRANSPARENT),
                    new BitmapDrawable(mResources, bitmap)});
            imageView.setImageDrawable(transitionDrawable);
            transitionDrawable.startTransition(FADE_IN_TIME);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fileDescriptor, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
    }

    /**
     * The largest power of two that keeps both sides at least as large as requested.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    protected class BitmapWorkerTask extends AsyncTask<Object, Void, Bitmap> {
        private Object data;
        private final WeakReference<ImageView> imageViewReference;
        private final WeakReference<ProgressBar> progressBarReference;
        private final int resId;

        public BitmapWorkerTask(ImageView imageView, int resId) {
            this(imageView, resId, null);
        }

        BitmapWorkerTask(ImageView imageView, int resId, ProgressBar progressBar) {
            imageViewReference = new WeakReference<>(imageView);
            progressBarReference = new WeakReference<>(progressBar);
            this.resId = resId;
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            data = params[0];
            Bitmap bitmap = null;
            if (!isCancelled() && getAttachedImageView() != null) {
                bitmap = processBitmap(data);
            }
            if (bitmap != null && mImageCache != null) {
                mImageCache.addBitmapToCache(String.valueOf(data), bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled()) {
                return;
            }
            ProgressBar progressBar = progressBarReference.get();
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            final ImageView imageView = getAttachedImageView();
            if (imageView == null) {
                return;
            }
            if (bitmap != null) {
                setImageBitmap(imageView, bitmap);
            } else {
                setImageResource(imageView, resId);
            }
        }

        private ImageView getAttachedImageView() {
            final ImageView imageView = imageViewReference.get();
            return this == getBitmapWorkerTask(imageView) ? imageView : null;
        }
    }

    protected static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference = new WeakReference<>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }
}
