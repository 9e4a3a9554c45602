/*
 * Common contract for message parts: each one serializes itself to JSON and to a TypeAndContent
 * pair.
 */
package me.lordedex.core.utils.data.models.ui.universal_messages

import org.json.JSONArray

interface UniversalMessagePart {

    fun toJson(): JSONArray

    fun toTypeAndContent(): TypeAndContent
}
