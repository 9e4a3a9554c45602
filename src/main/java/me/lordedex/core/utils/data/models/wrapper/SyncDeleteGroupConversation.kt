/*
 * Holds a sync type, message, room and sync ids and a keep flag, each with a default, and turns
 * itself into a JSON string through Moshi.
 */
package me.lordedex.core.utils.data.models.wrapper

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

@JsonClass(generateAdapter = true)
data class SyncDeleteGroupConversation(
    var syncType:Int = 0,
    var msgId:String = "",
    var roomId:String = "",
    var syncId:String = "",
    var keep:Boolean = true
) {
    /**
     * Builds a new Moshi instance on every call, and the JsonClass annotation lets that instance
     * find the generated adapter.
     */
    fun toJson():String = Moshi.Builder().build().adapter(SyncDeleteGroupConversation::class.java).toJson(this)
}
