/*
 * Downloads one object with an AsyncTask. It first asks the HTTP service for a signed URL, then
 * opens one connection only to read the content length. It then streams the body into the target
 * file, trying twice in all, until the size on disk matches that length. Progress percentages go
 * through publishProgress to the listener on the UI thread. onPostExecute reports onComplete with
 * the file path when downloadFile returns a token and onFailed when it returns null. Every failing
 * path deletes whatever file exists at the target path.
 */
package com.zalrebex.pinngleme.core.services.aws;

import android.os.AsyncTask;
import android.util.Log;

import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.services.aws.interfaces.AwsEventCallback;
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
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileFromAWSByUrl extends AsyncTask<String, String, String> {

    private AwsEventCallback itemDownloadListener;
    private LordedexMeFileTransferServiceImpl lordedexMeFileTransferService;
    private int _id;

    private String TAG = getClass().getSimpleName();

    private String filePath;

    private Long progressCount;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Notifies the listener of the id synchronously, on the constructing thread, before any work
     * starts. The listener must be non-null, because it is dereferenced here and in every later
     * callback.
     */
    public DownloadFileFromAWSByUrl(int _id, AwsEventCallback itemDownloadListener, LordedexMeFileTransferServiceImpl lordedexMeFileTransferService) {
        this.itemDownloadListener = itemDownloadListener;
        this._id = _id;
        this.lordedexMeFileTransferService = lordedexMeFileTransferService;
        createId(_id);
    }

    private void createId(int _id) {
        itemDownloadListener.onCreateId(_id);
    }

    public Long getProgressCount() {
        return progressCount;
    }

    public void setProgressCount(Long progressCount) {
        this.progressCount = progressCount;
    }

    public AwsEventCallback getItemDownloadListener() {

        return itemDownloadListener;
    }

    public void setItemDownloadListener(AwsEventCallback itemDownloadListener) {
    }

    private void showProgress(long count) {
        progressCount = count;
        LordedexMeLog.d(TAG, "showprogress: " + progressCount);
        itemDownloadListener.onProgress(_id, progressCount);
    }

    @Override
    protected String doInBackground(String... arg) {

        // Expects at least five arguments in the order bucket, key, type, token, file path. The
        // index is fixed at 0 and only appears in log messages.
        return downloadFile(arg[0], arg[1], arg[2], arg[3], arg[4], 0);
    }

    /**
     * Downloading file from URL to the file Path...
     **/
    String downloadFile(String bucket, String key, String type, String token, String filePath, int index) {
        // The result's body is taken to be the URL string itself.
        ServiceResult serviceResult = LordedexMeHTTPServices.getInstance().getSignedUrl(bucket, key, type, false);
        this.filePath = filePath;
        // A missing result or body counts as failure: any old file at the path is removed, and the
        // null return leads to onFailed.
        if (serviceResult == null) {
            deleteFileWrongSize(this.filePath);
            return null;
        }
        if (serviceResult.getBody() == null) {
            deleteFileWrongSize(this.filePath);
            return null;
        }
        try {
            URL u = new URL((String) serviceResult.getBody());
            // This first connection serves only to read the content length. It is disconnected
            // right away, and loadFile fetches the body again through openStream.
            URLConnection conn = u.openConnection();
            conn.connect();

            LordedexMeLog.i("Amazon", "Downloaded url -> " + (String) serviceResult.getBody());
            final int lengthOfFile = conn.getContentLength();
            if (conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).disconnect();
            }
            // An unknown length (-1) is rejected, because both the percentage calculation and the
            // final size check need the real length.
            if (lengthOfFile == -1) {
                LordedexMeLog.d(TAG, "try load: " + this.filePath + " | size: " + lengthOfFile);
                deleteFileWrongSize(this.filePath);
                return null;
            }
            // one retry if the first attempt fails or the size doesn't match
            if (loadFile(lengthOfFile, this.filePath, u, index)) {
                return token;
            } else if (loadFile(lengthOfFile, this.filePath, u, index)) {
                return token;
            } else {
                deleteFileWrongSize(this.filePath);
                return null;

            }
        } catch (MalformedURLException e) {
            LordedexMeLog.d(TAG, e.getLocalizedMessage());
            deleteFileWrongSize(this.filePath);
            return null;
        } catch (IOException e) {
            // An IOException from connecting falls through to the cleanup and null return below.
            e.printStackTrace();
        }
        deleteFileWrongSize(this.filePath);
        return null;
    }

    /**
     * Returns true only when a file existed and was deleted, and false when there was nothing at
     * the path.
     */
    public boolean deleteFileWrongSize(String path) {
        File file = new File(path);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Returns true only when streaming reached end of stream without an exception and the file on
     * disk is exactly lengthOfFile bytes long.
     */
    private boolean loadFile(int lengthOfFile, String filePath, URL u, int index) {
        boolean fileLoaded = false;
        LordedexMeLog.d(TAG, "load: " + filePath + " | size: " + lengthOfFile);
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new BufferedInputStream(u.openStream(), 8192);
            output = new FileOutputStream(filePath);

            byte data[] = new byte[1024];
            long total = 0;
            int count;

            while ((count = input.read(data)) != -1) {
                total += count;
                // Uses long arithmetic, so 100 * total cannot overflow. Example: 512000 of 1024000
                // bytes gives 50.
                progressCount = (100 * total) / lengthOfFile;
                // onProgressUpdate reads the progressCount field rather than this string, and it
                // runs later on the UI thread, so it may report a value newer than the one
                // published here.
                publishProgress("" + progressCount);

                output.write(data, 0, count);
            }

            output.flush();

            // closing streams
            output.close();
            // The finally block closes both streams again, which covers the exception paths; a
            // second close is harmless.
            input.close();

            LordedexMeLog.d(TAG, "loaded: " + filePath + " | size: " + new File(filePath).length() + " | exists" + new File(filePath).exists());

            // The size check catches truncated bodies that still ended normally.
            fileLoaded = new File(filePath).length() == lengthOfFile;

        } catch (FileNotFoundException file) {
            LordedexMeLog.e("Amazon", "File Not Found " + file.getMessage());
            LordedexMeLog.e("Amazon", "Error -> " + file.getMessage() + "index -> " + index);
            // Returning false lets downloadFile make its one retry before it gives up.
            return false;
        } catch (Exception e) {
            if (e.getMessage() != null) {
                LordedexMeLog.e("Amazon", "Error -> " + e.getMessage() + "index -> " + index);
            } else
                LordedexMeLog.e("Amazon", "Error -> e.getMessage() is null");

            return false;
        } finally {
            closeQuietly(output);
            closeQuietly(input);
        }
        return fileLoaded;
    }

    private void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Passing progress to the listener
     **/
    @Override
    protected void onProgressUpdate(String... progress) {
        Log.d(TAG, "on progress update : " + progressCount + " | " + progress[0] + " | ");
        itemDownloadListener.onProgress(_id, progressCount);
    }

    /**
     * Reporting the result to the listener
     **/
    @Override
    protected void onPostExecute(String token) {
        // A null token counts as failure even if the file was written, so a caller that passes a
        // null token always sees onFailed.
        if (token == null) {
            itemDownloadListener.onFailed(_id);
        } else {
            itemDownloadListener.onComplete(_id, filePath);
        }

    }

}
