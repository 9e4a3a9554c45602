/*
 * Builds transfer descriptors for a contact profile's small and original images. Each image is
 * included only when its remote path is non-null, and all of them use one fixed bucket with the
 * remote path as the key. Uploads point at the images' existing local storage paths. Downloads
 * first prepare an empty local .png under the profile image directory through
 * createAndGetFileAndDirs. A profile is identified by its number.
 */
package com.zalrebex.pinngleme.core.services.aws;

import com.zalrebex.pinngleme.core.model.contact.Profile;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ProfileTransferServiceImpl extends LordedexMeFileTransferServiceImpl<Profile, String> {


    @Override
    public String getId(Profile entity) {

        return entity.getNumber();
    }

    @Override
    public List<com.zalrebex.pinngleme.core.services.aws.FileTransferInfo> fetchTransferInfo(
            Profile entity, boolean isDownload) {

        // Holds zero, one or two entries, with the small image always before the original.
        List<com.zalrebex.pinngleme.core.services.aws.FileTransferInfo> filesToTransfer = new ArrayList<com.zalrebex.pinngleme.core.services.aws.FileTransferInfo>();
        if (!isDownload) {
            if (entity.getSmallImageAwsRemotePath() != null) {
                File file = new File(entity.getSmallFilePathInStorage());
                FileTransferInfo info = new FileTransferInfo();
                info.setBucket("whitel/lordedex/pinngleprofile");
                info.setKey(entity.getSmallImageAwsRemotePath());
                info.setFile(file);
                info.setDeleteAfterDownload(false);
                filesToTransfer.add(info);
            }
            if (entity.getOriginalImageAwsRemotePath() != null) {
                File file = new File(entity.getOriginalFilePathInStorage());
                FileTransferInfo info = new FileTransferInfo();
                info.setBucket("whitel/lordedex/pinngleprofile");
                info.setKey(entity.getOriginalImageAwsRemotePath());
                info.setFile(file);
                info.setDeleteAfterDownload(false);
                filesToTransfer.add(info);
            }
        } else {
            // An exception while preparing a file is logged and the entries added so far are
            // returned, so if the small image succeeds and the original fails, the list has one
            // entry.
            try {
                if (entity.getSmallImageAwsRemotePath() != null) {
                    File file = createAndGetFileAndDirs(entity.getSmallImageAwsRemotePath(), entity.getNumber());
                    FileTransferInfo info = new FileTransferInfo();
                    info.setBucket("whitel/lordedex/pinngleprofile");
                    info.setKey(entity.getSmallImageAwsRemotePath());
                    info.setFile(file);
                    info.setDeleteAfterDownload(false);
                    filesToTransfer.add(info);
                }
                if (entity.getOriginalImageAwsRemotePath() != null) {
                    File file = createAndGetFileAndDirs(entity.getOriginalImageAwsRemotePath(), entity.getNumber());
                    FileTransferInfo info = new FileTransferInfo();
                    info.setBucket("whitel/lordedex/pinngleprofile");
                    info.setKey(entity.getOriginalImageAwsRemotePath());
                    info.setFile(file);
                    info.setDeleteAfterDownload(false);
                    filesToTransfer.add(info);
                }
            } catch (Exception e) {
                LordedexMeLog.e(TAG, "fetchTransferInfo Exception = " + e.toString() + " getNumber = " + entity.getNumber() + " getSmallImageAwsRemotePath = " + entity.getSmallImageAwsRemotePath() + " getOriginalImageAwsRemotePath = " + entity.getOriginalImageAwsRemotePath());
            }
        }
        return filesToTransfer;
    }

    /**
     * The file path is PROFILE_IMAGE_DIR + remote path + ".png", while the created directory is
     * PROFILE_IMAGE_DIR + number + "/"; the file lands in that directory only when the remote path
     * starts with the number and a slash, for example number 123 and remote path "123/small" give
     * ".../123/small.png".
     */
    private File createAndGetFileAndDirs(String fieName, String number) throws IOException {
        LordedexMeFileUtils.checkFoldersExisting();

        String imagePath = LordedexMeStorageService.PROFILE_IMAGE_DIR + fieName + ".png";
        String dirPath = LordedexMeStorageService.PROFILE_IMAGE_DIR + number + "/";
        File fileVideo = new File(imagePath);

        File directory = new File(dirPath);
        if (!directory.exists()) {
            boolean isdirectorycreated = directory.mkdirs();
            LordedexMeLog.d(TAG, "createAndGetFileAndDirs isdirectorycreated = " + isdirectorycreated);
        }

        // createNewFile returns false for an existing file, which is then truncated by opening an
        // output stream on it; an IOException from createNewFile propagates to the caller's catch,
        // while a failure to open the stream is logged and the file is still returned.
        if (!fileVideo.createNewFile()) {
            OutputStream os;
            try {
                os = new BufferedOutputStream(new FileOutputStream(fileVideo));
            } catch (Exception e) {
                LordedexMeLog.e(TAG, "downloadProfileImageFromAmazon Exception = " + e.toString());
                return fileVideo;
            }
            os.close();
        }
        return fileVideo;
    }

}
