/*
 * Mutable language option; isChecked defaults to false but languageKey follows it, so positional
 * calls must pass all four.
 */
package me.lordedex.core_utils.data.models.ui

data class LanguageSetting(
    var language: String,
    var languageLocalized: String,
    var isChecked: Boolean = false,
    var languageKey: String
)
