/*
 * Serializable channel summary; pid is required, other text fields are nullable.
 */
package com.zalrebex.pinngleme.core.model.v2.server

import java.io.Serializable

data class Channel(
    val description: String?,
    var icon: String?,
    val pid: String,
    val subject: String?,
    val subscribersCount: Int
) : Serializable
