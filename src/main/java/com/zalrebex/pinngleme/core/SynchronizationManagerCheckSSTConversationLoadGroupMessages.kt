/*
 * Runs one synchronization pass on a background AsyncTask and returns the MessageEvent it was
 * given, unchanged. When updateTs is zero or negative, it registers the user first. Only if
 * registration succeeds does it request room info for the rooms in the jids model and store the
 * current time under UPDATE_TS. Otherwise it asks the messaging service to load messages since
 * updateTs for each room, then stores UPDATE_TS.
 */
package com.zalrebex.pinngleme.core

import android.os.AsyncTask
import com.zalrebex.pinngleme.LordedexMeEngine
import com.zalrebex.pinngleme.core.model.sms.UpdateRoomByJidModel
import com.zalrebex.pinngleme.core.utils.LordedexMeLog
import com.google.gson.JsonObject
import kotlin.jvm.internal.Ref
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SynchronizationManagerCheckSSTConversationLoadGroupMessages(private val updateTs: Long, private val jids: Ref.ObjectRef<*>, private val messageEvent: MessageEvent): AsyncTask<Void, Void, MessageEvent>() {

    override fun doInBackground(vararg params: Void?): MessageEvent {
        SynchronizationManager.syncProcess = true
        // No previous sync: register the user first, then load the room info
        if (updateTs <= 0){
            HTTPServices.regUser(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    SynchronizationManager.saveSyncStatus(response.isSuccessful)
                    if (response.isSuccessful) {
                        val updateRoomByJidModel = (jids.element as UpdateRoomByJidModel?)
                        SynchronizationManager.getRoomInfo(updateRoomByJidModel?.rooms!!.toMutableList())
                        LordedexMeEngine.getInstance().configurationService.putLong("UPDATE_TS", System.currentTimeMillis())
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    SynchronizationManager.saveSyncStatus(false)
                }
            })
        }else {

            // Each room is requested on its own, so an exception from one room is logged and the
            // loop moves on to the next.
            for (i in 0 until (jids.element as UpdateRoomByJidModel).rooms.size) {
                val rootJid = (jids.element as UpdateRoomByJidModel?)?.rooms!![i]
            try {
                LordedexMeLog.d("LOG_SYNCHRONIZATION", "SIze_of_channels " + i + ((jids.element as UpdateRoomByJidModel).rooms.size - 1))
                // The third argument is true at index 2 and at the last index. With 5 rooms it is
                // true at i=2 and i=4; with 2 rooms it is true only at i=1. If get() returns null,
                // the call is skipped without logging.
                SynchronizationManager.lordedexMeMessagingService.get()?.loadChannelOrGroupMessages(rootJid, updateTs, i == 2 || i == (jids.element as UpdateRoomByJidModel).rooms.size - 1, false)
            } catch (e: Exception) {
                LordedexMeLog.e("LOG_SYNCHRONIZATION", "Error LoadMessages() " + e.message)
            }
        }
            // Written once the rooms have been requested.
            LordedexMeEngine.getInstance().configurationService.putLong("UPDATE_TS", System.currentTimeMillis())
        }
        return messageEvent
    }
}
