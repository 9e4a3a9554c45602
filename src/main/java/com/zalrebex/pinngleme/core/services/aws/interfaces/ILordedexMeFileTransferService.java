/*
 * Defines a file transfer service over AWS S3 TransferUtility types. T is a request object and V
 * is the id that getId derives from it. Uploads and downloads can be started either with an
 * explicit bucket, key and file, or from the request object alone. Events for each transfer reach
 * an AwsEventCallback, which registerAwsCallback can attach to an existing int transfer id. That
 * same id drives pause, resume, cancel, state and progress queries. getBucketAndKey hands its
 * answer to a BucketKeyListener instead of returning it.
 */
package com.zalrebex.pinngleme.core.services.aws.interfaces;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.zalrebex.pinngleme.core.services.ILordedexMeBaseService;
import com.zalrebex.pinngleme.core.services.aws.FileTransferInfo;

import java.io.File;
import java.util.List;

public interface ILordedexMeFileTransferService<T, V> extends ILordedexMeBaseService {
    /**
     * Interface fields are implicitly public static final, so both tags are shared constants.
     */
    String TAG = ILordedexMeFileTransferService.class.getCanonicalName();
    public String FILE_TRANS_LOG_TAG = " _FILE_TRANS_LOG_TAG_ ";


    void upload(V requestId, String bucket, String key, File file, AwsEventCallback listener);

    void getBucketAndKey(T requestId, BucketKeyListener listener);

    void upload(T requestId, AwsEventCallback listener);


    void download(V requestId, String bucket, String key, File saveFile, boolean vibrateEnabled, AwsEventCallback listener);

    void download(T requestId, AwsEventCallback listener);

    boolean pause(int transferId);

    void resumeUpload(int resumetransferId, AwsEventCallback listener);

    void resumeDownload(int resumetransferId, boolean downloadImage, AwsEventCallback listener);

    boolean cancel(int transferId);

    TransferState getTransferState(int transferId);

    TransferObserver getTransferById(int transferId);

    List<TransferObserver> getTransfersWithType(TransferType type, TransferState state);

    void downloadURL(T requestId);

    void downloadURL(String objectKey, String bucketName);

    void registerAwsCallback(int transferId, AwsEventCallback awsCallback);

    Long getTransferProgress(int id);

    /**
     * Maps a request object to the id type that the explicit upload and download overloads take.
     */
    V getId(T object);

    List<FileTransferInfo> fetchTransferInfo(T requestId, boolean onlyDownloadInfo);

    void createBucketIfNotExist(final String bucketName);

    void deleteObject(final String objectKey, final String bucketName);

    boolean isTransferInProgress(int transferId);

    /**
     * Receives the bucket and key that getBucketAndKey resolves for a request.
     */
    interface BucketKeyListener {
        void onFetch(String bucketName, String keyName);
    }

}
