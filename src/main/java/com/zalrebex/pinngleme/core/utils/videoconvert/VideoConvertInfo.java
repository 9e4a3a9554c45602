/*
 * Carries the settings and measurements of one video conversion as public mutable fields with no
 * logic: the source message, paths, start and end times, rotation, original and result sizes and
 * bitrates, byte sizes and duration.
 */
package com.zalrebex.pinngleme.core.utils.videoconvert;

import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;

public class VideoConvertInfo {
   public LordedexMeMessage msg;
   public String originalPath;
   public String cachePath;
   public long startTime;
   public long endTime;
   public int rotationValue;
   public int originalWidth;
   public int originalHeight;
   public int resultWidth;
   public int resultHeight;
   public int bitrate;
   public int originalBitrate;
   public long originalSize;
   public long videoFramesSize;
   public long audioFramesSize;
   public long estimatedSize;
   public float videoDuration;

   public VideoConvertInfo() {
   }
}
