/*
 * Holds the table names, the view names and the schema version as compile-time constants, so
 * entity, view and query declarations can share one spelling of each name. Table names are plural
 * lowercase snake_case, while view names are PascalCase.
 */
package me.lordedex.core_utils.data.models.db

object DBContract {
    //Entity Names
    const val ENTITY_NAME_CHANNEL_MESSAGE = "channels_messages"
    const val ENTITY_NAME_CHANNEL = "channels"
    const val ENTITY_NAME_STICKER_PACK = "sticker_packs"
    const val ENTITY_NAME_STICKER = "stickers"
    const val ENTITY_NAME_CATEGORY = "categories"
    const val ENTITY_NAME_PROFILE = "profiles"
    const val ENTITY_NAME_CONVERSATION = "conversations"
    const val ENTITY_NAME_MESSAGE = "messages"
    const val ENTITY_NAME_LAST_SYNC_DATA = "last_sync_data"
    const val ENTITY_NAME_NUMBER = "numbers"
    const val ENTITY_NAME_CALL = "calls"
    const val ENTITY_NAME_FILE = "files"
    const val ENTITY_NAME_GROUP = "groups"
    const val ENTITY_NAME_GROUP_MEMBER = "group_members"
    const val ENTITY_NAME_CHAN_OWNER_CONV = "chan_owner_conv"
    const val ENTITY_NAME_SYNC_EVENT = "sync_events"
    const val ENTITY_NAME_SYNC_MESSAGE = "sync_messages"

    //View names
    const val VIEW_NAME_RECENT_CALLS_VIEW = "RecentCallsView"
    /**
     * Any query that reads from a view must use these exact PascalCase spellings, since they
     * differ in style from the table names above.
     */
    const val VIEW_NAME_CONVERSATION_VIEW = "ConversationView"
    const val VIEW_NAME_CONVERSATION_PAGING_VIEW = "ConversationPagingView"
    const val VIEW_NAME_MESSAGE_VIEW = "MessageView"
    const val VIEW_NAME_CONTACT_VIEW = "ContactView"

    //DB Version
    const val DB_VERSION = 29
}
