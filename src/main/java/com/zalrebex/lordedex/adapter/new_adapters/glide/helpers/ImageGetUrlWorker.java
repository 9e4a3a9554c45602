/*
 * WorkManager worker that asks the HTTP service for a signed GET URL and hands it back as output
 * data. The "buket" and "key" values are read from the input data in the constructor. doWork
 * blocks on the call and returns success with the URL under "url", or failure in every other case.
 */
package com.zalrebex.lordedex.adapter.new_adapters.glide.helpers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;

import java.io.IOException;

public class ImageGetUrlWorker extends Worker {
    private String TAG = ImageGetUrlWorker.class.getName();
    private String buket;
    private String key;

    public ImageGetUrlWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        buket = getInputData().getString("buket");
        key = getInputData().getString("key");
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        try {
            // The request runs synchronously on the worker's background thread; a null result or a
            // null body ends in failure.
            ServiceResult data = (ServiceResult) LordedexMeHTTPServices.getInstance().getSignedUrlSync(buket, "GET", key, false).execute().body();
            if (data != null && data.getBody() != null) {
                // The cast to String sits inside this try, so a body of another type throws
                // ClassCastException and yields failure instead of escaping the worker.
                try {
                    Log.i(TAG, "STOP url= " + (String) data.getBody());
                    return Result.success(new Data.Builder()
                            .putString("url", (String) data.getBody())
                            .build());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    Log.i(TAG, "ERROR");
                    return Result.failure();
                }
            }
            return Result.failure();
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(TAG, "ERROR");
            return Result.failure();
        }
    }
}
