/*
 * Enumerates call states whose declaration order matters, because fromOrdinal maps integers back
 * by position.
 */
package me.lordedex.core.utils.data.models.adapter.call

enum class CallStatus {
    OUTGOING,
    INCOMING,
    IN_CALL,
    MISSED,
    PENDING,
    TERMINATED,
    BUSY,
    FAILED,
    RINGING,
    NOT_ENOUGH_CREDIT;

    companion object {
        /**
         * -1 maps to PENDING and 0..9 index values(), so 4 also gives PENDING; any other value
         * throws an index exception.
         */
        fun fromOrdinal(ordinal: Int) = when(ordinal) {
            -1 -> PENDING
            else -> values()[ordinal]
        }
    }
}
