/*
 * Holds a part type and content, serialized as JSON array [identifier, content].
 */
package me.lordedex.core_utils.data.models.ui.universal_messages

import org.json.JSONArray

data class TypeAndContent(
    val type: UniversalTypeIdentifier,
    val content: JSONArray,
) {
    fun toJson(): JSONArray = JSONArray().apply {
        put(type.identifier)
    }.put(content)
}
