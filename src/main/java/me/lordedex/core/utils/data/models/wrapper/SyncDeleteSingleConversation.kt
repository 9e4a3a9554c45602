/*
 * Holds a user id, sid, sync type, message id, pid and sync id, each with a default, and turns
 * itself into a JSON string through Moshi.
 */
package me.lordedex.core.utils.data.models.wrapper

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

@JsonClass(generateAdapter = true)
data class SyncDeleteSingleConversation(
    var userId:String = "",
    var sid:Int = 0,
    var syncType:Int = 0,
    var msgId:String = "",
    var pid:String = "",
    var syncId:String = ""
) {
    /**
     * A new Moshi instance is built on each call and finds the generated adapter through the
     * JsonClass annotation.
     */
    fun toJson():String = Moshi.Builder().build().adapter(SyncDeleteSingleConversation::class.java).toJson(this)
}
