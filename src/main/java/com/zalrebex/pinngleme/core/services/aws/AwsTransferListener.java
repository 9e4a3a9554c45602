/*
 * Relays S3 transfer events from a TransferObserver to two kinds of listeners. The primary
 * callback given to the constructor is called on a private single-thread executor. Extra
 * callbacks, registered per owner object and held only through weak references, are called
 * directly on the thread that delivers the event. Completion, cancellation or failure, and the
 * low-memory abort each end with a queued task that calls the primary callback, calls the clean
 * callback with the transfer id and shuts the executor down. After that, progress and error events
 * return early.
 */
package com.zalrebex.pinngleme.core.services.aws;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.zalrebex.pinngleme.core.services.aws.interfaces.AwsEventCallback;
import com.zalrebex.pinngleme.core.services.aws.interfaces.ListenerCleanCallback;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class AwsTransferListener implements TransferListener {

    private static final String TAG = AwsTransferListener.class.getCanonicalName();
    private LordedexMeFileTransferServiceImpl mLordedexMeFileTransferService;
    private TransferObserver mTransferObserver;
    private AwsEventCallback mAwsEventCallback;
    private boolean mDeleteAfterDownload;
    /**
     * Keyed by the owner object passed to registerAwsCallback, so one owner can hold several
     * callbacks. References that have been cleared are skipped at dispatch time but stay in the
     * lists.
     */
    private final HashMap<Object, List<WeakReference<AwsEventCallback>>> awsEventCallbackMap = new HashMap<>();
    private ListenerCleanCallback mListenerCleanCallback;

    /**
     * A single worker thread runs the primary callback's tasks in the order they were submitted.
     * That is why onCreateId, queued in the constructor, always reaches it before any progress or
     * terminal event.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    AwsTransferListener(LordedexMeFileTransferServiceImpl lordedexMeFileTransferService, TransferObserver transferObserver, AwsEventCallback awsEventCallback, ListenerCleanCallback listenerCleanCallback, boolean deleteAfterDownload) {
        mAwsEventCallback = awsEventCallback;
        mLordedexMeFileTransferService = lordedexMeFileTransferService;
        mTransferObserver = transferObserver;
        mDeleteAfterDownload = deleteAfterDownload;
        mListenerCleanCallback = listenerCleanCallback;
        // Runs during construction, so the id notification is the first task on the executor.
        onCreateId();
    }

    private void onCreateId() {
        LordedexMeLog.d(TAG, " _FILE_TRANS_LOG_TAG_ onCreateId id = " + mTransferObserver.getId());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (mAwsEventCallback != null) {
                    mAwsEventCallback.onCreateId(mTransferObserver.getId());
                }
            }
        });
    }

    @Override
    public void onStateChanged(final int _id, final TransferState transferState) {
        // Any exception thrown while dispatching a state change, including one from a listener, is
        // caught and dropped here, so it never reaches the code that delivers the event.
        try {
            LordedexMeLog.d(TAG, " _FILE_TRANS_LOG_TAG_ onStateChanged() transferState = " + transferState.name() + " id = " + _id);
            switch (transferState) {
                case COMPLETED:
                    // Weakly registered callbacks are told first, synchronously; the primary
                    // callback is told later on the executor thread. A callback that has been
                    // collected is skipped, and so is every callback if the observer is null.
                    for (List<WeakReference<AwsEventCallback>> awsCallbackWeakReferenceList : awsEventCallbackMap.values()) {
                        for (WeakReference<AwsEventCallback> awsEventCallbackWeakReference : awsCallbackWeakReferenceList) {
                            AwsEventCallback awsEventCallback = awsEventCallbackWeakReference.get();
                            if (awsEventCallback == null || mTransferObserver == null) {
                                continue;
                            }
                            awsEventCallback.onComplete(_id, mTransferObserver.getAbsoluteFilePath());
                        }
                    }
                    // The order matters: the primary callback is notified, then the owner removes
                    // this listener through clean, then shutdown stops the executor. Once shutdown
                    // has run, onProgressChanged and onError see isShutdown and ignore late
                    // events.
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (mAwsEventCallback != null) {
                                mAwsEventCallback.onComplete(_id, mTransferObserver.getAbsoluteFilePath());
                            }
                            mListenerCleanCallback.clean(_id);
                            executor.shutdown();
                        }
                    });
                    break;
                case CANCELED:
                // Cancellation and failure are handled the same way, and both are reported to
                // every listener as onFailed.
                case FAILED:
                    for (List<WeakReference<AwsEventCallback>> awsCallbackWeakReferenceList : awsEventCallbackMap.values()) {
                        for (WeakReference<AwsEventCallback> awsEventCallbackWeakReference : awsCallbackWeakReferenceList) {
                            AwsEventCallback awsEventCallback = awsEventCallbackWeakReference.get();
                            if (awsEventCallback == null) {
                                continue;
                            }
                            awsEventCallback.onFailed(_id);
                        }
                    }
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (mAwsEventCallback != null) {
                                mAwsEventCallback.onFailed(_id);
                            }
                            mListenerCleanCallback.clean(_id);
                            executor.shutdown();
                        }
                    });
                    break;
                // Intermediate states produce no callback; progress arrives through
                // onProgressChanged instead.
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onProgressChanged(final int _id, long bytesCurrent, long bytesTotal) {
        // After the final event the executor is shut down and the listener cleaned; an event still
        // posted for the transfer has nothing left to report.
        if (executor.isShutdown()) {
            return;
        }
        // The transfer is aborted when free memory is no larger than the total size. For example,
        // a 50 MB transfer with 40 MB free takes this path: registered callbacks get onLowMemory
        // at once, and the queued task cancels the transfer, notifies the primary callback, cleans
        // up and shuts the executor down.
        if (LordedexMeEngineUtils.getFreeMemorySize() <= bytesTotal) {
            LordedexMeLog.e(TAG, " _FILE_TRANS_LOG_TAG_ onProgressChanged onLowMemory =  id = " + _id);
            for (List<WeakReference<AwsEventCallback>> awsCallbackWeakReferenceList : awsEventCallbackMap.values()) {
                for (WeakReference<AwsEventCallback> awsEventCallbackWeakReference : awsCallbackWeakReferenceList) {
                    AwsEventCallback awsEventCallback = awsEventCallbackWeakReference.get();
                    if (awsEventCallback == null) {
                        continue;
                    }
                    awsEventCallback.onLowMemory(_id);
                }
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {

                    mLordedexMeFileTransferService.cancel(_id);
                    if (mAwsEventCallback != null) {
                        mAwsEventCallback.onLowMemory(_id);
                    }
                    mListenerCleanCallback.clean(_id);
                    executor.shutdown();
                }
            });
            // No progress is reported for the event that triggered the abort.
            return;
        }
        // Computed once, so both kinds of listener receive the same value.
        final long progress = LordedexMeEngineUtils.convertToPercentage(bytesCurrent, bytesTotal);
        for (List<WeakReference<AwsEventCallback>> awsCallbackWeakReferenceList : awsEventCallbackMap.values()) {
            for (WeakReference<AwsEventCallback> awsEventCallbackWeakReference : awsCallbackWeakReferenceList) {
                AwsEventCallback awsEventCallback = awsEventCallbackWeakReference.get();
                if (awsEventCallback == null) {
                    continue;
                }
                awsEventCallback.onProgress(_id, progress);
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                LordedexMeLog.d(TAG, " _FILE_TRANS_LOG_TAG_ onProgressChanged progress = " + progress + " id = " + _id);
                if (mAwsEventCallback != null) {
                    mAwsEventCallback.onProgress(_id, progress);
                }
            }
        });
    }

    @Override
    public void onError(final int _id, final Exception e) {
        // Same guard as in onProgressChanged: nothing is reported once a terminal event has shut
        // the executor down.
        if (executor.isShutdown()) {
            return;
        }
        LordedexMeLog.e(TAG, " _FILE_TRANS_LOG_TAG_ onError() e = " + e.toString() + " id = " + _id);
        // Unlike the terminal paths, an error neither cleans up nor shuts the executor down. Here
        // the primary callback is queued before the registered callbacks are called.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (mAwsEventCallback != null) {
                    mAwsEventCallback.onError(_id, e);
                }
            }
        });
        for (List<WeakReference<AwsEventCallback>> awsCallbackWeakReferenceList : awsEventCallbackMap.values()) {
            for (WeakReference<AwsEventCallback> awsEventCallbackWeakReference : awsCallbackWeakReferenceList) {
                AwsEventCallback awsEventCallback = awsEventCallbackWeakReference.get();
                if (awsEventCallback == null) {
                    continue;
                }
                awsEventCallback.onError(_id, e);
            }
        }
    }

    /**
     * The first registration for an owner creates its list. Registering the same callback twice
     * adds two entries, so it is then notified twice per event. A null owner is a valid HashMap
     * key.
     */
    void registerAwsCallback(Object object, AwsEventCallback awsEventCallback) {
        List<WeakReference<AwsEventCallback>> weakReferenceList;
        if (awsEventCallbackMap.get(object) == null) {
            weakReferenceList = new ArrayList<>();
            weakReferenceList.add(new WeakReference<>(awsEventCallback));
        } else {
            weakReferenceList = awsEventCallbackMap.get(object);
            weakReferenceList.add(new WeakReference<>(awsEventCallback));
        }
        awsEventCallbackMap.put(object, weakReferenceList);
    }

    TransferObserver getTransferObserver() {
        return mTransferObserver;
    }
}
