/*
 * Exception whose message names a parts type identifier that went unrecognized.
 */
package me.lordedex.core_utils.data.models.ui.universal_messages.exceptions

class UnknownPartsTypeIdentifier(identifier: String): Exception("Unknown parts type identifier: $identifier")
