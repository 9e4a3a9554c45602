/*
 * Reports an unrecognised part type identifier in its exception message.
 */
package me.lordedex.core.utils.data.models.ui.universal_messages.exceptions

class UnknownPartsTypeIdentifier(identifier: String) : Exception("Unknown parts type identifier: $identifier")
