/*
 * Delivery state kept as an ordinal; fromOrdinal indexes values() directly.
 */
package me.lordedex.core_utils.data.models.db.message

enum class StatusDelivery {
    NOT_DELIVERED,
    DELIVERED,
    SEEN,
    ERROR;

    companion object {
        fun fromOrdinal(int: Int): StatusDelivery = values()[int]
    }
}
