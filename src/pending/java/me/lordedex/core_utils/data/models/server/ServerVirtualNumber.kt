/*
 * Holds a virtual number record whose fields all default to null, so any of them may be absent.
 */
package me.lordedex.core_utils.data.models.server

data class ServerVirtualNumber(
    val numberId: Int? = null,
    val number: String? = null,
    val orderDate: String? = null,
    val stopDate: String? = null,
    val period: Int? = null,
    val cost: Double? = null,
    val status: Int? = null
)
