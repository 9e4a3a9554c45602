package me.lordedex.feature.chats.presentation.send_image

import presentation.UiData

/**
 * What the send-image screen shows: the chat's icon and name, the picked image and the
 * placeholder colour behind it.
 */
data class DialogResult(
    val icon: String = "",
    val name: String = "",
    val imagePath: String = "",
    val color: Int? = null,
    override val error: String? = null,
    override val isLoading: Boolean = false,
) : UiData
