/*
 * Maps each file kind to a short type string; fromOrdinal returns NONE for any ordinal outside 0
 * to 6 instead of throwing.
 */
package me.lordedex.core.utils.data.models.db.message

enum class FileType(val type: String) {
    IMAGE("jpg"),
    VIDEO("mp4"),
    AUDIO("mp3"),
    FILE("file"),
    STICKER("sticker"),
    GIF("gif"),
    NONE("")
    ;

    companion object {
        fun fromOrdinal(ordinal: Int): FileType {
            val type = try {
                values()[ordinal]
            } catch (_: java.lang.Exception) {
                NONE
            }

            return type
        }
    }
}
