/*
 * Uploads one local file to a presigned URL with an HTTPS PUT on a background task and reports the
 * outcome to an AwsEventCallback under an int id. doInBackground asks LordedexMeHTTPServices for a
 * signed URL and streams the file in 4 KB chunks while publishing percent progress. It returns
 * params[3] on HTTP 200 and null on any failure. onPostExecute turns that result into onComplete
 * with the file path or into onFailed. The constructor reports the id to the callback before the
 * task runs.
 */
package com.zalrebex.pinngleme.core.services.aws;

import android.os.AsyncTask;

import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.services.aws.interfaces.AwsEventCallback;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class UploadFileToAWSByUrl extends AsyncTask<String, String, String> {

    private static final String TAG = UploadFileToAWSByUrl.class.getCanonicalName();
    private AwsEventCallback awsEventCallback;
    private LordedexMeFileTransferServiceImpl lordedexMeFileTransferService;
    private int _id;
    /**
     * Latest percent computed on the background thread; onProgressUpdate reads this field instead
     * of the published string.
     */
    private long progressCount;
    private String filePath;

    public UploadFileToAWSByUrl(int id, AwsEventCallback awsEventCallback, LordedexMeFileTransferServiceImpl lordedexMeFileTransferService) {

        this._id = id;
        this.awsEventCallback = awsEventCallback;
        this.lordedexMeFileTransferService = lordedexMeFileTransferService;
        // The callback learns the id while the task is being built, before execute is called.
        createId(id);


    }

    private void createId(int id) {
        awsEventCallback.onCreateId(id);
    }

    private void showProgress(long progress) {
        this.progressCount = progress;
        awsEventCallback.onProgress(_id, progressCount);
    }

    @Override
    protected String doInBackground(String... params) {
        // Expects at least five params: the first three go to getSignedUrl, params[3] is returned
        // on success, and params[4] is the local file path.
        ServiceResult serviceResult = LordedexMeHTTPServices.getInstance().getSignedUrl(params[0], params[1], params[2], false);
        filePath = params[4];

        String message = null;
        // A missing result or body yields null, which onPostExecute reports as onFailed.
        if (serviceResult == null || serviceResult.getBody() == null) {
            return message;
        } else {
            File file = new File(params[4]);
            long totalSize = 0;
            HttpsURLConnection con = null;
            FileInputStream is = null;
            OutputStream os = null;
            byte[] buf = new byte[4096];
            try {
                totalSize = file.length();
                String fileContentType = "application/octet-stream";
                is = new FileInputStream(file);
                con = (HttpsURLConnection) new URL((String) serviceResult.getBody()).openConnection();
                con.setDoOutput(true);
                con.setRequestMethod("PUT");
                // Fixed-length streaming sends the file size as the body length, so the body is
                // streamed to the connection rather than buffered in full first.
                con.setFixedLengthStreamingMode((int) totalSize);
                con.setRequestProperty("Content-Type", fileContentType);
                os = con.getOutputStream();

                long send = 0;
                int len = 0;
                len = is.read(buf, 0, buf.length);
                try {
                    while (len > 0) {
                        send += len;
                        // Progress is counted before each chunk is written: a 10,000-byte file
                        // gives 4096 × 100 / 10000 = 40 after the first chunk; an empty file reads
                        // -1 at once, so the loop and its division are skipped.
                        progressCount = (100 * send) / totalSize;
                        publishProgress(String.valueOf(progressCount));
                        os.write(buf, 0, len);
                        len = is.read(buf, 0, buf.length);

                    }
                    LordedexMeLog.i(TAG, "OUT OF WHILE!!!!!");
                    os.flush();

                } catch (Exception e) {
                    // A read or write failure returns null; the finally block still closes the
                    // input stream.
                    return message;
                } finally {
                    is.close();
                }
                // Only HTTP 200 counts as success; any other response code returns null and no
                // final 100 is published.
                int responseCode = con.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    publishProgress(String.valueOf(100));
                } else {
                    return message;
                }


            } catch (Exception e) {
                return message;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ignored) {
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (Exception ignored) {
                    }
                }
                if (con != null) {
                    con.disconnect();
                }
            }
            return params[3];
        }


    }

    @Override
    protected void onProgressUpdate(String... values) {
        // The values argument is ignored; the callback receives the field last set by the
        // background loop.
        awsEventCallback.onProgress(_id, progressCount);
    }

    @Override
    protected void onPostExecute(String s) {

        // Success reports the stored file path (params[4]), not the returned string.
        if (s == null) {

            awsEventCallback.onFailed(_id);
        } else {
            awsEventCallback.onComplete(_id, filePath);

        }
    }
}
