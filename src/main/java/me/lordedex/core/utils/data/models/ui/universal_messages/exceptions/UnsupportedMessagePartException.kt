/*
 * Exception whose message names the given type identifier as an unsupported message part.
 */
package me.lordedex.core.utils.data.models.ui.universal_messages.exceptions

import me.lordedex.core.utils.data.models.ui.universal_messages.UniversalTypeIdentifier

class UnsupportedMessagePartException(type: UniversalTypeIdentifier) : Exception("Unsupported message part: ${type.name}")
