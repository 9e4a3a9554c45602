/*
 * Group conference call state; defaults to empty ids and joining disallowed.
 */
package com.zalrebex.pinngleme.core.model.sms

class ConferenceModel(
    var groupJid: String = "",
    var callId: String = "",
    var canJoinConferenceCall: Boolean = false
)
