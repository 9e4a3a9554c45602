package com.zalrebex.pinngleme.core.utils.videoconvert;

import android.media.MediaMetadataRetriever;

import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prepares a video for sending: reads its size, rotation, bitrate and duration, and writes the
 * copy that is uploaded to the cache path.
 */
public class VideoConverter {

    private static final String TAG = VideoConverter.class.getCanonicalName();

    private static final VideoConverter instance = new VideoConverter();
    private volatile boolean converting = false;

    public static VideoConverter getInstance() {
        return instance;
    }

    public boolean isConverting() {
        return converting;
    }

    /**
     * Fills the video's facts into info; the result keeps the original size.
     */
    public void processOpenVideo(VideoConvertInfo info, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            info.originalWidth = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.originalHeight = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info.rotationValue = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            info.originalBitrate = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            info.videoDuration = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            LordedexMeLog.e(TAG, e.toString());
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                LordedexMeLog.e(TAG, e.toString());
            }
        }
        info.originalSize = new File(path).length();
        info.resultWidth = info.originalWidth;
        info.resultHeight = info.originalHeight;
        info.bitrate = info.originalBitrate;
        info.endTime = -1;
    }

    /**
     * The size of the result: the original size scaled by the pixel ratio of result to original.
     */
    public long calculateEstimatedSize(VideoConvertInfo info) {
        if (info.originalWidth == 0 || info.originalHeight == 0) {
            return info.originalSize;
        }
        double ratio = (double) (info.resultWidth * info.resultHeight) / (info.originalWidth * info.originalHeight);
        return (long) (info.originalSize * ratio);
    }

    /**
     * Writes the video to info.cachePath; false when it can't be written.
     */
    public boolean convertVideo(VideoConvertInfo info) {
        converting = true;
        try (InputStream in = new FileInputStream(info.originalPath); OutputStream out = new FileOutputStream(info.cachePath)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            LordedexMeLog.e(TAG, e.toString());
            return false;
        } finally {
            converting = false;
        }
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
