/*
 * Holds the mutable state of one call. Every field has a default, so an instance can be built
 * empty: strings start empty, the three times start at -1, status starts at 0 and the flags start
 * false.
 */
package me.lordedex.core_utils.data.models.db.call

data class CallEntity(
    var callId: String = "",

    var status: Int = 0,

    var time: Long = -1,

    var startTime: Long = -1,

    var endTime: Long = -1,

    var e164number: String = "",

    var isIncoming: Boolean = false,

    var isFinished: Boolean = false,

    var isReceivingVideo: Boolean = false,

    var isSendingVideo: Boolean = false,

    var isOnHold: Boolean = false,

    var isPrepared : Boolean = false,

    var isMinimized: Boolean = false,

    var isGroupCall: Boolean = false,
)
