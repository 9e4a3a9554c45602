/*
 * Wraps a stored conversation row with an optional profile and an optional group. Display name and
 * avatar are taken from the profile first and from the group second, with a log line when neither
 * has a value. The companion builders create fresh conversations with a zero unread count from a
 * group, from a profile, or from a profile plus a message.
 */
package me.lordedex.core.utils.data.models.db.conversations

import logging.Logger

import me.lordedex.core.utils.data.models.db.group.Group
import me.lordedex.core.utils.data.models.db.group.GroupEntity
import me.lordedex.core.utils.data.models.db.message.MessageEntity
import me.lordedex.core.utils.data.models.db.profile.Profile
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity

data class Conversation(
        val conversationEntity: ConversationEntity,
        val profileEntity: ProfileEntity?,
        val groupEntity: GroupEntity?
) {
        /**
         * If the profile and the group both give no name, this logs a warning and returns an empty
         * string rather than null.
         */
        val nameFromConversation: String?
            get() = profileEntity?.fullName() ?: groupEntity?.title ?: run {
                Logger.warn("-> na profile/group in conversation: $this")
                ""
            }

        /**
         * The timestamp is turned into text with toString, so the result is its raw digits and not
         * a formatted date.
         */
        val date get() = conversationEntity.lastUpdateDate.toString()

        /**
         * Unlike the name, a missing avatar comes back as null after the warning.
         */
        val avatar get() = profileEntity?.avatarPath ?: groupEntity?.avatarLocal ?: run {
                Logger.warn("-> na profile/group in conversation: $this")
                null
        }

        /**
         * A missing avatar file id is logged only at debug level.
         */
        val avatarFileId get() = profileEntity?.avatarFileId ?: groupEntity?.avatarFileId ?: run {
                Logger.debug("-> na profile/group avatarFileId in conversation: $this")
                null
        }

        override fun toString(): String =
                "Conversation(conversation=$conversationEntity, profile=$profileEntity, group=$groupEntity)"

        companion object {
                /**
                 * The group id becomes the conversation key, and the type is stored as an enum
                 * ordinal, so reordering ConversationType would change the meaning of stored
                 * values. The apply block changes the caller's group entity in place.
                 */
                fun fromGroup(groupWithMembers: Group) = Conversation(ConversationEntity(
                        convJid = groupWithMembers.groupEntity.groupId,
                        type = ConversationType.MULTI_USER.ordinal
                ).apply {
                        unreadCount = 0L
                }, null, groupWithMembers.groupEntity.apply {
                        // links the group's own entity to the new conversation
                        conversationId = groupWithMembers.groupEntity.groupId
                })

                /**
                 * The profile id becomes the conversation key, and the current time is set as the
                 * last update. The type is left at the entity's default.
                 */
                fun fromProfile(profile: Profile) = Conversation(
                        conversationEntity = ConversationEntity(
                                convJid = profile.profileEntity.idProfile
                        ).apply {
                                unreadCount = 0L
                                lastUpdateDate = System.currentTimeMillis()
                        },
                        profileEntity = profile.profileEntity,
                        groupEntity = null
                )

                /**
                 * The conversation is keyed by the message's chatWith, not by the profile id. The
                 * last message id and the update time are copied from the message.
                 */
                fun fromProfileAndMessage(profile: Profile, messageEntity: MessageEntity): Conversation {
                        val conEnt = ConversationEntity(messageEntity.chatWith).apply {
                                unreadCount = 0L
                                lastMessageId = messageEntity.msgId
                                lastUpdateDate = messageEntity.date
                        }
                        return Conversation(conEnt, profile.profileEntity, null)
                }
        }
}
