/*
 * Loads contact avatars the way AvatarLoader does, but returns the decoded, downsampled photo
 * without any circular crop, or null when the URI cannot be opened.
 */
package com.zalrebex.lordedex.screens.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.zalrebex.pinngleme.LordedexMeApplication;

import java.io.FileNotFoundException;
import java.io.IOException;

public class SquareAvatarLoade extends AvatarLoader {

    public SquareAvatarLoade(Context context, int width, int height) {
        super(context, width, height);
    }

    @Override
    public Bitmap getContactBitmapImage(Uri contactUri, int width, int height) {

        AssetFileDescriptor afd = null;
        try {
            // A missing file is only logged; afd then stays null and the method returns null.
            afd = LordedexMeApplication.getContext().getContentResolver().openAssetFileDescriptor(contactUri, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (afd == null) {
            return null;
        }
        try {
            return decodeSampledBitmapFromDescriptor(afd.getFileDescriptor(), width, height);
        } finally {
            try {
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
