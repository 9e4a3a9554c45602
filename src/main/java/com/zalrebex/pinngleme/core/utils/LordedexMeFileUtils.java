package com.zalrebex.pinngleme.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The engine's file helpers: its folders, image scaling and compression, bitmap files, zip
 * archives of sticker buckets.
 */
public class LordedexMeFileUtils {

    private static final String TAG = LordedexMeFileUtils.class.getCanonicalName();

    /**
     * Longest side of a message thumbnail, in pixels.
     */
    public static final int THUMBNAIL_SIZE = 200;
    /**
     * Longest side of an image sent as a file, in pixels.
     */
    public static final int FILE_MAX_DIM = 1280;
    private static final int THUMBNAIL_IN_MSG_INFO_SIZE = 40;

    /**
     * Creates the engine's folders when absent; false when one can't be made.
     */
    public static boolean checkFoldersExisting() {
        String[] folders = {LordedexMeStorageService.PINNGLEME_DIR, LordedexMeStorageService.TEMP_DIR,
                LordedexMeStorageService.INCOMING_DIR, LordedexMeStorageService.STICKERS_DIR,
                LordedexMeStorageService.PROFILE_IMAGE_DIR, LordedexMeStorageService.GROUP_CHAT_DIR,
                LordedexMeStorageService.BACKGROUNDS_DIR, LordedexMeStorageService.THUMB_BACKGROUNDS_DIR};
        boolean ok = true;
        for (String folder : folders) {
            File dir = new File(folder);
            ok &= dir.isDirectory() || dir.mkdirs();
        }
        return ok;
    }

    /**
     * The density suffix of sticker and background folders: "/mdpi", "/hdpi", "/xhdpi" or "/xxhdpi".
     */
    public static String getDensityName(Context context) {
        int density = context.getResources().getDisplayMetrics().densityDpi;
        if (density <= DisplayMetrics.DENSITY_MEDIUM) {
            return "/mdpi";
        } else if (density <= DisplayMetrics.DENSITY_HIGH) {
            return "/hdpi";
        } else if (density <= DisplayMetrics.DENSITY_XHIGH) {
            return "/xhdpi";
        }
        return "/xxhdpi";
    }

    /**
     * The chat backgrounds bucket for this screen's density.
     */
    public static String getBackgroundsBucketDestination() {
        return "backgrounds" + getDensityName(com.zalrebex.pinngleme.LordedexMeApplication.getContext());
    }

    public static void writeBitmapToFile(String path, Bitmap bitmap) throws IOException {
        writeBitmapToFile(path, bitmap, true);
    }

    /**
     * Writes the bitmap as JPEG (PNG for ".png" paths); recycles it afterwards when asked.
     */
    public static void writeBitmapToFile(String path, Bitmap bitmap, boolean recycle) throws IOException {
        if (bitmap == null || path == null) {
            return;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            bitmap.compress(format, 90, out);
        }
        if (recycle) {
            bitmap.recycle();
        }
    }

    /**
     * Copies an image into folder/name.png, as PNG.
     */
    public static void copyFileToPNG(String sourcePath, String folder, String name) {
        Bitmap bitmap = BitmapFactory.decodeFile(sourcePath);
        if (bitmap != null) {
            new File(folder).mkdirs();
            try {
                writeBitmapToFile(folder + "/" + name + ".png", bitmap);
            } catch (IOException e) {
                LordedexMeLog.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Deletes a file or a folder with all it holds.
     */
    public static boolean deleteDirectory(File path) {
        if (path.isDirectory()) {
            File[] children = path.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteDirectory(child);
                }
            }
        }
        return path.delete();
    }

    /**
     * The files and folders directly in a folder; empty when it does not exist.
     */
    public static List<File> getFileCount(String path) {
        List<File> result = new ArrayList<>();
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                result.add(file);
            }
        }
        return result;
    }

    public static String getTextFromFile(String path) {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
        } catch (IOException e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
        return text.toString();
    }

    /**
     * The sample size that brings the image's sides near the wanted ones without going below.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The image scaled so its longest side is maxDim.
     */
    public static Bitmap scaleImage(String path, int maxDim) throws IOException {
        Bitmap bitmap = decodeSampledBitmapFromResource(path, maxDim, maxDim);
        return bitmap == null ? null : scaleToMax(bitmap, maxDim);
    }

    /**
     * The image scaled so its shortest side is minDim.
     */
    public static Bitmap scaleImageMinimum(String path, int minDim) {
        Bitmap bitmap = decodeSampledBitmapFromResource(path, minDim, minDim);
        if (bitmap == null) {
            return null;
        }
        float scale = (float) minDim / Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }

    private static Bitmap scaleToMax(Bitmap bitmap, int maxDim) {
        float scale = (float) maxDim / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }

    /**
     * A video frame scaled so its longest side is size.
     */
    public static Bitmap getResizeVideoBitmap(Bitmap bitmap, int size, Context context) {
        return bitmap == null ? null : scaleToMax(bitmap, size);
    }

    /**
     * Writes the image, scaled to FILE_MAX_DIM, into the temp folder under fileName for sending.
     */
    public static void scaleImageForSendingFile(Context context, String path, String fileName) throws IOException {
        Bitmap bitmap = scaleImage(path, FILE_MAX_DIM);
        if (bitmap != null) {
            writeBitmapToFile(LordedexMeStorageService.TEMP_DIR + fileName, bitmap);
        }
    }

    /**
     * Copies the recorded audio into the temp folder under fileName; the recording is removed when
     * deleteSource is set.
     */
    public static void writeAudioTemp(String fileName, boolean deleteSource) {
        File source = new File(LordedexMeStorageService.RECORD_DIR + fileName);
        File target = new File(LordedexMeStorageService.TEMP_DIR + fileName);
        target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        } catch (IOException e) {
            LordedexMeLog.e(TAG, e.getMessage());
            return;
        }
        if (deleteSource) {
            source.delete();
        }
    }

    /**
     * A tiny JPEG of the message's image or video thumbnail, as Base64, for its msgInfo.
     */
    public static String compressThumbnailForMsgInfo(LordedexMeMessage message) {
        Bitmap bitmap = BitmapFactory.decodeFile(message.getThumbPath());
        if (bitmap == null) {
            return "";
        }
        Bitmap small = scaleToMax(bitmap, THUMBNAIL_IN_MSG_INFO_SIZE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        small.compress(Bitmap.CompressFormat.JPEG, 50, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap newDecodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap newDecodeStream(InputStream stream) {
        return BitmapFactory.decodeStream(stream);
    }

    /**
     * Unpacks a zip archive into a folder; false when it can't be read.
     */
    public static boolean mUnpackZipFile(String zipPath, String outputFolder) {
        File output = new File(outputFolder);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(output, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        copy(zip, out);
                    }
                }
                zip.closeEntry();
            }
            return true;
        } catch (IOException e) {
            LordedexMeLog.e(TAG, e.getMessage());
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
