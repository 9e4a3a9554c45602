/*
 * Starts a call to the converted JID and shows the returned dialog.
 */
package me.lordedex.feature.chats.presentation.user_info

import jid.JidConverter

internal suspend fun UserInfoViewModel.acceptLordedexOutCall(jid: String) {
    dialogHelper.show(callState.startCall(JidConverter.toJid(jid), false, true))
}
