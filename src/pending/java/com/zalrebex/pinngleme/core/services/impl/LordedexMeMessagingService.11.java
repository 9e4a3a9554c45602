package com.zalrebex.pinngleme.core.services.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.MessageEvent;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.SynchronizationManager;
import me.lordedex.core_utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeGroup;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeOfflineMessageItem;
import com.zalrebex.pinngleme.core.services.ILordedexMeMessagingService;
import com.zalrebex.pinngleme.core.services.ILordedexMeStorageService;
import com.zalrebex.pinngleme.core.services.aws.interfaces.AwsEventCallback;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.wrapper.MessagingCallback;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class LordedexMeMessagingService extends LordedexMeBaseService implements ILordedexMeMessagingService {

    private static final String TAG = LordedexMeMessagingService.class.getCanonicalName();
    /**
     * Held for a whole GroupCheckThread pass, so two passes never replay group changes at the same
     * time.
     */
    private final Object groupLockObj = new Object();
    private Context context = LordedexMeApplication.getContext();
    private ILordedexMeStorageService mStorageService = LordedexMeEngine.getInstance().getStorageService();


    /**
     * Replays each group's pending state changes to the server. A pass is skipped entirely when
     * signalling is not registered or there is no network.
     */
    private class GroupCheckThread extends Thread {
        @Override
        public void run() {
            if (!getSignallingService().isRegistered() || !LordedexMeApplication.isNetworkConnected()) {
                LordedexMeLog.i(TAG, "GroupCheckThread NOT REGISTERED, SKIPPING");
                return;
            }

            LordedexMeLog.d(TAG, "GroupCheckThread check start");
            synchronized (groupLockObj) {
                LordedexMeLog.d(TAG, "GroupCheckThread locked state");
                List<LordedexMeConversation> list = mStorageService.getGroupConversationList();
                // A null list ends the pass. An empty list just runs no iterations.
                if (list == null) {
                    return;
                }
                for (LordedexMeConversation conversation : list) {
                    // A group can carry several pending states, and each one is sent separately.
                    for (LordedexMeGroup.GroupState state : conversation.getLordedexMeGroup().getStateSet()) {
                        // Waits 200 ms before every state while groupLockObj is still held. For
                        // example, 3 groups with 2 pending states each hold the lock for at least
                        // 1.2 s. An interrupt is only logged, and the loop goes on.
                        synchronized (this) {
                            try {
                                this.wait(200);
                            } catch (InterruptedException ex) {
                                LordedexMeLog.e(TAG, ex.getMessage());
                            }
                        }
                        switch (state) {
                            case NAME_CHANGED:
                                LordedexMeLog.d(TAG, "GroupCheckThread group NAME_CHANGED needed g_name=" + conversation.getLordedexMeGroup().getFiledName());
                                sendChangeGroupNameJson(conversation);
                                break;
                            case AVATAR_CHANGED:
                                LordedexMeLog.d(TAG, "GroupCheckThread group AVATAR_CHANGED needed g_name=" + conversation.getLordedexMeGroup().getFiledName());
                                uploadGroupChatAvatars(conversation, false);
                                break;
                            case GROUP_CREATED:
                                LordedexMeLog.d(TAG, "GroupCheckThread group CREATE needed g_name=" + conversation.getLordedexMeGroup().getFiledName());
                                sendGroupCreateJson(conversation);
                                break;
                            case INFO_NEEDED:
                                LordedexMeLog.d(TAG, "GroupCheckThread group INFO needed g_name=" + conversation.getLordedexMeGroup().getFiledName());
                                sendChatGroupINFOJson(conversation);
                                break;
                            case MEMBER_ADDED:
                                LordedexMeLog.d(TAG, "GroupCheckThread group JOIN needed g_name=" + conversation.getLordedexMeGroup().getFiledName());
                                sendJoinToGroupJson(conversation.getLordedexMeGroup());
                                break;
                            case MEMBER_REMOVED:
                                LordedexMeLog.d(TAG, "GroupCheckThread group LEAVE needed g_name=" + conversation.getLordedexMeGroup().getFiledName());
                                sendLeaveGroupJson(conversation);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Static, so it keeps no implicit outer reference. It forwards every event to the service
     * passed in.
     */
    static class MsgCallback implements MessagingCallback {
        private final LordedexMeMessagingService mMessagingService;

        private MsgCallback(LordedexMeMessagingService messagingService) {
            mMessagingService = messagingService;
        }

        @Override
        public void handleMessage(MessageEvent messageEvent) {
            mMessagingService.handleMessage(messageEvent);
        }
    }


    /**
     * Connecting in the constructor means that creating an instance starts the scan. The
     * connection is dropped once the single file has been scanned.
     */
    class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        private MediaScannerConnection mMs;
        private File mFile;

        public SingleMediaScanner(Context context, File f) {
            mFile = f;
            mMs = new MediaScannerConnection(context, this);
            mMs.connect();
        }

        public void onMediaScannerConnected() {
            mMs.scanFile(mFile.getAbsolutePath(), null);
        }

        public void onScanCompleted(String path, Uri uri) {
            mMs.disconnect();
        }
    }

    private class UploadEventCallback implements AwsEventCallback {
        LordedexMeMessage mLordedexMeMessage;

        UploadEventCallback(LordedexMeMessage lordedexMeMessage) {
            mLordedexMeMessage = lordedexMeMessage;
        }

        AwsEventCallback messageAwsEventCallback;

        @Override
        public void onCreateId(int id) {
            mStorageService.updateFileMessageTransferId(mLordedexMeMessage.getMsgId(), id);
            mLordedexMeMessage.setFileTransferId(id);
            switch (mLordedexMeMessage.getMsgType()) {
                // A THUMB_VIDEO message is updated in place with status -2. Every other type is
                // added to the chat here.
                case THUMB_VIDEO:
                    mLordedexMeMessage.setStatus(-2);
                    mStorageService.updateMessageStatus(mLordedexMeMessage);
                    updateChat(mLordedexMeMessage, null);
                    break;
                default:
                    addToChat(mLordedexMeMessage);
                    break;
            }
            tarnsferIdCreated(mLordedexMeMessage);
        }

        @Override
        public void onComplete(int id, String remotePath) {
            long ts = System.currentTimeMillis();
            LordedexMeMessage.MessageType type = mLordedexMeMessage.getMsgType();
            // The local temp copies of IMAGE, VIDEO and STREAM_FILE uploads are removed once the
            // upload is done. Other types keep their files.
            switch (type) {
                case IMAGE:
                case VIDEO:
                case STREAM_FILE:
                    String tmp = mLordedexMeMessage.getTmpFilePath();
                    File fl = new File(tmp);
                    if (fl.exists()) {
                        fl.delete();
                    }
                    break;
            }
            LordedexMeLog.i("UPDATE_MESSAGE_DUR", "START_UPDATE  =========  " + ts);
            // The remote path is built from the sender and the message id. For example, from "123"
            // and id "abc" it becomes "123/abc".
            mLordedexMeMessage.setFileRemotePath(mLordedexMeMessage.getFrom() + "/" + mLordedexMeMessage.getMsgId());
            // Status -1 is saved and shown before the packet goes out, so the stored state is
            // already updated when sending starts.
            mLordedexMeMessage.setStatus(-1);
            getStorageService().updateMessageStatus(mLordedexMeMessage);
            updateChat(mLordedexMeMessage, null);
            sendMessagePacket(mLordedexMeMessage);
            LordedexMeLog.i("UPDATE_MESSAGE_DUR", "END_UPDATE  =========  " + (System.currentTimeMillis() - ts));
        }

        @Override
        public void onProgress(int id, long progress) {

        }

        @Override
        public void onFailed(int id) {
            // The failure is recorded first, then passed on to the message's own callback if it
            // has one.
            fileLoadingFailed(mLordedexMeMessage);

            if (mLordedexMeMessage.getMessageAwsEventCallback() != null) {
                mLordedexMeMessage.getMessageAwsEventCallback().onFailed(id);
            }
        }

        @Override
        public void onFetchFailed() {
            // A fetch failure only sets status -4. It does not go through fileLoadingFailed.
            mLordedexMeMessage.setStatus(-4);
            getStorageService().updateMessageStatus(mLordedexMeMessage);
            if (mLordedexMeMessage.getMessageAwsEventCallback() != null) {
                mLordedexMeMessage.getMessageAwsEventCallback().onFetchFailed();
            }
        }

        @Override
        public void onError(int id, Object error) {
            fileLoadingFailed(mLordedexMeMessage);

            if (mLordedexMeMessage.getMessageAwsEventCallback() != null) {
                mLordedexMeMessage.getMessageAwsEventCallback().onError(id, error);
            }
        }

        @Override
        public void onLowMemory(int id) {
            broadcastFullMemory();
        }
    }


    public class DownloadEventCallback implements AwsEventCallback {
        LordedexMeMessage mLordedexMeMessage;

        DownloadEventCallback(LordedexMeMessage lordedexMeMessage) {
            mLordedexMeMessage = lordedexMeMessage;
        }

        DownloadEventCallback(LordedexMeMessage lordedexMeMessage, AwsEventCallback messageAwsEventCallback) {
            mLordedexMeMessage = lordedexMeMessage;
        }

        @Override
        public void onCreateId(int id) {
            mStorageService.updateFileMessageTransferId(mLordedexMeMessage.getMsgId(), id);
            mLordedexMeMessage.setFileTransferId(id);
            tarnsferIdCreated(mLordedexMeMessage);

            if (messageIventCallBack != null) {
                messageIventCallBack.onCreateId(id);
            }
        }

        AwsEventCallback messageIventCallBack;

        @Override
        public void onComplete(int id, String tmpPath) {
            Bitmap th = null;
            mLordedexMeMessage.setFilePath(tmpPath);
            if (mLordedexMeMessage.getMsgType() == LordedexMeMessage.MessageType.IMAGE) {
                try {
                    // Serialises image scaling and thumbnail writes into TEMP_DIR across download
                    // callbacks.
                    synchronized (syncObj) {
                        th = LordedexMeFileUtils.scaleImageMinimum(mLordedexMeMessage.getFilePath(), LordedexMeFileUtils.THUMBNAIL_SIZE);
                        LordedexMeFileUtils.writeBitmapToFile(LordedexMeStorageService.TEMP_DIR + mLordedexMeMessage.getFileName(), th);
                    }
                } catch (IOException e) {
                    LordedexMeLog.e(TAG, "IOException = " + e.toString());
                }
                // Images and other non-video types get their duration reset to 0. Video keeps its
                // value.
                mLordedexMeMessage.setFileDuration(0);
                removeMsgImageCache(mLordedexMeMessage.getMsgId());
            } else if (mLordedexMeMessage.getMsgType() == LordedexMeMessage.MessageType.VIDEO) {
                try {
                    th = ThumbnailUtils.createVideoThumbnail(mLordedexMeMessage.getFilePath(), 2);
                    th = LordedexMeFileUtils.getResizeVideoBitmap(th, LordedexMeFileUtils.THUMBNAIL_SIZE, context);
                    LordedexMeFileUtils.writeBitmapToFile(mLordedexMeMessage.getThumbPath(), th);
                } catch (Exception e) {
                    LordedexMeLog.e(TAG, e.toString());
                }
                removeMsgImageCache(mLordedexMeMessage.getMsgId());
                removeMsgImageCache(mLordedexMeMessage.getMsgId());
            } else {
                mLordedexMeMessage.setFileDuration(0);
            }

            mLordedexMeMessage.setStatus(2);
            getStorageService().updateMessageStatus(mLordedexMeMessage);

            // Posted for every downloaded type, not only stickers, with the message id as
            // "msg_id".
            Intent intent = new Intent(LordedexMeConstants.DOWNLOAD_SINGL_STICKER);
            intent.putExtra("download_complite", true);
            intent.putExtra("msg_id", mLordedexMeMessage.getMsgId());
            NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.DOWNLOAD_SINGL_STICKER, intent);

            File f = new File(mLordedexMeMessage.getFilePath());
            // Makes the downloaded file visible to the media index.
            new SingleMediaScanner(context, f);

            // The caller's callback runs last, after storage, notification and scan.
            if (messageIventCallBack != null) {
                messageIventCallBack.onComplete(id, tmpPath);
            }
        }

        @Override
        public void onProgress(int id, long progress) {

        }

        @Override
        public void onFailed(int id) {
            fileLoadingFailed(mLordedexMeMessage);
            if (messageIventCallBack != null) {
                messageIventCallBack.onFailed(id);
            }
        }

        @Override
        public void onFetchFailed() {
            mLordedexMeMessage.setStatus(-4);
            getStorageService().updateMessageStatus(mLordedexMeMessage);

            if (messageIventCallBack != null) {
                messageIventCallBack.onFetchFailed();
            }
        }

        @Override
        public void onError(int id, Object error) {
            fileLoadingFailed(mLordedexMeMessage);
            if (messageIventCallBack != null) {
                messageIventCallBack.onError(id, error);
            }
        }

        @Override
        public void onLowMemory(int id) {
            broadcastFullMemory();
            if (messageIventCallBack != null) {
                messageIventCallBack.onLowMemory(id);
            }
        }
    }

    /**
     * Fetches offline conversation items since syncTime from both the regular and the private
     * list.
     */
    public class LoadOfflineSingleConversationList extends AsyncTask<Void, String, ServiceResult<List<LordedexMeOfflineMessageItem>>> {

        Long syncTime;

        public LoadOfflineSingleConversationList(Long time) {
            this.syncTime = time;
        }

        @Override
        protected ServiceResult<List<LordedexMeOfflineMessageItem>> doInBackground(Void... params) {

            ServiceResult<List<LordedexMeOfflineMessageItem>> offlineMessagesLIstPrivate = LordedexMeHTTPServices.getInstance().getLastPrivateConversationList(String.valueOf(syncTime), false);
            ServiceResult<List<LordedexMeOfflineMessageItem>> offlineMessagesLIst = LordedexMeHTTPServices.getInstance().getLastConversationList(String.valueOf(syncTime), false);
            // Only the regular list decides success. A failed private list is dropped silently. A
            // failed regular list marks the sync as failed, even if the private one succeeded.
            if (offlineMessagesLIst != null && offlineMessagesLIst.isOk()) {
                if (offlineMessagesLIstPrivate != null && offlineMessagesLIstPrivate.isOk()) {
                    // The private items are appended only when both bodies are present.
                    if (offlineMessagesLIstPrivate.getBody() != null && offlineMessagesLIst.getBody() != null) {
                        offlineMessagesLIst.getBody().addAll(offlineMessagesLIstPrivate.getBody());
                    }
                }

                if (offlineMessagesLIst.getBody() != null) {
                    loadOfflineSinglegetMessagesList(String.valueOf(syncTime), offlineMessagesLIst.getBody());
                } else {
                    LordedexMeLog.i("LOG_SYNCHRONIZATION", "offlineMessagesLIst is null ");
                }
                // Runs even when the body was null, as long as the regular request succeeded.
                SynchronizationManager.INSTANCE.syncOfflineRequest(syncTime);

            } else {
                LordedexMeLog.e("LOG_SYNCHRONIZATION", "offlineMessagesLIst on sync fail " + syncTime);
                SynchronizationManager.INSTANCE.saveSyncStatus(false);
            }
            // The result is always null, so onPostExecute never receives a list.
            return null;
        }

        @Override
        protected void onPostExecute(ServiceResult<List<LordedexMeOfflineMessageItem>> result) {
            super.onPostExecute(result);
        }
    }

    public enum MediaFileState {
        COMPRESSING,
        COMPRESSED,
        UPLOADING,
        DOWNLOADING,
        UPLOADED,
        DOWNLOADED,
        COMPRESS_FAILED,
        DOWNLOAD_FAILED,
        UPLOAD_FAILED
    }

    /**
     * Lock for the image thumbnail block in DownloadEventCallback.onComplete.
     */
    private final Object syncObj = new Object();

    /**
     * The instance is created on first access to this holder. Class initialisation guarantees a
     * single construction, even across threads.
     */
    private static class InstanceHolder {
        private final static LordedexMeMessagingService instance = new LordedexMeMessagingService();
    }

}
