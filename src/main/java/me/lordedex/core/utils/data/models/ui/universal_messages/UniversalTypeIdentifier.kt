/*
 * Maps each kind of message part to its one-letter wire identifier. fromString does the reverse
 * lookup by exact, case-sensitive match over all entries and throws UnknownPartsTypeIdentifier for
 * any unlisted value.
 */
package me.lordedex.core.utils.data.models.ui.universal_messages

import me.lordedex.core.utils.data.models.ui.universal_messages.exceptions.UnknownPartsTypeIdentifier

enum class UniversalTypeIdentifier(val identifier: String) {
    Audio("a"),
    Contact("c"),
    File("f"),
    GIF("g"),
    HTTPLink("h"),
    Image("i"),
    Location("l"),
    Mention("m"),
    OnlineStreaming("o"),
    Quote("q"),
    Voice("r"),
    Sticker("s"),
    Text("t"),
    Video("v");

    companion object {
        fun fromString(identifier: String): UniversalTypeIdentifier {
            return entries.firstOrNull { it.identifier == identifier }
                ?: throw UnknownPartsTypeIdentifier(identifier)
        }
    }
}
