/*
 * Thrown when a mention type code matches no known type.
 */
package me.lordedex.core.utils.data.models.ui.universal_messages.exceptions

class UnknownMentionTypeIdentifier(identifier: String) : Exception("Unknown mention identifier: $identifier")
