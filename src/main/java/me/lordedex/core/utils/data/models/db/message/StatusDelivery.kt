/*
 * Delivery states looked up by ordinal. Values outside 0 to 3 throw.
 */
package me.lordedex.core.utils.data.models.db.message

enum class StatusDelivery {
    NOT_DELIVERED, DELIVERED, SEEN, ERROR;
    companion object {
        fun fromOrdinal(type: Int) = values()[type]
    }
}
