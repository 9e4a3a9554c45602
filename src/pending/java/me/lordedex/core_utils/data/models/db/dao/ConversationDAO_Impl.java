/*
 * Stores and reads chat conversations in a SQLite database through Room. It also reads the profile
 * and group rows tied to each conversation's conv_jid. The constructor builds one reusable insert
 * or update helper per entity type and one prepared statement per fixed UPDATE or DELETE. Each
 * fixed write method sets that statement's slots and runs it inside a transaction that is marked
 * successful only if no exception escapes. The read methods map cursor rows into
 * ConversationEntity objects and wrap each one in a Conversation, together with a profile whose
 * uid equals the conv_jid and a group whose groupId equals it. Those related rows come from the
 * two private fetch helpers at the end, which every Conversation-returning read calls after one
 * pass over its cursor to collect keys.
 */
package me.lordedex.core_utils.data.models.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.l_2;
import androidx.room.p_2;
import androidx.room.t;
import androidx.room.y.b;
import androidx.room.y.c;
import androidx.room.y.f_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import f.v.a.e_2;
import f.v.a.g_2;
import k.y;

import me.lordedex.core_utils.data.models.db.Converters;
import me.lordedex.core_utils.data.models.db.conversations.Conversation;
import me.lordedex.core_utils.data.models.db.conversations.ConversationEntity;
import me.lordedex.core_utils.data.models.db.conversations.ConversationPagingView;
import me.lordedex.core_utils.data.models.db.group.GroupEntity;
import me.lordedex.core_utils.data.models.db.profile.ProfileEntity;

/**
 * Implements the abstract ConversationDAO. Every field below is final and set once in the
 * constructor, so one instance reuses the same statement helpers across all of its calls instead
 * of building them per call.
 */
public final class ConversationDAO_Impl extends ConversationDAO {
    /**
     * Database handle shared by every helper built in the constructor. Each method opens and ends
     * its transactions and cursors through it, and the LiveData readers also reach its
     * invalidation tracker through it.
     */
    private final l_2 __db;

    /**
     * The only converter used in this class. fromMute turns an entity's mute value into the int
     * stored in muteValue, and toMute maps that int back on every read path, including the paging
     * mapper.
     */
    private final Converters __converters = new Converters();

    /**
     * Insert helper for profile rows. It is built once with the INSERT OR IGNORE query and the
     * bind logic in the constructor, and only insertIgnore(ProfileEntity) uses it.
     */
    private final androidx.room.e_2<ProfileEntity> __insertionAdapterOfProfileEntity;

    /**
     * Insert helper for group rows, built the same way as the profile helper and used only by
     * insertIgnore(GroupEntity).
     */
    private final androidx.room.e_2<GroupEntity> __insertionAdapterOfGroupEntity;

    /**
     * Insert helper for conversation rows. It skips clashing rows rather than overwriting them, so
     * updateReplace is the path for rewriting an existing conversation.
     */
    private final androidx.room.e_2<ConversationEntity> __insertionAdapterOfConversationEntity;

    /**
     * Update helper whose WHERE clause keys on conv_jid, with the id set once more in slot 17.
     * Only updateReplace uses it.
     */
    private final androidx.room.d<ConversationEntity> __updateAdapterOfConversationEntity;

    /**
     * One fixed-SQL statement per UPDATE or DELETE method. Each method that uses one pairs
     * acquire() with release() in a finally block, so release also runs when execution throws.
     */
    private final t __preparedStmtOfUpdateLastMessage;

    /**
     * Backs updateWithTextMessage. It writes the preview text together with the participant
     * columns.
     */
    private final t __preparedStmtOfUpdateWithTextMessage;

    /**
     * Backs updateWithMessage. It is the same update as the text variant without the
     * lastMessageText column.
     */
    private final t __preparedStmtOfUpdateWithMessage;

    /**
     * Backs removeConversationById. The delete matches conv_jid with =, so a null id deletes no
     * row at all.
     */
    private final t __preparedStmtOfRemoveConversationById;

    /**
     * Backs updateUnreadCount. Its SQL needs the conversation id twice, once inside the counting
     * subquery and once in the outer WHERE.
     */
    private final t __preparedStmtOfUpdateUnreadCount;

    /**
     * Backs clearUnreadMessagesCount, the only statement here that is executed from inside a
     * Callable instead of directly on the calling thread.
     */
    private final t __preparedStmtOfClearUnreadMessagesCount;

    /**
     * Backs doConversationMute. The mute int it receives is stored as given, without passing
     * through Converters.
     */
    private final t __preparedStmtOfDoConversationMute;

    /**
     * Backs pinChat, which flips isPinned inside SQL rather than taking a target value from the
     * caller.
     */
    private final t __preparedStmtOfPinChat;

    /**
     * Backs updateConversationUpdateTS, which touches the lastUpdateDate column alone.
     */
    private final t __preparedStmtOfUpdateConversationUpdateTS;

    /**
     * Takes the database and creates every insert, update and statement helper up front. Each
     * createQuery string here is the SQL that later calls execute, so a change to a column list
     * must be matched by the slot numbers in the corresponding bind method.
     */
    public ConversationDAO_Impl(l_2 __db) {
        this.__db = __db;
        this.__insertionAdapterOfProfileEntity = new androidx.room.e_2<ProfileEntity>(__db) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL and keeps any other id, so 0 is written as
                // NULL while 42 stays 42. OR IGNORE makes SQLite skip a row that would break a
                // uniqueness constraint, instead of failing the insert or overwriting the stored
                // profile.
                return "INSERT OR IGNORE INTO `profiles` (`id`,`idProfile`,`uid`,`isLordedex`,`firstName`,`lastName`,`nickname`,`phoneBookId`,`phoneBookFirstName`,`phoneBookLastName`,`avatarPath`,`avatarFileId`,`isStranger`,`lastOnlineTS`,`isTyping`,`isBlocked`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(g_2 statement, ProfileEntity value) {
                        // Slot numbers follow the column list in createQuery: 1 is id, 2
                        // idProfile, 3 uid, and so on up to 16 for isBlocked. The primitive id has
                        // no null branch and is always set, and nullif in the SQL handles the 0
                        // case.
                        statement.i0(1, value.getId());
                        // Each nullable String column takes either a null branch or a value
                        // branch, so a null getter result never reaches the value call. The same
                        // shape repeats for every String field in all the bind methods below.
                        if (value.getIdProfile() == null) {
                            statement.P0(2);
                        } else {
                            statement.E(2, value.getIdProfile());
                        }
                        if (value.getUid() == null) {
                            statement.P0(3);
                        } else {
                            statement.E(3, value.getUid());
                        }
                        // Booleans are stored as 1 or 0. The readers at the end turn any nonzero
                        // int back into true, so a stored 2 would also read as true.
                        final int _tmp = value.isLordedex() ? 1 : 0;
                        statement.i0(4, _tmp);
                        if (value.getFirstName() == null) {
                            statement.P0(5);
                        } else {
                            statement.E(5, value.getFirstName());
                        }
                        if (value.getLastName() == null) {
                            statement.P0(6);
                        } else {
                            statement.E(6, value.getLastName());
                        }
                        if (value.getNickname() == null) {
                            statement.P0(7);
                        } else {
                            statement.E(7, value.getNickname());
                        }
                        if (value.getPhoneBookId() == null) {
                            // phoneBookId is a nullable number, unlike the other numeric fields,
                            // so it gets its own null branch. The profile reader mirrors this with
                            // an isNull check that yields a null Long instead of 0.
                            statement.P0(8);
                        } else {
                            statement.i0(8, value.getPhoneBookId());
                        }
                        if (value.getPhoneBookFirstName() == null) {
                            statement.P0(9);
                        } else {
                            statement.E(9, value.getPhoneBookFirstName());
                        }
                        if (value.getPhoneBookLastName() == null) {
                            statement.P0(10);
                        } else {
                            statement.E(10, value.getPhoneBookLastName());
                        }
                        if (value.getAvatarPath() == null) {
                            statement.P0(11);
                        } else {
                            statement.E(11, value.getAvatarPath());
                        }
                        if (value.getAvatarFileId() == null) {
                            statement.P0(12);
                        } else {
                            statement.E(12, value.getAvatarFileId());
                        }
                        // isStranger and isTyping follow the same 1 or 0 rule as isLordedex, in
                        // slots 13 and 15.
                        final int _tmp_1 = value.isStranger() ? 1 : 0;
                        statement.i0(13, _tmp_1);
                        // lastOnlineTS is a primitive and goes straight into slot 14 with no null
                        // branch.
                        statement.i0(14, value.getLastOnlineTS());
                        final int _tmp_2 = value.isTyping() ? 1 : 0;
                        statement.i0(15, _tmp_2);
                        // isBlocked is set as the int it already is, with no boolean mapping, and
                        // the profile reader also reads it back as an int.
                        statement.i0(16, value.isBlocked());
            }
        };
        // Group insert helper. Its slot order is the column list of the query below, with baseType
        // first and conversationId last in slot 14.
        this.__insertionAdapterOfGroupEntity = new androidx.room.e_2<GroupEntity>(__db) {
            @Override
            public String createQuery() {
                // Same OR IGNORE rule as for profiles. There is no nullif here, so every column is
                // written exactly as the entity holds it.
                return "INSERT OR IGNORE INTO `groups` (`baseType`,`membersCount`,`adminsCount`,`isDeleted`,`groupId`,`type`,`title`,`description`,`link`,`privateUrl`,`publicUrl`,`avatarFileId`,`avatarLocal`,`conversationId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(g_2 statement, GroupEntity value) {
                        if (value.getBaseType() == null) {
                            statement.P0(1);
                        } else {
                            statement.E(1, value.getBaseType());
                        }
                        // membersCount, adminsCount and type are primitives and are set
                        // unconditionally, so this path cannot write NULL into them.
                        statement.i0(2, value.getMembersCount());
                        statement.i0(3, value.getAdminsCount());
                        // isDeleted is stored as 1 or 0, and the group reader turns any nonzero
                        // int back into true.
                        final int _tmp = value.isDeleted() ? 1 : 0;
                        statement.i0(4, _tmp);
                        if (value.getGroupId() == null) {
                            statement.P0(5);
                        } else {
                            statement.E(5, value.getGroupId());
                        }
                        statement.i0(6, value.getType());
                        if (value.getTitle() == null) {
                            statement.P0(7);
                        } else {
                            statement.E(7, value.getTitle());
                        }
                        if (value.getDescription() == null) {
                            statement.P0(8);
                        } else {
                            statement.E(8, value.getDescription());
                        }
                        if (value.getLink() == null) {
                            statement.P0(9);
                        } else {
                            statement.E(9, value.getLink());
                        }
                        if (value.getPrivateUrl() == null) {
                            statement.P0(10);
                        } else {
                            statement.E(10, value.getPrivateUrl());
                        }
                        if (value.getPublicUrl() == null) {
                            statement.P0(11);
                        } else {
                            statement.E(11, value.getPublicUrl());
                        }
                        if (value.getAvatarFileId() == null) {
                            statement.P0(12);
                        } else {
                            statement.E(12, value.getAvatarFileId());
                        }
                        if (value.getAvatarLocal() == null) {
                            statement.P0(13);
                        } else {
                            statement.E(13, value.getAvatarLocal());
                        }
                        if (value.getConversationId() == null) {
                            statement.P0(14);
                        } else {
                            statement.E(14, value.getConversationId());
                        }
            }
        };
        // Conversation insert helper. Its 16 slots follow the column order of the query, from
        // `from` in slot 1 to sourceMsgInfo in slot 16.
        this.__insertionAdapterOfConversationEntity = new androidx.room.e_2<ConversationEntity>(__db) {
            @Override
            public String createQuery() {
                // A conversation that clashes with a stored one under a uniqueness constraint is
                // skipped. The stored row's unread count, pin flag and mute state therefore stay
                // as they were when the same conversation is inserted again.
                return "INSERT OR IGNORE INTO `conversations` (`from`,`to`,`chatWithProfileId`,`conv_jid`,`type`,`incompleteText`,`unreadCount`,`lastMessageId`,`lastMessageText`,`lastMessageType`,`lastUpdateDate`,`isDeleted`,`muteTS`,`muteValue`,`isPinned`,`sourceMsgInfo`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(g_2 statement, ConversationEntity value) {
                        if (value.getFrom() == null) {
                            statement.P0(1);
                        } else {
                            statement.E(1, value.getFrom());
                        }
                        if (value.getTo() == null) {
                            statement.P0(2);
                        } else {
                            statement.E(2, value.getTo());
                        }
                        if (value.getChatWithProfileId() == null) {
                            statement.P0(3);
                        } else {
                            statement.E(3, value.getChatWithProfileId());
                        }
                        if (value.getConvJid() == null) {
                            statement.P0(4);
                        } else {
                            statement.E(4, value.getConvJid());
                        }
                        // Slots 5, 7, 10, 11 and 13 take primitive fields directly, with no null
                        // branch: type, unreadCount, lastMessageType, lastUpdateDate and muteTS.
                        statement.i0(5, value.getType());
                        if (value.getIncompleteText() == null) {
                            statement.P0(6);
                        } else {
                            statement.E(6, value.getIncompleteText());
                        }
                        statement.i0(7, value.getUnreadCount());
                        if (value.getLastMessageId() == null) {
                            statement.P0(8);
                        } else {
                            statement.E(8, value.getLastMessageId());
                        }
                        if (value.getLastMessageText() == null) {
                            statement.P0(9);
                        } else {
                            statement.E(9, value.getLastMessageText());
                        }
                        statement.i0(10, value.getLastMessageType());
                        statement.i0(11, value.getLastUpdateDate());
                        final int _tmp = value.isDeleted() ? 1 : 0;
                        statement.i0(12, _tmp);
                        statement.i0(13, value.getMuteTS());
                        // The mute value is converted to its stored int by Converters.fromMute
                        // before it goes into slot 14. Every reader applies toMute to the same
                        // column.
                        final int _tmp_1 = __converters.fromMute(value.getMuteValue());
                        statement.i0(14, _tmp_1);
                        // isPinned is stored as 1 or 0. pinChat relies on this, since it flips a 0
                        // to 1 and any other value to 0.
                        final int _tmp_2 = value.isPinned() ? 1 : 0;
                        statement.i0(15, _tmp_2);
                        if (value.getSourceMsgInfo() == null) {
                            statement.P0(16);
                        } else {
                            statement.E(16, value.getSourceMsgInfo());
                        }
            }
        };
        // Update helper whose bind method sets all 16 column values and then repeats conv_jid for
        // the WHERE clause.
        this.__updateAdapterOfConversationEntity = new androidx.room.d<ConversationEntity>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE means that if the new values clash with another row under a
                // uniqueness constraint, SQLite deletes that other row instead of failing. The
                // WHERE clause picks the target by the entity's own conv_jid.
                return "UPDATE OR REPLACE `conversations` SET `from` = ?,`to` = ?,`chatWithProfileId` = ?,`conv_jid` = ?,`type` = ?,`incompleteText` = ?,`unreadCount` = ?,`lastMessageId` = ?,`lastMessageText` = ?,`lastMessageType` = ?,`lastUpdateDate` = ?,`isDeleted` = ?,`muteTS` = ?,`muteValue` = ?,`isPinned` = ?,`sourceMsgInfo` = ? WHERE `conv_jid` = ?";
            }

            @Override
            public void bind(g_2 statement, ConversationEntity value) {
                        if (value.getFrom() == null) {
                            statement.P0(1);
                        } else {
                            statement.E(1, value.getFrom());
                        }
                        if (value.getTo() == null) {
                            statement.P0(2);
                        } else {
                            statement.E(2, value.getTo());
                        }
                        if (value.getChatWithProfileId() == null) {
                            statement.P0(3);
                        } else {
                            statement.E(3, value.getChatWithProfileId());
                        }
                        if (value.getConvJid() == null) {
                            statement.P0(4);
                        } else {
                            statement.E(4, value.getConvJid());
                        }
                        statement.i0(5, value.getType());
                        if (value.getIncompleteText() == null) {
                            statement.P0(6);
                        } else {
                            statement.E(6, value.getIncompleteText());
                        }
                        statement.i0(7, value.getUnreadCount());
                        if (value.getLastMessageId() == null) {
                            statement.P0(8);
                        } else {
                            statement.E(8, value.getLastMessageId());
                        }
                        if (value.getLastMessageText() == null) {
                            statement.P0(9);
                        } else {
                            statement.E(9, value.getLastMessageText());
                        }
                        statement.i0(10, value.getLastMessageType());
                        statement.i0(11, value.getLastUpdateDate());
                        final int _tmp = value.isDeleted() ? 1 : 0;
                        statement.i0(12, _tmp);
                        statement.i0(13, value.getMuteTS());
                        final int _tmp_1 = __converters.fromMute(value.getMuteValue());
                        statement.i0(14, _tmp_1);
                        final int _tmp_2 = value.isPinned() ? 1 : 0;
                        statement.i0(15, _tmp_2);
                        if (value.getSourceMsgInfo() == null) {
                            statement.P0(16);
                        } else {
                            statement.E(16, value.getSourceMsgInfo());
                        }
                        // Slot 17 repeats the conv_jid from slot 4, so the row is found by the
                        // same id it is rewritten with. An entity whose conv_jid is null matches
                        // no row, because = never matches NULL.
                        if (value.getConvJid() == null) {
                            statement.P0(17);
                        } else {
                            statement.E(17, value.getConvJid());
                        }
            }
        };
        // Statement behind the seven-argument updateLastMessage. Its slot order differs from that
        // method's parameter order.
        this.__preparedStmtOfUpdateLastMessage = new t(__db) {
            @Override
            public String createQuery() {
                // Sets six columns in one statement. The slot order is lastMessageId,
                // lastMessageText, lastMessageType, lastUpdateDate, from and sourceMsgInfo, then
                // conv_jid in slot 7, which is the order updateLastMessage fills them in.
                final String _query = "UPDATE conversations SET\n        lastMessageId = ?,\n        lastMessageText = ?,\n        lastMessageType = ?,\n        lastUpdateDate = ?,\n        `from` = ?,\n        sourceMsgInfo = ?\n        WHERE conv_jid = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateWithTextMessage = new t(__db) {
            @Override
            public String createQuery() {
                // Covers the last-message fields plus from, to and chatWithProfileId.
                // sourceMsgInfo is not listed, so this statement leaves it unchanged.
                final String _query = "UPDATE conversations SET lastMessageId = ?, lastMessageText = ?, `from` = ?, `to` = ?, chatWithProfileId = ?, lastMessageType = ?, lastUpdateDate = ? WHERE conv_jid = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateWithMessage = new t(__db) {
            @Override
            public String createQuery() {
                // Same as the text variant minus lastMessageText, so the previous preview text
                // stays in place after this update.
                final String _query = "UPDATE conversations SET lastMessageId = ?, `from` = ?, `to` = ?, chatWithProfileId = ?, lastMessageType = ?, lastUpdateDate = ? WHERE conv_jid = ?";
                return _query;
            }
        };
        this.__preparedStmtOfRemoveConversationById = new t(__db) {
            @Override
            public String createQuery() {
                // Only the conversations row is removed. Messages, profiles and groups with the
                // same id are left as they are.
                final String _query = "DELETE FROM conversations WHERE conv_jid = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateUnreadCount = new t(__db) {
            @Override
            public String createQuery() {
                // The subquery counts rows in messages for this chat that have the given delivery
                // status and is_incoming = 1, then stores that count. For example, three such
                // incoming messages give an unreadCount of 3, and none gives 0.
                final String _query = "UPDATE conversations SET unreadCount = (SELECT count(*) FROM messages WHERE chat_with = ? AND statusDelivery = ? AND is_incoming = 1) WHERE conv_jid = ?";
                return _query;
            }
        };
        this.__preparedStmtOfClearUnreadMessagesCount = new t(__db) {
            @Override
            public String createQuery() {
                // Resets the count to 0 without looking at messages, unlike the counting statement
                // above.
                final String _query = "UPDATE conversations SET unreadCount = 0 WHERE conv_jid = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDoConversationMute = new t(__db) {
            @Override
            public String createQuery() {
                // Slot 1 takes muteValue as a raw int, slot 2 takes muteTS and slot 3 takes the
                // conv_jid.
                final String _query = "UPDATE conversations SET muteValue = ?, muteTS = ? WHERE conv_jid = ?";
                return _query;
            }
        };
        this.__preparedStmtOfPinChat = new t(__db) {
            @Override
            public String createQuery() {
                // Toggles instead of setting. A stored 0 becomes 1 and any other value becomes 0,
                // so two calls in a row bring a 0 or 1 flag back to where it started.
                final String _query = "UPDATE conversations SET isPinned=CASE WHEN isPinned=0 THEN 1 ELSE 0 END WHERE conv_jid = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateConversationUpdateTS = new t(__db) {
            @Override
            public String createQuery() {
                // Touches only lastUpdateDate, which is the sort key of getAllConversations and of
                // getLDAllConversationsInternalSortedByUpdateTS.
                final String _query = "UPDATE conversations SET lastUpdateDate = ? WHERE conv_jid = ?";
                return _query;
            }
        };
    }

    /**
     * Inserts one profile in its own transaction and returns the long from insertAndReturnId.
     * Because of OR IGNORE, an already stored profile is left untouched when the new one clashes
     * with it.
     */
    @Override
    public long insertIgnore(ProfileEntity profile) {
        // Checked before the transaction begins, as in every blocking method of this class.
        __db.assertNotSuspendingTransaction();
        // endTransaction in the finally block commits only if setTransactionSuccessful was
        // reached. An exception thrown by the insert therefore leaves the transaction unmarked and
        // it is rolled back.
        __db.beginTransaction();
        try {
            final long _result = __insertionAdapterOfProfileEntity.insertAndReturnId(profile);
            // Marked successful only after the insert returned. The id is captured before the
            // finally block ends the transaction.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Same transaction pattern as the profile insert, for one group row, returning the long from
     * insertAndReturnId.
     */
    @Override
    public long insertIgnore(GroupEntity group) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            final long _result = __insertionAdapterOfGroupEntity.insertAndReturnId(group);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Same pattern for one conversation row. This insert skips clashes, so callers that need to
     * overwrite an existing conversation use updateReplace.
     */
    @Override
    public long insertIgnore(ConversationEntity conversation) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            final long _result = __insertionAdapterOfConversationEntity.insertAndReturnId(conversation);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Rewrites every column of the row whose conv_jid equals the entity's conv_jid, inside its own
     * transaction. Nothing is returned, and an entity whose id matches no row changes nothing.
     */
    @Override
    public void updateReplace(ConversationEntity conversation) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle receives the entity, and the bind method in the constructor supplies its 17
            // slot values.
            __updateAdapterOfConversationEntity.handle(conversation);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Writes the newest message's id, text, type and date, plus the sender and source info, onto
     * one conversation and returns the int produced by execution. The signature lists
     * conversation_id first, but it goes into slot 7, the WHERE clause.
     */
    @Override
    public int updateLastMessage(final String conversation_id, final String lastMessageId,
            final String lastMessageText, final int lastMessageType, final long lastUpdateDate,
            final String from, final String sourceMsgInfo) {
        __db.assertNotSuspendingTransaction();
        // Acquires the shared statement for this SQL. The matching release is the last step of the
        // finally block below.
        final g_2 _stmt = __preparedStmtOfUpdateLastMessage.acquire();
        // _argIndex is set to fixed numbers instead of being counted up, so each value lands on
        // one placeholder of the SQL built in the constructor. Swapping two of these assignments
        // would write a value into the wrong column.
        int _argIndex = 1;
        if (lastMessageId == null) {
            _stmt.P0(_argIndex);
        } else {
            _stmt.E(_argIndex, lastMessageId);
        }
        _argIndex = 2;
        if (lastMessageText == null) {
            _stmt.P0(_argIndex);
        } else {
            _stmt.E(_argIndex, lastMessageText);
        }
        _argIndex = 3;
        // lastMessageType and lastUpdateDate are primitives and have no null branch.
        _stmt.i0(_argIndex, lastMessageType);
        _argIndex = 4;
        _stmt.i0(_argIndex, lastUpdateDate);
        _argIndex = 5;
        if (from == null) {
            _stmt.P0(_argIndex);
        } else {
            _stmt.E(_argIndex, from);
        }
        _argIndex = 6;
        if (sourceMsgInfo == null) {
            _stmt.P0(_argIndex);
        } else {
            _stmt.E(_argIndex, sourceMsgInfo);
        }
        _argIndex = 7;
        // A null conversation_id takes the null branch. Since the WHERE uses =, that update then
        // matches no row.
        if (conversation_id == null) {
            _stmt.P0(_argIndex);
        } else {
            _stmt.E(_argIndex, conversation_id);
        }
        // Every slot is set before the transaction starts, so the transaction covers only the
        // execution of the statement.
        __db.beginTransaction();
        try {
            // The int produced here is what the method returns. It is captured before the finally
            // block closes the transaction.
            final int _result = _stmt.L();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            // release runs after endTransaction on both the normal and the exceptional path,
            // matching the acquire at the top.
            __preparedStmtOfUpdateLastMessage.release(_stmt);
        }
    }

    /**
     * Sets only lastUpdateDate for one conversation matched by conv_jid with =, and returns the
     * int from execution. A null id matches no row.
     */
    @Override
    public int updateConversationUpdateTS(final String conversation_id, final long lastUpdateDate) {
        __db.assertNotSuspendingTransaction();
        final g_2 _stmt = __preparedStmtOfUpdateConversationUpdateTS.acquire();
        int _argIndex = 1;
        _stmt.i0(_argIndex, lastUpdateDate);
        _argIndex = 2;
        if (conversation_id == null) {
            _stmt.P0(_argIndex);
        } else {
            _stmt.E(_argIndex, conversation_id);
        }
        __db.beginTransaction();
        try {
            final int _result = _stmt.L();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateConversationUpdateTS.release(_stmt);
        }
    }

    /**
     * Updates the last-message fields (text included) and the sender, recipient and chat partner
     * of one conversation. The signature order is conversation_id, from, to, chatWithProfileId,
     * lastMessageType, lastMessageId, lastMessageText, lastUpdateDate. The slots instead run
     * lastMessageId, lastMessageText, from, to, chatWithProfileId, lastMessageType,
     * lastUpdateDate, with conversation_id last in slot 8.
     */
    @Override
    public void updateWithTextMessage(final String conversation_id, final String from,
            final String to, final String chatWithProfileId, final int lastMessageType,
            final String lastMessageId, final String lastMessageText, final long lastUpdateDate) {
        // Same blocking-call check as the other direct writes.
        __db.assertNotSuspendingTransaction();
        final g_2 _stmt = __preparedStmtOfUpdateWithTextMessage.acquire();
        int _argIndex = 1;
        if (lastMessageId == null) {
            _stmt.P0(_argIndex);
        } else {
            _stmt.E(_argIndex, lastMessageId);
        }
        _argIndex = 2;
        if (lastMessageText == null) {
            _stmt.P0(_argIndex);
        } else {
            _stmt.E(_argIndex, lastMessageText);
        }
        _argIndex = 3;
        if (from == null) {
            _stmt.P0(_argIndex);
        } else {
            _stmt.E(_argIndex, from);
        }
        _argIndex = 4;
        if (to == null) {
            _stmt.P0(_argIndex);
        } else {
            _stmt.E(_argIndex, to);
        }
        _argIndex = 5;
        if (chatWithProfileId == null) {
            _stmt.P0(_argIndex);
        } else {
            _stmt.E(_argIndex, chatWithProfileId);
        }
        _argIndex = 6;
        _stmt.i0(_argIndex, lastMessageType);
        _argIndex = 7;
        _stmt.i0(_argIndex, lastUpdateDate);
        _argIndex = 8;
        if (conversation_id == null) {
            _stmt.P0(_argIndex);
        } else {
            _stmt.E(_argIndex, conversation_id);
        }
        // Unlike updateLastMessage, the execution result is dropped here and the method returns
        // nothing.
        __db.beginTransaction();
        try {
            _stmt.L();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateWithTextMessage.release(_stmt);
        }
    }

    /**
     * Same as updateWithTextMessage without the text argument, so lastMessageText keeps its old
     * value. The slots run lastMessageId, from, to, chatWithProfileId, lastMessageType,
     * lastUpdateDate, then conversation_id in slot 7.
     */
    @Override
    public void updateWithMessage(final String conversation_id, final String from,
            final String to, final String chatWithProfileId, final int lastMessageType,
            final String lastMessageId, final long lastUpdateDate) {
        __db.assertNotSuspendingTransaction();
        final g_2 _stmt = __preparedStmtOfUpdateWithMessage.acquire();
        int _argIndex = 1;
        if (lastMessageId == null) {
            _stmt.P0(_argIndex);
        } else {
            _stmt.E(_argIndex, lastMessageId);
        }
        _argIndex = 2;
        if (from == null) {
            _stmt.P0(_argIndex);
        } else {
            _stmt.E(_argIndex, from);
        }
        _argIndex = 3;
        if (to == null) {
            _stmt.P0(_argIndex);
        } else {
            _stmt.E(_argIndex, to);
        }
        _argIndex = 4;
        if (chatWithProfileId == null) {
            _stmt.P0(_argIndex);
        } else {
            _stmt.E(_argIndex, chatWithProfileId);
        }
        _argIndex = 5;
        _stmt.i0(_argIndex, lastMessageType);
        _argIndex = 6;
        _stmt.i0(_argIndex, lastUpdateDate);
        _argIndex = 7;
        if (conversation_id == null) {
            _stmt.P0(_argIndex);
        } else {
            _stmt.E(_argIndex, conversation_id);
        }
        __db.beginTransaction();
        try {
            _stmt.L();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateWithMessage.release(_stmt);
        }
    }

    /**
     * Deletes the conversation row matched by conv_jid inside a transaction. It returns nothing,
     * so a caller cannot tell whether a row was found.
     */
    @Override
    public void removeConversationById(final String conversation_id) {
        __db.assertNotSuspendingTransaction();
        final g_2 _stmt = __preparedStmtOfRemoveConversationById.acquire();
        int _argIndex = 1;
        if (conversation_id == null) {
            _stmt.P0(_argIndex);
        } else {
            _stmt.E(_argIndex, conversation_id);
        }
        __db.beginTransaction();
        try {
            _stmt.L();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfRemoveConversationById.release(_stmt);
        }
    }

    /**
     * Recounts the unread messages of one conversation from the messages table and stores the
     * number, inside a transaction.
     */
    @Override
    public void updateUnreadCount(final String conversation_id, final int statusDelivery) {
        __db.assertNotSuspendingTransaction();
        final g_2 _stmt = __preparedStmtOfUpdateUnreadCount.acquire();
        int _argIndex = 1;
        // Slot 1 is the chat_with filter of the subquery. The same id is set again in slot 3 for
        // the outer WHERE, so both must stay in step if either placeholder moves.
        if (conversation_id == null) {
            _stmt.P0(_argIndex);
        } else {
            _stmt.E(_argIndex, conversation_id);
        }
        _argIndex = 2;
        // statusDelivery in slot 2 decides which messages count. Only messages with exactly this
        // status and is_incoming = 1 are included.
        _stmt.i0(_argIndex, statusDelivery);
        _argIndex = 3;
        if (conversation_id == null) {
            _stmt.P0(_argIndex);
        } else {
            _stmt.E(_argIndex, conversation_id);
        }
        __db.beginTransaction();
        try {
            _stmt.L();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateUnreadCount.release(_stmt);
        }
    }

    /**
     * Resets unreadCount to 0 for one conversation. The work is wrapped in a Callable and passed
     * with p1 to androidx.room.a.b, whatever that call returns is returned here, and the Callable
     * itself yields y.a after committing.
     */
    @Override
    public Object clearUnreadMessagesCount(final String conversation_id,
            final k.c0.d<? super y> p1) {
        return androidx.room.a.b(__db, true, new Callable<y>() {
            @Override
            public y call() throws Exception {
                // Inside call() the usual sequence runs: acquire, set the conv_jid slot, execute
                // in a transaction, release in finally. There is no assertNotSuspendingTransaction
                // check here, unlike the blocking writes.
                final g_2 _stmt = __preparedStmtOfClearUnreadMessagesCount.acquire();
                int _argIndex = 1;
                if (conversation_id == null) {
                    _stmt.P0(_argIndex);
                } else {
                    _stmt.E(_argIndex, conversation_id);
                }
                __db.beginTransaction();
                try {
                    _stmt.L();
                    __db.setTransactionSuccessful();
                    // y.a is returned from inside the try block, after the transaction is marked
                    // successful but before endTransaction and release run in the finally block.
                    return y.a;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfClearUnreadMessagesCount.release(_stmt);
                }
            }
        }, p1);
    }

    /**
     * Stores a mute setting for one conversation: mute_value goes into muteValue as the given int
     * and mute_ts into muteTS. Reads pass muteValue through Converters.toMute, so the int given
     * here is interpreted the way toMute maps it.
     */
    @Override
    public void doConversationMute(final String conversationId, final int mute_value,
            final long mute_ts) {
        __db.assertNotSuspendingTransaction();
        final g_2 _stmt = __preparedStmtOfDoConversationMute.acquire();
        int _argIndex = 1;
        // Both numbers are primitives and are set without null branches. Only the conversation id
        // can take the null branch.
        _stmt.i0(_argIndex, mute_value);
        _argIndex = 2;
        _stmt.i0(_argIndex, mute_ts);
        _argIndex = 3;
        if (conversationId == null) {
            _stmt.P0(_argIndex);
        } else {
            _stmt.E(_argIndex, conversationId);
        }
        __db.beginTransaction();
        try {
            _stmt.L();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDoConversationMute.release(_stmt);
        }
    }

    /**
     * Flips the pinned flag of one conversation inside SQL. The caller supplies no target value,
     * so the final state depends on what was stored before.
     */
    @Override
    public void pinChat(final String conversation_id) {
        __db.assertNotSuspendingTransaction();
        final g_2 _stmt = __preparedStmtOfPinChat.acquire();
        int _argIndex = 1;
        if (conversation_id == null) {
            _stmt.P0(_argIndex);
        } else {
            _stmt.E(_argIndex, conversation_id);
        }
        __db.beginTransaction();
        try {
            _stmt.L();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfPinChat.release(_stmt);
        }
    }

    /**
     * Recomputes the last-message columns of one conversation from its newest message whose type
     * is not in types. The SQL has one placeholder per list element, so it is assembled on every
     * call and compiled as its own statement. Unlike the seven-argument overload, from and
     * sourceMsgInfo are left as they are.
     */
    @Override
    public void updateLastMessage(final String conversation_id, final List<Integer> types) {
        __db.assertNotSuspendingTransaction();
        // The builder comes from f_2.b(). Every fragment appended below belongs to one UPDATE with
        // a row-value SET fed by a subquery.
        final StringBuilder _stringBuilder = f_2.b();
        _stringBuilder.append("UPDATE conversations");
        _stringBuilder.append("\n");
        // Row-value assignment sets four columns from the single row the subquery yields, in
        // order: msgId into lastMessageId, message_text into lastMessageText, type into
        // lastMessageType and date into lastUpdateDate.
        _stringBuilder.append("        SET (lastMessageId, lastMessageText, lastMessageType, lastUpdateDate) =");
        _stringBuilder.append("\n");
        _stringBuilder.append("        (");
        _stringBuilder.append("\n");
        _stringBuilder.append("            SELECT msgId, message_text, type, date");
        _stringBuilder.append("\n");
        _stringBuilder.append("            FROM messages");
        _stringBuilder.append("\n");
        // Slot 1 is the chat_with filter. It receives conversation_id, the same value that goes
        // into the final WHERE.
        _stringBuilder.append("            WHERE chat_with = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND type NOT IN(");
        // The list size is read once and reused both for the placeholders and for the position of
        // the last slot.
        final int _inputSize = types.size();
        // f_2.a receives the list size, and the loop below sets exactly that many slots, starting
        // at 2. Both counts must agree, or the conv_jid slot after the list shifts.
        f_2.a(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        // The empty fallback row is used when no matching message is left.
        _stringBuilder.append("            UNION ALL");
        _stringBuilder.append("\n");
        // ORDER BY and LIMIT apply to the whole UNION ALL. The newest matching message wins, and
        // the fallback row with date 0 is chosen only when nothing sorts ahead of it. For example,
        // messages dated 100 and 250 give the one dated 250, while no match at all writes '', '',
        // 0 and 0.
        _stringBuilder.append("            SELECT '', '', 0, 0 ORDER BY date DESC LIMIT 1");
        _stringBuilder.append("\n");
        _stringBuilder.append("        )");
        _stringBuilder.append("\n");
        _stringBuilder.append("        WHERE conv_jid = ");
        _stringBuilder.append("?");
        _stringBuilder.append("\n");
        _stringBuilder.append("    ");
        final String _sql = _stringBuilder.toString();
        // compileStatement builds a statement for this SQL text alone, since the number of
        // placeholders changes with the list length.
        final g_2 _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        if (conversation_id == null) {
            _stmt.P0(_argIndex);
        } else {
            _stmt.E(_argIndex, conversation_id);
        }
        _argIndex = 2;
        // Each element fills the next slot. A null element takes the null branch instead of being
        // unboxed, which would throw.
        for (Integer _item : types) {
            if (_item == null) {
                _stmt.P0(_argIndex);
            } else {
                _stmt.i0(_argIndex, _item);
            }
            _argIndex++;
        }
        // The last slot is computed from the list size, not from the loop counter. For example,
        // types of size 2 fill slots 2 and 3, and conv_jid goes into slot 4.
        _argIndex = 2 + _inputSize;
        if (conversation_id == null) {
            _stmt.P0(_argIndex);
        } else {
            _stmt.E(_argIndex, conversation_id);
        }
        __db.beginTransaction();
        try {
            // Runs inside a transaction like the other writes. There is no release step, because
            // this statement was not acquired from a shared helper.
            _stmt.L();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Loads one conversation by conv_jid, together with its profile and group, and returns a
     * Conversation, or null when no row matches.
     */
    @Override
    public Conversation getConversationByID(final String conversation_id) {
        // IS rather than = lets a null conversation_id match a row whose conv_jid is NULL. With a
        // non-null id, IS behaves like =, and LIMIT 1 keeps at most one row.
        final String _sql = "SELECT * FROM conversations WHERE conv_jid IS ? LIMIT 1";
        // The 1 passed to p_2.d equals the number of placeholders in the SQL, and the branch below
        // fills that one slot.
        final p_2 _statement = p_2.d(_sql, 1);
        int _argIndex = 1;
        if (conversation_id == null) {
            _statement.P0(_argIndex);
        } else {
            _statement.E(_argIndex, conversation_id);
        }
        __db.assertNotSuspendingTransaction();
        // All slots are set before the cursor is opened from the statement. The cursor is closed
        // and i() is called on the statement in the finally block at the end.
        final Cursor _cursor = c.b(__db, _statement, true, null);
        try {
            // Column indices are looked up by name once, before any row is read, and reused for
            // every row after that.
            final int _cursorIndexOfFrom = b.c(_cursor, "from");
            final int _cursorIndexOfTo = b.c(_cursor, "to");
            final int _cursorIndexOfChatWithProfileId = b.c(_cursor, "chatWithProfileId");
            final int _cursorIndexOfConvJid = b.c(_cursor, "conv_jid");
            final int _cursorIndexOfType = b.c(_cursor, "type");
            final int _cursorIndexOfIncompleteText = b.c(_cursor, "incompleteText");
            final int _cursorIndexOfUnreadCount = b.c(_cursor, "unreadCount");
            final int _cursorIndexOfLastMessageId = b.c(_cursor, "lastMessageId");
            final int _cursorIndexOfLastMessageText = b.c(_cursor, "lastMessageText");
            final int _cursorIndexOfLastMessageType = b.c(_cursor, "lastMessageType");
            final int _cursorIndexOfLastUpdateDate = b.c(_cursor, "lastUpdateDate");
            final int _cursorIndexOfIsDeleted = b.c(_cursor, "isDeleted");
            final int _cursorIndexOfMuteTS = b.c(_cursor, "muteTS");
            final int _cursorIndexOfMuteValue = b.c(_cursor, "muteValue");
            final int _cursorIndexOfIsPinned = b.c(_cursor, "isPinned");
            final int _cursorIndexOfSourceMsgInfo = b.c(_cursor, "sourceMsgInfo");
            // Two maps keyed by conv_jid collect the keys whose related rows must be loaded. Their
            // values start as null and are filled in by the fetch helpers.
            final f.e.a<String, ProfileEntity> _collectionProfile = new f.e.a<String, ProfileEntity>();
            final f.e.a<String, GroupEntity> _collectionGroup = new f.e.a<String, GroupEntity>();
            // The first pass over the cursor only collects keys. Duplicate conv_jid values
            // collapse into one map entry, so each related row is fetched once.
            while(_cursor.moveToNext()) {
                final String _tmpKey = _cursor.getString(_cursorIndexOfConvJid);
                _collectionProfile.put(_tmpKey, null);
                final String _tmpKey_1 = _cursor.getString(_cursorIndexOfConvJid);
                _collectionGroup.put(_tmpKey_1, null);
            }
            // Rewinds the cursor after the key pass, so the build step that follows reads from the
            // first row again.
            _cursor.moveToPosition(-1);
            // Both helpers fill the maps before any Conversation is built, because the build step
            // only looks up finished entries. The profile map is matched on profiles.uid and the
            // group map on groups.groupId.
            __fetchRelationshipprofilesAsmeLordedexCoreUtilsDataModelsDbProfileProfileEntity(_collectionProfile);
            __fetchRelationshipgroupsAsmeLordedexCoreUtilsDataModelsDbGroupGroupEntity(_collectionGroup);
            final Conversation _result;
            // With LIMIT 1 there is at most one row. An empty cursor falls through to the null
            // result.
            if(_cursor.moveToFirst()) {
                final ConversationEntity _tmpItem;
                // The entity is built unless all 16 of its columns are NULL. A row with even one
                // non-null column yields a ConversationEntity, and an all-NULL row yields a
                // Conversation holding a null entity.
                if (! (_cursor.isNull(_cursorIndexOfFrom) && _cursor.isNull(_cursorIndexOfTo) && _cursor.isNull(_cursorIndexOfChatWithProfileId) && _cursor.isNull(_cursorIndexOfConvJid) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfIncompleteText) && _cursor.isNull(_cursorIndexOfUnreadCount) && _cursor.isNull(_cursorIndexOfLastMessageId) && _cursor.isNull(_cursorIndexOfLastMessageText) && _cursor.isNull(_cursorIndexOfLastMessageType) && _cursor.isNull(_cursorIndexOfLastUpdateDate) && _cursor.isNull(_cursorIndexOfIsDeleted) && _cursor.isNull(_cursorIndexOfMuteTS) && _cursor.isNull(_cursorIndexOfMuteValue) && _cursor.isNull(_cursorIndexOfIsPinned) && _cursor.isNull(_cursorIndexOfSourceMsgInfo))) {
                    final String _tmpConvJid;
                    _tmpConvJid = _cursor.getString(_cursorIndexOfConvJid);
                    final int _tmpType;
                    _tmpType = _cursor.getInt(_cursorIndexOfType);
                    final String _tmpIncompleteText;
                    _tmpIncompleteText = _cursor.getString(_cursorIndexOfIncompleteText);
                    final long _tmpUnreadCount;
                    _tmpUnreadCount = _cursor.getLong(_cursorIndexOfUnreadCount);
                    final String _tmpLastMessageId;
                    _tmpLastMessageId = _cursor.getString(_cursorIndexOfLastMessageId);
                    final String _tmpLastMessageText;
                    _tmpLastMessageText = _cursor.getString(_cursorIndexOfLastMessageText);
                    final int _tmpLastMessageType;
                    _tmpLastMessageType = _cursor.getInt(_cursorIndexOfLastMessageType);
                    final long _tmpLastUpdateDate;
                    _tmpLastUpdateDate = _cursor.getLong(_cursorIndexOfLastUpdateDate);
                    final boolean _tmpIsDeleted;
                    final int _tmp;
                    _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
                    // isDeleted is read as an int, and any nonzero value means true.
                    _tmpIsDeleted = _tmp != 0;
                    final long _tmpMuteTS;
                    _tmpMuteTS = _cursor.getLong(_cursorIndexOfMuteTS);
                    final l.a.j.i1.c.f.b _tmpMuteValue;
                    final int _tmp_1;
                    _tmp_1 = _cursor.getInt(_cursorIndexOfMuteValue);
                    // The stored int is mapped to the mute type by Converters.toMute, the
                    // read-side partner of the fromMute call used on writes.
                    _tmpMuteValue = __converters.toMute(_tmp_1);
                    final boolean _tmpIsPinned;
                    final int _tmp_2;
                    _tmp_2 = _cursor.getInt(_cursorIndexOfIsPinned);
                    _tmpIsPinned = _tmp_2 != 0;
                    final String _tmpSourceMsgInfo;
                    _tmpSourceMsgInfo = _cursor.getString(_cursorIndexOfSourceMsgInfo);
                    // The constructor takes 13 values. from, to and chatWithProfileId are not
                    // among them and are set through setters right after, so all 16 columns end up
                    // on the entity.
                    _tmpItem = new ConversationEntity(_tmpConvJid,_tmpType,_tmpIncompleteText,_tmpUnreadCount,_tmpLastMessageId,_tmpLastMessageText,_tmpLastMessageType,_tmpLastUpdateDate,_tmpIsDeleted,_tmpMuteTS,_tmpMuteValue,_tmpIsPinned,_tmpSourceMsgInfo);
                    _tmpItem.setFrom(_cursor.getString(_cursorIndexOfFrom));
                    _tmpItem.setTo(_cursor.getString(_cursorIndexOfTo));
                    _tmpItem.setChatWithProfileId(_cursor.getString(_cursorIndexOfChatWithProfileId));
                }  else  {
                    _tmpItem = null;
                }
                // The lookups use the same conv_jid collected in the first pass. A missing profile
                // or group row simply leaves that part of the Conversation null.
                final ProfileEntity _tmpProfileEntity = _collectionProfile.get(_cursor.getString(_cursorIndexOfConvJid));
                final GroupEntity _tmpGroupEntity = _collectionGroup.get(_cursor.getString(_cursorIndexOfConvJid));
                // The Conversation is built even when the entity is null, as long as a row was
                // present.
                _result = new Conversation(_tmpItem, _tmpProfileEntity, _tmpGroupEntity);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and i() is called on the statement in finally, on both the
            // normal and the exceptional path.
            _cursor.close();
            _statement.i();
        }
    }

    /**
     * Runs the same query as getConversationByID: the argument is compared with conv_jid using IS,
     * not with any profile column. The Conversation is built the same way, profile and group
     * included.
     */
    @Override
    public Conversation getConversationByProfileID(final String conversation_id) {
        final String _sql = "SELECT * FROM conversations WHERE conv_jid IS ? LIMIT 1";
        final p_2 _statement = p_2.d(_sql, 1);
        int _argIndex = 1;
        if (conversation_id == null) {
            _statement.P0(_argIndex);
        } else {
            _statement.E(_argIndex, conversation_id);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = c.b(__db, _statement, true, null);
        try {
            final int _cursorIndexOfFrom = b.c(_cursor, "from");
            final int _cursorIndexOfTo = b.c(_cursor, "to");
            final int _cursorIndexOfChatWithProfileId = b.c(_cursor, "chatWithProfileId");
            final int _cursorIndexOfConvJid = b.c(_cursor, "conv_jid");
            final int _cursorIndexOfType = b.c(_cursor, "type");
            final int _cursorIndexOfIncompleteText = b.c(_cursor, "incompleteText");
            final int _cursorIndexOfUnreadCount = b.c(_cursor, "unreadCount");
            final int _cursorIndexOfLastMessageId = b.c(_cursor, "lastMessageId");
            final int _cursorIndexOfLastMessageText = b.c(_cursor, "lastMessageText");
            final int _cursorIndexOfLastMessageType = b.c(_cursor, "lastMessageType");
            final int _cursorIndexOfLastUpdateDate = b.c(_cursor, "lastUpdateDate");
            final int _cursorIndexOfIsDeleted = b.c(_cursor, "isDeleted");
            final int _cursorIndexOfMuteTS = b.c(_cursor, "muteTS");
            final int _cursorIndexOfMuteValue = b.c(_cursor, "muteValue");
            final int _cursorIndexOfIsPinned = b.c(_cursor, "isPinned");
            final int _cursorIndexOfSourceMsgInfo = b.c(_cursor, "sourceMsgInfo");
            final f.e.a<String, ProfileEntity> _collectionProfile = new f.e.a<String, ProfileEntity>();
            final f.e.a<String, GroupEntity> _collectionGroup = new f.e.a<String, GroupEntity>();
            while(_cursor.moveToNext()) {
                final String _tmpKey = _cursor.getString(_cursorIndexOfConvJid);
                _collectionProfile.put(_tmpKey, null);
                final String _tmpKey_1 = _cursor.getString(_cursorIndexOfConvJid);
                _collectionGroup.put(_tmpKey_1, null);
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshipprofilesAsmeLordedexCoreUtilsDataModelsDbProfileProfileEntity(_collectionProfile);
            __fetchRelationshipgroupsAsmeLordedexCoreUtilsDataModelsDbGroupGroupEntity(_collectionGroup);
            final Conversation _result;
            if(_cursor.moveToFirst()) {
                final ConversationEntity _tmpItem;
                if (! (_cursor.isNull(_cursorIndexOfFrom) && _cursor.isNull(_cursorIndexOfTo) && _cursor.isNull(_cursorIndexOfChatWithProfileId) && _cursor.isNull(_cursorIndexOfConvJid) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfIncompleteText) && _cursor.isNull(_cursorIndexOfUnreadCount) && _cursor.isNull(_cursorIndexOfLastMessageId) && _cursor.isNull(_cursorIndexOfLastMessageText) && _cursor.isNull(_cursorIndexOfLastMessageType) && _cursor.isNull(_cursorIndexOfLastUpdateDate) && _cursor.isNull(_cursorIndexOfIsDeleted) && _cursor.isNull(_cursorIndexOfMuteTS) && _cursor.isNull(_cursorIndexOfMuteValue) && _cursor.isNull(_cursorIndexOfIsPinned) && _cursor.isNull(_cursorIndexOfSourceMsgInfo))) {
                    final String _tmpConvJid;
                    _tmpConvJid = _cursor.getString(_cursorIndexOfConvJid);
                    final int _tmpType;
                    _tmpType = _cursor.getInt(_cursorIndexOfType);
                    final String _tmpIncompleteText;
                    _tmpIncompleteText = _cursor.getString(_cursorIndexOfIncompleteText);
                    final long _tmpUnreadCount;
                    _tmpUnreadCount = _cursor.getLong(_cursorIndexOfUnreadCount);
                    final String _tmpLastMessageId;
                    _tmpLastMessageId = _cursor.getString(_cursorIndexOfLastMessageId);
                    final String _tmpLastMessageText;
                    _tmpLastMessageText = _cursor.getString(_cursorIndexOfLastMessageText);
                    final int _tmpLastMessageType;
                    _tmpLastMessageType = _cursor.getInt(_cursorIndexOfLastMessageType);
                    final long _tmpLastUpdateDate;
                    _tmpLastUpdateDate = _cursor.getLong(_cursorIndexOfLastUpdateDate);
                    final boolean _tmpIsDeleted;
                    final int _tmp;
                    _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
                    _tmpIsDeleted = _tmp != 0;
                    final long _tmpMuteTS;
                    _tmpMuteTS = _cursor.getLong(_cursorIndexOfMuteTS);
                    final l.a.j.i1.c.f.b _tmpMuteValue;
                    final int _tmp_1;
                    _tmp_1 = _cursor.getInt(_cursorIndexOfMuteValue);
                    _tmpMuteValue = __converters.toMute(_tmp_1);
                    final boolean _tmpIsPinned;
                    final int _tmp_2;
                    _tmp_2 = _cursor.getInt(_cursorIndexOfIsPinned);
                    _tmpIsPinned = _tmp_2 != 0;
                    final String _tmpSourceMsgInfo;
                    _tmpSourceMsgInfo = _cursor.getString(_cursorIndexOfSourceMsgInfo);
                    _tmpItem = new ConversationEntity(_tmpConvJid,_tmpType,_tmpIncompleteText,_tmpUnreadCount,_tmpLastMessageId,_tmpLastMessageText,_tmpLastMessageType,_tmpLastUpdateDate,_tmpIsDeleted,_tmpMuteTS,_tmpMuteValue,_tmpIsPinned,_tmpSourceMsgInfo);
                    _tmpItem.setFrom(_cursor.getString(_cursorIndexOfFrom));
                    _tmpItem.setTo(_cursor.getString(_cursorIndexOfTo));
                    _tmpItem.setChatWithProfileId(_cursor.getString(_cursorIndexOfChatWithProfileId));
                }  else  {
                    _tmpItem = null;
                }
                final ProfileEntity _tmpProfileEntity = _collectionProfile.get(_cursor.getString(_cursorIndexOfConvJid));
                final GroupEntity _tmpGroupEntity = _collectionGroup.get(_cursor.getString(_cursorIndexOfConvJid));
                _result = new Conversation(_tmpItem, _tmpProfileEntity, _tmpGroupEntity);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.i();
        }
    }

    /**
     * Reads one conversation row by conv_jid as a bare ConversationEntity, with no profile or
     * group fetch and no all-NULL check. A found row always becomes an entity, and a missing one
     * gives null.
     */
    @Override
    public ConversationEntity getConversationEntityByID(final String conversation_id) {
        final String _sql = "SELECT * FROM conversations WHERE conv_jid IS ? LIMIT 1";
        final p_2 _statement = p_2.d(_sql, 1);
        int _argIndex = 1;
        if (conversation_id == null) {
            _statement.P0(_argIndex);
        } else {
            _statement.E(_argIndex, conversation_id);
        }
        __db.assertNotSuspendingTransaction();
        // The cursor here is opened from the statement with false as the third argument, where the
        // Conversation readers pass true.
        final Cursor _cursor = c.b(__db, _statement, false, null);
        try {
            final int _cursorIndexOfFrom = b.c(_cursor, "from");
            final int _cursorIndexOfTo = b.c(_cursor, "to");
            final int _cursorIndexOfChatWithProfileId = b.c(_cursor, "chatWithProfileId");
            final int _cursorIndexOfConvJid = b.c(_cursor, "conv_jid");
            final int _cursorIndexOfType = b.c(_cursor, "type");
            final int _cursorIndexOfIncompleteText = b.c(_cursor, "incompleteText");
            final int _cursorIndexOfUnreadCount = b.c(_cursor, "unreadCount");
            final int _cursorIndexOfLastMessageId = b.c(_cursor, "lastMessageId");
            final int _cursorIndexOfLastMessageText = b.c(_cursor, "lastMessageText");
            final int _cursorIndexOfLastMessageType = b.c(_cursor, "lastMessageType");
            final int _cursorIndexOfLastUpdateDate = b.c(_cursor, "lastUpdateDate");
            final int _cursorIndexOfIsDeleted = b.c(_cursor, "isDeleted");
            final int _cursorIndexOfMuteTS = b.c(_cursor, "muteTS");
            final int _cursorIndexOfMuteValue = b.c(_cursor, "muteValue");
            final int _cursorIndexOfIsPinned = b.c(_cursor, "isPinned");
            final int _cursorIndexOfSourceMsgInfo = b.c(_cursor, "sourceMsgInfo");
            final ConversationEntity _result;
            // moveToFirst fails only on an empty cursor, and that is the only case in which this
            // method returns null.
            if(_cursor.moveToFirst()) {
                final String _tmpConvJid;
                _tmpConvJid = _cursor.getString(_cursorIndexOfConvJid);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final String _tmpIncompleteText;
                _tmpIncompleteText = _cursor.getString(_cursorIndexOfIncompleteText);
                final long _tmpUnreadCount;
                _tmpUnreadCount = _cursor.getLong(_cursorIndexOfUnreadCount);
                final String _tmpLastMessageId;
                _tmpLastMessageId = _cursor.getString(_cursorIndexOfLastMessageId);
                final String _tmpLastMessageText;
                _tmpLastMessageText = _cursor.getString(_cursorIndexOfLastMessageText);
                final int _tmpLastMessageType;
                _tmpLastMessageType = _cursor.getInt(_cursorIndexOfLastMessageType);
                final long _tmpLastUpdateDate;
                _tmpLastUpdateDate = _cursor.getLong(_cursorIndexOfLastUpdateDate);
                final boolean _tmpIsDeleted;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
                _tmpIsDeleted = _tmp != 0;
                final long _tmpMuteTS;
                _tmpMuteTS = _cursor.getLong(_cursorIndexOfMuteTS);
                final l.a.j.i1.c.f.b _tmpMuteValue;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfMuteValue);
                _tmpMuteValue = __converters.toMute(_tmp_1);
                final boolean _tmpIsPinned;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsPinned);
                _tmpIsPinned = _tmp_2 != 0;
                final String _tmpSourceMsgInfo;
                _tmpSourceMsgInfo = _cursor.getString(_cursorIndexOfSourceMsgInfo);
                // As in the Conversation readers, from, to and chatWithProfileId are set through
                // setters after the 13-value constructor.
                _result = new ConversationEntity(_tmpConvJid,_tmpType,_tmpIncompleteText,_tmpUnreadCount,_tmpLastMessageId,_tmpLastMessageText,_tmpLastMessageType,_tmpLastUpdateDate,_tmpIsDeleted,_tmpMuteTS,_tmpMuteValue,_tmpIsPinned,_tmpSourceMsgInfo);
                _result.setFrom(_cursor.getString(_cursorIndexOfFrom));
                _result.setTo(_cursor.getString(_cursorIndexOfTo));
                _result.setChatWithProfileId(_cursor.getString(_cursorIndexOfChatWithProfileId));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.i();
        }
    }

    /**
     * Returns every conversation, newest lastUpdateDate first, each wrapped with its profile and
     * group. An empty table gives an empty list, never null.
     */
    @Override
    public List<Conversation> getAllConversations() {
        // Sorted by date only. Pinned conversations get no special place here, unlike the LiveData
        // list readers.
        final String _sql = "SELECT * FROM conversations ORDER BY lastUpdateDate DESC";
        final p_2 _statement = p_2.d(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = c.b(__db, _statement, true, null);
        try {
            final int _cursorIndexOfFrom = b.c(_cursor, "from");
            final int _cursorIndexOfTo = b.c(_cursor, "to");
            final int _cursorIndexOfChatWithProfileId = b.c(_cursor, "chatWithProfileId");
            final int _cursorIndexOfConvJid = b.c(_cursor, "conv_jid");
            final int _cursorIndexOfType = b.c(_cursor, "type");
            final int _cursorIndexOfIncompleteText = b.c(_cursor, "incompleteText");
            final int _cursorIndexOfUnreadCount = b.c(_cursor, "unreadCount");
            final int _cursorIndexOfLastMessageId = b.c(_cursor, "lastMessageId");
            final int _cursorIndexOfLastMessageText = b.c(_cursor, "lastMessageText");
            final int _cursorIndexOfLastMessageType = b.c(_cursor, "lastMessageType");
            final int _cursorIndexOfLastUpdateDate = b.c(_cursor, "lastUpdateDate");
            final int _cursorIndexOfIsDeleted = b.c(_cursor, "isDeleted");
            final int _cursorIndexOfMuteTS = b.c(_cursor, "muteTS");
            final int _cursorIndexOfMuteValue = b.c(_cursor, "muteValue");
            final int _cursorIndexOfIsPinned = b.c(_cursor, "isPinned");
            final int _cursorIndexOfSourceMsgInfo = b.c(_cursor, "sourceMsgInfo");
            final f.e.a<String, ProfileEntity> _collectionProfile = new f.e.a<String, ProfileEntity>();
            final f.e.a<String, GroupEntity> _collectionGroup = new f.e.a<String, GroupEntity>();
            while (_cursor.moveToNext()) {
                final String _tmpKey = _cursor.getString(_cursorIndexOfConvJid);
                _collectionProfile.put(_tmpKey, null);
                final String _tmpKey_1 = _cursor.getString(_cursorIndexOfConvJid);
                _collectionGroup.put(_tmpKey_1, null);
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshipprofilesAsmeLordedexCoreUtilsDataModelsDbProfileProfileEntity(_collectionProfile);
            __fetchRelationshipgroupsAsmeLordedexCoreUtilsDataModelsDbGroupGroupEntity(_collectionGroup);
            // The list is sized from the row count. The loop after the rewind adds exactly one
            // Conversation per row, in query order.
            final List<Conversation> _result = new ArrayList<Conversation>(_cursor.getCount());
            // This second moveToNext loop starts from the top only because the cursor was rewound
            // to position -1 after the key pass.
            while(_cursor.moveToNext()) {
                final Conversation _item;
                final ConversationEntity _tmpItem;
                if (! (_cursor.isNull(_cursorIndexOfFrom) && _cursor.isNull(_cursorIndexOfTo) && _cursor.isNull(_cursorIndexOfChatWithProfileId) && _cursor.isNull(_cursorIndexOfConvJid) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfIncompleteText) && _cursor.isNull(_cursorIndexOfUnreadCount) && _cursor.isNull(_cursorIndexOfLastMessageId) && _cursor.isNull(_cursorIndexOfLastMessageText) && _cursor.isNull(_cursorIndexOfLastMessageType) && _cursor.isNull(_cursorIndexOfLastUpdateDate) && _cursor.isNull(_cursorIndexOfIsDeleted) && _cursor.isNull(_cursorIndexOfMuteTS) && _cursor.isNull(_cursorIndexOfMuteValue) && _cursor.isNull(_cursorIndexOfIsPinned) && _cursor.isNull(_cursorIndexOfSourceMsgInfo))) {
                    final String _tmpConvJid;
                    _tmpConvJid = _cursor.getString(_cursorIndexOfConvJid);
                    final int _tmpType;
                    _tmpType = _cursor.getInt(_cursorIndexOfType);
                    final String _tmpIncompleteText;
                    _tmpIncompleteText = _cursor.getString(_cursorIndexOfIncompleteText);
                    final long _tmpUnreadCount;
                    _tmpUnreadCount = _cursor.getLong(_cursorIndexOfUnreadCount);
                    final String _tmpLastMessageId;
                    _tmpLastMessageId = _cursor.getString(_cursorIndexOfLastMessageId);
                    final String _tmpLastMessageText;
                    _tmpLastMessageText = _cursor.getString(_cursorIndexOfLastMessageText);
                    final int _tmpLastMessageType;
                    _tmpLastMessageType = _cursor.getInt(_cursorIndexOfLastMessageType);
                    final long _tmpLastUpdateDate;
                    _tmpLastUpdateDate = _cursor.getLong(_cursorIndexOfLastUpdateDate);
                    final boolean _tmpIsDeleted;
                    final int _tmp;
                    _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
                    _tmpIsDeleted = _tmp != 0;
                    final long _tmpMuteTS;
                    _tmpMuteTS = _cursor.getLong(_cursorIndexOfMuteTS);
                    final l.a.j.i1.c.f.b _tmpMuteValue;
                    final int _tmp_1;
                    _tmp_1 = _cursor.getInt(_cursorIndexOfMuteValue);
                    _tmpMuteValue = __converters.toMute(_tmp_1);
                    final boolean _tmpIsPinned;
                    final int _tmp_2;
                    _tmp_2 = _cursor.getInt(_cursorIndexOfIsPinned);
                    _tmpIsPinned = _tmp_2 != 0;
                    final String _tmpSourceMsgInfo;
                    _tmpSourceMsgInfo = _cursor.getString(_cursorIndexOfSourceMsgInfo);
                    _tmpItem = new ConversationEntity(_tmpConvJid,_tmpType,_tmpIncompleteText,_tmpUnreadCount,_tmpLastMessageId,_tmpLastMessageText,_tmpLastMessageType,_tmpLastUpdateDate,_tmpIsDeleted,_tmpMuteTS,_tmpMuteValue,_tmpIsPinned,_tmpSourceMsgInfo);
                    _tmpItem.setFrom(_cursor.getString(_cursorIndexOfFrom));
                    _tmpItem.setTo(_cursor.getString(_cursorIndexOfTo));
                    _tmpItem.setChatWithProfileId(_cursor.getString(_cursorIndexOfChatWithProfileId));
                }  else  {
                    _tmpItem = null;
                }
                // Each row looks up its own related rows. Two rows with the same conv_jid receive
                // the same profile and group objects.
                final ProfileEntity _tmpProfileEntity = _collectionProfile.get(_cursor.getString(_cursorIndexOfConvJid));
                final GroupEntity _tmpGroupEntity = _collectionGroup.get(_cursor.getString(_cursorIndexOfConvJid));
                _item = new Conversation(_tmpItem, _tmpProfileEntity, _tmpGroupEntity);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.i();
        }
    }

    /**
     * Returns an f.t.d.b over a query supplied by the caller, so the result columns depend on
     * _internalQuery and not on SQL in this class. Each create() call builds a fresh
     * androidx.room.x.a over that same query, named with the conversations, profiles and groups
     * tables.
     */
    @Override
    public f.t.d.b<Integer, ConversationPagingView> getConversationSortedByUpdateTime(
            final e_2 _internalQuery) {
        return new f.t.d.b<Integer, ConversationPagingView>() {
            @Override
            public androidx.room.x.a<ConversationPagingView> create() {
                // The three table names are the ones the caller's query is expected to read. The
                // rows it returns go through convertRows below.
                return new androidx.room.x.a<ConversationPagingView>(__db, _internalQuery, false, "conversations", "profiles", "groups") {
                    @Override
                    protected List<ConversationPagingView> convertRows(Cursor cursor) {
                            // Columns are looked up with b.b, and every field below checks for -1,
                            // so a query that omits a column still maps. Strings default to null,
                            // numbers to 0, booleans to false, and unreadCount and muteValue to
                            // null.
                            final int _cursorIndexOfConvJid = androidx.room.y.b.b(cursor, "conv_jid");
                            final int _cursorIndexOfLastMessageText = androidx.room.y.b.b(cursor, "lastMessageText");
                            final int _cursorIndexOfLastMessageType = androidx.room.y.b.b(cursor, "lastMessageType");
                            final int _cursorIndexOfUnreadCount = androidx.room.y.b.b(cursor, "unreadCount");
                            final int _cursorIndexOfIsPinned = androidx.room.y.b.b(cursor, "isPinned");
                            final int _cursorIndexOfMuteValue = androidx.room.y.b.b(cursor, "muteValue");
                            final int _cursorIndexOfMuteTS = androidx.room.y.b.b(cursor, "muteTS");
                            final int _cursorIndexOfLastUpdateDate = androidx.room.y.b.b(cursor, "lastUpdateDate");
                            final int _cursorIndexOfFirstName = androidx.room.y.b.b(cursor, "firstName");
                            final int _cursorIndexOfLastName = androidx.room.y.b.b(cursor, "lastName");
                            final int _cursorIndexOfPhoneBookFirstName = androidx.room.y.b.b(cursor, "phoneBookFirstName");
                            final int _cursorIndexOfPhoneBookLastName = androidx.room.y.b.b(cursor, "phoneBookLastName");
                            final int _cursorIndexOfNickname = androidx.room.y.b.b(cursor, "nickname");
                            final int _cursorIndexOfAvatarPath = androidx.room.y.b.b(cursor, "avatarPath");
                            final int _cursorIndexOfTitle = androidx.room.y.b.b(cursor, "title");
                            final int _cursorIndexOfAvatarLocal = androidx.room.y.b.b(cursor, "avatarLocal");
                            // The fileId column from the query becomes the avatar file id argument
                            // of ConversationPagingView. A query that names this column
                            // differently leaves that argument null.
                            final int _cursorIndexOfFileId = androidx.room.y.b.b(cursor, "fileId");
                            final int _cursorIndexOfIsGroup = androidx.room.y.b.b(cursor, "is_group");
                            final int _cursorIndexOfFrom = androidx.room.y.b.b(cursor, "from");
                            final int _cursorIndexOfSourceMsgInfo = androidx.room.y.b.b(cursor, "sourceMsgInfo");
                            // One ConversationPagingView is added per cursor row, in the order the
                            // caller's query returns them.
                            final List<ConversationPagingView> _result = new ArrayList<ConversationPagingView>(cursor.getCount());
                            while(cursor.moveToNext()) {
                                final ConversationPagingView _item;
                                final String _tmpConvJid;
                                // If the caller's query has no conv_jid column, every view gets a
                                // null id.
                                if (_cursorIndexOfConvJid == -1) {
                                    _tmpConvJid = null;
                                } else {
                                    _tmpConvJid = cursor.getString(_cursorIndexOfConvJid);
                                }
                                final String _tmpLastMessageText;
                                if (_cursorIndexOfLastMessageText == -1) {
                                    _tmpLastMessageText = null;
                                } else {
                                    _tmpLastMessageText = cursor.getString(_cursorIndexOfLastMessageText);
                                }
                                final int _tmpLastMessageType;
                                if (_cursorIndexOfLastMessageType == -1) {
                                    _tmpLastMessageType = 0;
                                } else {
                                    _tmpLastMessageType = cursor.getInt(_cursorIndexOfLastMessageType);
                                }
                                final Integer _tmpUnreadCount;
                                // unreadCount is the only field with an isNull check here, so a
                                // NULL count stays null instead of becoming 0.
                                if (_cursorIndexOfUnreadCount == -1 || cursor.isNull(_cursorIndexOfUnreadCount)) {
                                    _tmpUnreadCount = null;
                                } else {
                                    _tmpUnreadCount = cursor.getInt(_cursorIndexOfUnreadCount);
                                }
                                final boolean _tmpIsPinned;
                                if (_cursorIndexOfIsPinned == -1) {
                                    _tmpIsPinned = false;
                                } else {
                                    final int _tmp;
                                    _tmp = cursor.getInt(_cursorIndexOfIsPinned);
                                    _tmpIsPinned = _tmp != 0;
                                }
                                // A missing muteValue column gives null. A present one goes
                                // through toMute, as in the entity readers.
                                final l.a.j.i1.c.f.b _tmpMuteValue;
                                if (_cursorIndexOfMuteValue == -1) {
                                    _tmpMuteValue = null;
                                } else {
                                    final int _tmp;
                                    _tmp = cursor.getInt(_cursorIndexOfMuteValue);
                                    {
                                        _tmpMuteValue = __converters.toMute(_tmp);
                                    }
                                }
                                final long _tmpMuteTS;
                                if (_cursorIndexOfMuteTS == -1) {
                                    _tmpMuteTS = 0;
                                } else {
                                    _tmpMuteTS = cursor.getLong(_cursorIndexOfMuteTS);
                                }
                                final long _tmpLastUpdateDate;
                                if (_cursorIndexOfLastUpdateDate == -1) {
                                    _tmpLastUpdateDate = 0;
                                } else {
                                    _tmpLastUpdateDate = cursor.getLong(_cursorIndexOfLastUpdateDate);
                                }
                                final String _tmpFirstName;
                                if (_cursorIndexOfFirstName == -1) {
                                    _tmpFirstName = null;
                                } else {
                                    _tmpFirstName = cursor.getString(_cursorIndexOfFirstName);
                                }
                                final String _tmpLastName;
                                if (_cursorIndexOfLastName == -1) {
                                    _tmpLastName = null;
                                } else {
                                    _tmpLastName = cursor.getString(_cursorIndexOfLastName);
                                }
                                final String _tmpPhoneBookFirstName;
                                if (_cursorIndexOfPhoneBookFirstName == -1) {
                                    _tmpPhoneBookFirstName = null;
                                } else {
                                    _tmpPhoneBookFirstName = cursor.getString(_cursorIndexOfPhoneBookFirstName);
                                }
                                final String _tmpPhoneBookLastName;
                                if (_cursorIndexOfPhoneBookLastName == -1) {
                                    _tmpPhoneBookLastName = null;
                                } else {
                                    _tmpPhoneBookLastName = cursor.getString(_cursorIndexOfPhoneBookLastName);
                                }
                                final String _tmpNickname;
                                if (_cursorIndexOfNickname == -1) {
                                    _tmpNickname = null;
                                } else {
                                    _tmpNickname = cursor.getString(_cursorIndexOfNickname);
                                }
                                final String _tmpAvatarPath;
                                if (_cursorIndexOfAvatarPath == -1) {
                                    _tmpAvatarPath = null;
                                } else {
                                    _tmpAvatarPath = cursor.getString(_cursorIndexOfAvatarPath);
                                }
                                final String _tmpTitle;
                                if (_cursorIndexOfTitle == -1) {
                                    _tmpTitle = null;
                                } else {
                                    _tmpTitle = cursor.getString(_cursorIndexOfTitle);
                                }
                                final String _tmpAvatarLocal;
                                if (_cursorIndexOfAvatarLocal == -1) {
                                    _tmpAvatarLocal = null;
                                } else {
                                    _tmpAvatarLocal = cursor.getString(_cursorIndexOfAvatarLocal);
                                }
                                final String _tmpAvatarFileId;
                                if (_cursorIndexOfFileId == -1) {
                                    _tmpAvatarFileId = null;
                                } else {
                                    _tmpAvatarFileId = cursor.getString(_cursorIndexOfFileId);
                                }
                                // is_group is read as an int and turned into a boolean, any
                                // nonzero value meaning true. A query without this column marks
                                // every row as not a group.
                                final boolean _tmpIsGroup;
                                if (_cursorIndexOfIsGroup == -1) {
                                    _tmpIsGroup = false;
                                } else {
                                    final int _tmp_1;
                                    _tmp_1 = cursor.getInt(_cursorIndexOfIsGroup);
                                    _tmpIsGroup = _tmp_1 != 0;
                                }
                                final String _tmpFrom;
                                if (_cursorIndexOfFrom == -1) {
                                    _tmpFrom = null;
                                } else {
                                    _tmpFrom = cursor.getString(_cursorIndexOfFrom);
                                }
                                final String _tmpSourceMsgInfo;
                                if (_cursorIndexOfSourceMsgInfo == -1) {
                                    _tmpSourceMsgInfo = null;
                                } else {
                                    _tmpSourceMsgInfo = cursor.getString(_cursorIndexOfSourceMsgInfo);
                                }
                                // The constructor takes 20 values, in the order the locals were
                                // read, from conv_jid through sourceMsgInfo. Reordering them would
                                // put values into the wrong fields.
                                _item = new ConversationPagingView(_tmpConvJid,_tmpLastMessageText,_tmpLastMessageType,_tmpUnreadCount,_tmpIsPinned,_tmpMuteValue,_tmpMuteTS,_tmpLastUpdateDate,_tmpFirstName,_tmpLastName,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpNickname,_tmpAvatarPath,_tmpTitle,_tmpAvatarLocal,_tmpAvatarFileId,_tmpIsGroup,_tmpFrom,_tmpSourceMsgInfo);
                                _result.add(_item);
                            }
                            return _result;
                        }
                };
            }
        };
    }

    /**
     * LiveData over all conversations, pinned ones first and then by lastMessageId descending, not
     * by date as in the SortedByUpdateTS variant. The row mapping in call() is the same as in
     * getAllConversations.
     */
    @Override
    public LiveData<List<Conversation>> getLDAllConversationsInternal() {
        // The statement has no placeholders and is built once here. Every run of call() reuses it.
        final String _sql = "SELECT * FROM conversations ORDER BY isPinned DESC , lastMessageId DESC";
        final p_2 _statement = p_2.d(_sql, 0);
        // getInvalidationTracker().d receives the three tables this result reads, together with
        // the Callable that does the read. Conversations are read by the query, and profiles and
        // groups by the fetch helpers.
        return __db.getInvalidationTracker().d(new String[]{"profiles","groups","conversations"}, false, new Callable<List<Conversation>>() {
            @Override
            public List<Conversation> call() throws Exception {
                // call() opens a new cursor on each run and closes it in finally, but does not
                // call i() on the statement.
                final Cursor _cursor = c.b(__db, _statement, true, null);
                try {
                    final int _cursorIndexOfFrom = b.c(_cursor, "from");
                    final int _cursorIndexOfTo = b.c(_cursor, "to");
                    final int _cursorIndexOfChatWithProfileId = b.c(_cursor, "chatWithProfileId");
                    final int _cursorIndexOfConvJid = b.c(_cursor, "conv_jid");
                    final int _cursorIndexOfType = b.c(_cursor, "type");
                    final int _cursorIndexOfIncompleteText = b.c(_cursor, "incompleteText");
                    final int _cursorIndexOfUnreadCount = b.c(_cursor, "unreadCount");
                    final int _cursorIndexOfLastMessageId = b.c(_cursor, "lastMessageId");
                    final int _cursorIndexOfLastMessageText = b.c(_cursor, "lastMessageText");
                    final int _cursorIndexOfLastMessageType = b.c(_cursor, "lastMessageType");
                    final int _cursorIndexOfLastUpdateDate = b.c(_cursor, "lastUpdateDate");
                    final int _cursorIndexOfIsDeleted = b.c(_cursor, "isDeleted");
                    final int _cursorIndexOfMuteTS = b.c(_cursor, "muteTS");
                    final int _cursorIndexOfMuteValue = b.c(_cursor, "muteValue");
                    final int _cursorIndexOfIsPinned = b.c(_cursor, "isPinned");
                    final int _cursorIndexOfSourceMsgInfo = b.c(_cursor, "sourceMsgInfo");
                    final f.e.a<String, ProfileEntity> _collectionProfile = new f.e.a<String, ProfileEntity>();
                    final f.e.a<String, GroupEntity> _collectionGroup = new f.e.a<String, GroupEntity>();
                    while (_cursor.moveToNext()) {
                        final String _tmpKey = _cursor.getString(_cursorIndexOfConvJid);
                        _collectionProfile.put(_tmpKey, null);
                        final String _tmpKey_1 = _cursor.getString(_cursorIndexOfConvJid);
                        _collectionGroup.put(_tmpKey_1, null);
                    }
                    _cursor.moveToPosition(-1);
                    __fetchRelationshipprofilesAsmeLordedexCoreUtilsDataModelsDbProfileProfileEntity(_collectionProfile);
                    __fetchRelationshipgroupsAsmeLordedexCoreUtilsDataModelsDbGroupGroupEntity(_collectionGroup);
                    final List<Conversation> _result = new ArrayList<Conversation>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final Conversation _item;
                        final ConversationEntity _tmpItem;
                        if (! (_cursor.isNull(_cursorIndexOfFrom) && _cursor.isNull(_cursorIndexOfTo) && _cursor.isNull(_cursorIndexOfChatWithProfileId) && _cursor.isNull(_cursorIndexOfConvJid) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfIncompleteText) && _cursor.isNull(_cursorIndexOfUnreadCount) && _cursor.isNull(_cursorIndexOfLastMessageId) && _cursor.isNull(_cursorIndexOfLastMessageText) && _cursor.isNull(_cursorIndexOfLastMessageType) && _cursor.isNull(_cursorIndexOfLastUpdateDate) && _cursor.isNull(_cursorIndexOfIsDeleted) && _cursor.isNull(_cursorIndexOfMuteTS) && _cursor.isNull(_cursorIndexOfMuteValue) && _cursor.isNull(_cursorIndexOfIsPinned) && _cursor.isNull(_cursorIndexOfSourceMsgInfo))) {
                            final String _tmpConvJid;
                            _tmpConvJid = _cursor.getString(_cursorIndexOfConvJid);
                            final int _tmpType;
                            _tmpType = _cursor.getInt(_cursorIndexOfType);
                            final String _tmpIncompleteText;
                            _tmpIncompleteText = _cursor.getString(_cursorIndexOfIncompleteText);
                            final long _tmpUnreadCount;
                            _tmpUnreadCount = _cursor.getLong(_cursorIndexOfUnreadCount);
                            final String _tmpLastMessageId;
                            _tmpLastMessageId = _cursor.getString(_cursorIndexOfLastMessageId);
                            final String _tmpLastMessageText;
                            _tmpLastMessageText = _cursor.getString(_cursorIndexOfLastMessageText);
                            final int _tmpLastMessageType;
                            _tmpLastMessageType = _cursor.getInt(_cursorIndexOfLastMessageType);
                            final long _tmpLastUpdateDate;
                            _tmpLastUpdateDate = _cursor.getLong(_cursorIndexOfLastUpdateDate);
                            final boolean _tmpIsDeleted;
                            final int _tmp;
                            _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
                            _tmpIsDeleted = _tmp != 0;
                            final long _tmpMuteTS;
                            _tmpMuteTS = _cursor.getLong(_cursorIndexOfMuteTS);
                            final l.a.j.i1.c.f.b _tmpMuteValue;
                            final int _tmp_1;
                            _tmp_1 = _cursor.getInt(_cursorIndexOfMuteValue);
                            _tmpMuteValue = __converters.toMute(_tmp_1);
                            final boolean _tmpIsPinned;
                            final int _tmp_2;
                            _tmp_2 = _cursor.getInt(_cursorIndexOfIsPinned);
                            _tmpIsPinned = _tmp_2 != 0;
                            final String _tmpSourceMsgInfo;
                            _tmpSourceMsgInfo = _cursor.getString(_cursorIndexOfSourceMsgInfo);
                            _tmpItem = new ConversationEntity(_tmpConvJid,_tmpType,_tmpIncompleteText,_tmpUnreadCount,_tmpLastMessageId,_tmpLastMessageText,_tmpLastMessageType,_tmpLastUpdateDate,_tmpIsDeleted,_tmpMuteTS,_tmpMuteValue,_tmpIsPinned,_tmpSourceMsgInfo);
                            _tmpItem.setFrom(_cursor.getString(_cursorIndexOfFrom));
                            _tmpItem.setTo(_cursor.getString(_cursorIndexOfTo));
                            _tmpItem.setChatWithProfileId(_cursor.getString(_cursorIndexOfChatWithProfileId));
                        }  else  {
                            _tmpItem = null;
                        }
                        final ProfileEntity _tmpProfileEntity = _collectionProfile.get(_cursor.getString(_cursorIndexOfConvJid));
                        final GroupEntity _tmpGroupEntity = _collectionGroup.get(_cursor.getString(_cursorIndexOfConvJid));
                        _item = new Conversation(_tmpItem, _tmpProfileEntity, _tmpGroupEntity);
                        _result.add(_item);
                    }
                    // The list is returned after the cursor has been fully walked twice, once for
                    // keys and once for building.
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The i() call that one-shot reads make right after closing the cursor happens in
            // finalize here, because the same bound statement serves every run of call(). It runs
            // only when the Callable is garbage-collected.
            @Override
            protected void finalize() {
                _statement.i();
            }
        });
    }

    /**
     * LiveData of conversations whose profile names match searchText with LIKE, one result per
     * conversation. The join compares conv_jid with profiles.idProfile, while the profile attached
     * to each Conversation still comes from the uid-based fetch.
     */
    @Override
    public LiveData<List<Conversation>> getLDAllConversationsInternal(String searchText) {
        // The same pattern is tested against four name columns. LIKE matches the whole value,
        // case-insensitively for ASCII letters by SQLite default, so a substring search needs
        // wildcards such as %ann%. GROUP BY conv_jid keeps one row per conversation when several
        // profile rows match.
        final String _sql = "SELECT * FROM conversations, profiles WHERE conv_jid = idProfile AND ( firstName LIKE ? OR lastName LIKE ? OR phoneBookFirstName LIKE ? OR phoneBookLastName LIKE ?) GROUP BY conv_jid";
        final p_2 _statement = p_2.d(_sql, 4);
        // searchText fills all four slots. A null searchText makes every LIKE test yield NULL, so
        // no row matches and the list is empty.
        int _argIndex = 1;
        if (searchText == null) {
            _statement.P0(_argIndex);
        } else {
            _statement.E(_argIndex, searchText);
        }
        _argIndex = 2;
        if (searchText == null) {
            _statement.P0(_argIndex);
        } else {
            _statement.E(_argIndex, searchText);
        }
        _argIndex = 3;
        if (searchText == null) {
            _statement.P0(_argIndex);
        } else {
            _statement.E(_argIndex, searchText);
        }
        _argIndex = 4;
        if (searchText == null) {
            _statement.P0(_argIndex);
        } else {
            _statement.E(_argIndex, searchText);
        }
        // Same table list and row mapping as the unfiltered LiveData above. Because SELECT * spans
        // both joined tables, the conversation columns read below come out of the joined rows.
        return __db.getInvalidationTracker().d(new String[]{"profiles","groups","conversations"}, false, new Callable<List<Conversation>>() {
            @Override
            public List<Conversation> call() throws Exception {
                final Cursor _cursor = c.b(__db, _statement, true, null);
                try {
                    final int _cursorIndexOfFrom = b.c(_cursor, "from");
                    final int _cursorIndexOfTo = b.c(_cursor, "to");
                    final int _cursorIndexOfChatWithProfileId = b.c(_cursor, "chatWithProfileId");
                    final int _cursorIndexOfConvJid = b.c(_cursor, "conv_jid");
                    final int _cursorIndexOfType = b.c(_cursor, "type");
                    final int _cursorIndexOfIncompleteText = b.c(_cursor, "incompleteText");
                    final int _cursorIndexOfUnreadCount = b.c(_cursor, "unreadCount");
                    final int _cursorIndexOfLastMessageId = b.c(_cursor, "lastMessageId");
                    final int _cursorIndexOfLastMessageText = b.c(_cursor, "lastMessageText");
                    final int _cursorIndexOfLastMessageType = b.c(_cursor, "lastMessageType");
                    final int _cursorIndexOfLastUpdateDate = b.c(_cursor, "lastUpdateDate");
                    final int _cursorIndexOfIsDeleted = b.c(_cursor, "isDeleted");
                    final int _cursorIndexOfMuteTS = b.c(_cursor, "muteTS");
                    final int _cursorIndexOfMuteValue = b.c(_cursor, "muteValue");
                    final int _cursorIndexOfIsPinned = b.c(_cursor, "isPinned");
                    final int _cursorIndexOfSourceMsgInfo = b.c(_cursor, "sourceMsgInfo");
                    final f.e.a<String, ProfileEntity> _collectionProfile = new f.e.a<String, ProfileEntity>();
                    final f.e.a<String, GroupEntity> _collectionGroup = new f.e.a<String, GroupEntity>();
                    while (_cursor.moveToNext()) {
                        final String _tmpKey = _cursor.getString(_cursorIndexOfConvJid);
                        _collectionProfile.put(_tmpKey, null);
                        final String _tmpKey_1 = _cursor.getString(_cursorIndexOfConvJid);
                        _collectionGroup.put(_tmpKey_1, null);
                    }
                    _cursor.moveToPosition(-1);
                    __fetchRelationshipprofilesAsmeLordedexCoreUtilsDataModelsDbProfileProfileEntity(_collectionProfile);
                    __fetchRelationshipgroupsAsmeLordedexCoreUtilsDataModelsDbGroupGroupEntity(_collectionGroup);
                    final List<Conversation> _result = new ArrayList<Conversation>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final Conversation _item;
                        final ConversationEntity _tmpItem;
                        if (! (_cursor.isNull(_cursorIndexOfFrom) && _cursor.isNull(_cursorIndexOfTo) && _cursor.isNull(_cursorIndexOfChatWithProfileId) && _cursor.isNull(_cursorIndexOfConvJid) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfIncompleteText) && _cursor.isNull(_cursorIndexOfUnreadCount) && _cursor.isNull(_cursorIndexOfLastMessageId) && _cursor.isNull(_cursorIndexOfLastMessageText) && _cursor.isNull(_cursorIndexOfLastMessageType) && _cursor.isNull(_cursorIndexOfLastUpdateDate) && _cursor.isNull(_cursorIndexOfIsDeleted) && _cursor.isNull(_cursorIndexOfMuteTS) && _cursor.isNull(_cursorIndexOfMuteValue) && _cursor.isNull(_cursorIndexOfIsPinned) && _cursor.isNull(_cursorIndexOfSourceMsgInfo))) {
                            final String _tmpConvJid;
                            _tmpConvJid = _cursor.getString(_cursorIndexOfConvJid);
                            final int _tmpType;
                            _tmpType = _cursor.getInt(_cursorIndexOfType);
                            final String _tmpIncompleteText;
                            _tmpIncompleteText = _cursor.getString(_cursorIndexOfIncompleteText);
                            final long _tmpUnreadCount;
                            _tmpUnreadCount = _cursor.getLong(_cursorIndexOfUnreadCount);
                            final String _tmpLastMessageId;
                            _tmpLastMessageId = _cursor.getString(_cursorIndexOfLastMessageId);
                            final String _tmpLastMessageText;
                            _tmpLastMessageText = _cursor.getString(_cursorIndexOfLastMessageText);
                            final int _tmpLastMessageType;
                            _tmpLastMessageType = _cursor.getInt(_cursorIndexOfLastMessageType);
                            final long _tmpLastUpdateDate;
                            _tmpLastUpdateDate = _cursor.getLong(_cursorIndexOfLastUpdateDate);
                            final boolean _tmpIsDeleted;
                            final int _tmp;
                            _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
                            _tmpIsDeleted = _tmp != 0;
                            final long _tmpMuteTS;
                            _tmpMuteTS = _cursor.getLong(_cursorIndexOfMuteTS);
                            final l.a.j.i1.c.f.b _tmpMuteValue;
                            final int _tmp_1;
                            _tmp_1 = _cursor.getInt(_cursorIndexOfMuteValue);
                            _tmpMuteValue = __converters.toMute(_tmp_1);
                            final boolean _tmpIsPinned;
                            final int _tmp_2;
                            _tmp_2 = _cursor.getInt(_cursorIndexOfIsPinned);
                            _tmpIsPinned = _tmp_2 != 0;
                            final String _tmpSourceMsgInfo;
                            _tmpSourceMsgInfo = _cursor.getString(_cursorIndexOfSourceMsgInfo);
                            _tmpItem = new ConversationEntity(_tmpConvJid,_tmpType,_tmpIncompleteText,_tmpUnreadCount,_tmpLastMessageId,_tmpLastMessageText,_tmpLastMessageType,_tmpLastUpdateDate,_tmpIsDeleted,_tmpMuteTS,_tmpMuteValue,_tmpIsPinned,_tmpSourceMsgInfo);
                            _tmpItem.setFrom(_cursor.getString(_cursorIndexOfFrom));
                            _tmpItem.setTo(_cursor.getString(_cursorIndexOfTo));
                            _tmpItem.setChatWithProfileId(_cursor.getString(_cursorIndexOfChatWithProfileId));
                        }  else  {
                            _tmpItem = null;
                        }
                        final ProfileEntity _tmpProfileEntity = _collectionProfile.get(_cursor.getString(_cursorIndexOfConvJid));
                        final GroupEntity _tmpGroupEntity = _collectionGroup.get(_cursor.getString(_cursorIndexOfConvJid));
                        _item = new Conversation(_tmpItem, _tmpProfileEntity, _tmpGroupEntity);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.i();
            }
        });
    }

    /**
     * Same as getLDAllConversationsInternal but ordered by lastUpdateDate after the pinned flag,
     * so a pinned chat stays above an unpinned one even when it is older.
     */
    @Override
    public LiveData<List<Conversation>> getLDAllConversationsInternalSortedByUpdateTS() {
        // isPinned DESC puts 1 ahead of 0, and conversations with equal pin state are then ordered
        // newest date first.
        final String _sql = "SELECT * FROM conversations ORDER BY isPinned DESC , lastUpdateDate DESC";
        final p_2 _statement = p_2.d(_sql, 0);
        return __db.getInvalidationTracker().d(new String[]{"profiles","groups","conversations"}, false, new Callable<List<Conversation>>() {
            @Override
            public List<Conversation> call() throws Exception {
                final Cursor _cursor = c.b(__db, _statement, true, null);
                try {
                    final int _cursorIndexOfFrom = b.c(_cursor, "from");
                    final int _cursorIndexOfTo = b.c(_cursor, "to");
                    final int _cursorIndexOfChatWithProfileId = b.c(_cursor, "chatWithProfileId");
                    final int _cursorIndexOfConvJid = b.c(_cursor, "conv_jid");
                    final int _cursorIndexOfType = b.c(_cursor, "type");
                    final int _cursorIndexOfIncompleteText = b.c(_cursor, "incompleteText");
                    final int _cursorIndexOfUnreadCount = b.c(_cursor, "unreadCount");
                    final int _cursorIndexOfLastMessageId = b.c(_cursor, "lastMessageId");
                    final int _cursorIndexOfLastMessageText = b.c(_cursor, "lastMessageText");
                    final int _cursorIndexOfLastMessageType = b.c(_cursor, "lastMessageType");
                    final int _cursorIndexOfLastUpdateDate = b.c(_cursor, "lastUpdateDate");
                    final int _cursorIndexOfIsDeleted = b.c(_cursor, "isDeleted");
                    final int _cursorIndexOfMuteTS = b.c(_cursor, "muteTS");
                    final int _cursorIndexOfMuteValue = b.c(_cursor, "muteValue");
                    final int _cursorIndexOfIsPinned = b.c(_cursor, "isPinned");
                    final int _cursorIndexOfSourceMsgInfo = b.c(_cursor, "sourceMsgInfo");
                    final f.e.a<String, ProfileEntity> _collectionProfile = new f.e.a<String, ProfileEntity>();
                    final f.e.a<String, GroupEntity> _collectionGroup = new f.e.a<String, GroupEntity>();
                    while (_cursor.moveToNext()) {
                        final String _tmpKey = _cursor.getString(_cursorIndexOfConvJid);
                        _collectionProfile.put(_tmpKey, null);
                        final String _tmpKey_1 = _cursor.getString(_cursorIndexOfConvJid);
                        _collectionGroup.put(_tmpKey_1, null);
                    }
                    _cursor.moveToPosition(-1);
                    __fetchRelationshipprofilesAsmeLordedexCoreUtilsDataModelsDbProfileProfileEntity(_collectionProfile);
                    __fetchRelationshipgroupsAsmeLordedexCoreUtilsDataModelsDbGroupGroupEntity(_collectionGroup);
                    final List<Conversation> _result = new ArrayList<Conversation>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final Conversation _item;
                        final ConversationEntity _tmpItem;
                        if (! (_cursor.isNull(_cursorIndexOfFrom) && _cursor.isNull(_cursorIndexOfTo) && _cursor.isNull(_cursorIndexOfChatWithProfileId) && _cursor.isNull(_cursorIndexOfConvJid) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfIncompleteText) && _cursor.isNull(_cursorIndexOfUnreadCount) && _cursor.isNull(_cursorIndexOfLastMessageId) && _cursor.isNull(_cursorIndexOfLastMessageText) && _cursor.isNull(_cursorIndexOfLastMessageType) && _cursor.isNull(_cursorIndexOfLastUpdateDate) && _cursor.isNull(_cursorIndexOfIsDeleted) && _cursor.isNull(_cursorIndexOfMuteTS) && _cursor.isNull(_cursorIndexOfMuteValue) && _cursor.isNull(_cursorIndexOfIsPinned) && _cursor.isNull(_cursorIndexOfSourceMsgInfo))) {
                            final String _tmpConvJid;
                            _tmpConvJid = _cursor.getString(_cursorIndexOfConvJid);
                            final int _tmpType;
                            _tmpType = _cursor.getInt(_cursorIndexOfType);
                            final String _tmpIncompleteText;
                            _tmpIncompleteText = _cursor.getString(_cursorIndexOfIncompleteText);
                            final long _tmpUnreadCount;
                            _tmpUnreadCount = _cursor.getLong(_cursorIndexOfUnreadCount);
                            final String _tmpLastMessageId;
                            _tmpLastMessageId = _cursor.getString(_cursorIndexOfLastMessageId);
                            final String _tmpLastMessageText;
                            _tmpLastMessageText = _cursor.getString(_cursorIndexOfLastMessageText);
                            final int _tmpLastMessageType;
                            _tmpLastMessageType = _cursor.getInt(_cursorIndexOfLastMessageType);
                            final long _tmpLastUpdateDate;
                            _tmpLastUpdateDate = _cursor.getLong(_cursorIndexOfLastUpdateDate);
                            final boolean _tmpIsDeleted;
                            final int _tmp;
                            _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
                            _tmpIsDeleted = _tmp != 0;
                            final long _tmpMuteTS;
                            _tmpMuteTS = _cursor.getLong(_cursorIndexOfMuteTS);
                            final l.a.j.i1.c.f.b _tmpMuteValue;
                            final int _tmp_1;
                            _tmp_1 = _cursor.getInt(_cursorIndexOfMuteValue);
                            _tmpMuteValue = __converters.toMute(_tmp_1);
                            final boolean _tmpIsPinned;
                            final int _tmp_2;
                            _tmp_2 = _cursor.getInt(_cursorIndexOfIsPinned);
                            _tmpIsPinned = _tmp_2 != 0;
                            final String _tmpSourceMsgInfo;
                            _tmpSourceMsgInfo = _cursor.getString(_cursorIndexOfSourceMsgInfo);
                            _tmpItem = new ConversationEntity(_tmpConvJid,_tmpType,_tmpIncompleteText,_tmpUnreadCount,_tmpLastMessageId,_tmpLastMessageText,_tmpLastMessageType,_tmpLastUpdateDate,_tmpIsDeleted,_tmpMuteTS,_tmpMuteValue,_tmpIsPinned,_tmpSourceMsgInfo);
                            _tmpItem.setFrom(_cursor.getString(_cursorIndexOfFrom));
                            _tmpItem.setTo(_cursor.getString(_cursorIndexOfTo));
                            _tmpItem.setChatWithProfileId(_cursor.getString(_cursorIndexOfChatWithProfileId));
                        }  else  {
                            _tmpItem = null;
                        }
                        final ProfileEntity _tmpProfileEntity = _collectionProfile.get(_cursor.getString(_cursorIndexOfConvJid));
                        final GroupEntity _tmpGroupEntity = _collectionGroup.get(_cursor.getString(_cursorIndexOfConvJid));
                        _item = new Conversation(_tmpItem, _tmpProfileEntity, _tmpGroupEntity);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.i();
            }
        });
    }

    /**
     * LiveData for one conversation matched by conv_jid with IS, built with the same mapping as
     * getConversationByID. call() yields null when no row matches.
     */
    @Override
    public LiveData<Conversation> getLDConversationByID(final String conversation_id) {
        final String _sql = "SELECT * FROM conversations WHERE conv_jid IS ? LIMIT 1";
        // The id is set once, when the LiveData is built. Every later run of call() queries that
        // same id.
        final p_2 _statement = p_2.d(_sql, 1);
        int _argIndex = 1;
        if (conversation_id == null) {
            _statement.P0(_argIndex);
        } else {
            _statement.E(_argIndex, conversation_id);
        }
        return __db.getInvalidationTracker().d(new String[]{"profiles","groups","conversations"}, false, new Callable<Conversation>() {
            @Override
            public Conversation call() throws Exception {
                final Cursor _cursor = c.b(__db, _statement, true, null);
                try {
                    final int _cursorIndexOfFrom = b.c(_cursor, "from");
                    final int _cursorIndexOfTo = b.c(_cursor, "to");
                    final int _cursorIndexOfChatWithProfileId = b.c(_cursor, "chatWithProfileId");
                    final int _cursorIndexOfConvJid = b.c(_cursor, "conv_jid");
                    final int _cursorIndexOfType = b.c(_cursor, "type");
                    final int _cursorIndexOfIncompleteText = b.c(_cursor, "incompleteText");
                    final int _cursorIndexOfUnreadCount = b.c(_cursor, "unreadCount");
                    final int _cursorIndexOfLastMessageId = b.c(_cursor, "lastMessageId");
                    final int _cursorIndexOfLastMessageText = b.c(_cursor, "lastMessageText");
                    final int _cursorIndexOfLastMessageType = b.c(_cursor, "lastMessageType");
                    final int _cursorIndexOfLastUpdateDate = b.c(_cursor, "lastUpdateDate");
                    final int _cursorIndexOfIsDeleted = b.c(_cursor, "isDeleted");
                    final int _cursorIndexOfMuteTS = b.c(_cursor, "muteTS");
                    final int _cursorIndexOfMuteValue = b.c(_cursor, "muteValue");
                    final int _cursorIndexOfIsPinned = b.c(_cursor, "isPinned");
                    final int _cursorIndexOfSourceMsgInfo = b.c(_cursor, "sourceMsgInfo");
                    final f.e.a<String, ProfileEntity> _collectionProfile = new f.e.a<String, ProfileEntity>();
                    final f.e.a<String, GroupEntity> _collectionGroup = new f.e.a<String, GroupEntity>();
                    while (_cursor.moveToNext()) {
                        final String _tmpKey = _cursor.getString(_cursorIndexOfConvJid);
                        _collectionProfile.put(_tmpKey, null);
                        final String _tmpKey_1 = _cursor.getString(_cursorIndexOfConvJid);
                        _collectionGroup.put(_tmpKey_1, null);
                    }
                    _cursor.moveToPosition(-1);
                    __fetchRelationshipprofilesAsmeLordedexCoreUtilsDataModelsDbProfileProfileEntity(_collectionProfile);
                    __fetchRelationshipgroupsAsmeLordedexCoreUtilsDataModelsDbGroupGroupEntity(_collectionGroup);
                    final Conversation _result;
                    // As with the blocking single reader, only the first row is used, and the
                    // Conversation may hold a null entity if every conversation column is NULL.
                    if(_cursor.moveToFirst()) {
                        final ConversationEntity _tmpItem;
                        if (! (_cursor.isNull(_cursorIndexOfFrom) && _cursor.isNull(_cursorIndexOfTo) && _cursor.isNull(_cursorIndexOfChatWithProfileId) && _cursor.isNull(_cursorIndexOfConvJid) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfIncompleteText) && _cursor.isNull(_cursorIndexOfUnreadCount) && _cursor.isNull(_cursorIndexOfLastMessageId) && _cursor.isNull(_cursorIndexOfLastMessageText) && _cursor.isNull(_cursorIndexOfLastMessageType) && _cursor.isNull(_cursorIndexOfLastUpdateDate) && _cursor.isNull(_cursorIndexOfIsDeleted) && _cursor.isNull(_cursorIndexOfMuteTS) && _cursor.isNull(_cursorIndexOfMuteValue) && _cursor.isNull(_cursorIndexOfIsPinned) && _cursor.isNull(_cursorIndexOfSourceMsgInfo))) {
                            final String _tmpConvJid;
                            _tmpConvJid = _cursor.getString(_cursorIndexOfConvJid);
                            final int _tmpType;
                            _tmpType = _cursor.getInt(_cursorIndexOfType);
                            final String _tmpIncompleteText;
                            _tmpIncompleteText = _cursor.getString(_cursorIndexOfIncompleteText);
                            final long _tmpUnreadCount;
                            _tmpUnreadCount = _cursor.getLong(_cursorIndexOfUnreadCount);
                            final String _tmpLastMessageId;
                            _tmpLastMessageId = _cursor.getString(_cursorIndexOfLastMessageId);
                            final String _tmpLastMessageText;
                            _tmpLastMessageText = _cursor.getString(_cursorIndexOfLastMessageText);
                            final int _tmpLastMessageType;
                            _tmpLastMessageType = _cursor.getInt(_cursorIndexOfLastMessageType);
                            final long _tmpLastUpdateDate;
                            _tmpLastUpdateDate = _cursor.getLong(_cursorIndexOfLastUpdateDate);
                            final boolean _tmpIsDeleted;
                            final int _tmp;
                            _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
                            _tmpIsDeleted = _tmp != 0;
                            final long _tmpMuteTS;
                            _tmpMuteTS = _cursor.getLong(_cursorIndexOfMuteTS);
                            final l.a.j.i1.c.f.b _tmpMuteValue;
                            final int _tmp_1;
                            _tmp_1 = _cursor.getInt(_cursorIndexOfMuteValue);
                            _tmpMuteValue = __converters.toMute(_tmp_1);
                            final boolean _tmpIsPinned;
                            final int _tmp_2;
                            _tmp_2 = _cursor.getInt(_cursorIndexOfIsPinned);
                            _tmpIsPinned = _tmp_2 != 0;
                            final String _tmpSourceMsgInfo;
                            _tmpSourceMsgInfo = _cursor.getString(_cursorIndexOfSourceMsgInfo);
                            _tmpItem = new ConversationEntity(_tmpConvJid,_tmpType,_tmpIncompleteText,_tmpUnreadCount,_tmpLastMessageId,_tmpLastMessageText,_tmpLastMessageType,_tmpLastUpdateDate,_tmpIsDeleted,_tmpMuteTS,_tmpMuteValue,_tmpIsPinned,_tmpSourceMsgInfo);
                            _tmpItem.setFrom(_cursor.getString(_cursorIndexOfFrom));
                            _tmpItem.setTo(_cursor.getString(_cursorIndexOfTo));
                            _tmpItem.setChatWithProfileId(_cursor.getString(_cursorIndexOfChatWithProfileId));
                        }  else  {
                            _tmpItem = null;
                        }
                        final ProfileEntity _tmpProfileEntity = _collectionProfile.get(_cursor.getString(_cursorIndexOfConvJid));
                        final GroupEntity _tmpGroupEntity = _collectionGroup.get(_cursor.getString(_cursorIndexOfConvJid));
                        _result = new Conversation(_tmpItem, _tmpProfileEntity, _tmpGroupEntity);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.i();
            }
        });
    }

    /**
     * LiveData holding the unreadCount of one conversation. Only the conversations table is passed
     * with the Callable, since no other table is read.
     */
    @Override
    public LiveData<Integer> getLDUnreadCountMessageConversation(String conversation_id) {
        // Uses = instead of IS, so a null conversation_id matches no row and call() yields null.
        final String _sql = "SELECT unreadCount FROM conversations WHERE conv_jid = ?";
        final p_2 _statement = p_2.d(_sql, 1);
        int _argIndex = 1;
        if (conversation_id == null) {
            _statement.P0(_argIndex);
        } else {
            _statement.E(_argIndex, conversation_id);
        }
        return __db.getInvalidationTracker().d(new String[]{"conversations"}, false, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor _cursor = c.b(__db, _statement, false, null);
                try {
                    final Integer _result;
                    // Reads column 0, the only selected column. A missing row and a NULL count
                    // both give null, while a stored 0 stays 0.
                    if(_cursor.moveToFirst()) {
                        final Integer _tmp;
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(0);
                        }
                        _result = _tmp;
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.i();
            }
        });
    }

    /**
     * Fills _map, whose keys are conversation conv_jid values, with the profile row whose uid
     * equals each key. Keys with no match keep their null value. Maps over 999 keys are split into
     * batches handled by recursion, and smaller ones use one IN query.
     */
    private void __fetchRelationshipprofilesAsmeLordedexCoreUtilsDataModelsDbProfileProfileEntity(final f.e.a<String, ProfileEntity> _map) {
        final Set<String> __mapKeySet = _map.keySet();
        // An empty key set returns at once, so no query with an empty IN list is ever built.
        if (__mapKeySet.isEmpty()) {
            return;
        }
        // Large key sets are loaded in batches of 999 to stay within SQLite's bound-parameter limit.
        if (_map.size() > 999) {
            // Batch map sized for 999 keys. After each full batch it is replaced by a new one
            // rather than cleared.
            f.e.a<String, ProfileEntity> _tmpInnerMap = new f.e.a<String, ProfileEntity>(999);
            int _tmpIndex = 0;
            int _mapIndex = 0;
            final int _limit = _map.size();
            while (_mapIndex < _limit) {
                // The value from _map.i(_mapIndex) is put into the batch as a key with a null
                // value. Each recursive call therefore sees at most 999 keys and takes the
                // single-query path.
                _tmpInnerMap.put(_map.i(_mapIndex), null);
                _mapIndex++;
                _tmpIndex++;
                // A full batch is fetched and its results are copied into _map with putAll. For
                // example, 2500 keys give batches of 999, 999 and 502, the last handled after the
                // loop.
                if (_tmpIndex == 999) {
                    __fetchRelationshipprofilesAsmeLordedexCoreUtilsDataModelsDbProfileProfileEntity(_tmpInnerMap);
                    _map.putAll(_tmpInnerMap);
                    _tmpInnerMap = new f.e.a<String, ProfileEntity>(999);
                    _tmpIndex = 0;
                }
            }
            // Covers the leftover partial batch. With exactly 1998 keys, _tmpIndex is 0 here and
            // no extra query runs.
            if (_tmpIndex > 0) {
                __fetchRelationshipprofilesAsmeLordedexCoreUtilsDataModelsDbProfileProfileEntity(_tmpInnerMap);
                _map.putAll(_tmpInnerMap);
            }
            // Returns without reaching the single-query code, since every key was handled by the
            // batches.
            return;
        }
        final StringBuilder _stringBuilder = f_2.b();
        // Selects all 16 profile columns, filtered by uid against the collected keys.
        _stringBuilder.append("SELECT `id`,`idProfile`,`uid`,`isLordedex`,`firstName`,`lastName`,`nickname`,`phoneBookId`,`phoneBookFirstName`,`phoneBookLastName`,`avatarPath`,`avatarFileId`,`isStranger`,`lastOnlineTS`,`isTyping`,`isBlocked` FROM `profiles` WHERE `uid` IN (");
        final int _inputSize = __mapKeySet.size();
        f_2.a(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        // _argCount equals the number of keys, one slot per IN entry, and p_2.d receives it
        // together with the SQL.
        final p_2 _stmt = p_2.d(_sql, _argCount);
        int _argIndex = 1;
        // Slots follow the key set's iteration order. A null key takes the null branch, and since
        // NULL never matches under IN, it finds no profile.
        for (String _item : __mapKeySet) {
            if (_item == null) {
                _stmt.P0(_argIndex);
            } else {
                _stmt.E(_argIndex, _item);
            }
            _argIndex++;
        }
        final Cursor _cursor = c.b(__db, _stmt, false, null);
        try {
            final int _itemKeyIndex = b.b(_cursor, "uid");
            // If the result has no uid column, the method returns and every entry stays null.
            if (_itemKeyIndex == -1) {
                return;
            }
            // Every other column index may be -1, and each field below then takes its default
            // instead of reading the cursor.
            final int _cursorIndexOfId = b.b(_cursor, "id");
            final int _cursorIndexOfIdProfile = b.b(_cursor, "idProfile");
            final int _cursorIndexOfUid = b.b(_cursor, "uid");
            final int _cursorIndexOfIsLordedex = b.b(_cursor, "isLordedex");
            final int _cursorIndexOfFirstName = b.b(_cursor, "firstName");
            final int _cursorIndexOfLastName = b.b(_cursor, "lastName");
            final int _cursorIndexOfNickname = b.b(_cursor, "nickname");
            final int _cursorIndexOfPhoneBookId = b.b(_cursor, "phoneBookId");
            final int _cursorIndexOfPhoneBookFirstName = b.b(_cursor, "phoneBookFirstName");
            final int _cursorIndexOfPhoneBookLastName = b.b(_cursor, "phoneBookLastName");
            final int _cursorIndexOfAvatarPath = b.b(_cursor, "avatarPath");
            final int _cursorIndexOfAvatarFileId = b.b(_cursor, "avatarFileId");
            final int _cursorIndexOfIsStranger = b.b(_cursor, "isStranger");
            final int _cursorIndexOfLastOnlineTS = b.b(_cursor, "lastOnlineTS");
            final int _cursorIndexOfIsTyping = b.b(_cursor, "isTyping");
            final int _cursorIndexOfIsBlocked = b.b(_cursor, "isBlocked");
            while(_cursor.moveToNext()) {
                final String _tmpKey;
                _tmpKey = _cursor.getString(_itemKeyIndex);
                // Rows whose uid is not a key in the map are skipped. Several rows with the same
                // uid overwrite one another, so the last one read is kept.
                if (!_map.containsKey(_tmpKey)) {
                    continue;
                }
                final ProfileEntity _item_1;
                final String _tmpIdProfile;
                if (_cursorIndexOfIdProfile == -1) {
                    _tmpIdProfile = null;
                } else {
                    _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
                }
                final String _tmpUid;
                if (_cursorIndexOfUid == -1) {
                    _tmpUid = null;
                } else {
                    _tmpUid = _cursor.getString(_cursorIndexOfUid);
                }
                final boolean _tmpIsLordedex;
                if (_cursorIndexOfIsLordedex == -1) {
                    _tmpIsLordedex = false;
                } else {
                    final int _tmp;
                    _tmp = _cursor.getInt(_cursorIndexOfIsLordedex);
                    _tmpIsLordedex = _tmp != 0;
                }
                final String _tmpFirstName;
                if (_cursorIndexOfFirstName == -1) {
                    _tmpFirstName = null;
                } else {
                    _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
                }
                final String _tmpLastName;
                if (_cursorIndexOfLastName == -1) {
                    _tmpLastName = null;
                } else {
                    _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
                }
                final String _tmpNickname;
                if (_cursorIndexOfNickname == -1) {
                    _tmpNickname = null;
                } else {
                    _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
                }
                final Long _tmpPhoneBookId;
                // phoneBookId is the only column here checked for NULL, so its Long stays null
                // rather than becoming 0.
                if (_cursorIndexOfPhoneBookId == -1 || _cursor.isNull(_cursorIndexOfPhoneBookId)) {
                    _tmpPhoneBookId = null;
                } else {
                    _tmpPhoneBookId = _cursor.getLong(_cursorIndexOfPhoneBookId);
                }
                final String _tmpPhoneBookFirstName;
                if (_cursorIndexOfPhoneBookFirstName == -1) {
                    _tmpPhoneBookFirstName = null;
                } else {
                    _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
                }
                final String _tmpPhoneBookLastName;
                if (_cursorIndexOfPhoneBookLastName == -1) {
                    _tmpPhoneBookLastName = null;
                } else {
                    _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
                }
                final String _tmpAvatarPath;
                if (_cursorIndexOfAvatarPath == -1) {
                    _tmpAvatarPath = null;
                } else {
                    _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
                }
                final String _tmpAvatarFileId;
                if (_cursorIndexOfAvatarFileId == -1) {
                    _tmpAvatarFileId = null;
                } else {
                    _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
                }
                final boolean _tmpIsStranger;
                if (_cursorIndexOfIsStranger == -1) {
                    _tmpIsStranger = false;
                } else {
                    final int _tmp_1;
                    _tmp_1 = _cursor.getInt(_cursorIndexOfIsStranger);
                    _tmpIsStranger = _tmp_1 != 0;
                }
                final long _tmpLastOnlineTS;
                if (_cursorIndexOfLastOnlineTS == -1) {
                    _tmpLastOnlineTS = 0;
                } else {
                    _tmpLastOnlineTS = _cursor.getLong(_cursorIndexOfLastOnlineTS);
                }
                final boolean _tmpIsTyping;
                if (_cursorIndexOfIsTyping == -1) {
                    _tmpIsTyping = false;
                } else {
                    final int _tmp_2;
                    _tmp_2 = _cursor.getInt(_cursorIndexOfIsTyping);
                    _tmpIsTyping = _tmp_2 != 0;
                }
                // isBlocked keeps its stored int, matching how the insert helper writes it.
                final int _tmpIsBlocked;
                if (_cursorIndexOfIsBlocked == -1) {
                    _tmpIsBlocked = 0;
                } else {
                    _tmpIsBlocked = _cursor.getInt(_cursorIndexOfIsBlocked);
                }
                _item_1 = new ProfileEntity(_tmpIdProfile,_tmpUid,_tmpIsLordedex,_tmpFirstName,_tmpLastName,_tmpNickname,_tmpPhoneBookId,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpAvatarPath,_tmpAvatarFileId,_tmpIsStranger,_tmpLastOnlineTS,_tmpIsTyping,_tmpIsBlocked);
                // id is not a constructor argument. It is set afterwards and only when the column
                // is present, so otherwise the entity keeps whatever id its constructor gives.
                if (_cursorIndexOfId != -1) {
                    final long _tmpId;
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                    _item_1.setId(_tmpId);
                }
                // Puts the built entity under the same key used to find it. This is where a map
                // value changes from null in the single-query path.
                _map.put(_tmpKey, _item_1);
            }
        } finally {
            _cursor.close();
        }
    }

    /**
     * Same algorithm as the profile helper, keyed by groups.groupId instead of profiles.uid, with
     * the same 999-key batching and the same early return on an empty key set.
     */
    private void __fetchRelationshipgroupsAsmeLordedexCoreUtilsDataModelsDbGroupGroupEntity(
            final f.e.a<String, GroupEntity> _map) {
        final Set<String> __mapKeySet = _map.keySet();
        if (__mapKeySet.isEmpty()) {
            return;
        }
        // Large key sets are loaded in batches of 999 to stay within SQLite's bound-parameter limit.
        if (_map.size() > 999) {
            f.e.a<String, GroupEntity> _tmpInnerMap = new f.e.a<String, GroupEntity>(999);
            int _tmpIndex = 0;
            int _mapIndex = 0;
            final int _limit = _map.size();
            while (_mapIndex < _limit) {
                // Keys are copied in map order into the batch with null values, as in the profile
                // helper.
                _tmpInnerMap.put(_map.i(_mapIndex), null);
                _mapIndex++;
                _tmpIndex++;
                // At 999 keys the batch is fetched, merged into _map with putAll and replaced. For
                // example, 1000 keys give one batch of 999 and one of 1.
                if (_tmpIndex == 999) {
                    __fetchRelationshipgroupsAsmeLordedexCoreUtilsDataModelsDbGroupGroupEntity(_tmpInnerMap);
                    _map.putAll(_tmpInnerMap);
                    _tmpInnerMap = new f.e.a<String, GroupEntity>(999);
                    _tmpIndex = 0;
                }
            }
            if (_tmpIndex > 0) {
                __fetchRelationshipgroupsAsmeLordedexCoreUtilsDataModelsDbGroupGroupEntity(_tmpInnerMap);
                _map.putAll(_tmpInnerMap);
            }
            return;
        }
        final StringBuilder _stringBuilder = f_2.b();
        // The IN list is matched against groupId, so a conversation is linked to a group only when
        // its conv_jid equals that group's groupId.
        _stringBuilder.append("SELECT `baseType`,`membersCount`,`adminsCount`,`isDeleted`,`groupId`,`type`,`title`,`description`,`link`,`privateUrl`,`publicUrl`,`avatarFileId`,`avatarLocal`,`conversationId` FROM `groups` WHERE `groupId` IN (");
        final int _inputSize = __mapKeySet.size();
        f_2.a(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final p_2 _stmt = p_2.d(_sql, _argCount);
        int _argIndex = 1;
        for (String _item : __mapKeySet) {
            if (_item == null) {
                _stmt.P0(_argIndex);
            } else {
                _stmt.E(_argIndex, _item);
            }
            _argIndex++;
        }
        final Cursor _cursor = c.b(__db, _stmt, false, null);
        try {
            // If the result has no groupId column, the method returns and every entry stays null.
            final int _itemKeyIndex = b.b(_cursor, "groupId");
            if (_itemKeyIndex == -1) {
                return;
            }
            final int _cursorIndexOfBaseType = b.b(_cursor, "baseType");
            final int _cursorIndexOfMembersCount = b.b(_cursor, "membersCount");
            final int _cursorIndexOfAdminsCount = b.b(_cursor, "adminsCount");
            final int _cursorIndexOfIsDeleted = b.b(_cursor, "isDeleted");
            final int _cursorIndexOfGroupId = b.b(_cursor, "groupId");
            final int _cursorIndexOfType = b.b(_cursor, "type");
            final int _cursorIndexOfTitle = b.b(_cursor, "title");
            final int _cursorIndexOfDescription = b.b(_cursor, "description");
            final int _cursorIndexOfLink = b.b(_cursor, "link");
            final int _cursorIndexOfPrivateUrl = b.b(_cursor, "privateUrl");
            final int _cursorIndexOfPublicUrl = b.b(_cursor, "publicUrl");
            final int _cursorIndexOfAvatarFileId = b.b(_cursor, "avatarFileId");
            final int _cursorIndexOfAvatarLocal = b.b(_cursor, "avatarLocal");
            final int _cursorIndexOfConversationId = b.b(_cursor, "conversationId");
            while(_cursor.moveToNext()) {
                final String _tmpKey;
                _tmpKey = _cursor.getString(_itemKeyIndex);
                // Rows for keys that are not in the map are skipped, the same guard as in the
                // profile helper.
                if (!_map.containsKey(_tmpKey)) {
                    continue;
                }
                final GroupEntity _item_1;
                final String _tmpGroupId;
                if (_cursorIndexOfGroupId == -1) {
                    _tmpGroupId = null;
                } else {
                    _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
                }
                final int _tmpType;
                if (_cursorIndexOfType == -1) {
                    _tmpType = 0;
                } else {
                    _tmpType = _cursor.getInt(_cursorIndexOfType);
                }
                final String _tmpTitle;
                if (_cursorIndexOfTitle == -1) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final String _tmpDescription;
                if (_cursorIndexOfDescription == -1) {
                    _tmpDescription = null;
                } else {
                    _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                }
                final String _tmpLink;
                if (_cursorIndexOfLink == -1) {
                    _tmpLink = null;
                } else {
                    _tmpLink = _cursor.getString(_cursorIndexOfLink);
                }
                final String _tmpPrivateUrl;
                if (_cursorIndexOfPrivateUrl == -1) {
                    _tmpPrivateUrl = null;
                } else {
                    _tmpPrivateUrl = _cursor.getString(_cursorIndexOfPrivateUrl);
                }
                final String _tmpPublicUrl;
                if (_cursorIndexOfPublicUrl == -1) {
                    _tmpPublicUrl = null;
                } else {
                    _tmpPublicUrl = _cursor.getString(_cursorIndexOfPublicUrl);
                }
                final String _tmpAvatarFileId;
                if (_cursorIndexOfAvatarFileId == -1) {
                    _tmpAvatarFileId = null;
                } else {
                    _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
                }
                final String _tmpAvatarLocal;
                if (_cursorIndexOfAvatarLocal == -1) {
                    _tmpAvatarLocal = null;
                } else {
                    _tmpAvatarLocal = _cursor.getString(_cursorIndexOfAvatarLocal);
                }
                final String _tmpConversationId;
                if (_cursorIndexOfConversationId == -1) {
                    _tmpConversationId = null;
                } else {
                    _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
                }
                // Ten fields go through the constructor. baseType, membersCount, adminsCount and
                // isDeleted are set after it, each only when its column is present.
                _item_1 = new GroupEntity(_tmpGroupId,_tmpType,_tmpTitle,_tmpDescription,_tmpLink,_tmpPrivateUrl,_tmpPublicUrl,_tmpAvatarFileId,_tmpAvatarLocal,_tmpConversationId);
                if (_cursorIndexOfBaseType != -1) {
                    final String _tmpBaseType;
                    _tmpBaseType = _cursor.getString(_cursorIndexOfBaseType);
                    _item_1.setBaseType(_tmpBaseType);
                }
                if (_cursorIndexOfMembersCount != -1) {
                    final long _tmpMembersCount;
                    _tmpMembersCount = _cursor.getLong(_cursorIndexOfMembersCount);
                    _item_1.setMembersCount(_tmpMembersCount);
                }
                if (_cursorIndexOfAdminsCount != -1) {
                    final long _tmpAdminsCount;
                    _tmpAdminsCount = _cursor.getLong(_cursorIndexOfAdminsCount);
                    _item_1.setAdminsCount(_tmpAdminsCount);
                }
                if (_cursorIndexOfIsDeleted != -1) {
                    final boolean _tmpIsDeleted;
                    final int _tmp;
                    _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
                    // isDeleted is read as an int, and any nonzero value means true.
                    _tmpIsDeleted = _tmp != 0;
                    _item_1.setDeleted(_tmpIsDeleted);
                }
                // If the table holds several rows with the same groupId, the last one read is the
                // one kept for that key.
                _map.put(_tmpKey, _item_1);
            }
        } finally {
            _cursor.close();
        }
    }
}
