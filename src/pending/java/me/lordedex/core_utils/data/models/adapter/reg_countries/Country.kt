/*
 * Immutable value bundling a country's name, numeric code, phone number and text.
 */
package me.lordedex.core_utils.data.models.adapter.reg_countries

/**
 * As a data class, equality compares all four fields.
 */
data class Country(
    val name: String,
    val code: Int,
    val phoneNumber: String,
    val dynamicText: String
)
