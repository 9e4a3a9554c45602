/*
 * Mutable data holder for a number entry, where every constructor parameter has a default.
 */
package me.lordedex.core.utils.data.models.server

data class UpdatedContactNumber(var image: String = "",
                                var avatar: String = "",
                                var favorite: Boolean = false,
                                var number: String = "")
