/*
 * Lists push notification kinds, with ALL as its own fifth constant.
 */
package me.lordedex.core_utils.data.models.ui

enum class PushType {
    CONTACT_JOINED,
    CHAT,
    GROUP,
    CHANNEL,
    ALL
}
