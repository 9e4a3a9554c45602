/*
 * Keeps blocked phone numbers both on the server and in a local store. Server changes go through
 * LordedexMeHTTPServices inside AsyncTasks, and their results are handled in onPostExecute, which
 * runs on the UI thread. Blocking without a callback saves every number locally whatever the
 * server says, then broadcasts. Blocking with a callback saves nothing locally, and it reports and
 * broadcasts only when the server succeeds. Unblocking deletes the local records only after server
 * success. Lookups and edits delegate directly to BlockNumberDAO.
 */
package com.zalrebex.pinngleme.core.services.impl;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.dataaccess.dao.BlockNumberDAO;
import com.zalrebex.pinngleme.core.model.block.number.LordedexMeBlockNumber;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.services.BlockContactService;
import com.zalrebex.pinngleme.core.utils.BooleanResponce;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;

import java.io.IOException;
import java.util.List;

public class BlockContactServiceImpl extends LordedexMeBaseService implements BlockContactService {
    /**
     * Field initializers run before the constructor body, so the context is already set when the
     * DAO is built.
     */
    Context context = LordedexMeApplication.getContext();
    BlockNumberDAO blockNumberDAO = null;

    /**
     * Holder idiom: the shared instance is created on first getInstance call, and JVM class
     * initialization makes that creation thread-safe. The public constructor still allows separate
     * instances, each with its own DAO.
     */
    private static class InstanceHolder {
        private static final BlockContactServiceImpl instance = new BlockContactServiceImpl();
    }

    public BlockContactServiceImpl() {
        blockNumberDAO = new BlockNumberDAO(context);
    }

    public static BlockContactServiceImpl getInstance() {
        return BlockContactServiceImpl.InstanceHolder.instance;
    }


    @Override
    public void updateAllNumbers(List<LordedexMeBlockNumber> numberList) {

    }

    /*
        unBlock contacts numbers
     */
    @Override
    public void unBlockContactNumber(final List<String> numbersList, final String countryCode, final BooleanResponce onResponce) {
        AsyncTask<Void, Void, ServiceResult<String>> requestTask = new AsyncTask<Void, Void, ServiceResult<String>>() {
            @Override
            protected ServiceResult<String> doInBackground(Void... params) {

                // An IOException is swallowed here and leaves null, which onPostExecute treats as
                // failure.
                ServiceResult<String> result = null;
                try {
                    result = LordedexMeHTTPServices.getInstance().removeFromBlockList(numbersList);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return result;
            }

            @Override
            protected void onPostExecute(ServiceResult<String> result) {
                super.onPostExecute(result);
                // Both a missing result and a server rejection report false and leave the local
                // store untouched.
                if (result == null || !result.isOk()) {
                    onResponce.onResponce(false);
                    return;
                } else {

                    for (int i = 0; i < numbersList.size(); i++) {

                        LordedexMeBlockNumber number = new LordedexMeBlockNumber();
                        number.setBlockedNumber(numbersList.get(i));
                        number.setBlockedExField("");
                        number.setId(LordedexMeEngineUtils.getLongFromString(numbersList.get(i), countryCode));
                        // The local record is deleted by the string form of the long derived from
                        // the number and countryCode. This is the same value blockContactNumber
                        // stores as the id, so the same country code must be used for both.
                        removeBlockNumber(String.valueOf(LordedexMeEngineUtils.getLongFromString(numbersList.get(i), countryCode)));
                        getAllBlockNumbers();

                    }

                    // Reports true only after every local removal. No broadcast is sent for
                    // unblocking.
                    onResponce.onResponce(true);
                }
            }
        };

        // The work runs on the executor the application supplies. The DAO calls in onPostExecute
        // run on the UI thread.
        requestTask.executeOnExecutor(LordedexMeApplication.getInstance().getMainExecutor());
    }

    /*
        Search if number blocked of not
     */
    @Override
    public boolean isBlocked(String number) {
        // Normalizes the number with the zip code from LordedexMeEngineUtils and no plus sign,
        // then treats any stored record as blocked.
        return getLordedexMeBlockNumber(LordedexMeEngineUtils.getFullNumberWithoutPlus(number, LordedexMeEngineUtils.getZipCode(), false)) != null;
    }

    /*
        Block contacts numbers
     */
    @Override
    public void blockContactNumber(final List<String> numbersList, final String countryCode) {
        AsyncTask<Void, Void, ServiceResult<String>> requestTask = new AsyncTask<Void, Void, ServiceResult<String>>() {
            @Override
            protected ServiceResult<String> doInBackground(Void... params) {

                ServiceResult<String> result = null;
                try {
                    result = LordedexMeHTTPServices.getInstance().addToBlockList(numbersList);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return result;
            }

            @Override
            protected void onPostExecute(ServiceResult<String> result) {
                super.onPostExecute(result);
                // numbers are stored locally whatever the server result is
                for (int i = 0; i < numbersList.size(); i++) {

                    LordedexMeBlockNumber number = new LordedexMeBlockNumber();
                    number.setBlockedNumber(numbersList.get(i));
                    number.setBlockedExField("");
                    // The id is derived from the number and country code; unBlockContactNumber
                    // later deletes by this same value.
                    number.setId(LordedexMeEngineUtils.getLongFromString(numbersList.get(i), countryCode));
                    addNewBlockNumber(number);
                }
                // Sent once, after all numbers are saved.
                broadcastBlockEvent();


            }
        };

        requestTask.executeOnExecutor(LordedexMeApplication.getInstance().getMainExecutor());
    }

    @Override
    public void blockContactNumber(final List<String> numbersList, String countryCode, final BooleanResponce onResponce) {
        AsyncTask<Void, Void, ServiceResult<String>> requestTask = new AsyncTask<Void, Void, ServiceResult<String>>() {
            @Override
            protected ServiceResult<String> doInBackground(Void... params) {

                ServiceResult<String> result = null;
                try {
                    result = LordedexMeHTTPServices.getInstance().addToBlockList(numbersList);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return result;
            }

            @Override
            protected void onPostExecute(ServiceResult<String> result) {
                super.onPostExecute(result);
                // Unlike the two-argument overload, this one writes nothing locally. Only the
                // server outcome is reported.
                if (result == null || !result.isOk()) {
                    onResponce.onResponce(false);
                    return;
                }
                // The caller hears success before the broadcast goes out.
                onResponce.onResponce(true);
                broadcastBlockEvent();
            }
        };

        requestTask.executeOnExecutor(LordedexMeApplication.getInstance().getMainExecutor());
    }

    /*
        BroadCast event after block contacts from server or local
     */
    private void broadcastBlockEvent() {

        Intent intent = new Intent("com.zalrebex.lordedex.BLOCK_CONTACT");
        // The number extra is always an empty string, so receivers get no specific number.
        intent.putExtra("com.zalrebex.lordedex.BLOCK_CONTACT_NUMBER", "");
        context.sendBroadcast(intent);
    }

    /*
     * Delete all blocked numbers
     */

    @Override
    public void deletAllBlockedNumbers() {
        blockNumberDAO.deleteAll();
    }

    /*
      Get single contact by number
     */
    @Override
    public LordedexMeBlockNumber getLordedexMeBlockNumber(String number) {
        return blockNumberDAO.getGetBlockNumber(number);
    }

    /*
       Remove contact by number
    */
    @Override
    public void removeBlockNumber(String number) {
        blockNumberDAO.delete(number);
    }

    /*
        add new block person
     */
    @Override
    public void addNewBlockNumber(LordedexMeBlockNumber number) {
        blockNumberDAO.saveLordedexMeBlockNumber(number);
    }

    @Override
    public void updateBlockNumber(LordedexMeBlockNumber blocknumber) {
        blockNumberDAO.update(blocknumber);
    }

    /*
       Get All block number list
     */

    @Override
    public List<LordedexMeBlockNumber> getAllBlockNumbers() {
        return blockNumberDAO.getAllBlockContacts();
    }

    @Override
    public boolean start() {
        // Nothing to start or stop; the DAO is created in the constructor.
        return true;
    }

    @Override
    public boolean stop() {
        return true;
    }
}
