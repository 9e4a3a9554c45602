package me.lordedex.core.utils.data.models.db.user_search

/**
 * Names of the search views and of the columns they read from profiles and conversations.
 */
const val TABLE_NAME_CONTACTS = "ContactView"
const val TABLE_NAME_CONVERSATIONS = "ConversationView"

const val PROFILE_ID = "idProfile"
const val PROFILE_IS_LORDEDEX = "isLordedex"
const val PROFILE_IS_IN_CONTACT_LIST = "isInMyContactList"
const val PROFILE_IS_BLOCKED = "isBlocked"
const val PROFILE_FIRST_NAME = "firstName"
const val PROFILE_LAST_NAME = "lastName"
const val PROFILE_PHONE_BOOK_FIRST_NAME = "phoneBookFirstName"
const val PROFILE_PHONE_BOOK_LAST_NAME = "phoneBookLastName"
const val PROFILE_NICK_NAME = "nickname"
const val PROFILE_AVATAR_PATH = "avatarPath"
const val PROFILE_AVATAR_FILE_ID = "avatarFileId"
const val SEARCH_NAME_VALUE = "search_name"
const val REVERT_SEARCH_NAME_VALUE = "revert_search_name"

const val CONVERSATION_IS_GROUP = "is_group"
const val CONVERSATION_CONV_JID = "conv_jid"
const val CONVERSATION_MSG_TEXT = "lastMessageText"
const val CONVERSATION_MESSAGE_TYPE = "lastMessageType"
const val CONVERSATION_MESSAGE_ID = "lastMessageId"
const val CONVERSATION_UNREAD_COUNT = "unreadCount"
const val CONVERSATION_IS_PINNED = "isPinned"
const val CONVERSATION_UPDATE_DATE = "lastUpdateDate"
const val CONVERSATION_DRAFT_MESSAGE = "draftMessage"
const val MESSAGE_SOURCE_INFO = "sourceMsgInfo"
