/*
 * Optional lists of identifiers and paths, each null when omitted.
 */
package me.lordedex.core.utils.data.models.server

data class AccessBody (

    val pids: List<String>? = null,
    val gids: List<String>? = null,
    val usernames: List<String>? = null,
    val paths: List<String>? = null


 )
