/*
 * Polls Engine.FileUrlPath on the AsyncTask's background thread and returns the first value found
 * that is non-null and longer than three characters. That value is delivered to onPostExecute on
 * the UI thread.
 */
package com.zalrebex.lordedex.services;

import android.os.AsyncTask;
import android.util.Log;

import com.zalrebex.lordedex.Engine;

public class WaitForStringData extends AsyncTask<Void, String, String> {
    final String TAG = "WaitForStringData";


    @Override
    protected void onPreExecute() {
        Log.v(TAG, "starting the Random Number Task");
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(Void... Param) {
        String fileURLPath = null;

        // Busy-waits until the engine has a file URL
        while (true) {
            Log.d("videoURL", "While 1:   " + Engine.FileUrlPath);
            // A value of three characters or fewer counts as not ready yet.
            if (Engine.FileUrlPath != null && Engine.FileUrlPath.length() > 3) {
                fileURLPath= Engine.FileUrlPath;
                Log.d("videoURL", "While 3:   " + fileURLPath);
                return fileURLPath;
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }
}
