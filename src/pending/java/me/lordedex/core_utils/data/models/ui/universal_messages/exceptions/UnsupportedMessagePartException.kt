/*
 * Exception reporting an unsupported message part, naming it by the identifier's enum name.
 */
package me.lordedex.core_utils.data.models.ui.universal_messages.exceptions

import me.lordedex.core_utils.data.models.ui.universal_messages.UniversalTypeIdentifier

class UnsupportedMessagePartException(type: UniversalTypeIdentifier): Exception("Unsupported message part: ${type.name}")
