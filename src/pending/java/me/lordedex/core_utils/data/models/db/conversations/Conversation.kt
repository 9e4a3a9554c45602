/*
 * Pairs a conversation row with the profile or group that Room loads for it, and derives display
 * values from them. Each value tries the profile first, then the group, and falls back to null or
 * an empty string when neither is loaded. Companion builders make conversations from a profile, a
 * profile and a message, or a group.
 */
package me.lordedex.core_utils.data.models.db.conversations

import android.content.Context
import android.text.Spannable

import androidx.room.Embedded
import androidx.room.Relation

import l.a.j.d1.b

import me.lordedex.core_utils.data.models.db.group.Group
import me.lordedex.core_utils.data.models.db.group.GroupEntity
import me.lordedex.core_utils.data.models.db.message.MessageEntity
import me.lordedex.core_utils.data.models.db.profile.Profile
import me.lordedex.core_utils.data.models.db.profile.ProfileEntity

import q.a.a

/**
 * Room loads the profile whose u_id equals this conv_id and the group whose conv_id equals it;
 * each is null when nothing matches.
 */
data class Conversation (
        @Embedded
        val conversationEntity: ConversationEntity,
        @Relation(
                entity = ProfileEntity::class,
                parentColumn = "conv_id",
                entityColumn = "u_id",
        )
        val profileEntity: ProfileEntity?,
        @Relation(
                entity = GroupEntity::class,
                parentColumn = "conv_id",
                entityColumn = "conv_id",
        )
        val groupEntity: GroupEntity?
) {
    fun getDescription(
            context: Context,
            mentionResolveMap: Map<String, String?>
    ) : Spannable? {
        // Hands the last message's type, text and source info, with the mention map, to b.a.a and
        // returns its result.
        return b.a.a(
                context,
                conversationEntity.lastMessageType,
                conversationEntity.lastMessageText,
                mentionResolveMap,
                conversationEntity.sourceMsgInfo
        )
    }

    /**
     * The .let discards whatever a.n returns, so when neither entity is loaded the result is null.
     */
    fun getAvatar() : String? {
        return profileEntity?.avatarPath
               ?: groupEntity?.avatarLocal
               ?: a.n("-> na profile/group in conversation: $this")
               .let { null }
    }

    /**
     * Uses the same fallback order as getAvatar, but reads avatarFileId and calls a.f.
     */
    fun getAvatarFileId() : String? {
        return profileEntity?.avatarFileId
               ?: groupEntity?.avatarFileId
               ?: a.f("-> na profile/group avatarFileId in conversation: $this")
               .let { null }
    }

    /**
     * A null fullName() falls through to the group title; with neither entity loaded the name is
     * empty, never null.
     */
    fun getNameFromConversation() : String {
        return profileEntity?.fullName()
               ?: groupEntity?.title
               ?: a.n("-> na profile/group in conversation: $this")
               .let { "" }
    }


    /**
     * Returns the raw lastUpdateDate as text, with no formatting.
     */
    fun getDate() : String {
        return "${conversationEntity.lastUpdateDate}"
    }

    companion object {
        /**
         * conv_id is the profile id, which matches the relation's u_id; the update time is set to
         * now in epoch milliseconds.
         */
        fun fromProfile(profile: Profile): Conversation {
            return Conversation(
                    ConversationEntity(
                            convId = profile.profileEntity.idProfile
                    ).apply {
                        unreadCount = 0
                        lastUpdateDate = System.currentTimeMillis()
                    },
                    profileEntity = profile.profileEntity,
                    groupEntity = null
            )
        }

        /**
         * conv_id comes from the message's chatWith rather than the profile id, and the last
         * message id and date are copied from the message.
         */
        fun fromProfileAndMessage(profile: Profile, messageEntity: MessageEntity) : Conversation {
            return Conversation(
                    ConversationEntity(
                            convId = messageEntity.chatWith
                    ).apply {
                        unreadCount = 0
                        lastMessageId = messageEntity.msgId
                        lastUpdateDate = messageEntity.date
                    },
                    profileEntity = profile.profileEntity,
                    groupEntity = null
            )
        }

        /**
         * The type is stored as the enum ordinal, so reordering ConversationType changes the
         * stored value; apply also sets conversationId on the caller's group entity to groupId.
         */
        fun fromGroup(groupWithMembers: Group): Conversation {
            return Conversation(
                    ConversationEntity(
                            convId = groupWithMembers.groupEntity.groupId,
                            type = ConversationType.MULTI_USER.ordinal
                    ).apply {
                        unreadCount = 0
                    },
                    null,
                    groupWithMembers.groupEntity.apply { conversationId = groupWithMembers.groupEntity.groupId }
            )
        }
    }
}
