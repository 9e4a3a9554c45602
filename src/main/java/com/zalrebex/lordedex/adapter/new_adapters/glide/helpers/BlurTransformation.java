/*
 * A Glide bitmap transformation that blurs the decoded image with RenderScript's intrinsic blur at
 * radius 10. The RenderScript context is created once per instance and reused by every transform
 * call, while each call creates and destroys its own allocations and script.
 */
package com.zalrebex.lordedex.adapter.new_adapters.glide.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class BlurTransformation extends BitmapTransformation {

    /**
     * RenderScript context created in the constructor and shared by every transform call on this
     * instance.
     */
    private RenderScript rs;

    public BlurTransformation(Context context) {
        rs = RenderScript.create(context);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Works on a mutable ARGB_8888 copy, which matches the four-byte U8_4 element used by the
        // blur script, and leaves the pooled source bitmap unchanged. outWidth and outHeight are
        // not read, so the result has the source's size.
        Bitmap blurredBitmap = toTransform.copy(Bitmap.Config.ARGB_8888, true);

        // Allocate memory for Renderscript to work with
        Allocation input = Allocation.createFromBitmap(
                rs,
                blurredBitmap,
                Allocation.MipmapControl.MIPMAP_FULL,
                Allocation.USAGE_SHARED
        );
        // The output allocation has the same type, and so the same size and format, as the input,
        // so copyTo can write it back into the same bitmap.
        Allocation output = Allocation.createTyped(rs, input.getType());

        // Load up an instance of the specific script that we want to use.
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setInput(input);

        // Set the blur radius
        script.setRadius(10);

        // Start the ScriptIntrinisicBlur
        script.forEach(output);

        // Copy the output to the blurred bitmap
        output.copyTo(blurredBitmap);

        // The script and both allocations are released after each call; the shared RenderScript
        // context is kept for the next transform.
        script.destroy();
        output.destroy();
        input.destroy();
        return blurredBitmap;
    }
}
