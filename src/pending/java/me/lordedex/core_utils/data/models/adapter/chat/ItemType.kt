/*
 * Kinds of chat item, referenced by ordinal; fromOrdinal maps -1 to NETWORK and throws
 * ArrayIndexOutOfBoundsException for any other out-of-range value.
 */
package me.lordedex.core_utils.data.models.adapter.chat

enum class ItemType {
    DATE,
    TEXT,
    IMG,
    VIDEO,
    FILE,
    CONTACT,
    VOICE,
    LOCATION,
    LOCATION_TXT,
    STICKER,
    DELETE,
    NETWORK,
    SERVICE,
    UNKNOWN,
    STREAM_FILE,
    UNIVERSAL;
    companion object {
        fun fromOrdinal(ordinal: Int): ItemType {
            return when (ordinal){
                -1 -> NETWORK
                else -> values()[ordinal]
            }
        }
    }
}
