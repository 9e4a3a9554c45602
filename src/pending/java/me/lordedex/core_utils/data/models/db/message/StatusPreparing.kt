/*
 * Preparation state kept as an ordinal; fromOrdinal indexes values() directly.
 */
package me.lordedex.core_utils.data.models.db.message

enum class StatusPreparing {
    WAITING,
    IN_PROGRESS,
    READY,
    TIMEOUT,
    FAILED;

    companion object {
        fun fromOrdinal(int: Int): StatusPreparing = values()[int]
    }
}
