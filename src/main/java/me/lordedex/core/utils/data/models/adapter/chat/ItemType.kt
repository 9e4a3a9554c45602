/*
 * Enumerates chat item kinds with two flags; only IMG and VIDEO count as media, while TEXT, IMG,
 * VIDEO, FILE and VOICE are shareable.
 */
package me.lordedex.core.utils.data.models.adapter.chat

enum class ItemType(val isMedia: Boolean, val isShareable: Boolean) {
    DATE(false, false), TEXT(false, true),
    IMG(true, true), VIDEO(true, true), FILE(false, true),
    CONTACT(false, false),
    VOICE(false, true), LOCATION(false, false),
    LOCATION_TXT(false, false), STICKER(false, false),
    DELETE(false, false), NETWORK(false, false),
    SERVICE(false, false), UNKNOWN(false, false),
    STREAM_FILE(false, false),
    UNIVERSAL(false, false), GIF(false, false),
    AD(false, false);

    companion object {
        /**
         * Entries decode by declaration position, so 2 yields IMG and reordering them changes
         * results; indexes outside 0..17, except -1, throw.
         */
        fun fromOrdinal(ordinal: Int): ItemType {
            return when (ordinal) {
                // -1 marks a network item
                -1 -> NETWORK
                else -> values()[ordinal]
            }
        }
    }
}
