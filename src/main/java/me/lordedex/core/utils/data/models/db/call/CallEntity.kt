/*
 * Describes one call as a row of the calls table: timestamps, direction, media and UI flags, and
 * the audio output. fromRtmpEvent builds a new row from an event's id, number and status, reducing
 * a group id to a single number. EMPTY_CALL is a finished, id-less placeholder, and -1 in time
 * columns means not set.
 */
package me.lordedex.core.utils.data.models.db.call

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import ids.IdUtils

import me.lordedex.core.utils.data.models.adapter.call.CallStatus
import me.lordedex.core.utils.data.models.db.DBContract

import audio.AudioOutputType

@Entity(tableName = DBContract.ENTITY_NAME_CALL)
data class CallEntity(
    @PrimaryKey
    @ColumnInfo(name = "id")
    var callId: String = "",

    @ColumnInfo(name = "status", defaultValue = "0")
    var status: Int = 0,

    @ColumnInfo(name = "time", defaultValue = "-1")
    var time: Long = -1,

    @ColumnInfo(name = "start_time", defaultValue = "-1")
    var startTime: Long = -1,

    @ColumnInfo(name = "end_time", defaultValue = "-1")
    var endTime: Long = -1,

    @ColumnInfo(name = "e164number", index = true)
    var e164number: String = "",

    @ColumnInfo(name = "is_incoming", defaultValue = "0")
    var isIncoming: Boolean = false,

    @ColumnInfo(name = "is_finished", defaultValue = "0")
    var isFinished: Boolean = false,

    @ColumnInfo(name = "is_receiving_video", defaultValue = "0")
    var isReceivingVideo: Boolean = false,

    @ColumnInfo(name = "is_sending_video", defaultValue = "0")
    var isSendingVideo: Boolean = false,

    @ColumnInfo(name = "is_on_hold", defaultValue = "0")
    var isOnHold: Boolean = false,

    @ColumnInfo(name = "is_prepared", defaultValue = "0")
    var isPrepared: Boolean = false,

    @ColumnInfo(name = "is_minimized", defaultValue = "1")
    var isMinimized: Boolean = false,

    @ColumnInfo(name = "is_group_call")
    var isGroupCall: Boolean = false,

    @ColumnInfo(name = "is_voip", defaultValue = "1")
    var isVoip: Boolean = false,

    @ColumnInfo(name = "output_type", defaultValue = "0")
    var outputType: AudioOutputType = AudioOutputType.EARPIECE

) {
    // A call counts as not started until startTime leaves the -1 marker.
    fun hasNotStarted(): Boolean = startTime == -1L

    companion object {
        fun fromRtmpEvent(
            callId: String,
            callNumber: String,
            callStatus: CallStatus,
            isVoip: Boolean,
            isSendingVideo: Boolean
        ): CallEntity {
            // For a group id the number is the second piece of the split, or empty if the split
            // returns null or has fewer pieces; if splitGroupNumber gives [g, n], the number is n.
            // Other ids are kept whole.
            val (isGroup, number) = IdUtils.isGroupId(callNumber).let {
                if (it) {
                    it to (IdUtils.splitGroupNumber(callNumber)?.getOrNull(1) ?: "")
                }else
                     it to callNumber

            }

            // startTime and endTime stay -1, so hasNotStarted() is true for a new entity;
            // isIncoming is true only for CallStatus.INCOMING.
            return CallEntity(
                callId = callId,
                status = callStatus.ordinal,
                time  = System.currentTimeMillis(),
                e164number = number,
                isIncoming = callStatus == CallStatus.INCOMING,
                isFinished = false,
                isReceivingVideo = false,
                isSendingVideo = isSendingVideo,
                isOnHold = false,
                isPrepared = true,
                isMinimized = false,
                isGroupCall = isGroup,
                isVoip = isVoip,
                outputType = AudioOutputType.EARPIECE
            )
        }

        /**
         * The defaulted callId is blank, so Call.isEmpty() is true for this row.
         */
        val EMPTY_CALL = CallEntity(
            status = CallStatus.TERMINATED.ordinal,
            isFinished = true
        )
    }
}
