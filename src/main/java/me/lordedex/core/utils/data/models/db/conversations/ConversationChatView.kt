/*
 * Describes one chat-list row that joins profile, phone-book, group and last-message fields with
 * mute and pin state. Many of the group, online and mute members default to empty or off values,
 * and isMuted is derived from muteValue and muteTS.
 */
package me.lordedex.core.utils.data.models.db.conversations

import me.lordedex.core.utils.ui.dialog.mute.MuteOption

interface ConversationChatView {
    val id: String?
    val profileFirstName: String?
    val profileLastName: String?
    val nickname: String?
    val phoneBookFirstName: String?
    val phoneBookLastName: String?
    val sourceMsgInfo: String?
    val profileAvatarPath: String?
    val groupTitle: String?
        get() = ""
    val groupAvatarPath: String?
        get() = ""
    val avatarFileId: String?
    val isOnline: Boolean
        get() = false
    val from: String?
    val msg: String?
    val msgType: Int
    val lastUpdateDate: Long
    fun lastMessageIsService(): Boolean
    val countUnreadMsg: Int?
    val draftMessage: String?
    val isGroup: Boolean
    val isChannelCreator: Boolean
        get() = false
    val muteValue: MuteOption
        get() = MuteOption.NOT_MUTED
    val muteTS: Long
        get() = 0
    /**
     * NOT_MUTED returns false at once. Otherwise isMuteActive receives the option and the
     * milliseconds elapsed since muteTS, e.g. muted at 1000 with the clock at 5000 passes 4000.
     */
    val isMuted: Boolean
        get() {
            if (muteValue == MuteOption.NOT_MUTED) {
                return false
            }
            val currentTS = System.currentTimeMillis()
            return MuteOption.isMuteActive(
                muteValue,
                currentTS - muteTS
            )
        }
    val isSystem get() = false

    val isPinned: Boolean
}
