/*
 * Function object that receives voice player state updates and forwards each one unchanged to the
 * fragment's renderAudioProgress.
 */
package me.lordedex.feature.chats.presentation.chat

import chat.VoicePlayerState as AudioProgressUIData

internal class ChatAudioProgressHandler(
    private val fragment: ChatFragment
) : (AudioProgressUIData) -> Unit {

    override fun invoke(audioProgress: AudioProgressUIData) {
        handleAudioProgress(audioProgress)
    }

    private fun handleAudioProgress(audioProgress: AudioProgressUIData) {
        fragment.renderAudioProgress(audioProgress)
    }
}
