/*
 * Lists the kinds of system event a service chat row can describe.
 */
package me.lordedex.core.utils.data.models.adapter.chat

enum class ServiceType {
    GENERAL, ADDED_TO_GROUP, JOIN_ROOM, LEFT_ROOM, KICK_ROOM,
    CHANGE_ROOM, CHANGE_AVATAR, CHANGE_TITLE, CHANGE_DESCRIPTION,
    CALL_START, CALL_VIDEO, CALL_END
}
