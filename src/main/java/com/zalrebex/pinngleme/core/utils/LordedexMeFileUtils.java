package com.zalrebex.pinngleme.core.utils;

import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import com.zalrebex.pinngleme.core.enums.FileExtensionType;
import java.util.Locale;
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
    /**
     * Longest side of an image decoded for display, in pixels: the texture size every GL device draws.
     */
    public static final int MAX_TEXTURE_SIZE = 2048;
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
    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Options holding the image's size (outWidth, outHeight), read without decoding it; a decode
     * with them after inSampleSize is set returns the bitmap.
     */
    public static BitmapFactory.Options getBitmapOptions(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
            if (stream == null) {
                throw new IOException("cannot open " + uri);
            }
            BitmapFactory.decodeStream(stream, null, options);
        }
        options.inJustDecodeBounds = false;
        return options;
    }

    public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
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
    public static Bitmap scaleImageMinimum(String path, int minDim) throws IOException {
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
                String base = output.getCanonicalPath();
                String target = file.getCanonicalPath();
                if (!target.equals(base) && !target.startsWith(base + File.separator)) {
                    throw new IOException("zip entry outside the output folder: " + entry.getName());
                }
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

    /**
     * Side of a gallery grid cell's thumbnail.
     */
    public static final int GRID_VIEW_IMAGE_SIZE = 300;

    private static final String[] AUDIO_TYPES = {"MP3", "M4A", "AAC", "OGG", "WAV", "AMR", "3GP", "FLAC"};

    /**
     * The type of a file from its type or name ("pdf", "report.PDF"): a known document or image
     * type, AUDIO for sound files, UNSUPPORTED_DOCUMENT for any other, UNKNOWN without one.
     */
    public static FileExtensionType getFileExtensionType(String fileTypeOrName) {
        if (fileTypeOrName == null || fileTypeOrName.isEmpty()) {
            return FileExtensionType.UNKNOWN;
        }
        String type = fileTypeOrName.substring(fileTypeOrName.lastIndexOf('.') + 1).toUpperCase(Locale.ENGLISH);
        if (type.equals("JPEG")) {
            type = "JPG";
        }
        for (FileExtensionType extensionType : FileExtensionType.values()) {
            if (extensionType.getTypeStr().equals(type)) {
                return extensionType;
            }
        }
        for (String audioType : AUDIO_TYPES) {
            if (audioType.equals(type)) {
                return FileExtensionType.AUDIO;
            }
        }
        return FileExtensionType.UNSUPPORTED_DOCUMENT;
    }

    public static boolean isSupportedImageType(String path) {
        FileExtensionType type = getFileExtensionType(path);
        return type == FileExtensionType.JPG || type == FileExtensionType.PNG || type == FileExtensionType.BPM || type == FileExtensionType.GIF;
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * The assets folder of the default stickers for this screen's density ("mdpi" ... "xxhdpi").
     */
    public static String getAssetsDensityName(Context context) {
        return getDensityName(context).substring(1);
    }

    public static Bitmap openImage(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * The image scaled so its width is width.
     */
    public static Bitmap scaleImageFromPath(String path, int width) throws IOException {
        Bitmap bitmap = decodeSampledBitmapFromResource(path, width, width);
        if (bitmap == null) {
            return null;
        }
        float scale = (float) width / bitmap.getWidth();
        return Bitmap.createScaledBitmap(bitmap, width, Math.round(bitmap.getHeight() * scale), true);
    }

    /**
     * Writes the bitmap as a JPEG of quality 100, then recycles it if asked.
     */
    public static void writeBitmapToFileHighCompress(String path, Bitmap bitmap, boolean recycle) {
        if (bitmap == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            LordedexMeLog.e("LordedexMeFileUtils", e.getMessage());
        }
        if (recycle) {
            bitmap.recycle();
        }
    }

    /**
     * The bitmap cut to a circle; the border (in pixels) is left transparent.
     */
    public static Bitmap CircleBitmap(Bitmap bitmap, int border) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - border, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return output;
    }

    /**
     * The bitmap in shades of grey.
     */
    public static Bitmap convertToBlackWhite(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /**
     * The thumbnail that travels inside a message as Base64, or null.
     */
    public static Bitmap createThumbnailBitmapFromBase64(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * A chat background image; low quality decodes it at half size.
     */
    public static Bitmap getChatDefaultBackgroundBitmap(String path, boolean lowQuality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = lowQuality ? 2 : 1;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The image scaled to THUMBNAIL_SIZE wide, with rounded corners of radius (dp).
     */
    public static Bitmap getRoundedCornerBitmapResise(Bitmap bitmap, int radius, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        float scale = (float) THUMBNAIL_SIZE * density / bitmap.getWidth();
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        return roundCorners(scaled, radius * density);
    }

    /**
     * The image scaled to THUMBNAIL_SIZE high, with rounded corners.
     */
    public static Bitmap getRoundedCornerBitmapResiseHeight(Bitmap bitmap, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        float scale = (float) THUMBNAIL_SIZE * density / bitmap.getHeight();
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        return roundCorners(scaled, 15 * density);
    }

    /**
     * The image with rounded corners of radius (px).
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        return roundCorners(bitmap, radius);
    }

    private static Bitmap roundCorners(Bitmap bitmap, float radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /**
     * A size in bytes as text: "512 B", "1.5 kB" (si: powers of 1000) or "1.5 KiB" (powers of
     * 1024).
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.getDefault(), "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }

    public static String humanReadableByteCount(Long bytes, boolean si) {
        return humanReadableByteCount(bytes == null ? 0L : bytes.longValue(), si);
    }

    /**
     * A duration in milliseconds as "m:ss", or "h:mm:ss" from an hour on.
     */
    public static String humanReadableDuration(long durationMillis) {
        long seconds = durationMillis / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.getDefault(), "%d:%02d", minutes, seconds % 60);
    }

    /**
     * The file path of a content or file uri, or null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            LordedexMeLog.e("LordedexMeFileUtils", e.getMessage());
        }
        return null;
    }

    /**
     * Opens the document in an app that shows its type; without one nothing opens.
     */
    public static void openDocument(String path, FragmentActivity activity) {
        if (activity == null || path == null) {
            return;
        }
        File file = new File(path);
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType != null ? mimeType : "*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LordedexMeLog.e("LordedexMeFileUtils", e.getMessage());
        }
    }
}
