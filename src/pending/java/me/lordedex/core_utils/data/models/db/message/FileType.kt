/*
 * Lists file kinds with their extension-like labels and rebuilds one from an ordinal.
 */
package me.lordedex.core_utils.data.models.db.message

enum class FileType(val type: String) {
    IMAGE("jpg"),
    VIDEO("mp4"),
    AUDIO("mp3"),
    FILE("file"),
    STICKER("sticker"),
    GIF("gif"),
    NONE("");

    companion object {
        /**
         * Out-of-range indexes such as -1 or 7 fall back to NONE instead of throwing.
         */
        fun fromOrdinal(i: Int): FileType {
            return try {
                values()[i]
            } catch (e: Exception) {
                NONE
            }
        }
    }
}
