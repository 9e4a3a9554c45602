package repository

import androidx.paging.PagingSource
import invitation.InviteData
import invite.InviteType
import kotlinx.coroutines.flow.Flow
import me.lordedex.core.utils.arch.ServiceResult
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableChatItem
import me.lordedex.core.utils.data.models.db.conversations.Conversation
import me.lordedex.core.utils.data.models.db.group.Group
import me.lordedex.core.utils.data.models.db.group.GroupEntity
import me.lordedex.core.utils.data.models.db.group.GroupMemberEntity
import me.lordedex.core.utils.data.models.db.message.FileEntity
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.message.MessageEntity
import me.lordedex.core.utils.data.models.db.message.MessageView
import me.lordedex.core.utils.data.models.db.profile.Profile
import me.lordedex.core.utils.data.models.db.profile.ProfileBlockedState
import me.lordedex.core.utils.data.models.db.sync.SyncEventEntity
import me.lordedex.core.utils.data.models.server.http.channels.CreateGroupData
import me.lordedex.core.utils.ui.dialog.mute.MuteOption
import sharedmedia.SharedMediaUiData

/**
 * A chat's conversation, messages, files, group and the people in it: stored in the app's
 * database, exchanged through the engine and the backend API.
 */
interface ChatRepository {

    suspend fun getMyId(): String

    /** The contacts sync's events, as the sync stores them. */
    fun getSyncEventFlow(): Flow<SyncEventEntity?>

    suspend fun importContacts()

    suspend fun syncContacts()

    suspend fun getConversationFor(profile: Profile): Conversation?

    suspend fun createConversation(conversation: Conversation)

    fun getConversationFlow(conversationId: String): Flow<Conversation?>

    fun getTypingFlow(conversationId: String): Flow<Boolean>

    /** "online" while the profile is connected, else when it was last seen. */
    fun observeProfileText(profileId: String): Flow<String>

    fun getGroupById(groupId: String): Flow<Group?>

    fun getGroupFlow(groupId: String): Flow<Group?>

    /** Stores the new member of a group and tells the signalling server through the engine. */
    suspend fun insertGroupMember(member: GroupMemberEntity)

    /** Tells the signalling server through the engine that the member is taken out of the group. */
    suspend fun updateMemberList(groupId: String, profileId: String)

    /** The stored group's member count grows by the members added. */
    suspend fun updateMemberCount(groupId: String, added: Int)

    /** Renames the group on the signalling server, through the engine, and here. */
    suspend fun updateGroupTitle(title: String, groupId: String)

    /** Sends the group's details to the signalling server (a new avatar's file id); the body is the group's id. */
    suspend fun createGroup(title: String, description: String, groupId: String, mediaFileId: String): ServiceResult<String>

    suspend fun updateGroupInfo(groupId: String, title: String?, description: String?)

    /** The group's details as they were last received. */
    suspend fun fetchGroup(groupId: String): Result<GroupEntity?>

    suspend fun updateGroupAvatar(groupId: String, path: String)

    suspend fun saveGroupAvatarId(groupId: String, fileId: String)

    /** The images and files sent in the group's conversation, with their count. */
    fun observeSharedMedia(groupId: String): Flow<SharedMediaUiData>

    /** Deletes the files of the group's conversation from this device. */
    suspend fun clearGroupMedia(groupId: String)

    /** Tells the signalling server through the engine that the user leaves the group. */
    suspend fun leaveGroup(groupId: String)

    /** Deletes the group, its members and its conversation with its messages from this device. */
    suspend fun exitAndDeleteGroup(groupId: String)

    suspend fun removeGroupMember(groupId: String, profileId: String)

    fun getGroupMembersSource(groupId: String): PagingSource<Int, GroupMemberEntity>

    suspend fun updateGroup(group: Group)

    fun getMessages(conversationId: String): PagingSource<Int, MessageView>

    suspend fun toDisplayableItem(message: MessageView): DisplayableChatItem

    suspend fun getMessage(messageId: String): Message?

    suspend fun getFileByMessageId(messageId: String): FileEntity?

    suspend fun sendImage(conversationId: String, path: String, comment: String, replyMessageId: String?)

    suspend fun sendFile(conversationId: String, path: String, comment: String, replyMessageId: String?)

    /** Sends a message of the user's through the engine and keeps it in the conversation. */
    suspend fun sendMessage(message: Message)

    /** Sends text in place of an image that could not be read (the image itself is not sent). */
    suspend fun sendText(conversationId: String, imagePath: String, text: String, replySourceMessageId: String?)

    /** Deletes the message on this device; the conversation's last message follows. */
    suspend fun deleteMessage(messageId: String)

    /** Deletes the message here and, for everyone, tells the conversation through the engine. */
    suspend fun deleteMessage(messageId: String, deleteForAll: Boolean)

    /** Stores a message the user edited with its new text. */
    suspend fun editMessage(entity: MessageEntity)

    /** The user has seen a message they received: it is stored seen and its sender is told through the engine. */
    suspend fun markMessageSeen(messageId: String)

    fun getFileServerUrl(): String

    /** Fetches the file from the file server and stores where it was saved. */
    suspend fun downloadFile(fileId: String, messageId: String)

    suspend fun downloadFile(file: FileEntity)

    suspend fun getMute(conversationId: String): MuteOption

    suspend fun setMute(conversationId: String, option: MuteOption, millisWhenMuteSet: Long)

    suspend fun setMute(conversationId: String, position: Int, millisWhenMuteSet: Long)

    suspend fun saveMute(conversationId: String, option: MuteOption, millisWhenMuteSet: Long)

    suspend fun blockProfile(profileId: String)

    suspend fun unblockProfile(profileId: String)

    suspend fun updateBlockedState(profileId: String, state: ProfileBlockedState)

    /** A new group of the members, made by the user, with the local id gid; not stored yet. */
    suspend fun createGroup(title: String, description: String, members: List<Profile>, fileId: String?, localAvatar: String?, gid: String): Group

    /** Asks the server to make the group; the answer's body is the id the server gives it, if another. */
    suspend fun createGroupOnServer(data: CreateGroupData): ServiceResult<String>

    /** Stores the group with its members and its conversation. */
    suspend fun saveGroup(group: Group)

    suspend fun getConversationForGroup(group: Group): Conversation?

    /** The invitation of a contact who is not a user, by the way picked; null when there is none. */
    suspend fun inviteUser(type: InviteType, profileId: String): InviteData?
}
