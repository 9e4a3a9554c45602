/*
 * Fills in the display text of mention parts before they are shown.
 */
@file:JvmName("UniversalItemKt")

package me.lordedex.core.utils.data.models.adapter.chat

import logging.Logger
import me.lordedex.core.utils.data.models.ui.universal_messages.UniversalMessagePart
import me.lordedex.core.utils.data.models.ui.universal_messages.parts.MentionPart

/**
 * Returns a new list of the same order and size in which each mention part is replaced by a copy
 * carrying its resolvedString.
 */
fun List<UniversalMessagePart>.enrichMentionParts(identifierToMentionStringMap: Map<String, String>): List<UniversalMessagePart> {
    Logger.info("-> args: mapForMentionResolve: $identifierToMentionStringMap")
    this
        .map { item ->
            when (item) {
                is MentionPart -> {
                    // A mention part whose clearedIdentifier is missing from the map is kept
                    // unchanged, so failedToRender still flags it.
                    return@map identifierToMentionStringMap[item.clearedIdentifier]?.let { mentionString -> item.copy(resolvedString = mentionString) } ?: item
                }
                else -> {
                    Logger.debug("-> do nothing here with: $item")
                    return@map item

                }
            }
        }
        .let {
            return it
        }

}
