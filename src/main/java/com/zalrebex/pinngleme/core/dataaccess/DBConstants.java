/*
 * Holds the names of two databases, a schema version number for each, and the table and column
 * names that queries against them are built from. The class has no methods and no instance state;
 * each group of constants starts with a TABLE_ name for a table, followed by the names of that
 * table's columns. Every field is a compile-time constant, so Java copies its value into each
 * class that reads it, and a changed value reaches those callers only after they are recompiled.
 */
package com.zalrebex.pinngleme.core.dataaccess;

import android.provider.BaseColumns;

/**
 * Implementing BaseColumns adds Android's inherited _ID ("_id") and _COUNT ("_count") names to
 * this class, next to the constants declared below.
 */
public final class DBConstants implements BaseColumns {
    /**
     * This is the main database name. The contacts column TABLE_CONTACTS_FIELD_IS_PINNGLEME holds
     * the same string, so a text search for this value finds both uses.
     */
    public static final String DATABASE = "pinngleme";

    /**
     * This is a second, separately named database. It has its own version number, which is set
     * independently of DATABASE_VERSION.
     */
    public static final String DATABASE_COMMON = "pinngleme_common";
    public static final int DATABASE_COMMON_VERSION = 5;

    /**
     * This is the schema version of DATABASE. Changing a table or column name below does not
     * rename anything in a database that already exists on a device, because the stored schema
     * keeps whatever names it was created with.
     */
    public static final int DATABASE_VERSION = 56;

    /**
     * Unlike every other table name here, this one starts with a capital letter. Its "type" column
     * name is also used by the message and zibil tables.
     */
    public static final String TABLE_SYNCHRONIZATION = "Synchronization";
    public static final String TABLE_SYNCHRONIZATION_FIELD_SYNC_ID = "syncId";
    public static final String TABLE_SYNCHRONIZATION_FIELD_TYPE = "type";
    public static final String TABLE_SYNCHRONIZATION_FIELD_REQUEST = "request";


    /**
     * These are the two columns of a key/value table, with one setting per row.
     */
    public static final String TABLE_SETTINGS = "settings";
    public static final String TABLE_SETTINGS_FIELD_KEY = "key";
    public static final String TABLE_SETTINGS_FIELD_VALUE = "value";

    /**
     * Its "id" column name is also used by the numbers, contacts, countries, recents,
     * user_profile, bucket, bucket_images, bucket_box, blocked_numbers and channels_subscriptions
     * tables. In SQL, any join between two of these tables has to qualify "id" with the table
     * name.
     */
    public static final String TABLE_USERS = "users";
    public static final String TABLE_USERS_ID = "id";
    public static final String TABLE_USERS_USER_ID = "user_id";
    public static final String TABLE_USERS_USER_PASSWORD = "user_password";
    public static final String TABLE_USERS_IS_GENERATED_PASSWORD = "is_generated_password";

    /**
     * This constant follows the users column naming but is listed apart from them. Its value is
     * used exactly as written.
     */
    public static final String TABLE_USERS_COUNTRY_INFO = "user_country";

    /**
     * This is the message table, and the widest table in the file. The zibil table further down
     * reuses many of its column names with the same string values.
     */
    public static final String TABLE_MESSAGE = "message";
    /**
     * The primary identifier here is "message_id" rather than "id". The msgId column further down
     * is a separate column with a different name.
     */
    public static final String TABLE_MESSAGE_FIELD_ID = "message_id";
    public static final String TABLE_MESSAGE_FIELD_FROM = "msgFrom";
    public static final String TABLE_MESSAGE_FIELD_TO = "msgTo";
    public static final String TABLE_MESSAGE_FIELD_IS_INCOMING = "isIncoming";
    public static final String TABLE_MESSAGE_FIELD_IS_DELIVERED = "isDelivered";
    public static final String TABLE_MESSAGE_FIELD_TYPE = "type";
    /**
     * This is "message_msg" here, while the zibil table's text column is "message". Code that
     * copies rows between the two tables by column name has to map these two columns explicitly.
     */
    public static final String TABLE_MESSAGE_FIELD_MSG = "message_msg";
    public static final String TABLE_MESSAGE_FIELD_DATE = "date";
    /**
     * This column is unique to the message table and has no zibil counterpart. The same holds for
     * conv_id, reply_message_id, storage_place, message_edit, msg_file_transfer_id, the preview
     * and origin-path columns, and version_code.
     */
    public static final String TABLE_MESSAGE_FIELD_REL_ID = "relID";
    public static final String TABLE_MESSAGE_FIELD_STATUS = "status";
    public static final String TABLE_MESSAGE_FIELD_IS_UNREAD = "isUnread";
    public static final String TABLE_MESSAGE_FIELD_CHAT = "chatWith";
    /**
     * The string "msgId" is also used as a column name in the zibil and t_likes tables.
     */
    public static final String TABLE_MESSAGE_FIELD_MSG_ID = "msgId";
    public static final String TABLE_MESSAGE_FIELD_EXTRA = "extra";
    public static final String TABLE_MESSAGE_FIELD_INFO = "info";
    public static final String TABLE_MESSAGE_FIELD_SEEN = "seen";
    public static final String TABLE_MESSAGE_FIELD_SEEN_DELIVERED = "seenDelivered";
    public static final String TABLE_MESSAGE_FIELD_IS_GROUP = "isGroup";
    public static final String TABLE_MESSAGE_CONV_ID = "conv_id";
    public static final String TABLE_MESSAGE_REPLY_ID = "reply_message_id";
    public static final String TABLE_MESSAGE_FIELD_FILE_SIZE = "file_size";
    public static final String TABLE_MESSAGE_VIDEO_FILE_DURATION = "file_duration";
    public static final String TABLE_MESSAGE_FILE_STORAGE_PLACE = "storage_place";
    public static final String TABLE_MESSAGE_FIELD_MESSAGE_EDITED = "message_edit";
    public static final String TABLE_MESSAGE_FILE_TRANSFER_ID = "msg_file_transfer_id";
    public static final String TABLE_MESSAGE_SYSTEM_FILE_PREVIEW_BASE64 = "system_file_preview_base64";
    public static final String TABLE_MESSAGE_PREVIEW_URL_LOCAL = "message_preview_url_local";
    public static final String TABLE_MESSAGE_PREVIEW_URL_REMOTE = "message_preview_url_remote";
    public static final String TABLE_MESSAGE_PREVIEW_URL_STATUS = "message_preview_url_status";
    public static final String TABLE_MESSAGE_ORIGIN_FILE_PATH = "message_origin_file_path";
    /**
     * This column is named version_code, which is not the same name as the contacts table's
     * "version" column.
     */
    public static final String TABLE_MESSAGE_VERSION_CODE = "version_code";

    /**
     * This is the phone number table. Its "e164number" column name is shared with the recents
     * table, while its displayed number lives in "display_number" rather than in recents'
     * "number".
     */
    public static final String TABLE_NUMBERS = "numbers";
    public static final String TABLE_NUMBER_FIELD_ID = "id";
    public static final String TABLE_NUMBER_FIELD_E164_NUMBER = "e164number";
    public static final String TABLE_NUMBER_FIELD_DISPLAY_NUMBER = "display_number";
    public static final String TABLE_NUMBER_FIELD_LABEL = "label";
    public static final String TABLE_NUMBER_FIELD_CONTACT_EXT_ID = "contact_id";
    public static final String TABLE_NUMBER_FIELD_IS_FAVORITE = "is_favorite";
    /**
     * Here the column is "is_pinngleme", while the contacts table names its matching flag just
     * "pinngleme". The two tables do not share this column name.
     */
    public static final String TABLE_NUMBER_FIELD_IS_PINNGLEME = "is_pinngleme";

    /**
     * The contacts table has both an internal "id" and an "extId". The numbers table's contact
     * link column is spelled "contact_id", and user_profile's is "cont_extid".
     */
    public static final String TABLE_CONTACTS = "contacts";
    public static final String TABLE_CONTACTS_FIELD_ID = "id";
    public static final String TABLE_CONTACTS_FIELD_EXT_ID = "extId";
    public static final String TABLE_CONTACTS_FIELD_FIRST_NAME = "firstName";
    public static final String TABLE_CONTACTS_FIELD_LAST_NAME = "lastName";
    public static final String TABLE_CONTACTS_FIELD_NAME = "name";
    public static final String TABLE_CONTACTS_FIELD_MIDDLE_NAME = "name_middle";
    public static final String TABLE_CONTACTS_FIELD_NAME_PREFIX = "name_prefix";
    public static final String TABLE_CONTACTS_FIELD_NAME_SUFFIX = "name_suffix";
    public static final String TABLE_CONTACTS_FIELD_IS_PINNGLEME = "pinngleme";
    public static final String TABLE_CONTACTS_FIELD_MODIFY_DATE = "modifyDate";
    public static final String TABLE_CONTACTS_FIELD_VERSION = "version";
    /**
     * The string "status" is also a column name in the message, recents and zibil tables, so a
     * join between any two of them needs qualified references.
     */
    public static final String TABLE_CONTACTS_FIELD_STATUS = "status";
    public static final String TABLE_CONTACTS_FIELD_PP_URI = "contact_pp_uri";

    /**
     * The countries table keeps its phone-number column as "p_number". That name does not clash
     * with the "number" column of recents or blocked_numbers.
     */
    public static final String TABLE_COUNTRIES = "countries";
    public static final String TABLE_COUNTRIES_FIELD_ID = "id";
    public static final String TABLE_COUNTRIES_FIELD_TITLE = "title";
    public static final String TABLE_COUNTRIES_FIELD_CODE = "code";
    public static final String TABLE_COUNTRIES_FIELD_ISO = "iso";
    public static final String TABLE_COUNTRIES_FIELD_PHONE_NUMBER = "p_number";
    public static final String TABLE_COUNTRIES_FIELD_DYNAMIC_NUMBER = "dynamic_number";

    /**
     * Every conversation column carries a "c_" prefix, so these names never clash with columns of
     * the message or group tables in a join. A new column added here should keep that prefix to
     * preserve the property.
     */
    public static final String TABLE_CONVERSATION = "t_conversation";
    public static final String TABLE_CONVERSATION_FIELD_ID = "c_conversation_id";
    public static final String TABLE_CONVERSATION_JID = "c_conversation_jid";
    public static final String TABLE_CONVERSATION_FIELD_TYPE = "c_system_type";
    public static final String TABLE_CONVERSATION_LAST_MESSAGE_ID = "c_last_message_id";
    public static final String TABLE_CONVERSATION_LAST_MESSAGE_IN_CHAT = "c_last_message_in_chat";
    public static final String TABLE_CONVERSATION_LAST_MESSAGE_IN_CHAT_DATE = "c_last_message_date_in_chat";
    public static final String TABLE_CONVERSATION_UNREAD_MSG_COUNT = "c_unread_msg_count";
    public static final String TABLE_CONVERSATION_LAST_UPDATE_DATE = "c_last_update_date";
    public static final String TABLE_CONVERSATION_FIELD_BACKGROUND = "c_background";
    public static final String TABLE_CONVERSATION_GROUP_ID = "c_group_id";
    public static final String TABLE_CONVERSATION_SYNC = "c_sync";
    /**
     * This is the last of the text-valued fields in the table. The remaining c_ columns are named
     * as flags, states and dates.
     */
    public static final String TABLE_CONVERSATION_FIELD_INCOMPLETE_TEXT = "c_incomplete_text";
    public static final String TABLE_CONVERSATION_IS_DELETED = "c_is_deleted";
    public static final String TABLE_CONVERSATION_IS_INFO_STAT = "c_info_state";
    public static final String TABLE_CONVERSATION_IS_PINNED = "c_conv_pinned";
    public static final String TABLE_CONVERSATION_PIN_UPDATE_DATE = "c_conv_pin_date";


    /**
     * This is the call-history table. Its display number column is plain "number", which is the
     * same string as blocked_numbers' number column, so joins between the two must qualify it.
     */
    public static final String TABLE_RECENT = "recents";
    public static final String TABLE_RECENT_FIELD_ID = "id";
    public static final String TABLE_RECENT_FIELD_E164NUMBER = "e164number";
    public static final String TABLE_RECENT_FIELD_DISPLAY_NUMBER = "number";
    public static final String TABLE_RECENT_FIELD_START_TIME = "startTime";
    public static final String TABLE_RECENT_FIELD_END_TIME = "endTime";
    public static final String TABLE_RECENT_FIELD_STATUS = "status";
    public static final String TABLE_RECENT_FIELD_CALL_TRAFFIC = "call_traffic";
    public static final String TABLE_RECENT_FIELD_CALL_ID = "call_id";
    public static final String TABLE_RECENT_FIELD_CONF_CALL_JID = "conf_call_jid";
    public static final String TABLE_RECENT_FIELD_CONF_CALL_END_STATUS = "conf_call_end_status";
    /**
     * Both this table and channels_subscriptions use the column name "channel_jid".
     */
    public static final String TABLE_RECENT_FIELD_CHANNEL_JID = "channel_jid";
    public static final String TABLE_RECENT_FIELD_CHANNEL_NAME = "channel_name";

    /**
     * Every group column is prefixed "g_", including its identifier "g_group_id". Conversation's
     * group link is "c_group_id" and chat members' is "m_member_group_id", so none of these names
     * collide with one another.
     */
    public static final String TABLE_GROUP = "t_group";
    public static final String TABLE_GROUP_FIELD_ID = "g_group_id";
    public static final String TABLE_GROUP_FIELD_TYPE = "g_type";
    public static final String TABLE_GROUP_FIELD_NAME = "g_name";
    public static final String TABLE_GROUP_FIELD_UID = "g_uid";
    public static final String TABLE_GROUP_FIELD_AVATAR = "g_avatar";
    public static final String TABLE_GROUP_FIELD_MEMBERS = "g_members";
    public static final String TABLE_GROUP_FIELD_IMGHASH = "g_imghash";
    public static final String TABLE_GROUP_FIELD_STATUS = "g_status";
    public static final String TABLE_GROUP_FIELD_STATE = "g_state";
    public static final String TABLE_GROUP_FIELD_DESCRIPTION = "g_description";
    public static final String TABLE_GROUP_FIELD_WEBSITE = "g_website";
    public static final String TABLE_GROUP_FIELD_BASE_TYPE = "g_base_type";
    public static final String TABLE_GROUP_FIELD_FOLLOWERS = "g_followers";
    public static final String TABLE_GROUP_FIELD_LOCATION = "g_location";

    /**
     * All chat member columns carry an "m_" prefix.
     */
    public static final String TABLE_CHAT_MEMBERS = "t_chat_members";
    public static final String TABLE_CHAT_MEMBERS_ID = "m_id";
    public static final String TABLE_CHAT_MEMBERS_JID = "m_chatjid";
    public static final String TABLE_CHAT_MEMBERS_USER_JID = "m_memberjid";
    public static final String TABLE_CHAT_MEMBERS_USER_TYPE = "m_memberrole";
    public static final String TABLE_CHAT_MEMBERS_GROUP_ID = "m_member_group_id";
    public static final String TABLE_CHAT_MEMBERS_CHATUID = "m_member_chat_uid";

    /**
     * Every column name here repeats the full table prefix "t_msg_status_", which keeps them
     * distinct from the message table's msgId and status columns.
     */
    public static final String TABLE_MSG_STATUS = "t_msg_status";
    public static final String TABLE_MSG_STATUS_USER_ID = "t_msg_status_user_id";
    public static final String TABLE_MSG_STATUS_CONVERSATION_JID = "t_msg_status_conv_jid";
    public static final String TABLE_MSG_STATUS_MSG_ID = "t_msg_status_msg_id";
    public static final String TABLE_MSG_STATUS_TIME = "t_msg_status_time";
    public static final String TABLE_MSG_STATUS_MSG_STATUS = "t_msg_status_msg_status";

    /**
     * Only the identifier of this table is prefixed. The message and channel columns are "msgId"
     * and "channelId", and the counters are "likes" and "dislikes".
     */
    public static final String TABLE_LIKES = "t_likes";
    public static final String TABLE_LIKES_FIELD_ID = "t_likes_id";
    public static final String TABLE_LIKES_FIELD_MESSAGE_ID = "msgId";
    public static final String TABLE_LIKES_FIELD_CHANNEL_ID = "channelId";
    public static final String TABLE_LIKES_FIELD_LIKES_COUNT = "likes";
    public static final String TABLE_LIKES_FIELD_DISLIKES_COUNT = "dislikes";
    /**
     * These three short names are "s_state", "t_state" and "t_old_state". They differ in a single
     * letter or word, so check the constant, not the string, when editing queries.
     */
    public static final String TABLE_LIKES_FIELD_SENT_STATE = "s_state";
    public static final String TABLE_LIKES_FIELD_TUMB_STATE = "t_state";
    public static final String TABLE_LIKES_FIELD_TUMB_OLD_STATE = "t_old_state";

    /**
     * The user_profile table keeps two separate photo columns, "photo_hash" and
     * "photo_hash_value". Its name columns use snake case ("first_name"), whereas contacts uses
     * camel case ("firstName").
     */
    public static final String TABLE_USER_PROFILE = "user_profile";
    public static final String TABLE_USER_PROFILE_FIELD_ID = "id";
    public static final String TABLE_USER_PROFILE_CONT_EXTID = "cont_extid";
    public static final String TABLE_USER_PROFILE_PHOTO_HASH = "photo_hash";
    public static final String TABLE_USER_PROFILE_PHOTO_HASH_VALUE = "photo_hash_value";
    public static final String TABLE_USER_PROFILE_STATE = "profile_state";
    public static final String TABLE_USER_PROFILE_FIRST_NAME = "first_name";
    public static final String TABLE_USER_PROFILE_LAST_NAME = "last_name";

    /**
     * The four grid columns store a position and a count on each axis.
     */
    public static final String TABLE_BOX_IMAGES = "box_images";
    public static final String TABLE_BOX_IMAGES_FIELD_IMAGE_ID = "image_id";
    public static final String TABLE_BOX_IMAGES_FIELD_FILE_PATH = "file_path";
    public static final String TABLE_BOX_IMAGES_FIELD_BOX_ID = "box_id";
    public static final String TABLE_BOX_IMAGES_FIELD_X_POSITION = "x_position";
    public static final String TABLE_BOX_IMAGES_FIELD_Y_POSITION = "y_position";
    public static final String TABLE_BOX_IMAGES_FIELD_X_COUNT = "x_count";
    public static final String TABLE_BOX_IMAGES_FIELD_Y_COUNT = "y_count";

    /**
     * The mute table has three item identifier columns, for a conversation, a string and a value
     * named "znumid", along with a time, a type and an interval.
     */
    public static final String TABLE_MUTE = "mute_items";
    public static final String TABLE_MUTE_ID = "mute_id";
    public static final String TABLE_MUTE_ITEM_CONV_ID = "mute_item_convid";
    public static final String TABLE_MUTE_ITEM_STR_ID = "mute_item_strid";
    public static final String TABLE_MUTE_ITEM_ZNUM_ID = "mute_item_znumid";
    public static final String TABLE_MUTE_TIME = "mute_time";
    public static final String TABLE_MUTE_TYPE = "mute_type";
    /**
     * The constant name and its stored value differ ("mute_delta"). Queries that go through the
     * constant are unaffected by the identifier's spelling.
     */
    public static final String TABLE_MUTE_INTEVAL = "mute_delta";

    /**
     * This table repeats most of the message table's column strings: msgFrom, msgTo, isIncoming,
     * isDelivered, type, date, status, isUnread, chatWith, msgId, extra, info, seen,
     * seenDelivered, isGroup, file_size and file_duration. It differs in its id and text columns.
     */
    public static final String TABLE_ZIBIL = "zibil_conversations";
    /**
     * The value "_id" equals the _ID name inherited from BaseColumns. The message table instead
     * uses "message_id".
     */
    public static final String TABLE_ZIBIL_FIELD_ID = "_id";
    public static final String TABLE_ZIBIL_FIELD_FROM = "msgFrom";
    public static final String TABLE_ZIBIL_FIELD_TO = "msgTo";
    public static final String TABLE_ZIBIL_FIELD_IS_INCOMING = "isIncoming";
    public static final String TABLE_ZIBIL_FIELD_IS_DELIVERED = "isDelivered";
    public static final String TABLE_ZIBIL_FIELD_TYPE = "type";
    /**
     * This is "message", whereas the message table's text column is "message_msg".
     */
    public static final String TABLE_ZIBIL_FIELD_MSG = "message";
    public static final String TABLE_ZIBIL_FIELD_DATE = "date";
    public static final String TABLE_ZIBIL_FIELD_STATUS = "status";
    public static final String TABLE_ZIBIL_FIELD_IS_UNREAD = "isUnread";
    public static final String TABLE_ZIBIL_FIELD_CHAT = "chatWith";
    public static final String TABLE_ZIBIL_FIELD_MSG_ID = "msgId";
    public static final String TABLE_ZIBIL_FIELD_EXTRA = "extra";
    public static final String TABLE_ZIBIL_FIELD_INFO = "info";
    public static final String TABLE_ZIBIL_FIELD_SEEN = "seen";
    public static final String TABLE_ZIBIL_FIELD_SEEN_DELIVERED = "seenDelivered";
    public static final String TABLE_ZIBIL_FIELD_IS_GROUP = "isGroup";
    public static final String TABLE_ZIBIL_FIELD_FILE_SIZE = "file_size";
    public static final String TABLE_ZIBIL_VIDEO_FILE_DURATION = "file_duration";

    /**
     * The bucket table holds its display and download state ("show", "downloaded",
     * "is_sticker_seen"), a "sort_id" ordering column, and the flags "is_for_info" and "fake".
     */
    public static final String TABLE_BUCKET = "bucket";
    public static final String TABLE_BUCKET_FIELD_ID = "id";
    public static final String TABLE_BUCKET_FIELD_TITLE = "title";
    /**
     * The string "key" is also the settings table's key column name.
     */
    public static final String TABLE_BUCKET_FIELD_KEY = "key";
    public static final String TABLE_BUCKET_FIELD_SHOW = "show";
    public static final String TABLE_BUCKET_FIELD_PATH = "path";
    public static final String TABLE_BUCKET_FIELD_DOWNLOADED = "downloaded";
    public static final String TABLE_BUCKET_FIELD_SORT_ID = "sort_id";
    public static final String TABLE_BUCKET_FIELD_IS_FOR_INFO = "is_for_info";
    public static final String TABLE_BUCKET_FIELD_FAKE = "fake";
    public static final String TABLE_BUCKET_FIELD_IS_SEEN = "is_sticker_seen";

    /**
     * Both bucket_images and bucket_box carry a column named "bucket_id", and each also has its
     * own "id" and the same "title"/"path" naming that bucket uses.
     */
    public static final String TABLE_BUCKET_IMAGES = "bucket_images";
    public static final String TABLE_BUCKET_IMAGES_FIELD_ID = "id";
    public static final String TABLE_BUCKET_IMAGES_FIELD_TITLE = "title";
    public static final String TABLE_BUCKET_IMAGES_FIELD_BUCKET_ID = "bucket_id";
    public static final String TABLE_BUCKET_IMAGES_FIELD_PATH = "path";

    /**
     * The box layout columns are a column count and a row count.
     */
    public static final String TABLE_BUCKET_BOX = "bucket_box";
    public static final String TABLE_BUCKET_BOX_FIELD_ID = "id";
    public static final String TABLE_BUCKET_BOX_FIELD_BUCKET_ID = "bucket_id";
    public static final String TABLE_BUCKET_BOX_FIELD_COLUMN_COUNT = "column_count";
    public static final String TABLE_BUCKET_BOX_FIELD_ROW_COUNT = "row_count";

    /**
     * The private_conversation table mixes naming styles: two columns start with "channel_", one
     * with the table name, and one is "message_from_number".
     */
    public static final String TABLE_PRIVATE_CONVERSATION = "private_conversation";
    public static final String TABLE_PRIVATE_CONVERSATION_FIELD_PID = "channel_pid";
    public static final String TABLE_PRIVATE_CONVERSATION_FIELD_SID = "private_conversation_sid";
    public static final String TABLE_PRIVATE_CONVERSATION_FIELD_DISPLAY_NAME = "channel_display_name";
    public static final String TABLE_PRIVATE_CONVERSATION_FIELD_MESSAGE_FROM = "message_from_number";

    /**
     * Every column here is prefixed "table_links_". The constant TABLE_LINKS_TILE maps to the
     * stored name "table_links_title".
     */
    public static final String TABLE_LINKS = "table_links";
    public static final String TABLE_LINKS_CONVERSATION_JID = "table_links_conv_jid";
    public static final String TABLE_LINKS_URI = "table_links_uri";
    public static final String TABLE_LINKS_MSG_ID = "table_links_msg_id";
    public static final String TABLE_LINKS_DESCRIPTION = "table_links_description";
    public static final String TABLE_LINKS_URI_STATUS = "table_links_uri_status";
    public static final String TABLE_LINKS_IMAGE_NAME = "table_links_image_name";
    public static final String TABLE_LINKS_TILE = "table_links_title";

    /**
     * The column "number" is shared with recents. The identifier constant TABLE_BLOCKED_FIELD_ID
     * lacks the _NUMBERS part of the group's prefix, but its value is still this table's "id".
     */
    public static final String TABLE_BLOCKED_NUMBERS = "blocked_numbers";
    public static final String TABLE_BLOCKED_NUMBERS_CONTACT_NUMBER = "number";
    public static final String TABLE_BLOCKED_NUMBERS_GSM_BLOCKED = "gsm_blocked";
    public static final String TABLE_BLOCKED_NUMBERS__EXT_FIELD = "ext_field";
    public static final String TABLE_BLOCKED_FIELD_ID = "id";

    /**
     * The purchases table is keyed by "purchase_id" and stores a token, a SKU, a developer payload
     * and a pending flag.
     */
    public static final String TABLE_PURCHASES = "purchases";
    public static final String TABLE_PURCHASES_FIELD_ID = "purchase_id";
    public static final String TABLE_PURCHASES_PURCHASE_TOKEN = "google_purchase_token";
    public static final String TABLE_PURCHASES_SKU = "purchase_sku";
    public static final String TABLE_PURCHASES_DEVELOPER_PAYLOAD = "developer_payload";
    public static final String TABLE_PURCHASES_IS_PENDING = "is_pending";

    /**
     * The channel_jid column name is the same string as in recents, so joins between these two
     * tables must qualify it.
     */
    public static final String TABLE_CHANNELS_SUBSCRIPTIONS = "channels_subscriptions";
    public static final String TABLE_CHANNELS_SUBSCRIPTIONS_FIELD_ID = "id";
    public static final String TABLE_CHANNELS_SUBSCRIPTIONS_CHANNEL_JID = "channel_jid";
    public static final String TABLE_CHANNELS_SUBSCRIPTIONS_CHANNEL_ROLE = "channel_role";
}
