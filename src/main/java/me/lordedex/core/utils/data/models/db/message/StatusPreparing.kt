/*
 * Preparation states looked up by ordinal. Values outside 0 to 4 throw.
 */
package me.lordedex.core.utils.data.models.db.message

enum class StatusPreparing {
    WAITING, IN_PROGRESS, READY, TIMEOUT, FAILED;

    companion object {
        fun fromOrdinal(type: Int) = values()[type]
    }
}
