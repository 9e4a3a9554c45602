/*
 * Gson-mapped channel list for a category, with a separate totalCount field.
 */
package com.zalrebex.pinngleme.core.model.v2.server

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class ChannelByCategoryId(
    @SerializedName("totalCount")
    val totalCount: Int,
    @SerializedName("channels")
    val channels: ArrayList<Channel>
)
