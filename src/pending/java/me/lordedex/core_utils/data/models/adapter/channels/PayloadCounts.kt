/*
 * Carries likes, dislikes and tumbState as Ints, and each of them defaults to zero.
 */
package me.lordedex.core_utils.data.models.adapter.channels

data class PayloadCounts(
    val likes: Int = 0,
    val dislikes: Int = 0,
    val tumbState: Int = 0
)
