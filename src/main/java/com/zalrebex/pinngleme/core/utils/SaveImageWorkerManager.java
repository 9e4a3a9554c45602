/*
 * Collects one-time WorkManager requests in a shared singleton and submits them together as one
 * named unique chain. Callers add requests first and then call startWorks; calling it with nothing
 * added does nothing.
 */
package com.zalrebex.pinngleme.core.utils;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.WorkManager;

import java.util.ArrayList;
import java.util.List;

public class SaveImageWorkerManager {

    private static String TAG = SaveImageWorkerManager.class.getName();
    private List<OneTimeWorkRequest> workRequests;
    private static SaveImageWorkerManager instance;

    /**
     * Created on first use and shared, so requests added from anywhere go into the same pending
     * list.
     */
    public static SaveImageWorkerManager getInstance() {
        if (instance == null) {
            instance = new SaveImageWorkerManager();
        }

        return instance;
    }

    private SaveImageWorkerManager() {
    }

    public void addOneTimeWorkRequest(OneTimeWorkRequest request) {
        // Created again after each startWorks clears it.
        if (workRequests == null) {
            workRequests = new ArrayList<>();
        }
        workRequests.add(request);
    }

    public void startWorks(String uniqueWorkName) {
        if (workRequests != null) {
            // REPLACE cancels any unfinished work under the same name. The list is dropped once
            // enqueued, so later calls only submit requests added since.
            Operation operation = WorkManager.getInstance().beginUniqueWork(uniqueWorkName,
                    ExistingWorkPolicy.REPLACE, workRequests)
                    .enqueue();
            workRequests = null;
            // observeForever has no lifecycle owner, so this logs on each state change of the
            // enqueue operation.
            operation.getState().observeForever(state -> LordedexMeLog.i(TAG, "stop load works =" + uniqueWorkName));
        }
    }

}
