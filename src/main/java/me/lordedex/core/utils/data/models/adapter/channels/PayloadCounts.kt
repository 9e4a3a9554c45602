/*
 * Bundles like, dislike and tumbState counts, each defaulting to zero.
 */
package me.lordedex.core.utils.data.models.adapter.channels

data class PayloadCounts(val likes: Int = 0, val dislikes: Int = 0, val tumbState: Int = 0)
