/*
 * Mutable holder for one language entry: name, localized name, key, checked flag.
 */
package me.lordedex.core.utils.data.models.ui

data class LanguageSetting(
    var language:String,
    var languageLocalized:String,
    var isChecked:Boolean = false,
    var languageKey:String
)
