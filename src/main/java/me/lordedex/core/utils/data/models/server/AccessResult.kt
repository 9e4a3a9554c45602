/*
 * File details from the server, where size falls back to -1 when it is not supplied.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AccessResult (

    val fileId:String?,
    val fileFormat:String?,
    val size:Long? = -1


        )
