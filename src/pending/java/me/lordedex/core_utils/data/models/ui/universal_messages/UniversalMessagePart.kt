/*
 * Contract for parts that serialize into universal message JSON.
 */
package me.lordedex.core_utils.data.models.ui.universal_messages

import org.json.JSONArray

interface UniversalMessagePart {
    fun toJson(): JSONArray
    fun toTypeAndContent(): TypeAndContent
}
