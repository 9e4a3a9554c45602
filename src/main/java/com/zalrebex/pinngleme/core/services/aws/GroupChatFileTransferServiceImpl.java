/*
 * Builds the transfer list for a group conversation's avatar and image, using the group id as the
 * transfer id. Remote keys are the group's filed uid followed by "/profile/avatar" or
 * "/profile/image". Local paths are GROUP_CHAT_DIR plus the uid plus "/avatar.png" or
 * "/image.png"; for example, uid "g1" gives "g1/profile/avatar" and GROUP_CHAT_DIR +
 * "g1/avatar.png". A download always lists both entries when the uid is known, whether or not the
 * local files exist, while an upload lists only the files present on disk.
 */
package com.zalrebex.pinngleme.core.services.aws;

import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GroupChatFileTransferServiceImpl extends LordedexMeFileTransferServiceImpl<LordedexMeConversation, Long> {

    @Override
    public Long getId(LordedexMeConversation elem) {
        // The group id serves as the Long id for a conversation.
        return elem.getGroupId();
    }

    @Override
    public List<FileTransferInfo> fetchTransferInfo(LordedexMeConversation conversation, boolean isDownload) {

        List<FileTransferInfo> myFiles = new ArrayList<>();

        if (isDownload) {

            // A null conversation, group or uid yields an empty list instead of an exception.
            if (conversation != null && conversation.getLordedexMeGroup() != null && conversation.getLordedexMeGroup().getFiledUid() != null) {
                String avatarKey = conversation.getLordedexMeGroup().getFiledUid() + "/profile/avatar";
                String avatarFilePath = LordedexMeStorageService.GROUP_CHAT_DIR + conversation.getLordedexMeGroup().getFiledUid() + "/avatar.png";
                File avatarFileTarget = new File(avatarFilePath);
                FileTransferInfo avatarFile = new FileTransferInfo();
                avatarFile.setBucket("whitel/lordedex/pinnglegroupfiletransfer");

                avatarFile.setKey(avatarKey);
                avatarFile.setFile(avatarFileTarget);
                avatarFile.setDeleteAfterDownload(false);
                myFiles.add(avatarFile);

                String imageKey = conversation.getLordedexMeGroup().getFiledUid() + "/profile/image";
                String imageFilePath = LordedexMeStorageService.GROUP_CHAT_DIR + conversation.getLordedexMeGroup().getFiledUid() + "/image.png";
                File imageFileTarget = new File(imageFilePath);
                FileTransferInfo imageFile = new FileTransferInfo();
                imageFile.setBucket("whitel/lordedex/pinnglegroupfiletransfer");
                imageFile.setKey(imageKey);
                imageFile.setFile(imageFileTarget);
                imageFile.setDeleteAfterDownload(false);
                myFiles.add(imageFile);
            }

            return myFiles;
        } else {
            // The upload branch has no null checks, so the conversation and its group must both be
            // present.
            LordedexMeLog.i(TAG, "uploading group avatars");

            String avatarKey = conversation.getLordedexMeGroup().getFiledUid() + "/profile/avatar";
            String imageKey = conversation.getLordedexMeGroup().getFiledUid() + "/profile/image";
            String avatarFilePath = getGroupAvatarPath(conversation);

            // A missing local file is only logged and skipped, so the upload list may hold zero,
            // one or two entries.
            if (avatarFilePath != null) {
                FileTransferInfo avatarFile = new FileTransferInfo();
                avatarFile.setBucket("whitel/lordedex/pinnglegroupfiletransfer");
                avatarFile.setKey(avatarKey);
                avatarFile.setFile(new File(avatarFilePath));
                avatarFile.setDeleteAfterDownload(false);
                myFiles.add(avatarFile);
            } else {
                LordedexMeLog.e(TAG, "NO GROUP AVATAR FOUND TO UPLOAD");
            }
            String imageFilePath = getGroupImagePath(conversation);
            if (imageFilePath != null) {
                FileTransferInfo imageFile = new FileTransferInfo();
                imageFile.setBucket("whitel/lordedex/pinnglegroupfiletransfer");
                imageFile.setKey(imageKey);
                imageFile.setFile(new File(imageFilePath));
                imageFile.setDeleteAfterDownload(false);
                myFiles.add(imageFile);
            } else {
                LordedexMeLog.e(TAG, "NO GROUP IMAGE FOUND TO UPLOAD");
            }
            return myFiles;
        }
    }

    /**
     * Returns the avatar path only when that file exists, otherwise null, which tells the caller
     * to skip the upload.
     */
    private String getGroupAvatarPath(LordedexMeConversation lordedexMeConversation) {
        String filePath = LordedexMeStorageService.GROUP_CHAT_DIR + lordedexMeConversation.getLordedexMeGroup().getFiledUid() + "/avatar.png";
        boolean isExist = new File(filePath).exists();
        if (isExist) {
            return filePath;
        }
        return null;
    }

    /**
     * Same existence check as getGroupAvatarPath, applied to the group image file.
     */
    private String getGroupImagePath(LordedexMeConversation lordedexMeConversation) {
        String filePath = LordedexMeStorageService.GROUP_CHAT_DIR + lordedexMeConversation.getLordedexMeGroup().getFiledUid() + "/image.png";
        boolean isExist = new File(filePath).exists();
        if (isExist) {
            return filePath;
        }
        return null;
    }
}
