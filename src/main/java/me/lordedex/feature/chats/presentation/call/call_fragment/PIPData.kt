package me.lordedex.feature.chats.presentation.call.call_fragment

/**
 * How the call screen lays out in or out of picture-in-picture: isHidden while the remote video
 * covers the name and status, isActive for a group call's avatar.
 */
data class PIPData(val isHidden: Boolean, val isActive: Boolean)
