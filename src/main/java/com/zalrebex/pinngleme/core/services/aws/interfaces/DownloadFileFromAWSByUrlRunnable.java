/*
 * Downloads one file to local storage. It first asks LordedexMeHTTPServices for a signed URL for a
 * bucket, folder and key, then streams the response body to absolutePath. While reading, it
 * reports progress to an AwsEventCallback as a whole percentage. It then reports either onComplete
 * or onFailed, and finally calls ThreadWorkFinished. onCreateId fires inside the constructor, and
 * setParams must be called before run because run reads only the fields that setParams fills. On
 * most failure paths the partly written file is deleted.
 */
package com.zalrebex.pinngleme.core.services.aws.interfaces;

import android.util.Log;

import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.services.aws.LordedexMeFileTransferServiceImpl;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileFromAWSByUrlRunnable implements Runnable {

    /**
     * Uses the runtime class's simple name, so a subclass logs under its own name.
     */
    private String TAG = getClass().getSimpleName();

    private AwsEventCallback itemDownloadListener;
    private LordedexMeFileTransferServiceImpl lordedexMeFileTransferService;
    private ThreadWorkFinished threadWorkFinished;
    /**
     * Identifies this download in every listener call.
     */
    private int _id;
    /**
     * Set by downloadFile and passed to onComplete, so the listener gets the target path rather
     * than okValue.
     */
    private String filePath;
    /**
     * Last computed percentage. publishProgress reports this field, not its own argument.
     */
    private Long progressCount;
    /**
     * Shared between downloadFile and loadFile. loadFile reads from this already-connected
     * connection rather than opening a new one.
     */
    private URLConnection connection;

    public DownloadFileFromAWSByUrlRunnable(int _id, AwsEventCallback itemDownloadListener, LordedexMeFileTransferServiceImpl lordedexMeFileTransferService, ThreadWorkFinished threadWorkFinished) {
        this._id = _id;
        this.itemDownloadListener = itemDownloadListener;
        this.lordedexMeFileTransferService = lordedexMeFileTransferService;
        // createId reports the _id field, not its parameter, so _id must be assigned before this
        // call. The listener hears of the id during construction, before setParams or run.
        createId(_id);
        this.threadWorkFinished = threadWorkFinished;
    }

    private void createId(int id) {
        itemDownloadListener.onCreateId(_id);
    }


    @Override
    public void run() {
        // Uses the values from setParams, with step 0, which loadFile only logs. A null result
        // means failure.
        postExecute(downloadFile(bucket, folder, key, okValue, absolutePath, 0));
        // The optional finish hook runs after the listener has heard the outcome, whether success
        // or failure.
        if (threadWorkFinished != null)
            threadWorkFinished.onWorkFinished();
    }

    /**
     * A non-null name counts as success, so okValue must be non-null for a finished download to be
     * reported as complete.
     */
    void postExecute(String name) {
        if (name == null)
            itemDownloadListener.onFailed(_id);
        else itemDownloadListener.onComplete(_id, filePath);
    }

    /**
     * Runs synchronously on the calling thread and returns okValue only when the saved file's
     * length matches the server's Content-Length. Every other path returns null.
     */
    String downloadFile(String bucket, String folder, String key, String okValue, String absolutePath, int step) {
        ServiceResult serviceResult = LordedexMeHTTPServices.getInstance().getSignedUrl(bucket, folder, key, false);
        // Assigned before any check, so the delete calls and onComplete always see absolutePath.
        filePath = absolutePath;
        if (serviceResult != null) {
            // The signed URL is expected as the String body of the service result.
            String resultURL = ((String) serviceResult.getBody());
            if (resultURL != null) {
                try {
                    URL url = new URL(resultURL);
                    URLConnection urlConnection = url.openConnection();
                    urlConnection.connect();
                    connection = urlConnection;
                    LordedexMeLog.i("Amazon", "Downloaded url -> " + ((String) serviceResult.getBody()));
                    int fileLength = urlConnection.getContentLength();
                    // URLConnection reports -1 when the length is unknown. Without a length,
                    // neither the percentage nor the size check can work, so the download is not
                    // attempted. This path does not delete the file.
                    if (fileLength == -1) {
                        LordedexMeLog.d(TAG, "try load: " + filePath + " | size: " + fileLength);
                        return null;
                    } else if (loadFile(fileLength, filePath, url, step)) {
                        return okValue;
                    } else {
                        // A short or failed write leaves a partial file, which is removed here.
                        deleteFileWrongSize(filePath);
                        return null;
                    }
                } catch (MalformedURLException e) {
                    LordedexMeLog.d(TAG, e.getLocalizedMessage());
                    deleteFileWrongSize(filePath);
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    deleteFileWrongSize(filePath);
                    return null;
                }

            } else {
                deleteFileWrongSize(filePath);
                return null;
            }
        }
        deleteFileWrongSize(filePath);
        return null;

    }


    /**
     * Returns true only if the file existed and was deleted, and false when there was nothing to
     * delete.
     */
    public boolean deleteFileWrongSize(String path) {
        File file = new File(path);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }


    /**
     * Reads the body from the connection opened in downloadFile, which also supplied the length.
     * Returns true only if the saved file's length equals fileLength. On any exception false is
     * returned; the streams are closed in every case.
     */
    private boolean loadFile(int fileLength, String filePath, URL url, int numtry) {
        LordedexMeLog.d(TAG, "load: " + filePath + " | size: " + fileLength);

        InputStream input = null;
        OutputStream output = null;
        try {

            // Reads through an 8192-byte buffered stream in 1024-byte chunks.
            input = new BufferedInputStream(connection.getInputStream(), 8192);
            output = new FileOutputStream(filePath);
            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                // Example: with fileLength 4096 and two 1024-byte reads, total is 2048, and
                // 2048*100/4096 gives 50. Because total is a long, total*100 does not overflow for
                // large files. Progress is published before the chunk is written.
                progressCount = total * 100 / fileLength;
                publishProgress(String.valueOf(progressCount));
                output.write(data, 0, count);
            }

            output.flush();

            // The streams are closed before the length is measured, so the size check sees all
            // flushed bytes. The finally block closes them again, which covers exceptions thrown
            // earlier.
            output.close();
            input.close();
            LordedexMeLog.d(TAG, "loaded: " + filePath + " | size: " + new File(filePath).length() + " | exists" + new File(filePath).exists());
            // Success requires the on-disk length to equal the header length exactly.
            return new File(filePath).length() == fileLength;
        } catch (FileNotFoundException e) {
            LordedexMeLog.e("Amazon", "File Not Found " + e.getMessage());
            LordedexMeLog.e("Amazon", "Error -> " + e.getMessage() + "index -> " + numtry);

            return false;
        } catch (Exception e) {
            if (e.getMessage() != null) {
                LordedexMeLog.e("Amazon", "Error -> " + e.getMessage() + "index -> " + numtry);
            } else {
                LordedexMeLog.e("Amazon", "Error -> e.getMessage() is null");
            }
            return false;
        } finally {
            closeQuietly(output);
            closeQuietly(input);
        }
    }

    /**
     * Logs close failures instead of throwing, so a failure closing the output does not stop the
     * input from being closed.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException e) {
            LordedexMeLog.d(TAG, "close failed: " + e.getMessage());
        }
    }


    /**
     * values[0] is only logged. The listener receives the progressCount field, a value from 0 to
     * 100 for a body of the announced length.
     */
    protected void publishProgress(String... values) {


        Log.d(TAG, "on progress update : " + progressCount + " | " + values[0] + " | ");
        itemDownloadListener.onProgress(_id, progressCount);
    }

    /**
     * Filled by setParams and read only by run.
     */
    private String bucket;
    private String folder;
    private String key;
    private String okValue;
    private String absolutePath;

    public void setParams(String bucket, String folder, String key, String okValue, String absolutePath) {

        this.bucket = bucket;
        this.folder = folder;
        this.key = key;
        this.okValue = okValue;
        this.absolutePath = absolutePath;


    }

    /**
     * Invoked once at the end of run, after onComplete or onFailed.
     */
    public interface ThreadWorkFinished {
        void onWorkFinished();
    }

}
