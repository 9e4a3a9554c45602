/*
 * Turns the hashed invitee id into a jid, starts a video-only call, and hands the call to the
 * outgoing-call helper.
 */
package me.lordedex.feature.chats.presentation.users

import utils.JidUtils

internal suspend fun acceptOutCallCoroutine(inviteeIdHash: String, viewModel: MultipleSelectUsersViewModel) {
    val inviteeId = JidUtils.toJid(inviteeIdHash)
    val inCall = viewModel.callStateOf.startCall(inviteeId, isAudioCall = false, isVideoCall = true)
    viewModel.outCallHelperOf.onCallStarted(inCall)
}
