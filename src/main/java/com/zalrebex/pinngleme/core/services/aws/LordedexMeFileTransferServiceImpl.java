/*
 * Runs S3 uploads, downloads, pauses, resumes and cancels through the AWS TransferUtility, keyed
 * by its integer transfer ids. Subclasses supply, through fetchTransferInfo and getId, the bucket,
 * key and file entries and the id for a domain object. The object-level calls upload, download,
 * getBucketAndKey and downloadURL run on one worker thread. Each transfer started or resumed here
 * gets an AwsTransferListener stored in transferObserverMap under its transfer id, and an earlier
 * listener for that id is detached first. The listener receives a clean callback that removes the
 * entry again, and isTransferInProgress reports only whether an entry exists. Both signed-URL
 * helpers broadcast a URL they obtain in an AWS_FILE_URL intent.
 */
package com.zalrebex.pinngleme.core.services.aws;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.HttpMethod;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.retry.PredefinedRetryPolicies;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.services.aws.interfaces.AwsEventCallback;
import com.zalrebex.pinngleme.core.services.aws.interfaces.DownloadFileFromAWSByUrlRunnable;
import com.zalrebex.pinngleme.core.services.aws.interfaces.ILordedexMeFileTransferService;
import com.zalrebex.pinngleme.core.services.aws.interfaces.ListenerCleanCallback;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeServicesURI;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * T is the domain object a transfer belongs to and V is the id type getId derives from it. Because
 * the class is abstract with a protected constructor, only a subclass that implements both
 * abstract methods at the end can be created.
 */
public abstract class LordedexMeFileTransferServiceImpl<T, V> implements ILordedexMeFileTransferService<T, V> {

    /**
     * Maps a TransferUtility transfer id to the listener currently attached to that transfer, with
     * at most one listener per id. It is a concurrent map because entries are written on the
     * worker and caller threads, read on the callback executor, and removed through the clean
     * callback.
     */
    private final Map<Integer, AwsTransferListener> transferObserverMap = new ConcurrentHashMap<>();
    /**
     * Bound to the main looper, so the AwsEventCallback methods that registerAwsCallback fires run
     * on the UI thread and not on its executor thread.
     */
    private final Handler awsRegisterCallbackHandler = new Handler(Looper.getMainLooper());
    /**
     * Zero core threads and a maximum of one, so queued registerAwsCallback tasks run one at a
     * time in submission order, and an idle worker exits after 100 ms. The queue is unbounded, so
     * tasks are never rejected for lack of space.
     */
    private ExecutorService awsRegisterCallbackExecutorService = new ThreadPoolExecutor(0, 1,
            100L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    // A fixed thread name makes this worker recognizable in thread dumps and logs.
                    Thread thread = new Thread(r, "AWS CALLBACK ThreadExecutor");
                    thread.setPriority(Thread.NORM_PRIORITY);
                    return thread;
                }
            });
    /**
     * Uses the same single-worker layout for the object-level operations, so a slow
     * fetchTransferInfo delays every upload, download, getBucketAndKey or downloadURL call queued
     * behind it.
     */
    private ExecutorService executor = new ThreadPoolExecutor(0, 1,
            100L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "LordedexMeFileTransferServiceImpl SingleThreadExecutor Thread");
                    thread.setPriority(Thread.NORM_PRIORITY);
                    return thread;
                }
            });

    /**
     * Created once in the constructor and shared by transfers, deletes and bucket checks.
     */
    private AmazonS3Client s3Client;
    /**
     * Stores and drives transfers. Its integer ids are the keys of transferObserverMap and the
     * argument of every id-based method in this class.
     */
    private TransferUtility transferUtility;

    /**
     * Handed to each AwsTransferListener so the listener can ask this service to drop its map
     * entry by transfer id.
     */
    private ListenerCleanCallback mListenerCleanCallback;
    private ListenerCleanCallback getListenerCleanCallback() {
        return mListenerCleanCallback;
    }
    private void setListenerCleanCallback(ListenerCleanCallback listenerCleanCallback) {
        this.mListenerCleanCallback = listenerCleanCallback;
    }

    /**
     * Configures the shared client with one connection before Jelly Bean MR2 (API 18) and three
     * from that level on, the default retry policy, and 30-second socket and connection timeouts.
     */
    protected LordedexMeFileTransferServiceImpl() {
        ClientConfiguration clientConfiguration = new ClientConfiguration();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            clientConfiguration.setMaxConnections(1);
        } else {
            clientConfiguration.setMaxConnections(3);
        }

        clientConfiguration.setRetryPolicy(PredefinedRetryPolicies.getDefaultRetryPolicy());
        clientConfiguration.setSocketTimeout(30000);
        clientConfiguration.setConnectionTimeout(30000);

        s3Client = new AmazonS3Client(new BasicAWSCredentials(LordedexMeConstants.A_K_ID, LordedexMeConstants.S_K), clientConfiguration);
        // The endpoint is changed only when LordedexMeServicesURI provides one; otherwise the
        // client keeps its default endpoint.
        if (LordedexMeServicesURI.AWS_S3_ENDPOINT != null) {
            s3Client.setEndpoint(LordedexMeServicesURI.AWS_S3_ENDPOINT);
        }
        // TransferUtility needs the application context, so LordedexMeApplication.getContext()
        // must already return it when a subclass is constructed.
        transferUtility = new TransferUtility(s3Client, LordedexMeApplication.getContext());

        // Routes a listener's clean request to removeTransferListenerFromMap, which detaches the
        // stored observer's listeners and deletes the map entry.
        setListenerCleanCallback(new ListenerCleanCallback() {
            @Override
            public void clean(int _id) {
                removeTransferListenerFromMap(_id);
            }
        });
    }

    //========================================================================================================
    // Transfer Service
    //========================================================================================================
    @Override
    public Long getTransferProgress(int _id) {
        // Returns the whole percent of bytes transferred, truncated by integer division: 250 of
        // 1000 bytes gives 25000 / 1000 = 25. It returns null when TransferUtility knows no
        // transfer for the id, and 0 when the total is zero or negative. Unlike getTransferById,
        // it passes negative ids straight to TransferUtility.
        Long result = null;
        TransferObserver transferObserver = transferUtility.getTransferById(_id);

        if (transferObserver != null) {
            if (transferObserver.getBytesTotal() > 0) {
                result = (transferObserver.getBytesTransferred() * 100L) / transferObserver.getBytesTotal();
            } else {
                result = 0L;
            }
        }

        return result;
    }

    @Override
    public TransferState getTransferState(int _id) {
        // Falls back to TransferState.UNKNOWN for a negative or unknown id, so callers never
        // receive null.
        TransferObserver transferObserver = getTransferById(_id);
        return transferObserver != null ? transferObserver.getState() : TransferState.UNKNOWN;
    }

    @Override
    public List<TransferObserver> getTransfersWithType(TransferType _transferType, TransferState _state) {
        // Delegates to TransferUtility, which filters its stored transfer records by both type and
        // state.
        return transferUtility.getTransfersWithTypeAndState(_transferType, _state);
    }

    @Override
    public TransferObserver getTransferById(int _id) {
        // A negative id counts as no transfer and returns null without querying TransferUtility.
        return _id < 0 ? null : transferUtility.getTransferById(_id);
    }

    @Override
    public void upload(final T _obj, final AwsEventCallback _awsEventCallback) {
        // Runs on the single worker because fetchTransferInfo may block. Each non-null entry that
        // has a file starts its own upload under the object's id. An entry whose file is null is
        // skipped without any callback. Each null entry fires onFetchFailed once, so one callback
        // can receive several failures mixed with upload events.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Passing false asks the subclass for upload entries rather than download entries.
                List<FileTransferInfo> list = fetchTransferInfo(_obj, false);

                if (list != null) {
                    for (FileTransferInfo fileTransferInfo : list) {
                        boolean noerror = fileTransferInfo != null;

                        if (noerror) {
                            if (fileTransferInfo.getFile() != null) {
                                uploadNewAws(getId(_obj),
                                        fileTransferInfo.getBucket(),
                                        fileTransferInfo.getKey(),
                                        fileTransferInfo.getFile(),
                                        _awsEventCallback);
                            }
                        } else {
                            LordedexMeLog.e(TAG, " _FILE_TRANS_LOG_TAG_ upload().onError NULL FileTransferInfo id = " + getId(_obj));
                            if (_awsEventCallback != null) {
                                _awsEventCallback.onFetchFailed();
                            }
                        }
                    }
                } else {
                    // A null list means nothing could be fetched, and onFetchFailed fires once. An
                    // empty list starts nothing and reports nothing.
                    if (_awsEventCallback != null) {
                        _awsEventCallback.onFetchFailed();
                    }
                    LordedexMeLog.e(TAG, "upload() Can not fetch Transfer info ");
                }
            }
        });
    }

    /**
     * Starts a TransferUtility upload and registers its listener, then also launches
     * UploadFileToAWSByUrl with the same transfer id on the application's sticker executor. If the
     * file does not exist, it only logs and notifies no callback.
     */
    public void uploadNewAws(V _id, String _bucket, String _key, File _file, AwsEventCallback _awsEventCallback) {
        if (_file.exists()) {
            LordedexMeLog.d(TAG, " _FILE_TRANS_LOG_TAG_ upload() id = " + _id + " _bucket = " + _bucket + " _key = " + _key + " _file.path = " + _file.getAbsolutePath());
            ObjectMetadata objectMetadata = new ObjectMetadata();
            // The content type is always video/mp4, whatever the file's extension.
            objectMetadata.setContentType("video/mp4");
            TransferObserver transferObserver = transferUtility.upload(_bucket, _key, _file,objectMetadata);
            // The listener is attached to the observer first and then recorded through
            // removeOldTransferListener, which detaches any earlier listener's observer before
            // storing this one.
            AwsTransferListener awsTransferListener = new AwsTransferListener(this, transferObserver, _awsEventCallback, getListenerCleanCallback(), false);
            transferObserver.setTransferListener(awsTransferListener);
            removeOldTransferListener(awsTransferListener, transferObserver.getId());

            // The task receives the transfer id, the callback and this service. Its execute
            // arguments are bucket, PUT, key, OK and the absolute file path, in that order.
            UploadFileToAWSByUrl uploadFileToAWSByUrl  = new UploadFileToAWSByUrl(transferObserver.getId(),_awsEventCallback,this);
            uploadFileToAWSByUrl.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker(),_bucket, "PUT",_key,"OK", _file.getAbsolutePath());
        } else {
            LordedexMeLog.e(TAG, "File to upload Not exist !!!!");
        }
    }

    @Override
    public void upload(V _id, String _bucket, String _key, File _file, AwsEventCallback _awsEventCallback) {
        // Matches uploadNewAws up to the listener registration but starts no UploadFileToAWSByUrl,
        // so TransferUtility alone carries the upload.
        if (_file.exists()) {
            LordedexMeLog.d(TAG, " _FILE_TRANS_LOG_TAG_ upload() id = " + _id + " _bucket = " + _bucket + " _key = " + _key + " _file.path = " + _file.getAbsolutePath());
            ObjectMetadata objectMetadata = new ObjectMetadata();
            objectMetadata.setContentType("video/mp4");
            TransferObserver transferObserver = transferUtility.upload(_bucket, _key, _file,objectMetadata);
            AwsTransferListener awsTransferListener = new AwsTransferListener(this, transferObserver, _awsEventCallback, getListenerCleanCallback(), false);
            transferObserver.setTransferListener(awsTransferListener);
            removeOldTransferListener(awsTransferListener, transferObserver.getId());
        } else {
            LordedexMeLog.e(TAG, "File to upload Not exist !!!!");
        }
    }

    @Override
    public void download(final T _obj,final AwsEventCallback _awsEventCallback) {
        // Runs on the worker and fetches download entries. Each valid entry goes through
        // downloadNewAws, which also starts the URL-based runnable, and each rejected entry fires
        // onFetchFailed once.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<FileTransferInfo> list = fetchTransferInfo(_obj, true);

                if (list != null) {
                    for (FileTransferInfo fileTransferInfo : list) {
                        // An entry is rejected when it is null, has no file, or is marked mp3. An
                        // mp3 entry is reported as a fetch failure here and is not downloaded.
                        boolean noerror = fileTransferInfo != null && fileTransferInfo.getFile() != null && !fileTransferInfo.isMp3();

                        if (noerror) {
                            downloadNewAws(getId(_obj),
                                    fileTransferInfo.getBucket(),
                                    fileTransferInfo.getKey(),
                                    fileTransferInfo.getFile(),
                                    fileTransferInfo.isDeleteAfterDownload(),
                                    _awsEventCallback);
                        } else {
                            LordedexMeLog.e(TAG, " _FILE_TRANS_LOG_TAG_ download().onError NULL FileTransferInfo id = " + getId(_obj));
                            if (_awsEventCallback != null) {
                                _awsEventCallback.onFetchFailed();
                            }
                        }
                    }
                } else {
                    LordedexMeLog.e(TAG, "download() Can not fetch Transfer info ");
                    if (_awsEventCallback != null) {
                        _awsEventCallback.onFetchFailed();
                    }
                }
            }
        });
    }

    @Override
    public void registerAwsCallback(final int _id, final AwsEventCallback _awsEventCallback) {
        // Attaches a callback to an existing transfer and replays its current status once.
        // IN_PROGRESS, WAITING and WAITING_FOR_NETWORK post onProgress, COMPLETED posts onComplete
        // with the file path, and any other state posts nothing. The lookup runs on the callback
        // executor, and the callbacks themselves are posted to the main thread.
        awsRegisterCallbackExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                TransferObserver transferObserver = null;
                // A listener found in the map also receives the callback for later events. Without
                // one, the observer is looked up directly and only the one-time replay below
                // happens.
                AwsTransferListener awsTransferListener = transferObserverMap.get(_id);

                if (awsTransferListener != null) {
                    transferObserver = awsTransferListener.getTransferObserver();
                    awsTransferListener.registerAwsCallback(_id, _awsEventCallback);
                    LordedexMeLog.i(TAG, " _FILE_TRANS_LOG_TAG_ _registerAwsCallback_ registerAwsCallback ");
                } else {
                    transferObserver = getTransferById(_id);
                    LordedexMeLog.d(TAG, " _FILE_TRANS_LOG_TAG_ _registerAwsCallback_ NOT containsKey ");
                }

                if (transferObserver != null) {
                    // The percent comes from LordedexMeEngineUtils.convertToPercentage of bytes
                    // transferred and total. At exactly 100 the observer is refreshed, so getState
                    // reflects the stored record before progress or completion is chosen.
                    final long percent = LordedexMeEngineUtils.convertToPercentage(transferObserver.getBytesTransferred(), transferObserver.getBytesTotal());

                    if (percent == 100) {
                        transferObserver.refresh();
                    }

                    TransferState state = transferObserver.getState();

                    // States missing from this switch, such as PAUSED, FAILED or CANCELED, produce
                    // no callback.
                    switch (state) {
                        case IN_PROGRESS:
                        case WAITING:
                        case WAITING_FOR_NETWORK: {
                            awsRegisterCallbackHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (_awsEventCallback != null) {
                                        _awsEventCallback.onProgress(_id, percent);
                                    }
                                }
                            });

                            break;
                        }

                        case COMPLETED: {
                            // Copied to a final local because the anonymous Runnable can capture
                            // only effectively final variables, and transferObserver is assigned
                            // twice above.
                            final TransferObserver finalTransferObserver = transferObserver;

                            awsRegisterCallbackHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if ( _awsEventCallback != null) {
                                        _awsEventCallback.onComplete(_id, finalTransferObserver.getAbsoluteFilePath());
                                    }
                                }
                            });

                            break;
                        }
                    }
                }

                // The measured time covers the lookup and the posting only; the posted callbacks
                // run later on the main thread.
                long end = System.currentTimeMillis();
                long diff = end - start;
                LordedexMeLog.d(TAG, "AWS_ADAPTER_DURATIO = " + diff + "  registerAwsCallback ");
            }
        });
    }

    @Override
    public void download(V _id, String _bucket, String _key, File _file,boolean _deleteAfterDownload, final AwsEventCallback _awsEventCallback) {
        // A file whose name contains .mp3 skips the existence check and goes to TransferUtility as
        // it is. For any other missing file, the parent directories and an empty file are created
        // first.
        boolean fileExist = true;

        if (!_file.getName().contains(".mp3") && !_file.exists()) {
            fileExist = false;

            try {
                File parentFile = _file.getParentFile();
                // _file is expected to have a parent path, since the result of getParentFile() is
                // used directly.
                if (!parentFile.exists()) {
                    boolean isDirCreated = parentFile.mkdirs();
                    LordedexMeLog.e(TAG, " _FILE_TRANS_LOG_TAG_ File to download ParentFile Not exist but isdircreated = " + isDirCreated);
                }

                boolean fileCreated = _file.createNewFile();
                // fileExist becomes true even when createNewFile returns false, so the download
                // starts unless an IOException was thrown.
                fileExist = true;
                LordedexMeLog.e(TAG, " _FILE_TRANS_LOG_TAG_ File to download Not exist but created = " + fileCreated);
            } catch (IOException e) {
                // On IOException the transfer is not started, and the callback gets onFetchFailed.
                LordedexMeLog.e(TAG, " _FILE_TRANS_LOG_TAG_ File to download Not exist !!!! IOException = " + e.toString());
                if (_awsEventCallback != null) {
                    _awsEventCallback.onFetchFailed();
                }
            }
        }

        if (fileExist) {
            LordedexMeLog.d(TAG, " _FILE_TRANS_LOG_TAG_ download() id = " + _id + " _bucket = " + _bucket + " _key = " + _key + " _file.path = " + _file.getAbsolutePath());
            // TransferUtility writes into _file. The listener receives _deleteAfterDownload
            // together with the observer and the callback.
            TransferObserver transferObserver = transferUtility.download(_bucket, _key, _file);
            Log.d("MY_TAG", "download: " + "\n" +
                    "bucket: " + _bucket + "\n" +
                    "Key: " + _key + "\n" +
                    "file: " + _file + "\n");
            AwsTransferListener awsTransferListener = new AwsTransferListener(this, transferObserver, _awsEventCallback, getListenerCleanCallback(), _deleteAfterDownload);
            transferObserver.setTransferListener(awsTransferListener);
            removeOldTransferListener(awsTransferListener, transferObserver.getId());
        }
    }

    /**
     * Prepares the file and registers the listener the same way download does. It then posts a
     * DownloadFileFromAWSByUrlRunnable to a new HandlerThread, with bucket, GET, key, OK and the
     * file path as parameters.
     */
    public void downloadNewAws(V _id, String _bucket, String _key, File _file, boolean _deleteAfterDownload, final AwsEventCallback _awsEventCallback) {
        boolean fileExist = true;

        if (!_file.getName().contains(".mp3") && !_file.exists()) {
            fileExist = false;
            try {
                File parentFile = _file.getParentFile();
                if (!parentFile.exists()) {
                    boolean isDirCreated = parentFile.mkdirs();
                    LordedexMeLog.e(TAG, " _FILE_TRANS_LOG_TAG_ File to download ParentFile Not exist but isdircreated = " + isDirCreated);
                }
                boolean fileCreated = _file.createNewFile();
                fileExist = true;
                LordedexMeLog.e(TAG, " _FILE_TRANS_LOG_TAG_ File to download Not exist but created = " + fileCreated);
            } catch (IOException e) {
                LordedexMeLog.e(TAG, " _FILE_TRANS_LOG_TAG_ File to download Not exist !!!! IOException = " + e.toString());
                if (_awsEventCallback != null) {
                    _awsEventCallback.onFetchFailed();
                }
            }
        }
        if (fileExist) {
            TransferObserver transferObserver = transferUtility.download(_bucket, _key, _file);
            AwsTransferListener awsTransferListener = new AwsTransferListener(this, transferObserver, _awsEventCallback, getListenerCleanCallback(), _deleteAfterDownload);
            transferObserver.setTransferListener(awsTransferListener);
            removeOldTransferListener(awsTransferListener, transferObserver.getId());
            // Each call creates its own looper thread. getLooper waits until that thread's looper
            // is ready, so the Handler below is never built on a null looper.
            HandlerThread handlerThread  = new HandlerThread("LordedexFileHandleThread");
            handlerThread.start();
            Looper looper = handlerThread.getLooper();
            Handler fileHandlerForAws = new Handler(looper);
            DownloadFileFromAWSByUrlRunnable downloadFileFromAWSByUrlRunnable = new DownloadFileFromAWSByUrlRunnable(transferObserver.getId(),_awsEventCallback,this,new DownloadFileFromAWSByUrlRunnable.ThreadWorkFinished() {
                @Override
                public void onWorkFinished() {
                    // The thread quits only when the runnable reports that its work has finished,
                    // so each download keeps one extra thread alive until then.
                    handlerThread.quit();
                }
            });
            downloadFileFromAWSByUrlRunnable.setParams(_bucket,"GET",_key, "OK",_file.getAbsolutePath());
            fileHandlerForAws.post(downloadFileFromAWSByUrlRunnable);
        }
    }

    @Override
    public void getBucketAndKey(final T _obj, final ILordedexMeFileTransferService.BucketKeyListener bucketKeyListener) {
        // On the worker, hands the bucket and key of each non-null download entry to the listener.
        // Null entries and a null list are only logged, and bucketKeyListener must be non-null
        // whenever at least one entry is valid.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<FileTransferInfo> list = fetchTransferInfo(_obj, true);

                if (list != null) {
                    for (FileTransferInfo fileTransferInfo : list) {
                        boolean noerror = fileTransferInfo != null;

                        if (noerror) {
                            bucketKeyListener.onFetch(fileTransferInfo.getBucket(), fileTransferInfo.getKey());
                        } else {
                            LordedexMeLog.e(TAG, " _FILE_TRANS_LOG_TAG_ download().onError NULL FileTransferInfo id = " + getId(_obj));
                        }
                    }
                } else {
                    LordedexMeLog.e(TAG, "download() Can not fetch Transfer info ");
                }
            }
        });
    }

    @Override
    public void downloadURL(final T _obj) {
        // For each fetched download entry, requests a signed URL through downloadURL(bucket, key),
        // which broadcasts it. Failures are only logged, and nothing is returned to the caller.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<FileTransferInfo> list = fetchTransferInfo(_obj, true);

                if (list != null) {
                    for (FileTransferInfo fileTransferInfo : list) {
                        boolean noerror = fileTransferInfo != null;

                        if (noerror) {
                            downloadURL(fileTransferInfo.getBucket(), fileTransferInfo.getKey());
                        } else {
                            LordedexMeLog.e(TAG, " _FILE_TRANS_LOG_TAG_ download().onError NULL FileTransferInfo id = " + getId(_obj));
                        }
                    }
                } else {
                    LordedexMeLog.e(TAG, "download() Can not fetch Transfer info ");
                }
            }
        });
    }

    @Override
    public void downloadURL(String _bucket, String _key) {

        Log.d("videoURl", "bucket:  "+_bucket + "  ; key:   " +_key);
        // Obtains a server-signed GET URL through UrlForAWSS3ObjectNewAws, and an IOException is
        // printed and swallowed. The logged LordedexMeEngine.FileUrlPath is written by
        // UrlForAWSS3Object, not by this call.
        try {
            UrlForAWSS3ObjectNewAws(_bucket, _key);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("videoURL", "LordedexMeFileTransferlmpl 1:  "+LordedexMeEngine.FileUrlPath);
    }

    /**
     * Gets the URL text from LordedexMeHTTPServices.getSignedUrl with GET and false instead of
     * signing on the device. Text that does not parse as a URL throws MalformedURLException, an
     * IOException, to the caller. Only a parsed URL is broadcast, under the extra aws_url.
     */
    public static void UrlForAWSS3ObjectNewAws(String _bucket, String _key) throws IOException {
        Log.d("URL_BUCKET", "_bucket:  "+_bucket + " ;  _key:  " +_key);
        ServiceResult<String> result = LordedexMeHTTPServices.getInstance().getSignedUrl(_bucket,"GET",_key,false);
        URL res = null;
        if (result != null && result.getBody() != null) {
            res = new URL(result.getBody());
        }
        if (res != null) {
            Intent intent = new Intent("AWS_FILE_URL");
            // setPackage limits delivery to receivers inside the main context's package.
            intent.setPackage(LordedexMeEngine.getInstance().getMainContext().getPackageName());
            intent.putExtra("aws_url", res.toString());
            LordedexMeEngine.getInstance().getMainContext().sendBroadcast(intent);
        }
    }

    /**
     * Signs a GET URL locally with a fresh S3 client on every call. The URL is stored in
     * LordedexMeEngine.FileUrlPath and broadcast like UrlForAWSS3ObjectNewAws. The returned text is
     * descriptive only, and reads "URL: null" when signing failed.
     */
    public static String UrlForAWSS3Object(String _bucket, String _key) throws IOException {
        String url = "";
        Log.d("URL_BUCKET", "_bucket:  "+_bucket + " ;  _key:  " +_key);
        ClientConfiguration clientConfiguration = new ClientConfiguration();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            clientConfiguration.setMaxConnections(1);
        } else {
            clientConfiguration.setMaxConnections(3);
        }
        clientConfiguration.setRetryPolicy(PredefinedRetryPolicies.getDefaultRetryPolicy());
        clientConfiguration.setSocketTimeout(30000);
        clientConfiguration.setConnectionTimeout(30000);
        AmazonS3 s3client = new AmazonS3Client(new BasicAWSCredentials(LordedexMeConstants.A_K_ID, LordedexMeConstants.S_K), clientConfiguration);
        URL res = null;

        try {
            Log.d("URL_BUCKET", "Generating pre-signed URL.");
            // Expiry is now plus 1000 * 60 * 60 * 6 = 21,600,000 ms. That product fits in an int
            // before it is added to the long.
            Date expiration = new Date();
            long milliSeconds = expiration.getTime();
            milliSeconds += 1000 * 60 * 60 * 6; // Add 6 hours.
            expiration.setTime(milliSeconds);
            GeneratePresignedUrlRequest generatePresignedUrlRequest =
                    new GeneratePresignedUrlRequest(_bucket, _key);
            generatePresignedUrlRequest.setMethod(HttpMethod.GET);
            generatePresignedUrlRequest.setExpiration(expiration);
            Log.d("URL_BUCKET", "presigned : " + generatePresignedUrlRequest);
            res = s3client.generatePresignedUrl(generatePresignedUrlRequest);
            Log.d("FILE_UPLOAD", "URL    " + res);
            Log.d("URL_BUCKET", "URL : " + res);
            Log.d("URL_BUCKET", "URL : " + res);
            // FileUrlPath is a static field. Each successful call overwrites it, and a failed call
            // leaves the previous value in place.
            LordedexMeEngine.FileUrlPath = res.toString();
            System.out.println("Pre-Signed URL = " + res.toString());
        } catch (AmazonServiceException exception) {
            Log.d("URL_BUCKET", "Caught an AmazonServiceException, which means your request made it "
                    + "to Amazon S3, but was rejected with an error response "
                    + "for some reason.");
            Log.d("URL_BUCKET", "Error Message: " + exception.getMessage());
            Log.d("URL_BUCKET", "HTTP  Code: " + exception.getStatusCode());
            Log.d("URL_BUCKET", "AWS Error Code:" + exception.getErrorCode());
            Log.d("URL_BUCKET", "Error Type:    " + exception.getErrorType());
            Log.d("URL_BUCKET", "Request ID:    " + exception.getRequestId());
        } catch (AmazonClientException ace) {
            Log.d("URL_BUCKET", "Caught an AmazonClientException, which means the client encountered "
                    + "an internal error while trying to communicate with S3, "
                    + "such as not being able to access the network.");
            Log.d("URL_BUCKET", "Error Message: " + ace.getMessage());
        }

        if (res != null) {
            Intent intent = new Intent("AWS_FILE_URL");
            intent.setPackage(LordedexMeEngine.getInstance().getMainContext().getPackageName());
            intent.putExtra("aws_url", res.toString());
            LordedexMeEngine.getInstance().getMainContext().sendBroadcast(intent);
        }

        url = "URL: " + res + "   _bucket: " + _bucket + "   _key: " + _key;
        return url;
    }

    @Override
    public void deleteObject(final String bucketName, final String key) {
        // Each call starts a new thread so the blocking S3 delete does not run on the caller's
        // thread. Client errors are logged and never reported back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LordedexMeLog.d(TAG, " _FILE_TRANS_LOG_TAG_ _DELETE_AFTER_DOWNLOAD_ deleteObject bucketName = " + bucketName + " key = " + key);
                    s3Client.deleteObject(bucketName, key);
                } catch (AmazonClientException exception) {
                    LordedexMeLog.e(TAG, " _FILE_TRANS_LOG_TAG_ _DELETE_AFTER_DOWNLOAD_ _deleteObject_  AmazonClientException = " + exception.toString());
                }
            }
        }).start();
    }

    @Override
    public void createBucketIfNotExist(final String bucketName) {
        // Runs the check and the create as two separate requests on a new thread. Any exception,
        // including a createBucket failure after the check passed, is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!s3Client.doesBucketExist(bucketName)) {
                        s3Client.createBucket(bucketName);
                    }
                } catch (Exception exception) {
                    LordedexMeLog.e(TAG, "_createBucketIfNotExist_  AmazonClientException = " + exception.toString());
                }
            }
        }).start();
    }

    @Override
    public boolean cancel(int _id) {
        boolean result = false;
        // A negative id returns false without calling TransferUtility. cancel itself leaves
        // transferObserverMap unchanged.
        if (_id >= 0) {
            result = transferUtility.cancel(_id);
        } else {
            LordedexMeLog.d(TAG, " _FILE_TRANS_LOG_TAG_ invalid transfer ID cancel().result = " + result);
        }

        LordedexMeLog.d(TAG, " _FILE_TRANS_LOG_TAG_  cancel().result = " + result);
        return result;
    }

    @Override
    public boolean pause(int _id) {
        // Unlike cancel, the id reaches TransferUtility without a sign check.
        boolean result = transferUtility.pause(_id);
        LordedexMeLog.d(TAG, " _FILE_TRANS_LOG_TAG_  pause().result = " + result);
        return result;
    }

    @Override
    public void resumeUpload(final int _id,final AwsEventCallback _awsEventCallback) {
        resume(_id,false,_awsEventCallback);
    }

    @Override
    public void resumeDownload(final int _id, boolean _deleteAfterDownload,final AwsEventCallback _awsEventCallback) {
        resume(_id,_deleteAfterDownload,_awsEventCallback);
    }

    /**
     * Resumes through TransferUtility and attaches a fresh listener carrying the new callback,
     * replacing any stored one. A negative id or an unknown transfer is only logged, and the
     * callback is not notified. resumeUpload always passes false for _deleteAfterDownload.
     */
    private void resume(final int _id, boolean _deleteAfterDownload,final AwsEventCallback _awsEventCallback) {
        TransferObserver transferObserver = null;

        if (_id >= 0) {
            transferObserver = transferUtility.resume(_id);
        }

        if (transferObserver != null) {
            AwsTransferListener awsTransferListener = new AwsTransferListener(this, transferObserver, _awsEventCallback, getListenerCleanCallback(), _deleteAfterDownload);
            transferObserver.setTransferListener(awsTransferListener);
            removeOldTransferListener(awsTransferListener, transferObserver.getId());
        } else {
            LordedexMeLog.e(TAG, "Can not Resume transferObserver = null for _id = " + _id);
        }
    }

    @Override
    public boolean start() {
        return true;
    }

    @Override
    public boolean stop() {
        return true;
    }

    /**
     * Always ends by storing _awsTransferListener under _id. If an entry already existed, that
     * entry's observer has its listeners cleaned and the entry is removed first.
     */
    private void removeOldTransferListener(AwsTransferListener _awsTransferListener, int _id) {
        if (transferObserverMap.containsKey(_id)) {
            LordedexMeLog.i(TAG, " _FILE_TRANS_LOG_TAG_ _removeOldTransferListener_ containsKey _transferId = " + _id);
            AwsTransferListener olderListener = transferObserverMap.get(_id);
            if (olderListener != null) {
                TransferObserver transferObserver = olderListener.getTransferObserver();
                if (transferObserver != null) {
                    transferObserver.cleanTransferListener();
                }
            }

            transferObserverMap.remove(_id);
        } else {
            LordedexMeLog.d(TAG, " _FILE_TRANS_LOG_TAG_ _removeOldTransferListener_ NOT containsKey _transferId = " + _id);
        }

        transferObserverMap.put(_id, _awsTransferListener);
    }

    /**
     * Reached through the clean callback. It detaches the listeners of the stored observer and
     * deletes the entry, and an unknown id is only logged.
     */
    private void removeTransferListenerFromMap(int _id) {
        if (transferObserverMap.containsKey(_id)) {
            AwsTransferListener olderListener = transferObserverMap.get(_id);

            if (olderListener != null) {
                TransferObserver transferObserver = olderListener.getTransferObserver();

                if (transferObserver != null) {
                    transferObserver.cleanTransferListener();
                    LordedexMeLog.i(TAG, " _FILE_TRANS_LOG_TAG_ _removeTransferListenerFromMap_ cleanTransferListener _transferId = " + _id);
                }
            } else {
                LordedexMeLog.e(TAG, " _FILE_TRANS_LOG_TAG_ _removeTransferListenerFromMap_ cleanTransferListener  transferObserver is NULL _transferId = " + _id);
            }

            transferObserverMap.remove(_id);
        } else {
            LordedexMeLog.d(TAG, " _FILE_TRANS_LOG_TAG_ _removeTransferListenerFromMap_ NOT containsKey _transferId = " + _id);
        }

    }

    @Override
    public boolean isTransferInProgress(int _id) {
        // Reports only whether a listener entry exists for the id, not the TransferUtility state,
        // so a transfer whose entry has not been removed still counts as in progress.
        boolean result = transferObserverMap.containsKey(_id);
        return result;
    }

    //========================================================================================================
    // Transfer Service
    //========================================================================================================

    @Override
    public abstract List<FileTransferInfo> fetchTransferInfo(T _obj, boolean isDownload);

    /**
     * getId supplies the V id that is logged and passed to uploadNewAws and downloadNewAws for
     * each entry of an object. fetchTransferInfo may return null or contain null entries, and both
     * cases are reported as fetch failures by upload and download.
     */
    @Override
    public abstract V getId(T _obj);

}
