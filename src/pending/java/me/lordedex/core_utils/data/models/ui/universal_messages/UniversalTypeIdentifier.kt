package me.lordedex.core_utils.data.models.ui.universal_messages

import me.lordedex.core_utils.data.models.ui.universal_messages.exceptions.UnknownPartsTypeIdentifier

/**
 * Class, which transforms identifiers of parts types to a more suitable type.
 *
 * @property identifier is a symbolic representation of  every parts of a message.
 */
enum class UniversalTypeIdentifier(val identifier: String) {
    /**
     * These letters are the wire format. Changing one makes earlier composed strings fail to
     * parse, and they must stay unique.
     */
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
        @Throws(UnknownPartsTypeIdentifier::class)
        fun fromString(identifier: String): UniversalTypeIdentifier = values().find {
            it.identifier == identifier
        } ?: throw UnknownPartsTypeIdentifier(identifier)
    }
}
