package me.lordedex.feature.chats.presentation.views.inputview

/**
 * Where the input view writes: a chat or a channel.
 */
enum class InputViewMode {
    DEFAULT,
    CHANNEL
}
