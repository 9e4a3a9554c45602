/*
 * Holds the compile-time names and numbers shared by the Room schema: a schema version, table
 * names for the entities, names of database views, and integer codes for message types. As const
 * vals they can be used inside annotation arguments, such as the tableName of CallEntity.
 */
package me.lordedex.core.utils.data.models.db

object DBContract {
    const val DB_VERSION = 42

    /**
     * These strings are the table names SQLite stores, so changing one renames the table an entity
     * maps to, and existing databases would need a migration.
     */
    const val ENTITY_NAME_PROFILE = "profiles"
    const val ENTITY_NAME_NUMBER = "numbers"
    const val ENTITY_NAME_CATEGORY = "categories"
    const val ENTITY_NAME_MESSAGE = "messages"
    const val ENTITY_NAME_CONVERSATION = "conversations"
    const val ENTITY_NAME_CALL = "calls"
    const val ENTITY_NAME_FILE = "files"
    const val ENTITY_NAME_SYNC_MESSAGE = "sync_messages"
    const val ENTITY_NAME_SYNC_EVENT = "sync_events"
    const val ENTITY_NAME_LAST_SYNC_DATA = "last_sync_data"
    const val ENTITY_NAME_CHANNEL = "channels"
    const val ENTITY_NAME_CHANNEL_MESSAGE = "channels_messages"
    const val ENTITY_NAME_GROUP = "groups"
    const val ENTITY_NAME_GROUP_MEMBER = "group_members"
    const val ENTITY_NAME_STICKER = "stickers"
    const val ENTITY_NAME_STICKER_PACK = "sticker_packs"
    const val ENTITY_NAME_GIF = "gifs"
    const val ENTITY_NAME_GIF_CATEGORY = "gif_category"

    /**
     * View names use PascalCase, unlike the snake_case table names.
     */
    const val VIEW_NAME_CONTACT_VIEW = "ContactView"
    const val VIEW_NAME_MESSAGE_VIEW = "MessageView"
    const val VIEW_NAME_CONVERSATION_VIEW = "ConversationView"
    const val VIEW_NAME_CONVERSATION_PAGING_VIEW = "ConversationPagingView"
    const val VIEW_NAME_RECENT_CALLS_VIEW = "RecentCallsView"

    // Message types
    const val MSG_TYPE_IMAGE = 1
    const val MSG_TYPE_VIDEO = 2
}
