/*
 * Loads an avatar bitmap, either from a drawable resource or from avatar.png in the JID's group
 * chat folder. It shrinks the bitmap to at most 450 pixels wide and writes it as JPEG at quality
 * 60 to avatar_compressed.jpg in the same folder. It then decodes that file back into a JIDBitmap.
 * Implementing Callable lets ImageCompressorBitmap run it on an executor.
 */
package com.zalrebex.lordedex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalrebex.pinngleme.core.model.sms.links.JIDBitmap;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

public class ImageCompressorCalleble implements Callable<JIDBitmap> {

    private final String TAG = "IMAGE_COMPRESSOR";
    private String JID;
    /**
     * When context is set, the resource is decoded instead of the file, but output still goes to
     * the JID's folder.
     */
    private Context context;
    private int resource;



    public ImageCompressorCalleble(String JID) {
        this.JID = JID;
    }

    public ImageCompressorCalleble(String JID, Context context, int resource) {
        this.JID = JID;
        this.context = context;
        this.resource = resource;
    }

    public JIDBitmap compressAndScaleBMP() {
        // The JID is appended directly after GROUP_CHAT_DIR.
        String path = LordedexMeStorageService.GROUP_CHAT_DIR + JID + "/avatar.png";
        String pathCompressed = LordedexMeStorageService.GROUP_CHAT_DIR + JID + "/avatar_compressed" + ".jpg";

        Bitmap bmp = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Requests full 8-bit channels with alpha for the decoded bitmap.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        if (context != null) {
            bmp = BitmapFactory.decodeResource(context.getResources(), resource, options);
        } else {
            File file = new File(path);

            String filePath = file.getAbsolutePath();
            bmp = BitmapFactory.decodeFile(filePath, options);
        }

        // A missing or undecodable source yields a JIDBitmap with a null bitmap, and no file is
        // written.
        if (bmp == null) {
            return new JIDBitmap(JID, null);
        }

        int width = bmp.getWidth();
        int height = bmp.getHeight();
        Bitmap newBmp;

        // Keeps the aspect ratio with integer division: 900x600 becomes 450x300, and 1000x333
        // becomes 450x149 after truncation.
        if (width > 450) {
            // Scale down to a width of 450, keeping the aspect ratio
            newBmp = Bitmap.createScaledBitmap(bmp, 450, height * 450 / width, false);

            ByteArrayOutputStream bVuff = new ByteArrayOutputStream();
            // Compresses into memory first, so a failed encode never leaves a partly written file.
            newBmp.compress(Bitmap.CompressFormat.JPEG, 60, bVuff);
            File pathCompressedFile = new File(pathCompressed);
            try {
                // createNewFile returns false when the file exists; FileOutputStream truncates and
                // overwrites it either way. A missing folder makes this throw, which is only
                // printed.
                pathCompressedFile.createNewFile();
                try (FileOutputStream fos = new FileOutputStream(pathCompressedFile)) {
                    fos.write(bVuff.toByteArray());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Narrow images keep their size; the full-size copy is still re-encoded at JPEG
            // quality 60.
            newBmp = Bitmap.createScaledBitmap(bmp, width, height, false);

            ByteArrayOutputStream bVuff = new ByteArrayOutputStream();
            newBmp.compress(Bitmap.CompressFormat.JPEG, 60, bVuff);
            File pathCompressedFile = new File(pathCompressed);
            try {
                pathCompressedFile.createNewFile();
                try (FileOutputStream fos = new FileOutputStream(pathCompressedFile)) {
                    fos.write(bVuff.toByteArray());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The returned bitmap is decoded from the written file, so it carries the JPEG loss; if
        // writing failed, this reads any older file or yields null.
        File fileCompressed = new File(pathCompressed);
        return new JIDBitmap(JID, BitmapFactory.decodeFile(fileCompressed.getAbsolutePath()));
    }

    @Override
    public JIDBitmap call() throws Exception {
        // Runs the whole load, scale, write and reload sequence on the calling executor thread.
        return compressAndScaleBMP();
    }
}
