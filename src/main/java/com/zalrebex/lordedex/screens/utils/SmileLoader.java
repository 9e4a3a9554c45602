/*
 * Loads drawable resources through ImageLoader: the decode step turns an Integer resource id into
 * a bitmap, and the resource setter applies ids directly. getContactBitmapImage also decodes a
 * downsampled image from a content URI and crops it to a circle.
 */
package com.zalrebex.lordedex.screens.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.widget.ImageView;

import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.FileDescriptor;

public class SmileLoader extends ImageLoader {
    /**
     * Uses ImageLoader's simple name, so this class logs under the base class's tag.
     */
    private static final String TAG = ImageLoader.class.getSimpleName();
    private final Context mContext;

    private static SmileLoader sAvatarLoader;

    public SmileLoader(Context context) {
        super(context,true,true);
        mContext = context;
    }

    @Override public Bitmap processBitmap(Object data) {
        Bitmap bitmap = null;
        try {
            // data must be an Integer resource id; a cast or decode exception is logged and null
            // is returned.
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), (Integer) data);
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.toString());
        }
        return bitmap;
    }

    @Override protected void setImageResource(ImageView view, int resId) {
        view.setImageResource(resId);
    }

    protected Bitmap getContactBitmapImage(Uri contactUri, int width, int height) {
        Bitmap bitmap = null;
        AssetFileDescriptor afd = null;
        try {
            Uri uri = contactUri;
            ContentResolver contentResolver = LordedexMeApplication.getContext().getContentResolver();
            afd = contentResolver.openAssetFileDescriptor(uri, "r");
            if (afd != null) {
                FileDescriptor fileDescriptor = afd.getFileDescriptor();
                bitmap = decodeSampledBitmapFromDescriptor(fileDescriptor, height, width);
                // Circle crop: the output has the same size as the bitmap and only pixels inside
                // the circle are drawn. Example: a 200x300 bitmap gets a radius-100 circle centred
                // at (100, 150), and the rest stays transparent.
                Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Paint paint = new Paint();
                paint.setShader(shader);
                Canvas c = new Canvas(output);
                c.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
                return output;
            }
        } catch (Exception e) {
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

}
