/*
 * Immutable country record; iso defaults to empty when not supplied.
 */
package me.lordedex.core.utils.data.models.adapter.reg_countries

data class Country(
    val name: String,
    val code: Int,
    val phoneNumber: String,
    val dynamicText: String,
    val iso: String = ""
)
