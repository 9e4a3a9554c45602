/*
 * Lists the connection states, with a lookup by ordinal number.
 */
package me.lordedex.core_utils.data.models.server.engine

enum class XMPPConnectionStatus {
    CONNECTED, CONNECTING, DISCONNECTED, REGISTERED, UNKNOWN;

    companion object {
        fun fromOrdinal(ordinal: Int): XMPPConnectionStatus {
            // Any index outside 0..4, including negatives, throws and maps to UNKNOWN, and 4
            // itself also yields UNKNOWN.
            return try {
                values()[ordinal]
            } catch (e: Exception) {
                UNKNOWN
            }
        }
    }
}
