/*
 * Category id and name paired with its channels and totalCount.
 */
package com.zalrebex.pinngleme.core.model.v2.server

data class ChannelsWithCategory(
    val channels: List<Channel>,
    val id: Int,
    val name: String,
    val totalCount: Int
)
