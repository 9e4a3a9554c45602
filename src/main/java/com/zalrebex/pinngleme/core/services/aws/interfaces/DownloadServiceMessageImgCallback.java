/*
 * Callback reporting a download's progress, saved path or failure, keyed by String message id.
 */
package com.zalrebex.pinngleme.core.services.aws.interfaces;

public interface DownloadServiceMessageImgCallback {

    void onProgress(String msgId, long progress);

    void onComplete(String msgId, String path);

    void onFailed(String msgId);
}
