package me.lordedex.core_utils.data.models.db.legacy.entity

/**
 * Entity class for recent db table
 *
 * @param id for record id
 * @param status for call status , ex: missed or incoming
 * @param startTime for call record start time
 * @param endTime for call record end time
 * @param e164number for callto user for entity resolver
 * @param callId id of the call
 * @param channel_name for live call channel in rtc
 * @param number for callto user
 * @param channel_jid for chat page channel name
 * @param conf_call_jid for xmpp call jid
 * @param conf_call_end_status for specify in call view
 * @param call_traffic for call data usage, nullable
 * */
data class OldRecentEntity(
    var id: Int = 0,
    var status: Int = 0,
    var startTime: Long = 0,
    var endTime: Long = 0,
    var e164number: String? = "",
    var callId: String = "",
    var channel_name: String? = "",
    var number: String? = "",
    var channel_jid: String? = "",
    var conf_call_jid: String? = "",
    var conf_call_end_status: Int? = 0,
    var call_traffic: Long? = 0
)
