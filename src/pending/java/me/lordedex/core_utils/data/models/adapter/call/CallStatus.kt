/*
 * Call states that can be decoded from a stored ordinal integer.
 */
package me.lordedex.core_utils.data.models.adapter.call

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
    NOT_ENOUGH_CREDIT,
    ;

    companion object {

        /**
         * -1 gives PENDING and other values index values() directly, so 2 gives IN_CALL.
         */
        fun fromOrdinal(ordinal: Int): CallStatus {

            return if (ordinal == -1) PENDING else values()[ordinal]
        }
    }
}
