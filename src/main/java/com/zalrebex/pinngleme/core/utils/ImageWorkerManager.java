/*
 * Holds two batches of one-time WorkManager requests, a save batch and a copy batch, in a lazily
 * created singleton and runs them one after the other. startWorks enqueues the save batch as a
 * unique chain under the given name, replacing any pending chain with that name. Only after that
 * enqueue operation reports SUCCESS does it enqueue the copy batch the same way. When the copy
 * enqueue succeeds, the contact cache is invalidated. Nothing is enqueued when no save request was
 * added, even if copy requests were.
 */
package com.zalrebex.pinngleme.core.utils;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.WorkManager;

import com.zalrebex.pinngleme.core.services.impl.LordedexMeContactService;

import java.util.ArrayList;
import java.util.List;

public class ImageWorkerManager {

    private static ImageWorkerManager instance;
    private static String TAG = ImageWorkerManager.class.getName();
    private List<OneTimeWorkRequest> saveWorkRequests;
    private List<OneTimeWorkRequest> copyWorkRequests;

    /**
     * Lazy creation without synchronization; callers on different threads could each build an
     * instance.
     */
    public static ImageWorkerManager getInstance(){
        if (instance == null){
            instance = new ImageWorkerManager();
        }
        return instance;
    }

    private ImageWorkerManager(){

    }

    /**
     * The list is created on first add and set back to null once its chain has been enqueued, so
     * each startWorks call gets a fresh batch.
     */
    public void addOneTimeSaveWorkRequest(OneTimeWorkRequest item){
        if (this.saveWorkRequests == null){
            this.saveWorkRequests = new ArrayList<>();
        }
        this.saveWorkRequests.add(item);
    }

    public void addOneTimeCopyWorkRequest(OneTimeWorkRequest item){
        if (this.copyWorkRequests == null){
            this.copyWorkRequests = new ArrayList<>();
        }
        this.copyWorkRequests.add(item);
    }

    public void startWorks(String saveWorksName, String copyWorksName){
        if (saveWorkRequests != null){
            Operation saveOperation = WorkManager.getInstance().beginUniqueWork(
                    saveWorksName,
                    ExistingWorkPolicy.REPLACE,
                    saveWorkRequests).enqueue();
            // Operation state tracks the enqueue call itself, so SUCCESS means the chain was
            // accepted, not that its workers have finished.
            saveOperation.getState().observeForever(state -> {
                if (state == Operation.SUCCESS){
                    LordedexMeLog.i(TAG, "Stop saveOperation, state = " +state);
                    // Requests added after this point start a new save batch for the next
                    // startWorks call.
                    this.saveWorkRequests = null;
                    if (copyWorkRequests != null){
                        Operation copyOperation = WorkManager.getInstance().beginUniqueWork(
                                copyWorksName,
                                ExistingWorkPolicy.REPLACE,
                                copyWorkRequests).enqueue();
                        copyOperation.getState().observeForever(state1 -> {
                            if (state1 == Operation.SUCCESS){
                                LordedexMeLog.i(TAG, "Stop copyOperation, state = " +state1);
                                copyWorkRequests = null;
                                LordedexMeContactService.getInstance().invalidateContactsCache(true);
                            }
                        });
                    }

                }
            });
        }
    }

}
