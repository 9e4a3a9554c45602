/*
 * Loads images into ImageViews through Glide using the application context, so requests are not
 * tied to any screen's lifecycle. Most loaders apply the protected options field, which this class
 * never assigns, so a subclass has to set it before calling them. Contact photos are read from the
 * contacts provider and loaded as raw bytes; when there is no photo, a cropped initials tile is
 * used instead. initWorker writes a bitmap to disk and queues background work that receives only
 * the file path, and equalsInstalledAndSavedDrawable compares what a view shows with a file on
 * disk.
 */
package com.zalrebex.lordedex.adapter.new_adapters.glide;

import android.Manifest;
import android.content.ContentUris;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.zalrebex.lordedex.screens.utils.InitialsAvatarBitmap;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.SaveImageWorker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.IOException;

public abstract class BaseGlideImageLoader {

    /**
     * Log tag, used only when writing the worker's bitmap file fails.
     */
    private final String TAG = BaseGlideImageLoader.class.getSimpleName();

    /**
     * Request options shared by every loader that calls apply(options); a subclass fills them in.
     */
    protected RequestOptions options;
    /**
     * Screen width in pixels, read once when the loader is constructed, so a later rotation does
     * not update it.
     */
    protected int size = LordedexMeApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    protected BitmapDrawable placeholder;
    protected int cornerSize = 15;

    /**
     * Optional; showProgress does nothing while this is null.
     */
    protected ProgressBar progressBar;

    /**
     * The thumbnail request loads the same url at a quarter of the target size (a 400x400 target
     * gives a 100x100 preview), which is then cross-faded into the full image.
     */
    protected void loadImageBase64(ImageView imageView, String url, boolean showProgress, String contactPhoto) {
        Glide.with(LordedexMeApplication.getContext())
                .load(url)
                .thumbnail(0.25f)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(options)
                .into(imageView);
    }

    /**
     * The string is resolved by whichever Glide model loaders accept String models, so a URL, a
     * file path or a content URI all work here.
     */
    public void loadImageFromPath(String path, ImageView imageView) {
        Glide.with(LordedexMeApplication.getContext())
                .load(path)
                .apply(options)
                .into(imageView);
    }

    /**
     * Skips both the memory and the disk cache and applies none of the shared options, so a file
     * rewritten at the same path is decoded fresh each time at its own size.
     */
    public void loadImageOriginalSize(String path, ImageView imageView) {
        Glide.with(LordedexMeApplication.getContext())
                .load(path)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true))
                .into(imageView);
    }

    /**
     * Byte-array overload, used by getContactPhoto to show the photo blob read from the contacts
     * provider.
     */
    private void loadImageFromPath(byte[] path, ImageView imageView) {
        Glide.with(LordedexMeApplication.getContext())
                .load(path)
                .apply(options)
                .into(imageView);
    }

    /**
     * When isBig is set, the view is switched to full width and wrapped height before the resource
     * is set, so the image keeps its aspect ratio across the width.
     */
    public void loadImageFromDrawable(ImageView imageView, int resource, boolean isBig) {
        if (isBig) {
            setBigImageView(imageView);
        }
        imageView.setImageResource(resource);
    }

    /**
     * Callback that loadImageFromUrl invokes when Glide reports a failed load.
     */
    public interface OnLoadFailed {
        void onLoadFailed();
    }

    /**
     * Decodes to a Bitmap and delivers it to a CustomTarget instead of binding the view directly.
     * Because the target is built with no size, Glide loads the image at its original size rather
     * than the view's size.
     */
    public void loadImageFromUrl(String url, final ImageView imageView, OnLoadFailed onLoadFailed) {
        Glide.with(LordedexMeApplication.getContext())
                .asBitmap()
                .load(url)
                .transition(BitmapTransitionOptions.withCrossFade())
                .apply(options)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        imageView.setImageBitmap(resource);
                    }

                    // Clearing the request leaves the view as it is.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // The callback is optional; a null one is skipped.
                        if (onLoadFailed != null) {
                            onLoadFailed.onLoadFailed();
                        }
                        // Glide only passes an error drawable if the applied options define one;
                        // without it, the view keeps its previous content.
                        if (errorDrawable != null) {
                            imageView.setImageDrawable(errorDrawable);
                        }
                    }
                });
    }

    protected void showProgress(boolean isShow) {
        if (progressBar != null) {
            if (isShow) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The name is appended to IMAGES_DIR with a ".jpg" suffix and no separator in between, so
     * "abc" checks IMAGES_DIR + "abc.jpg".
     */
    public boolean isFileExist(String fileName) {
        String path = LordedexMeStorageService.IMAGES_DIR + fileName + ".jpg";
        File file = new File(path);
        return file.exists();
    }

    /**
     * The view must already have layout params, which in practice means it is attached to a
     * parent; the parameter is the target view despite its name.
     */
    protected void setBigImageView(ImageView placeholder) {
        ViewGroup.LayoutParams layoutParams = placeholder.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        placeholder.setLayoutParams(layoutParams);
        placeholder.setAdjustViewBounds(true);
    }

    /**
     * Without READ_CONTACTS permission it returns immediately and leaves the view untouched. Every
     * fallback path draws an initials tile whose id is the name's length (a name of "Anna" gives
     * 4), so name must not be null.
     */
    protected void getContactPhoto(Long contactId, String name, ImageView imageView) {
        if (ContextCompat.checkSelfPermission(LordedexMeApplication.getContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (contactId != null && contactId > 0) {
            Long longPhotoId = contactId;

            // Builds the contact's URI and then its "photo" sub-directory, which holds the
            // contact's thumbnail row.
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, longPhotoId);
            Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

            // Only the PHOTO column is requested, so getBlob(0) below reads exactly that column.
            Cursor cursor = LordedexMeApplication.getContext().getContentResolver().query(photoUri,
                    new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO},
                    null, null, null);

            if (cursor == null) {
                imageView.setImageBitmap(loadContactInitialsBitmap(name, "", name.length()));
                return;
            }

            // The finally block closes the cursor on every path, including when reading the blob
            // throws.
            try {
                if (cursor.moveToFirst()) {
                    byte[] data = cursor.getBlob(0);

                    if (data != null) {
                        loadImageFromPath(data, imageView);
                    } else {
                        imageView.setImageBitmap(loadContactInitialsBitmap(name, "", name.length()));
                    }
                } else {
                    imageView.setImageBitmap(loadContactInitialsBitmap(name, "", name.length()));
                }
            } finally {
                cursor.close();
            }
        } else {
            imageView.setImageBitmap(loadContactInitialsBitmap(name, "", name.length()));
        }
    }

    /**
     * Builds a letter tile from the name, address and id, then passes it through
     * LordedexMeUtils.getCroppedBitmap before returning it.
     */
    protected Bitmap loadContactInitialsBitmap(String displayName, String address, long id) {
        return LordedexMeUtils.getCroppedBitmap(new InitialsAvatarBitmap(LordedexMeApplication.getContext(), false).getLetterTile(displayName, address, id));
    }

    /**
     * Applies none of the shared options, so the GIF keeps Glide's default sizing and caching.
     */
    protected void loadGif(ImageView iv, String url) {
        Glide.with(LordedexMeApplication.getContext())
                .asGif()
                .load(url)
                .into(iv);
    }

    /**
     * The bitmap is written to path first, since work input holds no pixels. The work runs only
     * once a network connection is available and receives that path under the key "filePath", so
     * renaming the key changes what it gets.
     */
    protected void initWorker(String path, Bitmap bitmap) {
        Constraints.Builder builder = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED);
        try {
            // A failed write is only logged, and the work is still queued with the same path.
            LordedexMeFileUtils.writeBitmapToFile(path, bitmap, false);
        } catch (IOException e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
        Data data = new Data.Builder().putString("filePath", path).build();
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest
                .Builder(SaveImageWorker.class)
                .setInputData(data)
                .setConstraints(builder.build())
                .build();
        // Queuing returns at once; WorkManager keeps the request and runs it when the network
        // constraint is met.
        WorkManager.getInstance().enqueue(workRequest);
    }

    /**
     * Returns true only when both drawables exist and hold equal bitmaps, or, for drawables that
     * are not bitmaps, share the same ConstantState object. An
     * empty view or an unreadable file gives false. filePath is decoded on every call, even when
     * the view has no drawable.
     */
    protected boolean equalsInstalledAndSavedDrawable(ImageView icon, String filePath) {
        Drawable drawable1 = icon.getDrawable();
        Drawable drawable2 = Drawable.createFromPath(filePath);
        if (drawable1 == null) {
            return false;
        } else if (drawable2 == null) {
            return false;
        } else if (drawable1 instanceof BitmapDrawable && drawable2 instanceof BitmapDrawable) {
            Bitmap bitmap1 = ((BitmapDrawable) drawable1).getBitmap();
            // sameAs compares dimensions, pixel config and every pixel, so the same picture at a
            // different size counts as different.
            return bitmap1 != null && bitmap1.sameAs(((BitmapDrawable) drawable2).getBitmap());
        } else {
            // Compares references, not contents.
            return drawable1.getConstantState() == drawable2.getConstantState();
        }
    }
}
