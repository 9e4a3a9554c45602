/*
 * Handles the reply to a room-info request of one type and chains the next request. On "SUCCESS",
 * a background task saves a conversation for each id in the body. It then passes all ids to the
 * channel updater (type "1") or the group updater, and afterwards requests the remaining ids or
 * calls the listener. A failure logs and saves a false sync status.
 */
package com.zalrebex.pinngleme.core

import android.os.AsyncTask
import com.zalrebex.pinngleme.core.utils.LordedexMeLog
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import java.util.concurrent.TimeUnit
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SynchronizationManagerGetRoomInfoByType1 internal constructor(
    private val type: String,
    private val ids: List<String>,
    private val listener: OnFinishGroupOrChannelLoadingListener?,
    private val idsForSending: MutableList<String>
) : Callback<HTTPServices.RoomInfoResponse?> {
    override fun onFailure(call: Call<HTTPServices.RoomInfoResponse?>, t: Throwable) {
        LordedexMeLog.d("getRoomInfo", "$type __ " + Gson().toJson(t.message))
        SynchronizationManager.saveSyncStatus(false)
    }

    override fun onResponse(call: Call<HTTPServices.RoomInfoResponse?>, response: Response<HTTPServices.RoomInfoResponse?>) {
        // A null body gives a null status, which does not equal "SUCCESS". Like any other status,
        // it saves nothing and issues no further request.
        if (response.body()?.status.equals("SUCCESS")) {
            class LoadGroupMessages(val response: Response<HTTPServices.RoomInfoResponse?>) : AsyncTask<Void, Void, MessageEvent>() {

                override fun doInBackground(vararg params: Void?): MessageEvent? {
                    val startSendDate = System.currentTimeMillis()
                    LordedexMeLog.d("getRoomInfo", "stertSending_ " + startSendDate + " " + type)
                    // Gson has no target type for the values, so nested JSON objects come back as
                    // LinkedTreeMap, which is why each value is cast below.
                    val result: HashMap<String, Any> = Gson().fromJson<HashMap<String, Any>>(response.body()?.body, HashMap<String, Any>().javaClass)

                    LordedexMeLog.e(
                        "LOG_SYNCHRONIZATION",
                        "ids_size_map->" + result.keys.size + "  _ " + type
                    )

                    for (item in result.keys.iterator()) {
                        val value = result.getValue(item) as LinkedTreeMap<String, LinkedTreeMap<String, Any>>
                        SynchronizationManager.createAndSaveConversation(item, value)
                    }

                    // If the matching updater is null, the ids are still saved as conversations
                    // but not passed on.
                    if ("1" == type) {
                        SynchronizationManager.channelUpdater?.let {
                            it.updateChannelByPid(result.keys)
                        }
                    } else {
                        SynchronizationManager.groupUpdater?.let {
                            it.updateGroupByGid(result.keys)
                        }
                    }

                    LordedexMeLog.e("DURETION_TIME", "__ " + TimeUnit.MILLISECONDS.toSeconds((System.currentTimeMillis() - startSendDate)))

                    return null
                }

                override fun onPostExecute(result: MessageEvent?) {
                    super.onPostExecute(result)
                    // Runs on the main thread after the background work. Example: ids [a, b, c, d]
                    // with idsForSending [a, b] requests [c, d]. onFinish is reached only from a
                    // callback built with an empty ids list.
                    if (ids.size == 0) {
                        listener?.onFinish()
                    } else {
                        // Request the ids that were not part of this batch
                        val list = ArrayList<String>(ids)
                        list.removeAll(idsForSending)
                        SynchronizationManager.getRoomInfoByType(type, list, listener)
                    }
                }
            }
            LoadGroupMessages(response).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }
}
