package me.lordedex.feature.chats.presentation.views.inputview

/**
 * What the input tells the other side while the user writes; DEFAULT is never sent.
 */
enum class TypingStatus {
    DEFAULT,
    TYPING,
    STOPPED
}
