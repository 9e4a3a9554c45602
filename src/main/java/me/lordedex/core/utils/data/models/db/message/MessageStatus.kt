package me.lordedex.core.utils.data.models.db.message

/**
 * Delivery states as the message queries compare them.
 */
object MessageStatus {
    /**
     * Delivered to this device and not seen yet (StatusDelivery.DELIVERED).
     */
    const val UNREAD = 1
}
