package me.lordedex.core.utils.data.models.server.engine

import logging.Logger

/**
 * fromOrdinal maps by position, so reordering or inserting constants changes which status a given
 * number decodes to.
 */
enum class XMPPConnectionStatus {
    CONNECTED,
    CONNECTING,
    DISCONNECTED,
    REGISTERED,
    UNKNOWN;

    companion object {
        // Falls back to UNKNOWN when the ordinal is out of range
        fun fromOrdinal(ordinal: Int): XMPPConnectionStatus {
            return try {
                values()[ordinal]
            } catch (e: Exception) {
                Logger.exception(e)
                UNKNOWN
            }

        }
    }
}
