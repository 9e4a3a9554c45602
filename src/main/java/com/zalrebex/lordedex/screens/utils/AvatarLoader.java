/*
 * Loads contact avatars as circular bitmaps, keyed by a contact id. processBitmap first reads the
 * contact's looked-up photo through getContactBitmapImage, which already clips it to a circle. If
 * that gives nothing, it opens the contact's photo stream, decodes it, and clips the result to a
 * circle with a mask. A shared instance is kept for callers that use getInstance.
 */
package com.zalrebex.lordedex.screens.utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ImageView;

import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.utils.LordedexMeContactUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.IOException;
import java.io.InputStream;

public class AvatarLoader extends ImageLoader {
    private static final String TAG = ImageLoader.class.getSimpleName();
    private static AvatarLoader sAvatarLoader;
    private final Context mContext;

    /**
     * Builds the shared loader lazily on the first call; later calls return that same instance and
     * ignore their arguments.
     */
    public static AvatarLoader getInstance(Context context, int width, int heigt) {
        if (sAvatarLoader == null) {
            sAvatarLoader = new AvatarLoader(context, width, heigt);

        }
        return sAvatarLoader;
    }


    public AvatarLoader(Context context, int createNumColumn, int heightForYourDeviceScreen) {
        super(context, true, true);
        mContext = context;
        setLoadingImage(heightForYourDeviceScreen);
    }

    @Override
    public Bitmap processBitmap(Object data) {
        // data must be a Long contact id; any other type throws ClassCastException here.
        Long contactID = (Long) data;
        Uri uri = LordedexMeContactUtils.getContactLookedUpImageUri(contactID);
        Bitmap photo = getContactBitmapImage(uri, mImageSize, mImageSize);

        // A non-null photo from the first read is returned as is, since getContactBitmapImage has
        // already rounded it.
        if (photo == null) {
            InputStream input = ContactsContract.Contacts
                    .openContactPhotoInputStream(
                            LordedexMeApplication.getContext()
                                    .getContentResolver(),
                            ContentUris
                                    .withAppendedId(
                                            ContactsContract.Contacts.CONTENT_URI,
                                            contactID));
            if (input != null) {
                photo = BitmapFactory.decodeStream(input);
                try {
                    input.close();
                } catch (IOException e) {
                    LordedexMeLog.i(TAG, e.getMessage(), e);
                }
            } else {
                // With no photo stream, the looked-up URI is read once more, and any result from
                // it is masked again below.
                photo = getContactBitmapImage(uri, mImageSize, mImageSize);
            }

            if (photo != null) {
                // An opaque circle of radius width/2 is drawn on a transparent canvas, then the
                // photo is drawn over it with SRC_IN, so only pixels inside the circle keep the
                // photo. For a 96x64 photo the circle is centred at (48, 32) with radius 48, so
                // the image edges cut off its top and bottom.
                Bitmap roundPhoto = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(roundPhoto);
                Paint paint = new Paint();
                Rect photoRect = new Rect(0, 0, photo.getWidth(), photo.getHeight());
                paint.setAntiAlias(true);
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(0xff424242);
                canvas.drawCircle(photo.getWidth() / 2, photo.getHeight() / 2, photo.getWidth() / 2, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                canvas.drawBitmap(photo, photoRect, photoRect, paint);
                photo = roundPhoto;
            }
        }

        return photo;
    }

    @Override
    protected void setImageResource(ImageView imageView, int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * Opens uri read-only, decodes a sampled bitmap near the requested size, and returns it
     * painted as a circle through a clamped BitmapShader. Any exception gives null, and the
     * descriptor is closed in every case.
     */
    protected Bitmap getContactBitmapImage(Uri uri, int reqHeight, int reqWidth) {
        AssetFileDescriptor fd = null;
        try {
            fd = LordedexMeApplication.getContext().getContentResolver().openAssetFileDescriptor(uri, "r");
            if (fd != null) {
                Bitmap bmp = decodeSampledBitmapFromDescriptor(fd.getFileDescriptor(),
                        reqWidth, reqHeight);
                Bitmap output = Bitmap.createBitmap(bmp.getWidth(),
                        bmp.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);

                final Shader shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                final Paint paint = new Paint();
                paint.setShader(shader);
                canvas.drawCircle(bmp.getWidth() / 2, bmp.getHeight() / 2, bmp.getWidth() / 2,
                        paint);
                return output;
            }
        }
        catch (Exception e) {}
        finally {
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException e) {
                    LordedexMeLog.i(TAG, e.getMessage(), e);
                }
            }
        }
        return null;
    }
}
