package me.lordedex.feature.chats.presentation.qr

/**
 * Where the QR scan stands: not started, looking for a code, a code read (detected), confirming,
 * searching, searched.
 */
enum class ScanState {
    NOT_STARTED,
    DETECTING,
    DETECTED,
    CONFIRMING,
    SEARCHING,
    SEARCHED
}
