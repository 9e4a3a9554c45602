/*
 * Pairs a part's type with its JSON content and serializes them as a two-element array: the
 * identifier, then the content.
 */
package me.lordedex.core.utils.data.models.ui.universal_messages

import org.json.JSONArray

data class TypeAndContent(
    val type: UniversalTypeIdentifier,
    val content: JSONArray
) {
    fun toJson(): JSONArray {
        return JSONArray().apply {
            put(type.identifier)
            put(content)
        }
    }
}
