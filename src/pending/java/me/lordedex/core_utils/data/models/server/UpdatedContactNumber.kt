/*
 * Holds one contact number entry; every field defaults to empty or false.
 */
package me.lordedex.core_utils.data.models.server

data class UpdatedContactNumber(
    var image: String = "",
    var avatar: String = "",
    var favorite: Boolean = false,
    var number: String = ""
)
