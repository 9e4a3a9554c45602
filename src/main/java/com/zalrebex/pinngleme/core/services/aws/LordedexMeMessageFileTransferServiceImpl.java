/*
 * Builds the upload or download descriptors (bucket, key, local file) for one chat message and
 * keeps the local cache directory bounded in size. For uploads, fetchTransferInfo picks the local
 * file by message type ordinal and derives the bucket and key from the sender, or from the group's
 * filed uid in a group chat. It can compress a video through the shared VideoConverter singleton
 * and rewrite it with QtFastStart, saving message status through the messaging service's storage
 * service along the way. For downloads it derives the same bucket and key, chooses a file name by
 * message type and prepares the destination file. On one branch it calls updateCache, which
 * removes week-old files and then the oldest files until the cache is under its size limit.
 * Failures are reported back through fileLoadingFailed on the messaging service.
 */
package com.zalrebex.pinngleme.core.services.aws;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.zalrebex.lordedex.utils.StorageManager;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeFileInfo;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.model.sms.enums.SAVE_OPTIONS;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMessagingService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.videoconvert.QtFastStart;
import com.zalrebex.pinngleme.core.utils.videoconvert.VideoConvertInfo;
import com.zalrebex.pinngleme.core.utils.videoconvert.VideoConverter;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LordedexMeMessageFileTransferServiceImpl extends LordedexMeFileTransferServiceImpl<LordedexMeMessage, String> {

    /**
     * Set once by the constructor; supplies the storage service, media-state broadcasts and
     * failure reporting used throughout fetchTransferInfo.
     */
    private LordedexMeMessagingService mLordedexMeMessagingService;

    private LordedexMeMessagingService getLordedexMeMessagingService() {
        return mLordedexMeMessagingService;
    }

    private void setLordedexMeMessagingService(LordedexMeMessagingService lordedexMeMessagingService) {
        this.mLordedexMeMessagingService = lordedexMeMessagingService;
    }

    public LordedexMeMessageFileTransferServiceImpl(LordedexMeMessagingService lordedexMeMessagingService) {
        this.setLordedexMeMessagingService(lordedexMeMessagingService);
    }


    @Override
    public String getId(LordedexMeMessage entity) {
        // A message is identified by its message id.
        return entity.getMsgId();
    }

    @Override
    public List<com.zalrebex.pinngleme.core.services.aws.FileTransferInfo> fetchTransferInfo(
            LordedexMeMessage entity, boolean isDownload) {

        // The upload branch returns null instead of this list when it fails or the converter is
        // busy; the download branch returns this list in all cases but one (no folders), and it is
        // left empty when building the descriptor fails.
        List<com.zalrebex.pinngleme.core.services.aws.FileTransferInfo> filesToTransfer = new ArrayList<com.zalrebex.pinngleme.core.services.aws.FileTransferInfo>();
        LordedexMeLog.d(TAG, "_fetchTransferInfo_ _isDownload = " + isDownload);
        File file = null;
        if (!isDownload) {
            String bucketToSend;
            String fileKeyToSend;
            // A missing conversation is logged and treated as a one-to-one chat, so the group-only
            // lookups below are never reached with a null conversation.
            LordedexMeConversation lordedexMeConversation = getLordedexMeMessagingService().getStorageService().getConversationItemByChat(entity.getChat());
            boolean isGroupChat = false;
            if (lordedexMeConversation != null) {
                isGroupChat = lordedexMeConversation.isGroup();
            } else {
                LordedexMeLog.d(TAG, "lordedexMeConversation is null");
            }
            File fileToSend = null;
            // Ordinals 1, 2, 4, 6, 19 and 39 send the file at the final path, 20 sends the
            // temporary path, and any other ordinal leaves the file null; a null file skips the
            // existence check below and is placed into the descriptor as is.
            switch (entity.getMsgTypeOrdinal()) {
                case 1:
                case 2:
                case 4:
                case 6:
                case 19:
                case 39:
                    fileToSend = new File(entity.getFilePath());
                    break;
                case 20:
                    fileToSend = new File(entity.getTmpFilePath());
                    break;
                default:
                    fileToSend = null;
                    break;
            }
            boolean isOjectCreated = false;
            try {
                // One-to-one example: sender alice and message id m1 give bucket "<non-group
                // bucket>/alice" and key m1, or the rel value as key for a thumbnail message.
                bucketToSend = entity.getPictureBucket(false);
                bucketToSend = bucketToSend + "/" + entity.getFrom();
                fileKeyToSend = entity.isThumbnailMessage() ? entity.getRel() : entity.getMsgId();

                if (isGroupChat) {
                    bucketToSend = entity.getPictureBucket(true);
                    // Group example: the same message gives bucket "<group bucket>/<filed uid>"
                    // and key "alice/m1", so the sender moves from the bucket into the key.
                    bucketToSend = bucketToSend + "/" + lordedexMeConversation.getLordedexMeGroup().getFiledUid();
                    if (entity.isThumbnailMessage()) {
                        fileKeyToSend = entity.getFrom() + "/" + entity.getRel();
                    } else {
                        fileKeyToSend = entity.getFrom() + "/" + entity.getMsgId();
                    }
                }

                // Only files that actually contain a video track get compressed before upload
                boolean needToConvert = false;
                // Only ordinals 2, 39 and 20 are checked, and only if the chosen file exists; the
                // has-video metadata key is non-null only when the file carries a video track.
                if (entity.getMsgTypeOrdinal() == 2 || entity.getMsgTypeOrdinal() == 39 || entity.getMsgTypeOrdinal() == 20) {
                    if (fileToSend != null && fileToSend.exists()) {
                        MediaMetadataRetriever m = new MediaMetadataRetriever();
                        boolean hasVideo;
                        try {
                            m.setDataSource(LordedexMeApplication.getContext(), Uri.fromFile(fileToSend));
                            hasVideo = (m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO) != null);
                        } finally {
                            // Releasing in finally frees the retriever even when setDataSource
                            // throws; that exception then reaches the outer catch and fails the
                            // upload.
                            m.release();
                        }
                        if (hasVideo) {
                            needToConvert = true;
                        }
                    }
                }
                if (needToConvert) {
                    // Only one conversion runs at a time: when the converter is busy, status -4 is
                    // saved and null is returned, so no descriptor is produced for this call.
                    if (VideoConverter.getInstance().isConverting()) {
                        entity.setStatus(-4);
                        getLordedexMeMessagingService().getStorageService().updateMessageStatus(entity);
                        return null;
                    } else {
                        // Status -5 is saved before conversion starts so the stored message
                        // reflects the in-progress state.
                        entity.setStatus(-5);
                        getLordedexMeMessagingService().getStorageService().updateMessageStatus(entity);
                        VideoConvertInfo convertInfo = new VideoConvertInfo();
                        convertInfo.cachePath = entity.getTmpFilePath();
                        convertInfo.originalPath = entity.getFilePath();
                        convertInfo.msg = entity;
                        // processOpenVideo fills the original and result dimensions that decide
                        // below whether conversion is attempted.
                        VideoConverter.getInstance().processOpenVideo(convertInfo, entity.getFilePath());
                        int errorCode = 0;
                        // Conversion runs only when the result width differs from the original and
                        // the API level is 18 or higher; otherwise the original file is taken,
                        // although a file already at the temp path is still preferred further
                        // down.
                        if (convertInfo.resultWidth != convertInfo.originalWidth && Build.VERSION.SDK_INT >= 18) {
                            convertInfo.estimatedSize = VideoConverter.getInstance().calculateEstimatedSize(convertInfo);
                            boolean result = VideoConverter.getInstance().convertVideo(convertInfo);
                            if (!result) {
                                errorCode = -1;
                            }
                        }
                        else {
                            errorCode = 0;
                            fileToSend = new File(entity.getFilePath());
                        }
                        // On failure the status is saved unchanged and COMPRESS_FAILED is
                        // broadcast; flow still continues to status -2 and builds a descriptor for
                        // the file chosen before conversion.
                        if (errorCode != 0) {
                            getLordedexMeMessagingService().getStorageService().updateMessageStatus(entity);
                            getLordedexMeMessagingService().broadcastMediaState(0, LordedexMeMessagingService.MediaFileState.COMPRESS_FAILED, entity.getMsgId(), entity.getMsgTypeOrdinal());
                        } else {
                            // The converter's output is expected at the temp path; when it exists
                            // it replaces the source, and the message's file size becomes that
                            // file's length.
                            File file1 = new File(entity.getTmpFilePath());
                            if (file1.exists()) {
                                fileToSend = new File(entity.getTmpFilePath());
                            }
                            if (fileToSend != null) {
                                entity.setFileSize(fileToSend.length());
                            }

                            // QtFastStart writes into a same-named file in the app cache
                            // directory; any of the three caught exceptions falls back to sending
                            // the unmodified file.
                            file = new File(LordedexMeApplication.getContext().getCacheDir(), fileToSend.getName());
                            try {
                                file.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                Log.d("FILE_UPLOAD", "LordedexMeFileTransferServiceIMPL   videoPath:  " + fileToSend);
                                Log.d("FILE_UPLOAD", "LordedexMeFileTransferServiceIMPL   videoPathTMP:  " + file);

                                QtFastStart.fastStart(fileToSend, file);
                            } catch (QtFastStart.MalformedFileException e) {
                                Log.e("QT", e.toString());
                                file = fileToSend;
                            } catch (QtFastStart.UnsupportedFileException e) {
                                Log.e("QT", e.toString());
                                file = fileToSend;
                            } catch (IOException e) {
                                Log.e("QT", e.toString());
                                file = fileToSend;
                            }

                            Log.d("FILE_UPLOAD", "LordedexMeFileTransferServiceIMPL   FINISHED QTFASTSTART:  " + file);
                            getLordedexMeMessagingService().getStorageService().updateMessageStatus(entity);
                            getLordedexMeMessagingService().broadcastMediaState(0, LordedexMeMessagingService.MediaFileState.COMPRESSED, entity.getMsgId(), entity.getMsgTypeOrdinal());
                            fileToSend = file;
                        }
                    }
                }
                // Every upload that gets this far, converted or not, is saved with status -2
                // before the descriptor is built.
                entity.setStatus(-2);
                getLordedexMeMessagingService().getStorageService().updateMessageStatus(entity);
                // A missing file throws into the catch below, which reports fileLoadingFailed and
                // makes the method return null.
                if (fileToSend != null && !fileToSend.exists()) {
                    throw new Exception("FILE TO SEND DOES NOT EXIST");
                }
                FileTransferInfo info = new FileTransferInfo();
                info.setBucket(bucketToSend);
                info.setKey(fileKeyToSend);
                info.setFile(fileToSend);
                info.setDeleteAfterDownload(false);
                filesToTransfer.add(info);
                isOjectCreated = true;
            } catch (Exception ex) {
                LordedexMeLog.e(TAG, "!!!!!Fail file upload");
                getLordedexMeMessagingService().fileLoadingFailed(entity);
                LordedexMeLog.e(TAG, ex.getMessage(), ex);
                isOjectCreated = false;
            }
            if (!isOjectCreated) {
                return null;
            }
        } else {
            // Bucket and key are derived exactly as for uploads; the remote path is only logged.
            LordedexMeConversation lordedexMeConversation = getLordedexMeMessagingService().getStorageService().getConversationItemByChat(entity.getChat());
            boolean isGroupChat = false;
            if (lordedexMeConversation != null) {
                isGroupChat = lordedexMeConversation.isGroup();
            }
            String fileBucket = entity.getPictureBucket(false);
            fileBucket = fileBucket + "/" + entity.getFrom();
            String key = entity.getMsgId();
            if (isGroupChat) {
                fileBucket = entity.getPictureBucket(true);
                fileBucket = fileBucket + "/" + lordedexMeConversation.getLordedexMeGroup().getFiledUid();
                if (entity.isThumbnailMessage()) {
                    key = entity.getFrom() + "/" + entity.getRel();
                } else {
                    key = entity.getFrom() + "/" + entity.getMsgId();
                }
            }
            String fileRemotePath = entity.getFileRemotePath();
            LordedexMeLog.i(TAG, "!!!!! start download key=" + fileRemotePath);
            boolean isOjectCreated = false;
            File dirPath = null;
            String fileName = entity.getMsgId();
            try {
                // VOICE gets .m4a, IMAGE and THUMB_IMAGE .jpg, VIDEO and THUMB_VIDEO .mp4, and
                // other types keep the bare message id; FILE parses the message info JSON with
                // Jackson to take the sender's file name.
                switch (entity.getMsgType()) {
                    case VOICE:
                        fileName += ".m4a";
                        break;
                    case FILE: {
                        ObjectMapper mapper = new ObjectMapper();
                        LordedexMeFileInfo fileInfo = mapper.readValue(entity.getMsgInfo(), new TypeReference<LordedexMeFileInfo>() {
                        });
                        fileName = getBaseFileName(fileInfo.getFullFileName(), entity.getMsgId());
                        SAVE_OPTIONS saveOption = StorageManager.getStorage(entity);
                        // The collision check looks in the directory of the chosen save option, or
                        // in INCOMING_DIR when the message is not saved.
                        fileName = checkFileNameExist(fileName, saveOption != SAVE_OPTIONS.DONT_SAVE ? LordedexMeStorageService.getDirectory(saveOption) : LordedexMeStorageService.INCOMING_DIR);
                        break;
                    }
                    case IMAGE:
                    case THUMB_IMAGE:
                        fileName += ".jpg";
                        break;
                    case THUMB_VIDEO:
                    case VIDEO:
                        fileName += ".mp4";
                        break;
                }

                // This return happens inside the try, so fileLoadingFailed is not called when the
                // folders cannot be ensured.
                boolean isCardAvaliable = LordedexMeFileUtils.checkFoldersExisting();
                if (!isCardAvaliable) {
                    LordedexMeLog.e(TAG, "CANT CREATE FILE NO PERMISSION");
                    return null;
                }
                // The stored file path joins directory and name with no separator, so the
                // directory string must already end with one; any existing file of that name is
                // deleted first.
                if (StorageManager.getStorage(entity) != SAVE_OPTIONS.DONT_SAVE) {
                    String directory = LordedexMeStorageService.getDirectory(StorageManager.getStorage(entity));
                    dirPath = new File(directory, fileName);
                    entity.setFilePath(directory + fileName);
                    boolean isdelete;
                    if (dirPath.exists()) {
                        isdelete = dirPath.delete();
                        LordedexMeLog.d(TAG, "isdelete = " + isdelete);
                    }
                }
                // When the message is not saved, dirPath stays null and the descriptor carries a
                // null file; createNewFile returns false only if the file still exists, in which
                // case the cache is trimmed, the file is truncated by opening a FileOutputStream
                // on it, and the message is marked downloaded.
                if (StorageManager.getStorage(entity) != SAVE_OPTIONS.DONT_SAVE) {
                    if (!dirPath.createNewFile()) {
                        updateCache();

                        BufferedOutputStream out = null;
                        try {
                            out = new BufferedOutputStream(new FileOutputStream(dirPath));
                            LordedexMeEngine.getInstance().getStorageService().setMessageDownloaded(entity);
                        } catch (Exception e) {
                            LordedexMeLog.e(TAG, "ufferedOutputStream e = " + e.getMessage());
                        } finally {
                            if (out != null) {
                                out.close();
                            }
                        }
                    }
                }

                FileTransferInfo info = new FileTransferInfo();
                info.setBucket(fileBucket);
                info.setKey(key);
                info.setFile(dirPath);
                info.setDeleteAfterDownload(false);
                filesToTransfer.add(info);
                isOjectCreated = true;
            } catch (Exception ex) {
                getLordedexMeMessagingService().fileLoadingFailed(entity);
                LordedexMeLog.e(TAG, ex.getMessage());
                LordedexMeLog.e(TAG, "!!!!!Fail to download file down" + fileRemotePath);
                if (dirPath != null) {
                    if (!dirPath.delete()) {
                        LordedexMeLog.e(TAG, "!!!!!Fail file can not be deleted" + LordedexMeStorageService.INCOMING_DIR + fileName);
                    }
                }
                isOjectCreated = false;
            }
            if (!isOjectCreated) {
                return filesToTransfer;
            }
        }
        return filesToTransfer;


    }

    /**
     * The cache is capped at 512,000,000 bytes: expired files go first, then the oldest entries
     * one at a time; for example 600,000,000 bytes with a 100,000,000-byte oldest file stops after
     * one deletion at 500,000,000.
     */
    private void updateCache() {
        File dir = new File(LordedexMeStorageService.getDirectory(SAVE_OPTIONS.CACHE));
        long rate = 512000000;
        deleteExpiredFiles(dir);
        long folderSize = folderSize(dir);

        while (folderSize > rate) {
            long oldestFileSize = deleteOldestFile(dir);
            folderSize = folderSize - oldestFileSize;
        }
    }

    private void deleteExpiredFiles(File dir) {
        // 604,800,000 ms is 7 × 24 × 3600 × 1000, so top-level entries whose last modification is
        // more than seven days old are deleted.
        long weekly = 604800000;
        File[] files = dir.listFiles();
        long mskolko = System.currentTimeMillis();
        for (File f : files) {
            long start = f.lastModified();
            long needtobedeleted = mskolko - start;
            if (needtobedeleted > weekly) {
                f.delete();
            }
        }
    }

    /**
     * Picks the top-level entry with the smallest lastModified and returns its length so
     * updateCache can lower its running total without measuring the folder again.
     */
    private long deleteOldestFile(File dir) {
        File[] files = dir.listFiles();
        long oldest = System.currentTimeMillis();
        File delfile = dir;
        for (File f : files) {
            long last = f.lastModified();
            if (last < oldest) {
                delfile = f;
                oldest = last;
            }
        }
        long filesize = delfile.length();
        delfile.delete();

        return filesize;
    }

    /**
     * Adds the lengths of all files in the directory and, through recursion, in every
     * subdirectory.
     */
    public static long folderSize(File directory) {
        long length = 0;
        for (File file : directory.listFiles()) {
            if (file.isFile())
                length += file.length();
            else
                length += folderSize(file);
        }
        return length;
    }

    /**
     * Keeps only the last path element, so "docs/report.pdf" becomes "report.pdf"; an empty name,
     * "." or ".." (as from "a/..") falls back to the message id.
     */
    private String getBaseFileName(String fileName, String fallback) {
        String baseName = new File(fileName).getName();
        if (baseName.isEmpty() || ".".equals(baseName) || "..".equals(baseName)) {
            return fallback;
        }
        return baseName;
    }

    /**
     * Appends a counter before the extension until no file of that name exists: "report.pdf"
     * becomes "report (1).pdf", then "report (2).pdf"; "README" becomes "README (1)", and
     * ".bashrc" becomes " (1).bashrc" because the dot sits at index 0.
     */
    private String checkFileNameExist(String fileName, String directory) {
        int dotIndex = fileName.lastIndexOf(".");
        String fname = dotIndex >= 0 ? fileName.substring(0, dotIndex) : fileName;
        String extension = dotIndex >= 0 ? fileName.substring(dotIndex) : "";
        // Now I have file name and extension separated
        int count = 0;

        // The directory is joined to the name with no separator, matching how the download file
        // path is built.
        while (new File(directory + fileName).exists()) {
            count++;
            fileName = fname + " (" + count + ")" + extension;
        }
        return fileName;
    }
}
