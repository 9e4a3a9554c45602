/*
 * Listener for one transfer, identified by an int id, that receives creation, progress,
 * completion, error and failure events, and also inherits onLowMemory.
 */
package com.zalrebex.pinngleme.core.services.aws.interfaces;

public interface AwsEventCallback extends onLowMemoryCallback {

    public void onProgress(int id, long progress);

    public void onComplete(int id, String filePath);

    public void onCreateId(int id);

    public void onError(int id, Object obj);

    public void onFailed(int id);

    public void onFetchFailed();

}
