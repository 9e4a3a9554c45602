/*
 * Turns a conversation or a profile into one row for a recipient-picking list. Each factory fills
 * the constructor values first and then sets the matching id afterwards: conversationId and
 * avatarFileId for conversations, profileId for profiles. Only the constructor values take part in
 * the generated equals and hashCode, so two rows that differ only in checked, success or their ids
 * still compare equal.
 */
package me.lordedex.core_utils.data.models.adapter.pick_recipient

import android.content.Context
import android.text.Spannable
import app.common.utils.DateUtils
import me.lordedex.core_utils.data.models.db.conversations.Conversation
import me.lordedex.core_utils.data.models.db.message.FileEntity
import me.lordedex.core_utils.data.models.db.profile.Profile
import me.lordedex.core_utils.data.models.db.profile.ProfileEntity

data class RecipientItem(
    val avatar: String? = null,
    val name: String = "",
    val description: Spannable? = null,
    val date: String? = ""
) {
    /**
     * checked and success start false and no factory changes them, so the caller must set them.
     */
    var checked: Boolean = false
    var conversationId: String? = null
    var profileId: String? = null
    var avatarFileId: String? = null
    var success: Boolean = false
    /**
     * A null avatar, description or date adds the text "null" to the joined string. The hash is
     * recomputed on every read, and different rows can still share an Int hash before it is
     * widened to Long.
     */
    val stableId: Long
        get() = (avatar + name + description + date).hashCode().toLong()

    companion object {
        fun fromConversation(
            context: Context,
            conversation: Conversation,
            mentionResolveMap: Map<String, String>,
            dateUtils: DateUtils
        ): RecipientItem {
            val recipientItem = RecipientItem(
                avatar = conversation.avatar,
                name = conversation.getNameFromConversation(),
                description = conversation.getDescription(context, mentionResolveMap),
                date = dateUtils.formatDate("MM.dd HH:mm", conversation.date?.toLongOrNull()?: System.currentTimeMillis())
            )
            recipientItem.conversationId = conversation.conversationEntity.convJid
            recipientItem.avatarFileId = conversation.avatarFileId
            return recipientItem
        }

        fun fromProfile(profile: Profile): RecipientItem {
            // The avatar is taken from the first source that is not null: avatarPath, then the
            // first file's local path, its remote path, and finally its fileId. Only the first
            // file entry is checked; a null or empty list leaves the avatar null.
            var resultAvatar = profile.profileEntity.avatarPath
            if(resultAvatar == null){
                resultAvatar = profile.fileEntities?.firstOrNull()?.fileLocalPath
            }
            if(resultAvatar == null){
                resultAvatar = profile.fileEntities?.firstOrNull()?.fileRemotePath
            }
            if(resultAvatar == null){
                resultAvatar = profile.fileEntities?.firstOrNull()?.fileId
            }
            val result = RecipientItem(
                avatar = resultAvatar,
                name = profile.profileEntity.fullName(),
                date = ""
            )
            result.profileId = profile.profileEntity.idProfile
            return result
        }

        // Unlike fromProfile, this uses avatarPath alone and has no file fallback.
        fun fromProfileEntity(profileEntity: ProfileEntity) : RecipientItem{
            val result = RecipientItem(
                avatar = profileEntity.avatarPath,
                name = profileEntity.fullName(),
                date = ""
            )
            result.profileId = profileEntity.idProfile
            return result
        }


    }
}
