/*
 * Reads and writes chat messages in the Room `messages` table and pairs each message with the
 * `files` row that shares its msgId. Writes use an INSERT OR IGNORE adapter, an UPDATE OR REPLACE
 * adapter and sixteen SharedSQLiteStatement objects built once in the constructor, and every write
 * opens its own transaction. Reads rebuild MessageEntity objects column by column: 21 values go
 * through the constructor and 7 through setters. Reads that return Message collect every msgId
 * first, call the private files loader once, then attach each FileEntity by key. LiveData and
 * paged variants wrap that same mapping in Callables or convertRows overrides that redo it on
 * every run.
 */
package me.lordedex.core_utils.data.models.db.dao;

import android.database.Cursor;
import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.room.p_2;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.room.y.b;
import androidx.room.y.c;
import androidx.room.y.f_2;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import me.lordedex.core_utils.data.models.db.message.FileEntity;
import me.lordedex.core_utils.data.models.db.message.Message;
import me.lordedex.core_utils.data.models.db.message.MessageEntity;
import me.lordedex.core_utils.data.models.db.message.MessageView;

/**
 * Binds every MessageDAO query to __db. Most overrides carry their own SQL and cursor mapping.
 * insertOrUpdateMessagesAndUpdateUnreadCount is the exception: it only adds a transaction around
 * the MessageDAO body it calls through super, so the logic of that operation sits in the parent
 * class and changes to it belong there.
 */
@SuppressWarnings("unchecked")
public final class MessageDAO_Impl extends MessageDAO {
    /**
     * The one database behind every statement, cursor and transaction in this class. The
     * constructor creates the adapters and shared statements against it, so they can only run on
     * this database. It is assigned once and never replaced, and every method below reaches SQLite
     * only through it.
     */
    private final RoomDatabase __db;

    /**
     * Writes whole MessageEntity rows with INSERT OR IGNORE. insertIgnoreInternal uses it for one
     * row and insertAllInternal for a list, and both hold a transaction around the call. A row
     * that hits a constraint conflict is skipped rather than overwriting the stored one. To change
     * an existing message, a caller has to use the update adapter or one of the targeted
     * statements below.
     */
    private final EntityInsertionAdapter<MessageEntity> __insertionAdapterOfMessageEntity;

    /**
     * Overwrites every column of the stored row whose msgId equals the entity's msgId, under
     * SQLite's OR REPLACE conflict rule. updateReplaceInternal uses it for one entity and
     * updateAllInternal for a list. It never inserts: an entity whose msgId matches no row changes
     * nothing and counts as zero changed rows.
     */
    private final EntityDeletionOrUpdateAdapter<MessageEntity> __updateAdapterOfMessageEntity;

    /**
     * The sixteen SharedSQLiteStatement fields from here down each wrap one fixed UPDATE or
     * DELETE. A DAO method acquires the statement, binds its arguments, executes it inside a
     * transaction and releases it in a finally block. Skipping the release would keep the compiled
     * statement out of reuse by later calls. This one sets statusDelivery for a single msgId.
     */
    private final SharedSQLiteStatement __preparedStmtOfSetMessageStatusById;

    /**
     * Hard-deletes a whole conversation by chat_with. Unlike the soft delete further down, the
     * rows are gone for every query afterwards, including the ones that do not filter on
     * isDeleted.
     */
    private final SharedSQLiteStatement __preparedStmtOfClearMessageByConversationId;

    private final SharedSQLiteStatement __preparedStmtOfUpdateMessageTypeAndInfo;

    private final SharedSQLiteStatement __preparedStmtOfSetMessagePrepareStateById;

    /**
     * Sets notified to the literal 1. That takes the row out of
     * getLDMessagesForNotificationInternal, whose query asks for notified = 0.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateMessageNotified;

    private final SharedSQLiteStatement __preparedStmtOfUpdateMessagePrepareStatus;

    private final SharedSQLiteStatement __preparedStmtOfDeleteMessage;

    /**
     * Changes statusDelivery for all incoming rows of one conversation at once. Outgoing rows keep
     * their value because the SQL filters is_incoming = 1.
     */
    private final SharedSQLiteStatement __preparedStmtOfMakeMessagesSeenByConversationId;

    private final SharedSQLiteStatement __preparedStmtOfSetMessageServerDelivered;

    /**
     * Rewrites the text and info of one message and also resets its notified and is_incoming
     * flags; the SQL given in the constructor shows the full set of columns it changes.
     */
    private final SharedSQLiteStatement __preparedStmtOfSetMessageAsEdited;

    /**
     * Soft delete: it flips isDeleted to 1 and keeps the row, so the message only disappears from
     * queries that filter on isDeleted = 0.
     */
    private final SharedSQLiteStatement __preparedStmtOfMarkMessageAsDeleted;

    private final SharedSQLiteStatement __preparedStmtOfUpdateMessageTextByID;

    private final SharedSQLiteStatement __preparedStmtOfUpdateMessageProgressPreparing;

    private final SharedSQLiteStatement __preparedStmtOfUpdateChannelMsgLikeStateByMsgId;

    private final SharedSQLiteStatement __preparedStmtOfSetChannelMessagesLikeStateByID;

    private final SharedSQLiteStatement __preparedStmtOfUpdateMessageTime;

    /**
     * Creates both entity adapters and all sixteen shared statements against __db. Each
     * createQuery only returns SQL text; Room compiles that text when a statement is first
     * acquired, so no SQL runs and nothing is bound here. The order of creation has no effect,
     * because no statement depends on another and each method uses exactly one of them.
     */
    public MessageDAO_Impl(@NonNull final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfMessageEntity = new EntityInsertionAdapter<MessageEntity>(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // 28 columns, 28 placeholders. Position n in bind() below fills the n-th column
                // named here, so adding, removing or reordering a column means changing both lists
                // together. OR IGNORE makes SQLite skip the whole row on a constraint conflict
                // instead of raising an error, and the existing row keeps all its values.
                return "INSERT OR IGNORE INTO `messages` (`tsDelivery`,`tsPreparing`,`sourcePreparing`,`progressPreparing`,`chat_with`,`msg_from`,`msg_to`,`msgId`,`date`,`message_text`,`msg_info`,`extra`,`type`,`is_incoming`,`statusDelivery`,`statusPreparing`,`link_preview_url`,`isGroup`,`msgIdToRemove`,`msgIdToReply`,`notified`,`serverDelivered`,`isEdited`,`isDeleted`,`likeState`,`likes`,`dislikes`,`views`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(@NonNull final SupportSQLiteStatement statement,
                    @NonNull final MessageEntity value) {
                // Binds the entity in column order. Android's bindString rejects null, so every
                // nullable String is tested first and sent through bindNull instead, while longs
                // and ints bind directly. For a message with no link preview, for example,
                // position 17 receives SQL NULL rather than an empty string.
                statement.bindLong(1, value.getTsDelivery());
                statement.bindLong(2, value.getTsPreparing());
                if (value.getSourcePreparing() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getSourcePreparing());
                }
                statement.bindLong(4, value.getProgressPreparing());
                if (value.getChatWith() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getChatWith());
                }
                if (value.getMsgFrom() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getMsgFrom());
                }
                if (value.getMsgTo() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getMsgTo());
                }
                if (value.getMsgId() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getMsgId());
                }
                statement.bindLong(9, value.getDate());
                if (value.getMessageText() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getMessageText());
                }
                if (value.getMsgInfo() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getMsgInfo());
                }
                if (value.getExtra() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.getExtra());
                }
                statement.bindLong(13, value.getType());
                // Booleans go in as 1 or 0 through bindLong. The read paths convert them back with
                // getInt(...) != 0, so any non-zero stored value, say 2, reads as true.
                final int _tmp = value.isIncoming() ? 1 : 0;
                statement.bindLong(14, _tmp);
                statement.bindLong(15, value.getStatusDelivery());
                statement.bindLong(16, value.getStatusPreparing());
                if (value.getLinkPreviewUrl() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, value.getLinkPreviewUrl());
                }
                final int _tmp_1 = value.isGroup() ? 1 : 0;
                statement.bindLong(18, _tmp_1);
                if (value.getMsgIdToRemove() == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, value.getMsgIdToRemove());
                }
                if (value.getMsgIdToReply() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, value.getMsgIdToReply());
                }
                final int _tmp_2 = value.getNotified() ? 1 : 0;
                statement.bindLong(21, _tmp_2);
                final int _tmp_3 = value.getServerDelivered() ? 1 : 0;
                statement.bindLong(22, _tmp_3);
                final int _tmp_4 = value.isEdited() ? 1 : 0;
                statement.bindLong(23, _tmp_4);
                final int _tmp_5 = value.isDeleted() ? 1 : 0;
                statement.bindLong(24, _tmp_5);
                statement.bindLong(25, value.getLikeState());
                statement.bindLong(26, value.getLikes());
                statement.bindLong(27, value.getDislikes());
                statement.bindLong(28, value.getViews());
            }
        };
        this.__updateAdapterOfMessageEntity = new EntityDeletionOrUpdateAdapter<MessageEntity>(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // Sets all 28 columns, msgId included, then picks the row by the 29th placeholder.
                // OR REPLACE is SQLite's rule that deletes any other row whose unique value the
                // new values would duplicate, instead of failing the update. The column list and
                // its order mirror the insert, so positions 1 to 28 are bound exactly as in the
                // insert adapter's bind.
                return "UPDATE OR REPLACE `messages` SET `tsDelivery` = ?,`tsPreparing` = ?,`sourcePreparing` = ?,`progressPreparing` = ?,`chat_with` = ?,`msg_from` = ?,`msg_to` = ?,`msgId` = ?,`date` = ?,`message_text` = ?,`msg_info` = ?,`extra` = ?,`type` = ?,`is_incoming` = ?,`statusDelivery` = ?,`statusPreparing` = ?,`link_preview_url` = ?,`isGroup` = ?,`msgIdToRemove` = ?,`msgIdToReply` = ?,`notified` = ?,`serverDelivered` = ?,`isEdited` = ?,`isDeleted` = ?,`likeState` = ?,`likes` = ?,`dislikes` = ?,`views` = ? WHERE `msgId` = ?";
            }

            @Override
            public void bind(@NonNull final SupportSQLiteStatement statement,
                    @NonNull final MessageEntity value) {
                statement.bindLong(1, value.getTsDelivery());
                statement.bindLong(2, value.getTsPreparing());
                if (value.getSourcePreparing() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getSourcePreparing());
                }
                statement.bindLong(4, value.getProgressPreparing());
                if (value.getChatWith() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getChatWith());
                }
                if (value.getMsgFrom() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getMsgFrom());
                }
                if (value.getMsgTo() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getMsgTo());
                }
                if (value.getMsgId() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getMsgId());
                }
                statement.bindLong(9, value.getDate());
                if (value.getMessageText() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getMessageText());
                }
                if (value.getMsgInfo() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getMsgInfo());
                }
                if (value.getExtra() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.getExtra());
                }
                statement.bindLong(13, value.getType());
                final int _tmp = value.isIncoming() ? 1 : 0;
                statement.bindLong(14, _tmp);
                statement.bindLong(15, value.getStatusDelivery());
                statement.bindLong(16, value.getStatusPreparing());
                if (value.getLinkPreviewUrl() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, value.getLinkPreviewUrl());
                }
                final int _tmp_1 = value.isGroup() ? 1 : 0;
                statement.bindLong(18, _tmp_1);
                if (value.getMsgIdToRemove() == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, value.getMsgIdToRemove());
                }
                if (value.getMsgIdToReply() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, value.getMsgIdToReply());
                }
                final int _tmp_2 = value.getNotified() ? 1 : 0;
                statement.bindLong(21, _tmp_2);
                final int _tmp_3 = value.getServerDelivered() ? 1 : 0;
                statement.bindLong(22, _tmp_3);
                final int _tmp_4 = value.isEdited() ? 1 : 0;
                statement.bindLong(23, _tmp_4);
                final int _tmp_5 = value.isDeleted() ? 1 : 0;
                statement.bindLong(24, _tmp_5);
                statement.bindLong(25, value.getLikeState());
                statement.bindLong(26, value.getLikes());
                statement.bindLong(27, value.getDislikes());
                statement.bindLong(28, value.getViews());
                // Position 29 repeats msgId for the WHERE clause. A null msgId binds SQL NULL, and
                // msgId = NULL is never true in SQL, so such an entity updates no row and handle()
                // counts 0 for it.
                if (value.getMsgId() == null) {
                    statement.bindNull(29);
                } else {
                    statement.bindString(29, value.getMsgId());
                }
            }
        };
        this.__preparedStmtOfSetMessageStatusById = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // Used by setMessageStatusById: the status goes to position 1 and the msgId to
                // position 2.
                final String _query = "UPDATE messages SET statusDelivery = ? WHERE msgId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfClearMessageByConversationId = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // Used by clearMessageByConversationId. Only `messages` is touched; rows in
                // `files` that belong to those messages stay in place.
                final String _query = "DELETE FROM messages WHERE chat_with = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateMessageTypeAndInfo = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // Changes two values at once for one msgId: type at position 1, msg_info at 2,
                // msgId at 3. Used by the suspend-style method updateMessageTypeAndInfo.
                final String _query = "UPDATE messages SET type = ?, msg_info = ? WHERE msgId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfSetMessagePrepareStateById = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // Sets the preparing status and its timestamp together. The statement used by
                // updateMessagePrepareStatus changes only the status and leaves tsPreparing as it
                // was.
                final String _query = "UPDATE messages SET statusPreparing = ?, tsPreparing = ? WHERE msgId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateMessageNotified = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                final String _query = "UPDATE messages SET notified = 1 WHERE msgId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateMessagePrepareStatus = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                final String _query = "UPDATE messages SET statusPreparing = ? WHERE msgId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteMessage = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                final String _query = "DELETE FROM messages WHERE msgId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfMakeMessagesSeenByConversationId = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // Filtered by is_incoming = 1, so outgoing messages of the conversation keep their
                // own delivery status. getUnreadMessages reads incoming rows with statusDelivery =
                // 1, so writing any other value here removes that conversation's messages from
                // that list.
                final String _query = "UPDATE messages SET statusDelivery = ? WHERE chat_with = ? AND is_incoming = 1";
                return _query;
            }
        };
        this.__preparedStmtOfSetMessageServerDelivered = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // After this runs, the row no longer matches getNonDeliveredMessages, whose SQL
                // requires serverDelivered = 0.
                final String _query = "UPDATE messages SET serverDelivered = 1 WHERE msgId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfSetMessageAsEdited = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // Besides text and info, the edit sets isEdited = 1, notified = 0 and is_incoming
                // = 1. The last two make the row match getLDMessagesForNotificationInternal's
                // condition notified = 0 AND is_incoming = 1 again. An edited message, even one
                // first stored as outgoing, therefore comes back into that list until
                // updateMessageNotified runs for it.
                final String _query = "UPDATE messages\n        SET\n            isEdited = 1,\n            message_text = ?,\n            msg_info = ?,\n            notified = 0,\n            is_incoming = 1\n        WHERE msgId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfMarkMessageAsDeleted = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // The row stays in the table. getChannelMessagesDataFactoryById,
                // getChatMessagesDataFactoryByIdWithFilter and
                // getLastMessageEntityForConversationId filter on isDeleted = 0 and skip it.
                // getMessageByMsgId, getLDAllMessages and the other reads without that filter
                // still return it, with isDeleted read back as true.
                final String _query = "UPDATE messages\n        SET\n            isDeleted = 1\n        WHERE msgId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateMessageTextByID = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // Changes message_text only. isEdited, notified and msg_info stay as stored,
                // unlike the edit statement above.
                final String _query = "UPDATE messages SET message_text = ? WHERE msgId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateMessageProgressPreparing = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // Only progressPreparing changes; statusPreparing and tsPreparing are left alone.
                final String _query = "UPDATE messages\n        SET\n            progressPreparing = ?\n        WHERE msgId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateChannelMsgLikeStateByMsgId = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // Counters and like state move together: likes at position 1, dislikes at 2,
                // likeState at 3, msgId at 4. The statement below changes likeState alone and
                // keeps the stored counts.
                final String _query = "UPDATE messages SET likes = ?, dislikes = ?, likeState = ? WHERE msgId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfSetChannelMessagesLikeStateByID = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                final String _query = "UPDATE messages SET likeState = ? WHERE msgId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateMessageTime = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // Rewrites `date`. getLDMessagesByConvIdWithFilterInternal sorts by that column
                // ascending and the two last-message lookups sort by it descending, so a new value
                // can move the message within those results.
                final String _query = "UPDATE messages SET date = ? WHERE msgId = ?";
                return _query;
            }
        };
    }

    /**
     * Fills the values of _map in place. Each key is a msgId, and its value becomes the FileEntity
     * from `files` whose msgId matches, or stays null when no file row does. Callers put all their
     * message ids in with null values, call this once, then look up each message's file by key.
     * Key sets larger than RoomDatabase.MAX_BIND_PARAMETER_CNT are split into chunks, and
     * recursive calls handle the chunks.
     */
    private void __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(
            @NonNull final ArrayMap<String, FileEntity> _map) {
        final Set<String> __mapKeySet = _map.keySet();
        // A cursor with no rows produces an empty map. Returning here avoids running a query with
        // an empty IN list, and the map stays empty.
        if (__mapKeySet.isEmpty()) {
            return;
        }
        // Room caps bind arguments at MAX_BIND_PARAMETER_CNT, which is 999. With 2100 keys, for
        // example, the loop copies keys 0 to 998 into _tmpInnerMap, loads them through a recursive
        // call and merges them back with putAll. It then does the same for keys 999 to 1997, and
        // the block after the loop handles the remaining 102. Each recursive call sees at most 999
        // keys, so it takes the single-query path further down.
        if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            ArrayMap<String, FileEntity> _tmpInnerMap = new ArrayMap<String, FileEntity>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
            int _tmpIndex = 0;
            int _mapIndex = 0;
            final int _limit = _map.size();
            while (_mapIndex < _limit) {
                // Keys are copied with null values, by index. The recursive call replaces the null
                // for each key that has a file. putAll then copies those values, found or still
                // null, back into _map under the same keys, so no key of the caller's map is lost.
                _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
                _mapIndex++;
                _tmpIndex++;
                // A full chunk is loaded at once and a new, empty map is started, so no chunk ever
                // holds more than the cap. Resetting _tmpIndex lets the next 999 keys form the
                // following chunk.
                if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
                    __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_tmpInnerMap);
                    _map.putAll(_tmpInnerMap);
                    _tmpInnerMap = new ArrayMap<String, FileEntity>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
                    _tmpIndex = 0;
                }
            }
            // Loads the partial last chunk. When the size is an exact multiple of the cap, such as
            // 1998 keys, the loop has already flushed everything, _tmpIndex is 0 and this block is
            // skipped.
            if (_tmpIndex > 0) {
                __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_tmpInnerMap);
                _map.putAll(_tmpInnerMap);
            }
            // Returning here keeps the single-query code below from ever running with more
            // arguments than the cap.
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // One SELECT covers all keys. appendPlaceholders adds one '?' per key, separated by
        // commas, so three keys produce `IN (?,?,?)`. The selected columns are the 14 that
        // FileEntity's constructor takes, in the same order as its arguments.
        _stringBuilder.append("SELECT `fileId`,`fileType`,`fileName`,`fileSize`,`msgId`,`ownerFileId`,`fileRemotePath`,`fileLocalPath`,`previewBase64`,`isDownloaded`,`chatWith`,`msgType`,`tsCreation`,`canBeRemoved` FROM `files` WHERE `msgId` IN (");
        final int _inputSize = __mapKeySet.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Exactly one argument per key, since the query has no other parameters.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Arguments are bound in keySet iteration order, each key to the next position. A null key
        // is bound as SQL NULL, and `msgId IN (NULL)` never matches, so a null key keeps its null
        // value.
        for (String _item : __mapKeySet) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // The cursor is walked once, forward. The finally block closes it on every exit, including
        // the early return a few lines down.
        final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
        try {
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "msgId");
            // Without a msgId column no row can be matched to a key, so every value stays null.
            // The return happens inside the try block, so the cursor is still closed.
            if (_itemKeyIndex == -1) {
                return;
            }
            // Every other column is optional here. An index of -1 means the column is not in the
            // result, and the matching field then takes its default: null for strings, 0 for
            // numbers and false for booleans.
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndex(_cursor, "fileId");
            final int _cursorIndexOfFileType = CursorUtil.getColumnIndex(_cursor, "fileType");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndex(_cursor, "fileName");
            final int _cursorIndexOfFileSize = CursorUtil.getColumnIndex(_cursor, "fileSize");
            final int _cursorIndexOfMsgId = CursorUtil.getColumnIndex(_cursor, "msgId");
            final int _cursorIndexOfOwnerFileId = CursorUtil.getColumnIndex(_cursor, "ownerFileId");
            final int _cursorIndexOfFileRemotePath = CursorUtil.getColumnIndex(_cursor, "fileRemotePath");
            final int _cursorIndexOfFileLocalPath = CursorUtil.getColumnIndex(_cursor, "fileLocalPath");
            final int _cursorIndexOfPreviewBase64 = CursorUtil.getColumnIndex(_cursor, "previewBase64");
            final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndex(_cursor, "isDownloaded");
            final int _cursorIndexOfChatWith = CursorUtil.getColumnIndex(_cursor, "chatWith");
            final int _cursorIndexOfMsgType = CursorUtil.getColumnIndex(_cursor, "msgType");
            final int _cursorIndexOfTsCreation = CursorUtil.getColumnIndex(_cursor, "tsCreation");
            final int _cursorIndexOfCanBeRemoved = CursorUtil.getColumnIndex(_cursor, "canBeRemoved");
            while (_cursor.moveToNext()) {
                final String _tmpKey = _cursor.getString(_itemKeyIndex);
                // Only rows whose msgId is one of the requested keys are stored; any other row is
                // passed over.
                if (_map.containsKey(_tmpKey)) {
                    final String _tmpFileId;
                    if (_cursorIndexOfFileId == -1) {
                        _tmpFileId = null;
                    } else {
                        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
                    }
                    final String _tmpFileType;
                    if (_cursorIndexOfFileType == -1) {
                        _tmpFileType = null;
                    } else {
                        _tmpFileType = _cursor.getString(_cursorIndexOfFileType);
                    }
                    final String _tmpFileName;
                    if (_cursorIndexOfFileName == -1) {
                        _tmpFileName = null;
                    } else {
                        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                    }
                    final long _tmpFileSize;
                    if (_cursorIndexOfFileSize == -1) {
                        _tmpFileSize = 0;
                    } else {
                        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
                    }
                    final String _tmpMsgId;
                    if (_cursorIndexOfMsgId == -1) {
                        _tmpMsgId = null;
                    } else {
                        _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
                    }
                    final String _tmpOwnerFileId;
                    if (_cursorIndexOfOwnerFileId == -1) {
                        _tmpOwnerFileId = null;
                    } else {
                        _tmpOwnerFileId = _cursor.getString(_cursorIndexOfOwnerFileId);
                    }
                    final String _tmpFileRemotePath;
                    if (_cursorIndexOfFileRemotePath == -1) {
                        _tmpFileRemotePath = null;
                    } else {
                        _tmpFileRemotePath = _cursor.getString(_cursorIndexOfFileRemotePath);
                    }
                    final String _tmpFileLocalPath;
                    if (_cursorIndexOfFileLocalPath == -1) {
                        _tmpFileLocalPath = null;
                    } else {
                        _tmpFileLocalPath = _cursor.getString(_cursorIndexOfFileLocalPath);
                    }
                    final String _tmpPreviewBase64;
                    if (_cursorIndexOfPreviewBase64 == -1) {
                        _tmpPreviewBase64 = null;
                    } else {
                        _tmpPreviewBase64 = _cursor.getString(_cursorIndexOfPreviewBase64);
                    }
                    final boolean _tmpIsDownloaded;
                    if (_cursorIndexOfIsDownloaded == -1) {
                        _tmpIsDownloaded = false;
                    } else {
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsDownloaded);
                        // isDownloaded is kept as an integer column: 0 reads as false and any
                        // other value as true. canBeRemoved a few lines down follows the same
                        // rule.
                        _tmpIsDownloaded = _tmp != 0;
                    }
                    final String _tmpChatWith;
                    if (_cursorIndexOfChatWith == -1) {
                        _tmpChatWith = null;
                    } else {
                        _tmpChatWith = _cursor.getString(_cursorIndexOfChatWith);
                    }
                    final int _tmpMsgType;
                    if (_cursorIndexOfMsgType == -1) {
                        _tmpMsgType = 0;
                    } else {
                        _tmpMsgType = _cursor.getInt(_cursorIndexOfMsgType);
                    }
                    final long _tmpTsCreation;
                    if (_cursorIndexOfTsCreation == -1) {
                        _tmpTsCreation = 0;
                    } else {
                        _tmpTsCreation = _cursor.getLong(_cursorIndexOfTsCreation);
                    }
                    final boolean _tmpCanBeRemoved;
                    if (_cursorIndexOfCanBeRemoved == -1) {
                        _tmpCanBeRemoved = false;
                    } else {
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfCanBeRemoved);
                        _tmpCanBeRemoved = _tmp_1 != 0;
                    }
                    // The 14 values go to FileEntity in the same order as the SELECT list. A
                    // column reordered in one place has to be reordered in the other.
                    final FileEntity _item_1 = new FileEntity(_tmpFileId,_tmpFileType,_tmpFileName,_tmpFileSize,_tmpMsgId,_tmpOwnerFileId,_tmpFileRemotePath,_tmpFileLocalPath,_tmpPreviewBase64,_tmpIsDownloaded,_tmpChatWith,_tmpMsgType,_tmpTsCreation,_tmpCanBeRemoved);
                    // put replaces the earlier value. When two file rows share a msgId, the one
                    // the cursor returns later wins, so each message ends up with at most one
                    // FileEntity.
                    _map.put(_tmpKey, _item_1);
                }
            }
        } finally {
            _cursor.close();
        }
    }

    /**
     * Deletes every message whose chat_with equals conversationId, in one transaction. A null id
     * binds SQL NULL, and chat_with = NULL is never true, so nothing is deleted then. The
     * statement is acquired before the transaction and released in finally after endTransaction,
     * so it returns to reuse even if the delete throws.
     */
    @Override
    public void clearMessageByConversationId(final String conversationId) {
        // This is a blocking DAO call. Room throws here when the calling thread is inside a
        // transaction started from a coroutine, where blocking DAO calls are not allowed.
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearMessageByConversationId.acquire();
        int _argIndex = 1;
        if (conversationId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, conversationId);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            // Marking the transaction successful before endTransaction is what commits the delete.
            // If executeUpdateDelete throws, this line is skipped and endTransaction rolls the
            // transaction back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfClearMessageByConversationId.release(_stmt);
        }
    }

    /**
     * Hard-deletes the one row with this msgId; markMessageAsDeleted is the soft form that keeps
     * the row. File rows in `files` are not touched. A null msgId binds SQL NULL, which matches
     * nothing.
     */
    @Override
    public void deleteMessage(final String msgId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMessage.acquire();
        int _argIndex = 1;
        if (msgId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, msgId);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteMessage.release(_stmt);
        }
    }


  /**
   * Maps a query built by the caller to Message objects inside a Callable, so the query and the
   * mapping run again every time the Callable is called. Because the caller decides which columns
   * the query returns, every column index is compared with -1 before use, and an absent column
   * gives a default value. The table array names `files` and `messages`, the two tables the
   * Callable reads.
   */
  @Override
  public LiveData<List<Message>> doRawQueryGetLDMessageWithFileByConversationIdInternal(
      final f.v.a.a query) {
    final f.v.a.e_2 _internalQuery = query;
    return __db.getInvalidationTracker().d(new String[]{"files","messages"},false,new Callable<List<Message>>() {
      @Override
      public List<Message> call() {
        // The same cursor serves both passes below. The first pass collects msgIds; after a
        // rewind, the second builds the Message objects. The cursor is closed in finally.
        final Cursor _cursor = androidx.room.y.c.b(__db, _internalQuery, true, null);
        try {
          final int _cursorIndexOftsDelivery = androidx.room.y.b.b(_cursor, "tsDelivery");
          final int _cursorIndexOftsPreparing = androidx.room.y.b.b(_cursor, "tsPreparing");
          final int _cursorIndexOfsourcePreparing = androidx.room.y.b.b(_cursor, "sourcePreparing");
          final int _cursorIndexOfprogressPreparing = androidx.room.y.b.b(_cursor, "progressPreparing");
          final int _cursorIndexOfChatWith = androidx.room.y.b.b(_cursor, "chat_with");
          final int _cursorIndexOfMsgFrom = androidx.room.y.b.b(_cursor, "msg_from");
          final int _cursorIndexOfMsgTo = androidx.room.y.b.b(_cursor, "msg_to");
          final int _cursorIndexOfMsgId = androidx.room.y.b.b(_cursor, "msgId");
          final int _cursorIndexOfDate = androidx.room.y.b.b(_cursor, "date");
          final int _cursorIndexOfMessageText = androidx.room.y.b.b(_cursor, "message_text");
          final int _cursorIndexOfMsgInfo = androidx.room.y.b.b(_cursor, "msg_info");
          final int _cursorIndexOfExtra = androidx.room.y.b.b(_cursor, "extra");
          final int _cursorIndexOfType = androidx.room.y.b.b(_cursor, "type");
          final int _cursorIndexOfIsIncoming = androidx.room.y.b.b(_cursor, "is_incoming");
          final int _cursorIndexOfStatusDelivery = androidx.room.y.b.b(_cursor, "statusDelivery");
          final int _cursorIndexOfStatusPreparing = androidx.room.y.b.b(_cursor, "statusPreparing");
          final int _cursorIndexOfLinkPreviewUrl = androidx.room.y.b.b(_cursor, "link_preview_url");
          final int _cursorIndexOfIsGroup = androidx.room.y.b.b(_cursor, "isGroup");
          final int _cursorIndexOfMsgIdToRemove = androidx.room.y.b.b(_cursor, "msgIdToRemove");
          final int _cursorIndexOfMsgIdToReply = androidx.room.y.b.b(_cursor, "msgIdToReply");
          final int _cursorIndexOfNotification = androidx.room.y.b.b(_cursor, "notified");
          final int _cursorIndexOfServerDelivered = androidx.room.y.b.b(_cursor, "serverDelivered");
          final int _cursorIndexOfIsEdited = androidx.room.y.b.b(_cursor, "isEdited");
          final int _cursorIndexOfIsDeleted = androidx.room.y.b.b(_cursor, "isDeleted");
          final int _cursorIndexOfLikeState = androidx.room.y.b.b(_cursor, "likeState");
          final int _cursorIndexOfLikes = androidx.room.y.b.b(_cursor, "likes");
          final int _cursorIndexOfDislikes = androidx.room.y.b.b(_cursor, "dislikes");
          final int _cursorIndexOfViews = androidx.room.y.b.b(_cursor, "views");
          final f.e.a<String, FileEntity> _collectionfiles = new f.e.a<String, FileEntity>();
          // First pass: every msgId goes into the map with a null value. Duplicate ids collapse
          // into one key, so the files loader binds each id only once.
          while (_cursor.moveToNext()) {
            final String _tmpKey = _cursor.getString(_cursorIndexOfMsgId);
            _collectionfiles.put(_tmpKey, null);
          }
          // Rewinds to before the first row. Without it, the next loop's first moveToNext would
          // fail at once and the result would be empty.
          _cursor.moveToPosition(-1);
          // Loads the files for the whole result with one query, or one query per chunk of 999
          // ids, instead of one query per message.
          __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_collectionfiles);
          final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Message _item;
            final MessageEntity _tmpMessageEntity;
            // The entity is null only when each of the 28 columns is either absent from the query
            // or NULL in this row. A row with at least one present value builds an entity from
            // whatever columns exist. The Message is added in both cases, so the list has one
            // entry per row.
            if ((_cursorIndexOftsDelivery == -1 || _cursor.isNull(_cursorIndexOftsDelivery)) && (_cursorIndexOftsPreparing == -1 || _cursor.isNull(_cursorIndexOftsPreparing)) && (_cursorIndexOfsourcePreparing == -1 || _cursor.isNull(_cursorIndexOfsourcePreparing)) && (_cursorIndexOfprogressPreparing == -1 || _cursor.isNull(_cursorIndexOfprogressPreparing)) && (_cursorIndexOfChatWith == -1 || _cursor.isNull(_cursorIndexOfChatWith)) && (_cursorIndexOfMsgFrom == -1 || _cursor.isNull(_cursorIndexOfMsgFrom)) && (_cursorIndexOfMsgTo == -1 || _cursor.isNull(_cursorIndexOfMsgTo)) && (_cursorIndexOfMsgId == -1 || _cursor.isNull(_cursorIndexOfMsgId)) && (_cursorIndexOfDate == -1 || _cursor.isNull(_cursorIndexOfDate)) && (_cursorIndexOfMessageText == -1 || _cursor.isNull(_cursorIndexOfMessageText)) && (_cursorIndexOfMsgInfo == -1 || _cursor.isNull(_cursorIndexOfMsgInfo)) && (_cursorIndexOfExtra == -1 || _cursor.isNull(_cursorIndexOfExtra)) && (_cursorIndexOfType == -1 || _cursor.isNull(_cursorIndexOfType)) && (_cursorIndexOfIsIncoming == -1 || _cursor.isNull(_cursorIndexOfIsIncoming)) && (_cursorIndexOfStatusDelivery == -1 || _cursor.isNull(_cursorIndexOfStatusDelivery)) && (_cursorIndexOfStatusPreparing == -1 || _cursor.isNull(_cursorIndexOfStatusPreparing)) && (_cursorIndexOfLinkPreviewUrl == -1 || _cursor.isNull(_cursorIndexOfLinkPreviewUrl)) && (_cursorIndexOfIsGroup == -1 || _cursor.isNull(_cursorIndexOfIsGroup)) && (_cursorIndexOfMsgIdToRemove == -1 || _cursor.isNull(_cursorIndexOfMsgIdToRemove)) && (_cursorIndexOfMsgIdToReply == -1 || _cursor.isNull(_cursorIndexOfMsgIdToReply)) && (_cursorIndexOfNotification == -1 || _cursor.isNull(_cursorIndexOfNotification)) && (_cursorIndexOfServerDelivered == -1 || _cursor.isNull(_cursorIndexOfServerDelivered)) && (_cursorIndexOfIsEdited == -1 || _cursor.isNull(_cursorIndexOfIsEdited)) && (_cursorIndexOfIsDeleted == -1 || _cursor.isNull(_cursorIndexOfIsDeleted)) && (_cursorIndexOfLikeState == -1 || _cursor.isNull(_cursorIndexOfLikeState)) && (_cursorIndexOfLikes == -1 || _cursor.isNull(_cursorIndexOfLikes)) && (_cursorIndexOfDislikes == -1 || _cursor.isNull(_cursorIndexOfDislikes)) && (_cursorIndexOfViews == -1 || _cursor.isNull(_cursorIndexOfViews))) {
              _tmpMessageEntity = null;
            } else {
              // Absent columns take defaults: null for strings, 0 for numbers and false for
              // booleans. A query that selects only msgId and message_text, for instance, yields
              // an entity with date 0, type 0 and isIncoming false.
              final String _tmpMsgId;
              if (_cursorIndexOfMsgId == -1) {
                _tmpMsgId = null;
              } else {
                _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
              }
              final long _tmpDate;
              if (_cursorIndexOfDate == -1) {
                _tmpDate = 0;
              } else {
                _tmpDate = _cursor.getLong(_cursorIndexOfDate);
              }
              final String _tmpMessageText;
              if (_cursorIndexOfMessageText == -1) {
                _tmpMessageText = null;
              } else {
                _tmpMessageText = _cursor.getString(_cursorIndexOfMessageText);
              }
              final String _tmpMsgInfo;
              if (_cursorIndexOfMsgInfo == -1) {
                _tmpMsgInfo = null;
              } else {
                _tmpMsgInfo = _cursor.getString(_cursorIndexOfMsgInfo);
              }
              final String _tmpExtra;
              if (_cursorIndexOfExtra == -1) {
                _tmpExtra = null;
              } else {
                _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
              }
              final int _tmpType;
              if (_cursorIndexOfType == -1) {
                _tmpType = 0;
              } else {
                _tmpType = _cursor.getInt(_cursorIndexOfType);
              }
              final boolean _tmpIsIncoming;
              if (_cursorIndexOfIsIncoming == -1) {
                _tmpIsIncoming = false;
              } else {
                _tmpIsIncoming = _cursor.getInt(_cursorIndexOfIsIncoming) != 0;
              }
              final int _tmpStatusDelivery;
              if (_cursorIndexOfStatusDelivery == -1) {
                _tmpStatusDelivery = 0;
              } else {
                _tmpStatusDelivery = _cursor.getInt(_cursorIndexOfStatusDelivery);
              }
              final int _tmpStatusPreparing;
              if (_cursorIndexOfStatusPreparing == -1) {
                _tmpStatusPreparing = 0;
              } else {
                _tmpStatusPreparing = _cursor.getInt(_cursorIndexOfStatusPreparing);
              }
              final String _tmpLink_preview_url;
              if (_cursorIndexOfLinkPreviewUrl == -1) {
                _tmpLink_preview_url = null;
              } else {
                _tmpLink_preview_url = _cursor.getString(_cursorIndexOfLinkPreviewUrl);
              }
              final boolean _tmpIsGroup;
              if (_cursorIndexOfIsGroup == -1) {
                _tmpIsGroup = false;
              } else {
                _tmpIsGroup = _cursor.getInt(_cursorIndexOfIsGroup) != 0;
              }
              final String _tmpMsgIdToRemove;
              if (_cursorIndexOfMsgIdToRemove == -1) {
                _tmpMsgIdToRemove = null;
              } else {
                _tmpMsgIdToRemove = _cursor.getString(_cursorIndexOfMsgIdToRemove);
              }
              final String _tmpMsgIdToReply;
              if (_cursorIndexOfMsgIdToReply == -1) {
                _tmpMsgIdToReply = null;
              } else {
                _tmpMsgIdToReply = _cursor.getString(_cursorIndexOfMsgIdToReply);
              }
              final boolean _tmpNotified;
              if (_cursorIndexOfNotification == -1) {
                _tmpNotified = false;
              } else {
                _tmpNotified = _cursor.getInt(_cursorIndexOfNotification) != 0;
              }
              final boolean _tmpServerDelivered;
              if (_cursorIndexOfServerDelivered == -1) {
                _tmpServerDelivered = false;
              } else {
                _tmpServerDelivered = _cursor.getInt(_cursorIndexOfServerDelivered) != 0;
              }
              final boolean _tmpIsEdited;
              if (_cursorIndexOfIsEdited == -1) {
                _tmpIsEdited = false;
              } else {
                _tmpIsEdited = _cursor.getInt(_cursorIndexOfIsEdited) != 0;
              }
              final boolean _tmpIsDeleted;
              if (_cursorIndexOfIsDeleted == -1) {
                _tmpIsDeleted = false;
              } else {
                _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted) != 0;
              }
              final int _tmpLikeState;
              if (_cursorIndexOfLikeState == -1) {
                _tmpLikeState = 0;
              } else {
                _tmpLikeState = _cursor.getInt(_cursorIndexOfLikeState);
              }
              final long _tmpLikes;
              if (_cursorIndexOfLikes == -1) {
                _tmpLikes = 0;
              } else {
                _tmpLikes = _cursor.getLong(_cursorIndexOfLikes);
              }
              final long _tmpDislikes;
              if (_cursorIndexOfDislikes == -1) {
                _tmpDislikes = 0;
              } else {
                _tmpDislikes = _cursor.getLong(_cursorIndexOfDislikes);
              }
              final long _tmpViews;
              if (_cursorIndexOfViews == -1) {
                _tmpViews = 0;
              } else {
                _tmpViews = _cursor.getLong(_cursorIndexOfViews);
              }
              _tmpMessageEntity = new MessageEntity(_tmpMsgId,_tmpDate,_tmpMessageText,_tmpMsgInfo,_tmpExtra,_tmpType,_tmpIsIncoming,_tmpStatusDelivery,_tmpStatusPreparing,_tmpLink_preview_url,_tmpIsGroup,_tmpMsgIdToRemove,_tmpMsgIdToReply,_tmpNotified,_tmpServerDelivered,_tmpIsEdited,_tmpIsDeleted,_tmpLikeState,_tmpLikes,_tmpDislikes,_tmpViews);
              // The seven values the constructor does not take are set afterwards, each only when
              // its column is present. An absent column leaves whatever MessageEntity's
              // constructor assigned.
              if (_cursorIndexOftsDelivery != -1) {
                _tmpMessageEntity.setTsDelivery(_cursor.getLong(_cursorIndexOftsDelivery));
              }
              if (_cursorIndexOftsPreparing != -1) {
                _tmpMessageEntity.setTsPreparing(_cursor.getLong(_cursorIndexOftsPreparing));
              }
              if (_cursorIndexOfsourcePreparing != -1) {
                _tmpMessageEntity.setSourcePreparing(_cursor.getString(_cursorIndexOfsourcePreparing));
              }
              if (_cursorIndexOfprogressPreparing != -1) {
                _tmpMessageEntity.setProgressPreparing(_cursor.getInt(_cursorIndexOfprogressPreparing));
              }
              if (_cursorIndexOfChatWith != -1) {
                _tmpMessageEntity.setChatWith(_cursor.getString(_cursorIndexOfChatWith));
              }
              if (_cursorIndexOfMsgFrom != -1) {
                _tmpMessageEntity.setMsgFrom(_cursor.getString(_cursorIndexOfMsgFrom));
              }
              if (_cursorIndexOfMsgTo != -1) {
                _tmpMessageEntity.setMsgTo(_cursor.getString(_cursorIndexOfMsgTo));
              }
            }
            // The file is looked up by this row's msgId in the map the loader filled. When no file
            // row exists for it, the Message gets a null FileEntity.
            final FileEntity _tmpFilesCollectionFileEntity = _collectionfiles.get(_cursor.getString(_cursorIndexOfMsgId));
            _item = new Message(_tmpMessageEntity,_tmpFilesCollectionFileEntity);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  /**
   * Builds the query once, binding id at position 1, then returns an object whose create() makes a
   * new instance over that same statement on every call. Rows are limited to chat_with = id with
   * isDeleted = 0, in descending msgId order. convertRows maps the rows it is handed with the
   * two-pass scheme this class uses elsewhere.
   */
  @Override
  public f.t.d.b<Integer, Message> getChannelMessagesDataFactoryById(final String id) {
    final String _sql = "SELECT * FROM messages WHERE chat_with = ? AND isDeleted = 0 ORDER BY msgId DESC";
    final p_2 _statement = p_2.d(_sql, 1);
    if (id == null) {
      _statement.P0(1);
    } else {
      _statement.E(1, id);
    }
    return new f.t.d.b<Integer, Message>() {
      @Override
      public androidx.room.x.a<Message> create() {
        return new androidx.room.x.a<Message>(__db, _statement, false, new String[]{"files","messages"}) {
          @Override
          protected List<Message> convertRows(Cursor cursor) {
            final int _cursorIndexOftsDelivery = androidx.room.y.b.c(cursor, "tsDelivery");
            final int _cursorIndexOftsPreparing = androidx.room.y.b.c(cursor, "tsPreparing");
            final int _cursorIndexOfsourcePreparing = androidx.room.y.b.c(cursor, "sourcePreparing");
            final int _cursorIndexOfprogressPreparing = androidx.room.y.b.c(cursor, "progressPreparing");
            final int _cursorIndexOfChatWith = androidx.room.y.b.c(cursor, "chat_with");
            final int _cursorIndexOfMsgFrom = androidx.room.y.b.c(cursor, "msg_from");
            final int _cursorIndexOfMsgTo = androidx.room.y.b.c(cursor, "msg_to");
            final int _cursorIndexOfMsgId = androidx.room.y.b.c(cursor, "msgId");
            final int _cursorIndexOfDate = androidx.room.y.b.c(cursor, "date");
            final int _cursorIndexOfMessageText = androidx.room.y.b.c(cursor, "message_text");
            final int _cursorIndexOfMsgInfo = androidx.room.y.b.c(cursor, "msg_info");
            final int _cursorIndexOfExtra = androidx.room.y.b.c(cursor, "extra");
            final int _cursorIndexOfType = androidx.room.y.b.c(cursor, "type");
            final int _cursorIndexOfIsIncoming = androidx.room.y.b.c(cursor, "is_incoming");
            final int _cursorIndexOfStatusDelivery = androidx.room.y.b.c(cursor, "statusDelivery");
            final int _cursorIndexOfStatusPreparing = androidx.room.y.b.c(cursor, "statusPreparing");
            final int _cursorIndexOfLinkPreviewUrl = androidx.room.y.b.c(cursor, "link_preview_url");
            final int _cursorIndexOfIsGroup = androidx.room.y.b.c(cursor, "isGroup");
            final int _cursorIndexOfMsgIdToRemove = androidx.room.y.b.c(cursor, "msgIdToRemove");
            final int _cursorIndexOfMsgIdToReply = androidx.room.y.b.c(cursor, "msgIdToReply");
            final int _cursorIndexOfNotification = androidx.room.y.b.c(cursor, "notified");
            final int _cursorIndexOfServerDelivered = androidx.room.y.b.c(cursor, "serverDelivered");
            final int _cursorIndexOfIsEdited = androidx.room.y.b.c(cursor, "isEdited");
            final int _cursorIndexOfIsDeleted = androidx.room.y.b.c(cursor, "isDeleted");
            final int _cursorIndexOfLikeState = androidx.room.y.b.c(cursor, "likeState");
            final int _cursorIndexOfLikes = androidx.room.y.b.c(cursor, "likes");
            final int _cursorIndexOfDislikes = androidx.room.y.b.c(cursor, "dislikes");
            final int _cursorIndexOfViews = androidx.room.y.b.c(cursor, "views");
            final f.e.a<String, FileEntity> _collectionfiles = new f.e.a<String, FileEntity>();
            // First pass over the rows handed in: their msgIds go into the map with null values
            // for the files loader. A repeated id only overwrites its own null entry, leaving one
            // key.
            while (cursor.moveToNext()) {
              final String _tmpKey = cursor.getString(_cursorIndexOfMsgId);
              _collectionfiles.put(_tmpKey, null);
            }
            // Rewinds so that the second loop starts again at the first row.
            cursor.moveToPosition(-1);
            __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_collectionfiles);
            final List<Message> _result = new ArrayList<Message>(cursor.getCount());
            while(cursor.moveToNext()) {
              final Message _item;
              final MessageEntity _tmpMessageEntity;
              // A Message with a null entity is produced only when all 28 message columns are NULL
              // in this row; otherwise every value is read straight from the cursor.
              if ((cursor.isNull(_cursorIndexOftsDelivery) && cursor.isNull(_cursorIndexOftsPreparing) && cursor.isNull(_cursorIndexOfsourcePreparing) && cursor.isNull(_cursorIndexOfprogressPreparing) && cursor.isNull(_cursorIndexOfChatWith) && cursor.isNull(_cursorIndexOfMsgFrom) && cursor.isNull(_cursorIndexOfMsgTo) && cursor.isNull(_cursorIndexOfMsgId) && cursor.isNull(_cursorIndexOfDate) && cursor.isNull(_cursorIndexOfMessageText) && cursor.isNull(_cursorIndexOfMsgInfo) && cursor.isNull(_cursorIndexOfExtra) && cursor.isNull(_cursorIndexOfType) && cursor.isNull(_cursorIndexOfIsIncoming) && cursor.isNull(_cursorIndexOfStatusDelivery) && cursor.isNull(_cursorIndexOfStatusPreparing) && cursor.isNull(_cursorIndexOfLinkPreviewUrl) && cursor.isNull(_cursorIndexOfIsGroup) && cursor.isNull(_cursorIndexOfMsgIdToRemove) && cursor.isNull(_cursorIndexOfMsgIdToReply) && cursor.isNull(_cursorIndexOfNotification) && cursor.isNull(_cursorIndexOfServerDelivered) && cursor.isNull(_cursorIndexOfIsEdited) && cursor.isNull(_cursorIndexOfIsDeleted) && cursor.isNull(_cursorIndexOfLikeState) && cursor.isNull(_cursorIndexOfLikes) && cursor.isNull(_cursorIndexOfDislikes) && cursor.isNull(_cursorIndexOfViews))) {
                _tmpMessageEntity = null;
              } else {
                final String _tmpMsgId;
                _tmpMsgId = cursor.getString(_cursorIndexOfMsgId);
                final long _tmpDate;
                _tmpDate = cursor.getLong(_cursorIndexOfDate);
                final String _tmpMessageText;
                _tmpMessageText = cursor.getString(_cursorIndexOfMessageText);
                final String _tmpMsgInfo;
                _tmpMsgInfo = cursor.getString(_cursorIndexOfMsgInfo);
                final String _tmpExtra;
                _tmpExtra = cursor.getString(_cursorIndexOfExtra);
                final int _tmpType;
                _tmpType = cursor.getInt(_cursorIndexOfType);
                final boolean _tmpIsIncoming;
                _tmpIsIncoming = cursor.getInt(_cursorIndexOfIsIncoming) != 0;
                final int _tmpStatusDelivery;
                _tmpStatusDelivery = cursor.getInt(_cursorIndexOfStatusDelivery);
                final int _tmpStatusPreparing;
                _tmpStatusPreparing = cursor.getInt(_cursorIndexOfStatusPreparing);
                final String _tmpLink_preview_url;
                _tmpLink_preview_url = cursor.getString(_cursorIndexOfLinkPreviewUrl);
                final boolean _tmpIsGroup;
                _tmpIsGroup = cursor.getInt(_cursorIndexOfIsGroup) != 0;
                final String _tmpMsgIdToRemove;
                _tmpMsgIdToRemove = cursor.getString(_cursorIndexOfMsgIdToRemove);
                final String _tmpMsgIdToReply;
                _tmpMsgIdToReply = cursor.getString(_cursorIndexOfMsgIdToReply);
                final boolean _tmpNotified;
                _tmpNotified = cursor.getInt(_cursorIndexOfNotification) != 0;
                final boolean _tmpServerDelivered;
                _tmpServerDelivered = cursor.getInt(_cursorIndexOfServerDelivered) != 0;
                final boolean _tmpIsEdited;
                _tmpIsEdited = cursor.getInt(_cursorIndexOfIsEdited) != 0;
                final boolean _tmpIsDeleted;
                _tmpIsDeleted = cursor.getInt(_cursorIndexOfIsDeleted) != 0;
                final int _tmpLikeState;
                _tmpLikeState = cursor.getInt(_cursorIndexOfLikeState);
                final long _tmpLikes;
                _tmpLikes = cursor.getLong(_cursorIndexOfLikes);
                final long _tmpDislikes;
                _tmpDislikes = cursor.getLong(_cursorIndexOfDislikes);
                final long _tmpViews;
                _tmpViews = cursor.getLong(_cursorIndexOfViews);
                // 21 values go through the constructor in its argument order. The remaining seven
                // columns are set right after: the two timestamps, the preparing source and
                // progress, and the three chat and party fields.
                _tmpMessageEntity = new MessageEntity(_tmpMsgId,_tmpDate,_tmpMessageText,_tmpMsgInfo,_tmpExtra,_tmpType,_tmpIsIncoming,_tmpStatusDelivery,_tmpStatusPreparing,_tmpLink_preview_url,_tmpIsGroup,_tmpMsgIdToRemove,_tmpMsgIdToReply,_tmpNotified,_tmpServerDelivered,_tmpIsEdited,_tmpIsDeleted,_tmpLikeState,_tmpLikes,_tmpDislikes,_tmpViews);
                _tmpMessageEntity.setTsDelivery(cursor.getLong(_cursorIndexOftsDelivery));
                _tmpMessageEntity.setTsPreparing(cursor.getLong(_cursorIndexOftsPreparing));
                _tmpMessageEntity.setSourcePreparing(cursor.getString(_cursorIndexOfsourcePreparing));
                _tmpMessageEntity.setProgressPreparing(cursor.getInt(_cursorIndexOfprogressPreparing));
                _tmpMessageEntity.setChatWith(cursor.getString(_cursorIndexOfChatWith));
                _tmpMessageEntity.setMsgFrom(cursor.getString(_cursorIndexOfMsgFrom));
                _tmpMessageEntity.setMsgTo(cursor.getString(_cursorIndexOfMsgTo));
              }
              // Files are attached by msgId, and a message without a file row gets null.
              final FileEntity _tmpFilesCollectionFileEntity = _collectionfiles.get(cursor.getString(_cursorIndexOfMsgId));
              _item = new Message(_tmpMessageEntity,_tmpFilesCollectionFileEntity);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Same shape as getChannelMessagesDataFactoryById with one extra filter, type != messageType,
   * bound at position 2 after id at position 1. With messageType 5, rows of type 5 are left out.
   * Under SQL rules a row whose type is NULL is also left out, since NULL != 5 is not true.
   */
  @Override
  public f.t.d.b<Integer, Message> getChatMessagesDataFactoryByIdWithFilter(final String id,
      final int messageType) {
    final String _sql = "SELECT * FROM messages WHERE chat_with = ? AND isDeleted = 0 AND type != ? ORDER BY msgId DESC";
    final p_2 _statement = p_2.d(_sql, 2);
    if (id == null) {
      _statement.P0(1);
    } else {
      _statement.E(1, id);
    }
    _statement.i0(2, messageType);
    return new f.t.d.b<Integer, Message>() {
      @Override
      public androidx.room.x.a<Message> create() {
        // The statement built above is shared by every instance create() returns, so id and
        // messageType stay fixed for the life of the returned object. To filter differently, the
        // caller has to call the method again.
        return new androidx.room.x.a<Message>(__db, _statement, false, new String[]{"files","messages"}) {
          @Override
          protected List<Message> convertRows(Cursor cursor) {
            final int _cursorIndexOftsDelivery = androidx.room.y.b.c(cursor, "tsDelivery");
            final int _cursorIndexOftsPreparing = androidx.room.y.b.c(cursor, "tsPreparing");
            final int _cursorIndexOfsourcePreparing = androidx.room.y.b.c(cursor, "sourcePreparing");
            final int _cursorIndexOfprogressPreparing = androidx.room.y.b.c(cursor, "progressPreparing");
            final int _cursorIndexOfChatWith = androidx.room.y.b.c(cursor, "chat_with");
            final int _cursorIndexOfMsgFrom = androidx.room.y.b.c(cursor, "msg_from");
            final int _cursorIndexOfMsgTo = androidx.room.y.b.c(cursor, "msg_to");
            final int _cursorIndexOfMsgId = androidx.room.y.b.c(cursor, "msgId");
            final int _cursorIndexOfDate = androidx.room.y.b.c(cursor, "date");
            final int _cursorIndexOfMessageText = androidx.room.y.b.c(cursor, "message_text");
            final int _cursorIndexOfMsgInfo = androidx.room.y.b.c(cursor, "msg_info");
            final int _cursorIndexOfExtra = androidx.room.y.b.c(cursor, "extra");
            final int _cursorIndexOfType = androidx.room.y.b.c(cursor, "type");
            final int _cursorIndexOfIsIncoming = androidx.room.y.b.c(cursor, "is_incoming");
            final int _cursorIndexOfStatusDelivery = androidx.room.y.b.c(cursor, "statusDelivery");
            final int _cursorIndexOfStatusPreparing = androidx.room.y.b.c(cursor, "statusPreparing");
            final int _cursorIndexOfLinkPreviewUrl = androidx.room.y.b.c(cursor, "link_preview_url");
            final int _cursorIndexOfIsGroup = androidx.room.y.b.c(cursor, "isGroup");
            final int _cursorIndexOfMsgIdToRemove = androidx.room.y.b.c(cursor, "msgIdToRemove");
            final int _cursorIndexOfMsgIdToReply = androidx.room.y.b.c(cursor, "msgIdToReply");
            final int _cursorIndexOfNotification = androidx.room.y.b.c(cursor, "notified");
            final int _cursorIndexOfServerDelivered = androidx.room.y.b.c(cursor, "serverDelivered");
            final int _cursorIndexOfIsEdited = androidx.room.y.b.c(cursor, "isEdited");
            final int _cursorIndexOfIsDeleted = androidx.room.y.b.c(cursor, "isDeleted");
            final int _cursorIndexOfLikeState = androidx.room.y.b.c(cursor, "likeState");
            final int _cursorIndexOfLikes = androidx.room.y.b.c(cursor, "likes");
            final int _cursorIndexOfDislikes = androidx.room.y.b.c(cursor, "dislikes");
            final int _cursorIndexOfViews = androidx.room.y.b.c(cursor, "views");
            final f.e.a<String, FileEntity> _collectionfiles = new f.e.a<String, FileEntity>();
            while (cursor.moveToNext()) {
              final String _tmpKey = cursor.getString(_cursorIndexOfMsgId);
              _collectionfiles.put(_tmpKey, null);
            }
            cursor.moveToPosition(-1);
            __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_collectionfiles);
            final List<Message> _result = new ArrayList<Message>(cursor.getCount());
            while(cursor.moveToNext()) {
              final Message _item;
              final MessageEntity _tmpMessageEntity;
              // The same all-NULL test as the other paged reader decides between a null entity and
              // a fully read one.
              if ((cursor.isNull(_cursorIndexOftsDelivery) && cursor.isNull(_cursorIndexOftsPreparing) && cursor.isNull(_cursorIndexOfsourcePreparing) && cursor.isNull(_cursorIndexOfprogressPreparing) && cursor.isNull(_cursorIndexOfChatWith) && cursor.isNull(_cursorIndexOfMsgFrom) && cursor.isNull(_cursorIndexOfMsgTo) && cursor.isNull(_cursorIndexOfMsgId) && cursor.isNull(_cursorIndexOfDate) && cursor.isNull(_cursorIndexOfMessageText) && cursor.isNull(_cursorIndexOfMsgInfo) && cursor.isNull(_cursorIndexOfExtra) && cursor.isNull(_cursorIndexOfType) && cursor.isNull(_cursorIndexOfIsIncoming) && cursor.isNull(_cursorIndexOfStatusDelivery) && cursor.isNull(_cursorIndexOfStatusPreparing) && cursor.isNull(_cursorIndexOfLinkPreviewUrl) && cursor.isNull(_cursorIndexOfIsGroup) && cursor.isNull(_cursorIndexOfMsgIdToRemove) && cursor.isNull(_cursorIndexOfMsgIdToReply) && cursor.isNull(_cursorIndexOfNotification) && cursor.isNull(_cursorIndexOfServerDelivered) && cursor.isNull(_cursorIndexOfIsEdited) && cursor.isNull(_cursorIndexOfIsDeleted) && cursor.isNull(_cursorIndexOfLikeState) && cursor.isNull(_cursorIndexOfLikes) && cursor.isNull(_cursorIndexOfDislikes) && cursor.isNull(_cursorIndexOfViews))) {
                _tmpMessageEntity = null;
              } else {
                final String _tmpMsgId;
                _tmpMsgId = cursor.getString(_cursorIndexOfMsgId);
                final long _tmpDate;
                _tmpDate = cursor.getLong(_cursorIndexOfDate);
                final String _tmpMessageText;
                _tmpMessageText = cursor.getString(_cursorIndexOfMessageText);
                final String _tmpMsgInfo;
                _tmpMsgInfo = cursor.getString(_cursorIndexOfMsgInfo);
                final String _tmpExtra;
                _tmpExtra = cursor.getString(_cursorIndexOfExtra);
                final int _tmpType;
                _tmpType = cursor.getInt(_cursorIndexOfType);
                final boolean _tmpIsIncoming;
                _tmpIsIncoming = cursor.getInt(_cursorIndexOfIsIncoming) != 0;
                final int _tmpStatusDelivery;
                _tmpStatusDelivery = cursor.getInt(_cursorIndexOfStatusDelivery);
                final int _tmpStatusPreparing;
                _tmpStatusPreparing = cursor.getInt(_cursorIndexOfStatusPreparing);
                final String _tmpLink_preview_url;
                _tmpLink_preview_url = cursor.getString(_cursorIndexOfLinkPreviewUrl);
                final boolean _tmpIsGroup;
                _tmpIsGroup = cursor.getInt(_cursorIndexOfIsGroup) != 0;
                final String _tmpMsgIdToRemove;
                _tmpMsgIdToRemove = cursor.getString(_cursorIndexOfMsgIdToRemove);
                final String _tmpMsgIdToReply;
                _tmpMsgIdToReply = cursor.getString(_cursorIndexOfMsgIdToReply);
                final boolean _tmpNotified;
                _tmpNotified = cursor.getInt(_cursorIndexOfNotification) != 0;
                final boolean _tmpServerDelivered;
                _tmpServerDelivered = cursor.getInt(_cursorIndexOfServerDelivered) != 0;
                final boolean _tmpIsEdited;
                _tmpIsEdited = cursor.getInt(_cursorIndexOfIsEdited) != 0;
                final boolean _tmpIsDeleted;
                _tmpIsDeleted = cursor.getInt(_cursorIndexOfIsDeleted) != 0;
                final int _tmpLikeState;
                _tmpLikeState = cursor.getInt(_cursorIndexOfLikeState);
                final long _tmpLikes;
                _tmpLikes = cursor.getLong(_cursorIndexOfLikes);
                final long _tmpDislikes;
                _tmpDislikes = cursor.getLong(_cursorIndexOfDislikes);
                final long _tmpViews;
                _tmpViews = cursor.getLong(_cursorIndexOfViews);
                _tmpMessageEntity = new MessageEntity(_tmpMsgId,_tmpDate,_tmpMessageText,_tmpMsgInfo,_tmpExtra,_tmpType,_tmpIsIncoming,_tmpStatusDelivery,_tmpStatusPreparing,_tmpLink_preview_url,_tmpIsGroup,_tmpMsgIdToRemove,_tmpMsgIdToReply,_tmpNotified,_tmpServerDelivered,_tmpIsEdited,_tmpIsDeleted,_tmpLikeState,_tmpLikes,_tmpDislikes,_tmpViews);
                _tmpMessageEntity.setTsDelivery(cursor.getLong(_cursorIndexOftsDelivery));
                _tmpMessageEntity.setTsPreparing(cursor.getLong(_cursorIndexOftsPreparing));
                _tmpMessageEntity.setSourcePreparing(cursor.getString(_cursorIndexOfsourcePreparing));
                _tmpMessageEntity.setProgressPreparing(cursor.getInt(_cursorIndexOfprogressPreparing));
                _tmpMessageEntity.setChatWith(cursor.getString(_cursorIndexOfChatWith));
                _tmpMessageEntity.setMsgFrom(cursor.getString(_cursorIndexOfMsgFrom));
                _tmpMessageEntity.setMsgTo(cursor.getString(_cursorIndexOfMsgTo));
              }
              // Each row is paired with the FileEntity loaded for its msgId, or with null when it
              // has no file row.
              final FileEntity _tmpFilesCollectionFileEntity = _collectionfiles.get(cursor.getString(_cursorIndexOfMsgId));
              _item = new Message(_tmpMessageEntity,_tmpFilesCollectionFileEntity);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }


  /**
   * Maps a query supplied by the caller to MessageView rows. No files loader runs here, because
   * the file_* and source_* values arrive as columns of the query itself. Every index is compared
   * with -1, so a query may leave columns out, and the matching fields then take null, 0 or false.
   * The table array lists `messages` and `files`, the tables those values come from.
   */
  @Override
  public f.t.d.b<Integer, MessageView> getChatViewMessagesByIDWithFilter(final f.v.a.e_2 _internalQuery) {
    return new f.t.d.b<Integer, MessageView>() {
      @Override
      public androidx.room.x.a<MessageView> create() {
        return new androidx.room.x.a<MessageView>(__db, _internalQuery, false, new String[]{"messages","files"}) {
          @Override
          protected List<MessageView> convertRows(Cursor cursor) {
            final int _cursorIndexOfMsgId = androidx.room.y.b.b(cursor, "msgId");
            final int _cursorIndexOfDate = androidx.room.y.b.b(cursor, "date");
            final int _cursorIndexOfMessageText = androidx.room.y.b.b(cursor, "message_text");
            final int _cursorIndexOfMsgInfo = androidx.room.y.b.b(cursor, "msg_info");
            final int _cursorIndexOfType = androidx.room.y.b.b(cursor, "type");
            final int _cursorIndexOfChatWith = androidx.room.y.b.b(cursor, "chat_with");
            final int _cursorIndexOfMsgFrom = androidx.room.y.b.b(cursor, "msg_from");
            final int _cursorIndexOfMsgTo = androidx.room.y.b.b(cursor, "msg_to");
            final int _cursorIndexOfIsIncoming = androidx.room.y.b.b(cursor, "is_incoming");
            final int _cursorIndexOfIsEdited = androidx.room.y.b.b(cursor, "isEdited");
            final int _cursorIndexOfStatusDelivery = androidx.room.y.b.b(cursor, "statusDelivery");
            final int _cursorIndexOfStatusPreparing = androidx.room.y.b.b(cursor, "statusPreparing");
            final int _cursorIndexOfIsGroup = androidx.room.y.b.b(cursor, "isGroup");
            final int _cursorIndexOfMsgIdToReply = androidx.room.y.b.b(cursor, "msgIdToReply");
            final int _cursorIndexOfProgressPreparing = androidx.room.y.b.b(cursor, "progressPreparing");
            final int _cursorIndexOfFileId = androidx.room.y.b.b(cursor, "file_id");
            final int _cursorIndexOfFileType = androidx.room.y.b.b(cursor, "file_type");
            final int _cursorIndexOfFileName = androidx.room.y.b.b(cursor, "file_name");
            final int _cursorIndexOfFileSize = androidx.room.y.b.b(cursor, "file_size");
            final int _cursorIndexOfFileLocalPath = androidx.room.y.b.b(cursor, "file_local_path");
            final int _cursorIndexOfFileRemotePath = androidx.room.y.b.b(cursor, "file_remote_path");
            final int _cursorIndexOfFileBase64 = androidx.room.y.b.b(cursor, "file_base_64");
            final int _cursorIndexOfFileIsDownloaded = androidx.room.y.b.b(cursor, "file_is_downloaded");
            final int _cursorIndexOfSourceId = androidx.room.y.b.b(cursor, "source_id");
            final int _cursorIndexOfSourceType = androidx.room.y.b.b(cursor, "source_type");
            final int _cursorIndexOfSourceMsgFrom = androidx.room.y.b.b(cursor, "source_msg_from");
            final int _cursorIndexOfSourceMessageText = androidx.room.y.b.b(cursor, "source_message_text");
            final int _cursorIndexOfSourceMsgInfo = androidx.room.y.b.b(cursor, "source_msg_info");
            final int _cursorIndexOfSourceFileLocalPath = androidx.room.y.b.b(cursor, "source_file_local_path");
            final int _cursorIndexOfSourceFileBase64 = androidx.room.y.b.b(cursor, "source_file_base_64");
            final int _cursorIndexOfSourceFileId = androidx.room.y.b.b(cursor, "source_file_id");
            // One MessageView per row, in the order the caller's query returns them, with no
            // second pass and no rewind.
            final List<MessageView> _result = new ArrayList<MessageView>(cursor.getCount());
            while (cursor.moveToNext()) {
              final MessageView _item;
              final String _tmpMsgId;
              if (_cursorIndexOfMsgId == -1) {
                _tmpMsgId = null;
              } else {
                _tmpMsgId = cursor.getString(_cursorIndexOfMsgId);
              }
              // date is a nullable Long here, unlike MessageEntity's primitive field. An absent
              // column and an SQL NULL both give null rather than 0.
              final Long _tmpDate;
              if (_cursorIndexOfDate == -1 || cursor.isNull(_cursorIndexOfDate)) {
                _tmpDate = null;
              } else {
                _tmpDate = cursor.getLong(_cursorIndexOfDate);
              }
              final String _tmpMessageText;
              if (_cursorIndexOfMessageText == -1) {
                _tmpMessageText = null;
              } else {
                _tmpMessageText = cursor.getString(_cursorIndexOfMessageText);
              }
              final String _tmpMsgInfo;
              if (_cursorIndexOfMsgInfo == -1) {
                _tmpMsgInfo = null;
              } else {
                _tmpMsgInfo = cursor.getString(_cursorIndexOfMsgInfo);
              }
              final int _tmpType;
              if (_cursorIndexOfType == -1) {
                _tmpType = 0;
              } else {
                _tmpType = cursor.getInt(_cursorIndexOfType);
              }
              final String _tmpChatWith;
              if (_cursorIndexOfChatWith == -1) {
                _tmpChatWith = null;
              } else {
                _tmpChatWith = cursor.getString(_cursorIndexOfChatWith);
              }
              final String _tmpMsgFrom;
              if (_cursorIndexOfMsgFrom == -1) {
                _tmpMsgFrom = null;
              } else {
                _tmpMsgFrom = cursor.getString(_cursorIndexOfMsgFrom);
              }
              final String _tmpMsgTo;
              if (_cursorIndexOfMsgTo == -1) {
                _tmpMsgTo = null;
              } else {
                _tmpMsgTo = cursor.getString(_cursorIndexOfMsgTo);
              }
              final boolean _tmpIsIncoming;
              // Booleans are read through an int. An absent column counts as 0 and therefore as
              // false, and any non-zero value counts as true.
              final int _tmp;
              if (_cursorIndexOfIsIncoming == -1) {
                _tmp = 0;
              } else {
                _tmp = cursor.getInt(_cursorIndexOfIsIncoming);
              }
              _tmpIsIncoming = _tmp != 0;
              final boolean _tmpIsEdited;
              final int _tmp_1;
              if (_cursorIndexOfIsEdited == -1) {
                _tmp_1 = 0;
              } else {
                _tmp_1 = cursor.getInt(_cursorIndexOfIsEdited);
              }
              _tmpIsEdited = _tmp_1 != 0;
              final int _tmpStatusDelivery;
              if (_cursorIndexOfStatusDelivery == -1) {
                _tmpStatusDelivery = 0;
              } else {
                _tmpStatusDelivery = cursor.getInt(_cursorIndexOfStatusDelivery);
              }
              final int _tmpStatusPreparing;
              if (_cursorIndexOfStatusPreparing == -1) {
                _tmpStatusPreparing = 0;
              } else {
                _tmpStatusPreparing = cursor.getInt(_cursorIndexOfStatusPreparing);
              }
              final boolean _tmpIsGroup;
              final int _tmp_2;
              if (_cursorIndexOfIsGroup == -1) {
                _tmp_2 = 0;
              } else {
                _tmp_2 = cursor.getInt(_cursorIndexOfIsGroup);
              }
              _tmpIsGroup = _tmp_2 != 0;
              final String _tmpMsgIdToReply;
              if (_cursorIndexOfMsgIdToReply == -1) {
                _tmpMsgIdToReply = null;
              } else {
                _tmpMsgIdToReply = cursor.getString(_cursorIndexOfMsgIdToReply);
              }
              final int _tmpProgressPreparing;
              if (_cursorIndexOfProgressPreparing == -1) {
                _tmpProgressPreparing = 0;
              } else {
                _tmpProgressPreparing = cursor.getInt(_cursorIndexOfProgressPreparing);
              }
              final String _tmpFileId;
              if (_cursorIndexOfFileId == -1) {
                _tmpFileId = null;
              } else {
                _tmpFileId = cursor.getString(_cursorIndexOfFileId);
              }
              final String _tmpFileType;
              if (_cursorIndexOfFileType == -1) {
                _tmpFileType = null;
              } else {
                _tmpFileType = cursor.getString(_cursorIndexOfFileType);
              }
              final String _tmpFileName;
              if (_cursorIndexOfFileName == -1) {
                _tmpFileName = null;
              } else {
                _tmpFileName = cursor.getString(_cursorIndexOfFileName);
              }
              final Long _tmpFileSize;
              // The file size stays null when the column is absent or NULL, so a message with no
              // file can be told apart from a file of size 0.
              if (_cursorIndexOfFileSize == -1 || cursor.isNull(_cursorIndexOfFileSize)) {
                _tmpFileSize = null;
              } else {
                _tmpFileSize = cursor.getLong(_cursorIndexOfFileSize);
              }
              final String _tmpFileLocalPath;
              if (_cursorIndexOfFileLocalPath == -1) {
                _tmpFileLocalPath = null;
              } else {
                _tmpFileLocalPath = cursor.getString(_cursorIndexOfFileLocalPath);
              }
              final String _tmpFileRemotePath;
              if (_cursorIndexOfFileRemotePath == -1) {
                _tmpFileRemotePath = null;
              } else {
                _tmpFileRemotePath = cursor.getString(_cursorIndexOfFileRemotePath);
              }
              final String _tmpFileBase64;
              if (_cursorIndexOfFileBase64 == -1) {
                _tmpFileBase64 = null;
              } else {
                _tmpFileBase64 = cursor.getString(_cursorIndexOfFileBase64);
              }
              final Boolean _tmpFileIsDownloaded;
              // Three-state flag: an absent column or NULL gives null, 0 gives false, and any
              // other value gives true. A message with no joined file row therefore reports null
              // rather than false.
              final Integer _tmp_3;
              if (_cursorIndexOfFileIsDownloaded == -1) {
                _tmp_3 = null;
              } else {
                if (cursor.isNull(_cursorIndexOfFileIsDownloaded)) {
                  _tmp_3 = null;
                } else {
                  _tmp_3 = cursor.getInt(_cursorIndexOfFileIsDownloaded);
                }
              }
              if (_tmp_3 == null) {
                _tmpFileIsDownloaded = null;
              } else {
                _tmpFileIsDownloaded = _tmp_3 != 0;
              }
              final String _tmpSourceId;
              if (_cursorIndexOfSourceId == -1) {
                _tmpSourceId = null;
              } else {
                _tmpSourceId = cursor.getString(_cursorIndexOfSourceId);
              }
              // sourceType is a primitive int, so an absent column reads as 0. The other source_*
              // values are strings and read as null.
              final int _tmpSourceType;
              if (_cursorIndexOfSourceType == -1) {
                _tmpSourceType = 0;
              } else {
                _tmpSourceType = cursor.getInt(_cursorIndexOfSourceType);
              }
              final String _tmpSourceMsgFrom;
              if (_cursorIndexOfSourceMsgFrom == -1) {
                _tmpSourceMsgFrom = null;
              } else {
                _tmpSourceMsgFrom = cursor.getString(_cursorIndexOfSourceMsgFrom);
              }
              final String _tmpSourceMessageText;
              if (_cursorIndexOfSourceMessageText == -1) {
                _tmpSourceMessageText = null;
              } else {
                _tmpSourceMessageText = cursor.getString(_cursorIndexOfSourceMessageText);
              }
              final String _tmpSourceMsgInfo;
              if (_cursorIndexOfSourceMsgInfo == -1) {
                _tmpSourceMsgInfo = null;
              } else {
                _tmpSourceMsgInfo = cursor.getString(_cursorIndexOfSourceMsgInfo);
              }
              final String _tmpSourceFileLocalPath;
              if (_cursorIndexOfSourceFileLocalPath == -1) {
                _tmpSourceFileLocalPath = null;
              } else {
                _tmpSourceFileLocalPath = cursor.getString(_cursorIndexOfSourceFileLocalPath);
              }
              final String _tmpSourceFileBase64;
              if (_cursorIndexOfSourceFileBase64 == -1) {
                _tmpSourceFileBase64 = null;
              } else {
                _tmpSourceFileBase64 = cursor.getString(_cursorIndexOfSourceFileBase64);
              }
              final String _tmpSourceFileId;
              if (_cursorIndexOfSourceFileId == -1) {
                _tmpSourceFileId = null;
              } else {
                _tmpSourceFileId = cursor.getString(_cursorIndexOfSourceFileId);
              }
              // 31 values in MessageView's constructor order. Any change to the column reads above
              // or to that constructor has to keep the two in step.
              _item = new MessageView(_tmpMsgId,_tmpDate,_tmpMessageText,_tmpMsgInfo,_tmpType,_tmpChatWith,_tmpMsgFrom,_tmpMsgTo,_tmpIsIncoming,_tmpIsEdited,_tmpStatusDelivery,_tmpStatusPreparing,_tmpIsGroup,_tmpMsgIdToReply,_tmpProgressPreparing,_tmpFileId,_tmpFileType,_tmpFileName,_tmpFileSize,_tmpFileLocalPath,_tmpFileRemotePath,_tmpFileBase64,_tmpFileIsDownloaded,_tmpSourceId,_tmpSourceType,_tmpSourceMsgFrom,_tmpSourceMessageText,_tmpSourceMsgInfo,_tmpSourceFileLocalPath,_tmpSourceFileBase64,_tmpSourceFileId);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Returns the chat_with of one message, or null. The SELECT has a single column, so it is read
   * at index 0.
   */
  @Override
  public String getConversationIdByMsgId(final String msgId) {
    final String _sql = "SELECT chat_with FROM messages WHERE msgId = ?";
    final p_2 _statement = p_2.d(_sql, 1);
    int _argIndex = 1;
    if (msgId == null) {
      _statement.P0(_argIndex);
    } else {
      _statement.E(_argIndex, msgId);
    }
    __db.assertNotSuspendingTransaction();
    final String _result;
    final Cursor _cursor = androidx.room.y.c.b(__db, _statement, false, null);
    try {
      // A msgId with no row and a row whose chat_with is NULL both return null, so callers cannot
      // tell the two cases apart from the result.
      if (_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
    } finally {
      _cursor.close();
      _statement.i();
    }
    return _result;
  }

  /**
   * Returns one message whose statusPreparing equals status, together with its file, or null when
   * none matches. With LIMIT 1 and no ORDER BY, SQL does not fix which of several matching rows
   * comes back.
   */
  @Override
  public Message getFirstMessageByStatus(final int status) {
    final String _sql = "SELECT * FROM messages WHERE statusPreparing = ? LIMIT 1";
    final p_2 _statement = p_2.d(_sql, 1);
    int _argIndex = 1;
    _statement.i0(_argIndex, status);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.y.c.b(__db, _statement, true, null);
    try {
      // Column positions are looked up once, before any row is read; both passes then use these
      // ints for every row.
      final int _cursorIndexOfTsDelivery = androidx.room.y.b.c(_cursor, "tsDelivery");
      final int _cursorIndexOfTsPreparing = androidx.room.y.b.c(_cursor, "tsPreparing");
      final int _cursorIndexOfSourcePreparing = androidx.room.y.b.c(_cursor, "sourcePreparing");
      final int _cursorIndexOfProgressPreparing = androidx.room.y.b.c(_cursor, "progressPreparing");
      final int _cursorIndexOfChatWith = androidx.room.y.b.c(_cursor, "chat_with");
      final int _cursorIndexOfMsgFrom = androidx.room.y.b.c(_cursor, "msg_from");
      final int _cursorIndexOfMsgTo = androidx.room.y.b.c(_cursor, "msg_to");
      final int _cursorIndexOfMsgId = androidx.room.y.b.c(_cursor, "msgId");
      final int _cursorIndexOfDate = androidx.room.y.b.c(_cursor, "date");
      final int _cursorIndexOfMessageText = androidx.room.y.b.c(_cursor, "message_text");
      final int _cursorIndexOfMsgInfo = androidx.room.y.b.c(_cursor, "msg_info");
      final int _cursorIndexOfExtra = androidx.room.y.b.c(_cursor, "extra");
      final int _cursorIndexOfType = androidx.room.y.b.c(_cursor, "type");
      final int _cursorIndexOfIsIncoming = androidx.room.y.b.c(_cursor, "is_incoming");
      final int _cursorIndexOfStatusDelivery = androidx.room.y.b.c(_cursor, "statusDelivery");
      final int _cursorIndexOfStatusPreparing = androidx.room.y.b.c(_cursor, "statusPreparing");
      final int _cursorIndexOfLinkPreviewUrl = androidx.room.y.b.c(_cursor, "link_preview_url");
      final int _cursorIndexOfIsGroup = androidx.room.y.b.c(_cursor, "isGroup");
      final int _cursorIndexOfMsgIdToRemove = androidx.room.y.b.c(_cursor, "msgIdToRemove");
      final int _cursorIndexOfMsgIdToReply = androidx.room.y.b.c(_cursor, "msgIdToReply");
      final int _cursorIndexOfNotified = androidx.room.y.b.c(_cursor, "notified");
      final int _cursorIndexOfServerDelivered = androidx.room.y.b.c(_cursor, "serverDelivered");
      final int _cursorIndexOfIsEdited = androidx.room.y.b.c(_cursor, "isEdited");
      final int _cursorIndexOfIsDeleted = androidx.room.y.b.c(_cursor, "isDeleted");
      final int _cursorIndexOfLikeState = androidx.room.y.b.c(_cursor, "likeState");
      final int _cursorIndexOfLikes = androidx.room.y.b.c(_cursor, "likes");
      final int _cursorIndexOfDislikes = androidx.room.y.b.c(_cursor, "dislikes");
      final int _cursorIndexOfViews = androidx.room.y.b.c(_cursor, "views");
      // Collects msgIds for the files loader even though LIMIT 1 leaves at most one. The
      // containsKey check keeps an id from being put twice.
      final f.e.a<String, FileEntity> _collectionFiles = new f.e.a<String, FileEntity>();
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfMsgId);
        if (!_collectionFiles.containsKey(_tmpKey)) {
          _collectionFiles.put(_tmpKey, null);
        }
      }
      // Rewinds, loads the file for the collected id, then reads the single row again with
      // moveToFirst. An empty cursor makes moveToFirst return false and the result null.
      _cursor.moveToPosition(-1);
      __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_collectionFiles);
      final Message _result;
      if (_cursor.moveToFirst()) {
        final MessageEntity _tmpMessageEntity;
        // Builds the entity unless all 28 columns are NULL; in that case the Message carries a
        // null entity.
        if (!(_cursor.isNull(_cursorIndexOfTsDelivery) && _cursor.isNull(_cursorIndexOfTsPreparing) && _cursor.isNull(_cursorIndexOfSourcePreparing) && _cursor.isNull(_cursorIndexOfProgressPreparing) && _cursor.isNull(_cursorIndexOfChatWith) && _cursor.isNull(_cursorIndexOfMsgFrom) && _cursor.isNull(_cursorIndexOfMsgTo) && _cursor.isNull(_cursorIndexOfMsgId) && _cursor.isNull(_cursorIndexOfDate) && _cursor.isNull(_cursorIndexOfMessageText) && _cursor.isNull(_cursorIndexOfMsgInfo) && _cursor.isNull(_cursorIndexOfExtra) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfIsIncoming) && _cursor.isNull(_cursorIndexOfStatusDelivery) && _cursor.isNull(_cursorIndexOfStatusPreparing) && _cursor.isNull(_cursorIndexOfLinkPreviewUrl) && _cursor.isNull(_cursorIndexOfIsGroup) && _cursor.isNull(_cursorIndexOfMsgIdToRemove) && _cursor.isNull(_cursorIndexOfMsgIdToReply) && _cursor.isNull(_cursorIndexOfNotified) && _cursor.isNull(_cursorIndexOfServerDelivered) && _cursor.isNull(_cursorIndexOfIsEdited) && _cursor.isNull(_cursorIndexOfIsDeleted) && _cursor.isNull(_cursorIndexOfLikeState) && _cursor.isNull(_cursorIndexOfLikes) && _cursor.isNull(_cursorIndexOfDislikes) && _cursor.isNull(_cursorIndexOfViews))) {
          final String _tmpMsgId;
          _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
          final long _tmpDate;
          _tmpDate = _cursor.getLong(_cursorIndexOfDate);
          final String _tmpMessageText;
          _tmpMessageText = _cursor.getString(_cursorIndexOfMessageText);
          final String _tmpMsgInfo;
          _tmpMsgInfo = _cursor.getString(_cursorIndexOfMsgInfo);
          final String _tmpExtra;
          _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
          final int _tmpType;
          _tmpType = _cursor.getInt(_cursorIndexOfType);
          final boolean _tmpIsIncoming;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfIsIncoming);
          // is_incoming is stored as 1 or 0 by the insert adapter, and any non-zero value reads
          // back as true here.
          _tmpIsIncoming = _tmp != 0;
          final int _tmpStatusDelivery;
          _tmpStatusDelivery = _cursor.getInt(_cursorIndexOfStatusDelivery);
          final int _tmpStatusPreparing;
          _tmpStatusPreparing = _cursor.getInt(_cursorIndexOfStatusPreparing);
          final String _tmpLinkPreviewUrl;
          _tmpLinkPreviewUrl = _cursor.getString(_cursorIndexOfLinkPreviewUrl);
          final boolean _tmpIsGroup;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsGroup);
          _tmpIsGroup = _tmp_1 != 0;
          final String _tmpMsgIdToRemove;
          _tmpMsgIdToRemove = _cursor.getString(_cursorIndexOfMsgIdToRemove);
          final String _tmpMsgIdToReply;
          _tmpMsgIdToReply = _cursor.getString(_cursorIndexOfMsgIdToReply);
          final boolean _tmpNotified;
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfNotified);
          _tmpNotified = _tmp_2 != 0;
          final boolean _tmpServerDelivered;
          final int _tmp_3;
          _tmp_3 = _cursor.getInt(_cursorIndexOfServerDelivered);
          _tmpServerDelivered = _tmp_3 != 0;
          final boolean _tmpIsEdited;
          final int _tmp_4;
          _tmp_4 = _cursor.getInt(_cursorIndexOfIsEdited);
          _tmpIsEdited = _tmp_4 != 0;
          final boolean _tmpIsDeleted;
          final int _tmp_5;
          _tmp_5 = _cursor.getInt(_cursorIndexOfIsDeleted);
          _tmpIsDeleted = _tmp_5 != 0;
          final int _tmpLikeState;
          _tmpLikeState = _cursor.getInt(_cursorIndexOfLikeState);
          final long _tmpLikes;
          _tmpLikes = _cursor.getLong(_cursorIndexOfLikes);
          final long _tmpDislikes;
          _tmpDislikes = _cursor.getLong(_cursorIndexOfDislikes);
          final long _tmpViews;
          _tmpViews = _cursor.getLong(_cursorIndexOfViews);
          _tmpMessageEntity = new MessageEntity(_tmpMsgId,_tmpDate,_tmpMessageText,_tmpMsgInfo,_tmpExtra,_tmpType,_tmpIsIncoming,_tmpStatusDelivery,_tmpStatusPreparing,_tmpLinkPreviewUrl,_tmpIsGroup,_tmpMsgIdToRemove,_tmpMsgIdToReply,_tmpNotified,_tmpServerDelivered,_tmpIsEdited,_tmpIsDeleted,_tmpLikeState,_tmpLikes,_tmpDislikes,_tmpViews);
          _tmpMessageEntity.setTsDelivery(_cursor.getLong(_cursorIndexOfTsDelivery));
          _tmpMessageEntity.setTsPreparing(_cursor.getLong(_cursorIndexOfTsPreparing));
          _tmpMessageEntity.setSourcePreparing(_cursor.getString(_cursorIndexOfSourcePreparing));
          _tmpMessageEntity.setProgressPreparing(_cursor.getInt(_cursorIndexOfProgressPreparing));
          _tmpMessageEntity.setChatWith(_cursor.getString(_cursorIndexOfChatWith));
          _tmpMessageEntity.setMsgFrom(_cursor.getString(_cursorIndexOfMsgFrom));
          _tmpMessageEntity.setMsgTo(_cursor.getString(_cursorIndexOfMsgTo));
        } else {
          _tmpMessageEntity = null;
        }
        final String _tmpKey_1;
        _tmpKey_1 = _cursor.getString(_cursorIndexOfMsgId);
        final FileEntity _tmpFileEntity;
        // The file, if any, is matched by the same msgId column used in the first pass.
        _tmpFileEntity = _collectionFiles.get(_tmpKey_1);
        _result = new Message(_tmpMessageEntity,_tmpFileEntity);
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
   * LiveData of every row in `messages` as plain MessageEntity objects, with no files loaded and
   * no filter, so soft-deleted rows are included. The statement is built once outside the Callable
   * and reused by every call(). finalize runs only when the Callable itself is garbage-collected.
   */
  @Override
  public LiveData<List<MessageEntity>> getLDAllMessages() {
    final String _sql = "SELECT * FROM messages";
    final p_2 _statement = p_2.d(_sql, 0);
    return __db.getInvalidationTracker().d(new String[]{"messages"}, false, new Callable<List<MessageEntity>>() {
      @Override
      protected void finalize() {
        _statement.i();
      }

      @Override
      public List<MessageEntity> call() {
        // Each call opens a new cursor, maps all rows and closes the cursor in finally. No rewind
        // is needed, since there is only one pass.
        final Cursor _cursor = androidx.room.y.c.b(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTsDelivery = androidx.room.y.b.c(_cursor, "tsDelivery");
          final int _cursorIndexOfTsPreparing = androidx.room.y.b.c(_cursor, "tsPreparing");
          final int _cursorIndexOfSourcePreparing = androidx.room.y.b.c(_cursor, "sourcePreparing");
          final int _cursorIndexOfProgressPreparing = androidx.room.y.b.c(_cursor, "progressPreparing");
          final int _cursorIndexOfChatWith = androidx.room.y.b.c(_cursor, "chat_with");
          final int _cursorIndexOfMsgFrom = androidx.room.y.b.c(_cursor, "msg_from");
          final int _cursorIndexOfMsgTo = androidx.room.y.b.c(_cursor, "msg_to");
          final int _cursorIndexOfMsgId = androidx.room.y.b.c(_cursor, "msgId");
          final int _cursorIndexOfDate = androidx.room.y.b.c(_cursor, "date");
          final int _cursorIndexOfMessageText = androidx.room.y.b.c(_cursor, "message_text");
          final int _cursorIndexOfMsgInfo = androidx.room.y.b.c(_cursor, "msg_info");
          final int _cursorIndexOfExtra = androidx.room.y.b.c(_cursor, "extra");
          final int _cursorIndexOfType = androidx.room.y.b.c(_cursor, "type");
          final int _cursorIndexOfIsIncoming = androidx.room.y.b.c(_cursor, "is_incoming");
          final int _cursorIndexOfStatusDelivery = androidx.room.y.b.c(_cursor, "statusDelivery");
          final int _cursorIndexOfStatusPreparing = androidx.room.y.b.c(_cursor, "statusPreparing");
          final int _cursorIndexOfLinkPreviewUrl = androidx.room.y.b.c(_cursor, "link_preview_url");
          final int _cursorIndexOfIsGroup = androidx.room.y.b.c(_cursor, "isGroup");
          final int _cursorIndexOfMsgIdToRemove = androidx.room.y.b.c(_cursor, "msgIdToRemove");
          final int _cursorIndexOfMsgIdToReply = androidx.room.y.b.c(_cursor, "msgIdToReply");
          final int _cursorIndexOfNotified = androidx.room.y.b.c(_cursor, "notified");
          final int _cursorIndexOfServerDelivered = androidx.room.y.b.c(_cursor, "serverDelivered");
          final int _cursorIndexOfIsEdited = androidx.room.y.b.c(_cursor, "isEdited");
          final int _cursorIndexOfIsDeleted = androidx.room.y.b.c(_cursor, "isDeleted");
          final int _cursorIndexOfLikeState = androidx.room.y.b.c(_cursor, "likeState");
          final int _cursorIndexOfLikes = androidx.room.y.b.c(_cursor, "likes");
          final int _cursorIndexOfDislikes = androidx.room.y.b.c(_cursor, "dislikes");
          final int _cursorIndexOfViews = androidx.room.y.b.c(_cursor, "views");
          // The list is presized to the row count. Each row becomes one MessageEntity from the 21
          // constructor values followed by the seven setters.
          final List<MessageEntity> _result = new ArrayList<MessageEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MessageEntity _item;
            final String _tmpMsgId;
            _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final String _tmpMessageText;
            _tmpMessageText = _cursor.getString(_cursorIndexOfMessageText);
            final String _tmpMsgInfo;
            _tmpMsgInfo = _cursor.getString(_cursorIndexOfMsgInfo);
            final String _tmpExtra;
            _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final boolean _tmpIsIncoming;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsIncoming);
            _tmpIsIncoming = _tmp != 0;
            final int _tmpStatusDelivery;
            _tmpStatusDelivery = _cursor.getInt(_cursorIndexOfStatusDelivery);
            final int _tmpStatusPreparing;
            _tmpStatusPreparing = _cursor.getInt(_cursorIndexOfStatusPreparing);
            final String _tmpLinkPreviewUrl;
            _tmpLinkPreviewUrl = _cursor.getString(_cursorIndexOfLinkPreviewUrl);
            final boolean _tmpIsGroup;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsGroup);
            _tmpIsGroup = _tmp_1 != 0;
            final String _tmpMsgIdToRemove;
            _tmpMsgIdToRemove = _cursor.getString(_cursorIndexOfMsgIdToRemove);
            final String _tmpMsgIdToReply;
            _tmpMsgIdToReply = _cursor.getString(_cursorIndexOfMsgIdToReply);
            final boolean _tmpNotified;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfNotified);
            _tmpNotified = _tmp_2 != 0;
            final boolean _tmpServerDelivered;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfServerDelivered);
            _tmpServerDelivered = _tmp_3 != 0;
            final boolean _tmpIsEdited;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsEdited);
            _tmpIsEdited = _tmp_4 != 0;
            final boolean _tmpIsDeleted;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsDeleted);
            _tmpIsDeleted = _tmp_5 != 0;
            final int _tmpLikeState;
            _tmpLikeState = _cursor.getInt(_cursorIndexOfLikeState);
            final long _tmpLikes;
            _tmpLikes = _cursor.getLong(_cursorIndexOfLikes);
            final long _tmpDislikes;
            _tmpDislikes = _cursor.getLong(_cursorIndexOfDislikes);
            final long _tmpViews;
            _tmpViews = _cursor.getLong(_cursorIndexOfViews);
            _item = new MessageEntity(_tmpMsgId,_tmpDate,_tmpMessageText,_tmpMsgInfo,_tmpExtra,_tmpType,_tmpIsIncoming,_tmpStatusDelivery,_tmpStatusPreparing,_tmpLinkPreviewUrl,_tmpIsGroup,_tmpMsgIdToRemove,_tmpMsgIdToReply,_tmpNotified,_tmpServerDelivered,_tmpIsEdited,_tmpIsDeleted,_tmpLikeState,_tmpLikes,_tmpDislikes,_tmpViews);
            _item.setTsDelivery(_cursor.getLong(_cursorIndexOfTsDelivery));
            _item.setTsPreparing(_cursor.getLong(_cursorIndexOfTsPreparing));
            _item.setSourcePreparing(_cursor.getString(_cursorIndexOfSourcePreparing));
            _item.setProgressPreparing(_cursor.getInt(_cursorIndexOfProgressPreparing));
            _item.setChatWith(_cursor.getString(_cursorIndexOfChatWith));
            _item.setMsgFrom(_cursor.getString(_cursorIndexOfMsgFrom));
            _item.setMsgTo(_cursor.getString(_cursorIndexOfMsgTo));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }


    /**
     * LiveData of one conversation's messages with one type left out, ordered by date ascending
     * and each paired with its file. There is no isDeleted filter, so soft-deleted messages stay
     * in this list. convId is bound at position 1 and excludedType at position 2.
     */
    @Override
    public LiveData<List<Message>> getLDMessagesByConvIdWithFilterInternal(String convId, int excludedType) {
        final String _sql = "SELECT * FROM messages WHERE chat_with = ? AND type != ? ORDER BY date";
        final p_2 _statement = p_2.d(_sql, 2);
        int _argIndex = 1;
        if (convId == null) {
            _statement.P0(_argIndex);
        } else {
            _statement.E(_argIndex, convId);
        }
        _argIndex = 2;
        _statement.i0(_argIndex, excludedType);
        return __db.getInvalidationTracker().d(new String[]{"files","messages"}, false, new Callable<List<Message>>() {
            @Override
            protected void finalize() {
                _statement.i();
            }
            @Override
            public List<Message> call() throws Exception {
                // One cursor per call() serves both passes, and it is closed in finally whether or
                // not the mapping succeeds.
                final Cursor _cursor = androidx.room.y.c.b(__db, _statement, true, null);
                try {
                    final int _cursorIndexOfTsDelivery = androidx.room.y.b.c(_cursor, "tsDelivery");
                    final int _cursorIndexOfTsPreparing = androidx.room.y.b.c(_cursor, "tsPreparing");
                    final int _cursorIndexOfSourcePreparing = androidx.room.y.b.c(_cursor, "sourcePreparing");
                    final int _cursorIndexOfProgressPreparing = androidx.room.y.b.c(_cursor, "progressPreparing");
                    final int _cursorIndexOfChatWith = androidx.room.y.b.c(_cursor, "chat_with");
                    final int _cursorIndexOfMsgFrom = androidx.room.y.b.c(_cursor, "msg_from");
                    final int _cursorIndexOfMsgTo = androidx.room.y.b.c(_cursor, "msg_to");
                    final int _cursorIndexOfMsgId = androidx.room.y.b.c(_cursor, "msgId");
                    final int _cursorIndexOfDate = androidx.room.y.b.c(_cursor, "date");
                    final int _cursorIndexOfMessageText = androidx.room.y.b.c(_cursor, "message_text");
                    final int _cursorIndexOfMsgInfo = androidx.room.y.b.c(_cursor, "msg_info");
                    final int _cursorIndexOfExtra = androidx.room.y.b.c(_cursor, "extra");
                    final int _cursorIndexOfType = androidx.room.y.b.c(_cursor, "type");
                    final int _cursorIndexOfIsIncoming = androidx.room.y.b.c(_cursor, "is_incoming");
                    final int _cursorIndexOfStatusDelivery = androidx.room.y.b.c(_cursor, "statusDelivery");
                    final int _cursorIndexOfStatusPreparing = androidx.room.y.b.c(_cursor, "statusPreparing");
                    final int _cursorIndexOfLinkPreviewUrl = androidx.room.y.b.c(_cursor, "link_preview_url");
                    final int _cursorIndexOfIsGroup = androidx.room.y.b.c(_cursor, "isGroup");
                    final int _cursorIndexOfMsgIdToRemove = androidx.room.y.b.c(_cursor, "msgIdToRemove");
                    final int _cursorIndexOfMsgIdToReply = androidx.room.y.b.c(_cursor, "msgIdToReply");
                    final int _cursorIndexOfNotified = androidx.room.y.b.c(_cursor, "notified");
                    final int _cursorIndexOfServerDelivered = androidx.room.y.b.c(_cursor, "serverDelivered");
                    final int _cursorIndexOfIsEdited = androidx.room.y.b.c(_cursor, "isEdited");
                    final int _cursorIndexOfIsDeleted = androidx.room.y.b.c(_cursor, "isDeleted");
                    final int _cursorIndexOfLikeState = androidx.room.y.b.c(_cursor, "likeState");
                    final int _cursorIndexOfLikes = androidx.room.y.b.c(_cursor, "likes");
                    final int _cursorIndexOfDislikes = androidx.room.y.b.c(_cursor, "dislikes");
                    final int _cursorIndexOfViews = androidx.room.y.b.c(_cursor, "views");
                    final f.e.a<String, FileEntity> _collectionfiles = new f.e.a<String, FileEntity>();
                    while (_cursor.moveToNext()) {
                        final String _key = _cursor.getString(_cursorIndexOfMsgId);
                        // Each id is put only once, so the loader receives one argument per
                        // distinct message.
                        if (!_collectionfiles.containsKey(_key)) {
                            _collectionfiles.put(_key, null);
                        }
                    }
                    // Rewinds to the start before the mapping pass.
                    _cursor.moveToPosition(-1);
                    __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_collectionfiles);
                    final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final MessageEntity _item;
                        // An entity is built unless every column is NULL. Either way a Message is
                        // added, so the list length always equals the row count.
                        if (!(_cursor.isNull(_cursorIndexOfTsDelivery) && _cursor.isNull(_cursorIndexOfTsPreparing) && _cursor.isNull(_cursorIndexOfSourcePreparing) && _cursor.isNull(_cursorIndexOfProgressPreparing) && _cursor.isNull(_cursorIndexOfChatWith) && _cursor.isNull(_cursorIndexOfMsgFrom) && _cursor.isNull(_cursorIndexOfMsgTo) && _cursor.isNull(_cursorIndexOfMsgId) && _cursor.isNull(_cursorIndexOfDate) && _cursor.isNull(_cursorIndexOfMessageText) && _cursor.isNull(_cursorIndexOfMsgInfo) && _cursor.isNull(_cursorIndexOfExtra) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfIsIncoming) && _cursor.isNull(_cursorIndexOfStatusDelivery) && _cursor.isNull(_cursorIndexOfStatusPreparing) && _cursor.isNull(_cursorIndexOfLinkPreviewUrl) && _cursor.isNull(_cursorIndexOfIsGroup) && _cursor.isNull(_cursorIndexOfMsgIdToRemove) && _cursor.isNull(_cursorIndexOfMsgIdToReply) && _cursor.isNull(_cursorIndexOfNotified) && _cursor.isNull(_cursorIndexOfServerDelivered) && _cursor.isNull(_cursorIndexOfIsEdited) && _cursor.isNull(_cursorIndexOfIsDeleted) && _cursor.isNull(_cursorIndexOfLikeState) && _cursor.isNull(_cursorIndexOfLikes) && _cursor.isNull(_cursorIndexOfDislikes) && _cursor.isNull(_cursorIndexOfViews))) {
                            final String _tmpMsgId;
                            _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
                            final long _tmpDate;
                            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                            final String _tmpMessageText;
                            _tmpMessageText = _cursor.getString(_cursorIndexOfMessageText);
                            final String _tmpMsgInfo;
                            _tmpMsgInfo = _cursor.getString(_cursorIndexOfMsgInfo);
                            final String _tmpExtra;
                            _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                            final int _tmpType;
                            _tmpType = _cursor.getInt(_cursorIndexOfType);
                            final boolean _tmpIsIncoming;
                            final int _tmp;
                            _tmp = _cursor.getInt(_cursorIndexOfIsIncoming);
                            _tmpIsIncoming = _tmp != 0;
                            final int _tmpStatusDelivery;
                            _tmpStatusDelivery = _cursor.getInt(_cursorIndexOfStatusDelivery);
                            final int _tmpStatusPreparing;
                            _tmpStatusPreparing = _cursor.getInt(_cursorIndexOfStatusPreparing);
                            final String _tmpLinkPreviewUrl;
                            _tmpLinkPreviewUrl = _cursor.getString(_cursorIndexOfLinkPreviewUrl);
                            final boolean _tmpIsGroup;
                            final int _tmp_1;
                            _tmp_1 = _cursor.getInt(_cursorIndexOfIsGroup);
                            _tmpIsGroup = _tmp_1 != 0;
                            final String _tmpMsgIdToRemove;
                            _tmpMsgIdToRemove = _cursor.getString(_cursorIndexOfMsgIdToRemove);
                            final String _tmpMsgIdToReply;
                            _tmpMsgIdToReply = _cursor.getString(_cursorIndexOfMsgIdToReply);
                            final boolean _tmpNotified;
                            final int _tmp_2;
                            _tmp_2 = _cursor.getInt(_cursorIndexOfNotified);
                            _tmpNotified = _tmp_2 != 0;
                            final boolean _tmpServerDelivered;
                            final int _tmp_3;
                            _tmp_3 = _cursor.getInt(_cursorIndexOfServerDelivered);
                            _tmpServerDelivered = _tmp_3 != 0;
                            final boolean _tmpIsEdited;
                            final int _tmp_4;
                            _tmp_4 = _cursor.getInt(_cursorIndexOfIsEdited);
                            _tmpIsEdited = _tmp_4 != 0;
                            final boolean _tmpIsDeleted;
                            final int _tmp_5;
                            _tmp_5 = _cursor.getInt(_cursorIndexOfIsDeleted);
                            _tmpIsDeleted = _tmp_5 != 0;
                            final int _tmpLikeState;
                            _tmpLikeState = _cursor.getInt(_cursorIndexOfLikeState);
                            final long _tmpLikes;
                            _tmpLikes = _cursor.getLong(_cursorIndexOfLikes);
                            final long _tmpDislikes;
                            _tmpDislikes = _cursor.getLong(_cursorIndexOfDislikes);
                            final long _tmpViews;
                            _tmpViews = _cursor.getLong(_cursorIndexOfViews);
                            _item = new MessageEntity(_tmpMsgId,_tmpDate,_tmpMessageText,_tmpMsgInfo,_tmpExtra,_tmpType,_tmpIsIncoming,_tmpStatusDelivery,_tmpStatusPreparing,_tmpLinkPreviewUrl,_tmpIsGroup,_tmpMsgIdToRemove,_tmpMsgIdToReply,_tmpNotified,_tmpServerDelivered,_tmpIsEdited,_tmpIsDeleted,_tmpLikeState,_tmpLikes,_tmpDislikes,_tmpViews);
                            // The seven setter-backed values are read into named locals and set
                            // right after construction; the result is the same as the inline
                            // setters used elsewhere in this class.
                            final long _tmpTsDelivery;
                            _tmpTsDelivery = _cursor.getLong(_cursorIndexOfTsDelivery);
                            _item.setTsDelivery(_tmpTsDelivery);
                            final long _tmpTsPreparing;
                            _tmpTsPreparing = _cursor.getLong(_cursorIndexOfTsPreparing);
                            _item.setTsPreparing(_tmpTsPreparing);
                            final String _tmpSourcePreparing;
                            _tmpSourcePreparing = _cursor.getString(_cursorIndexOfSourcePreparing);
                            _item.setSourcePreparing(_tmpSourcePreparing);
                            final int _tmpProgressPreparing;
                            _tmpProgressPreparing = _cursor.getInt(_cursorIndexOfProgressPreparing);
                            _item.setProgressPreparing(_tmpProgressPreparing);
                            final String _tmpChatWith;
                            _tmpChatWith = _cursor.getString(_cursorIndexOfChatWith);
                            _item.setChatWith(_tmpChatWith);
                            final String _tmpMsgFrom;
                            _tmpMsgFrom = _cursor.getString(_cursorIndexOfMsgFrom);
                            _item.setMsgFrom(_tmpMsgFrom);
                            final String _tmpMsgTo;
                            _tmpMsgTo = _cursor.getString(_cursorIndexOfMsgTo);
                            _item.setMsgTo(_tmpMsgTo);
                        } else {
                            _item = null;
                        }
                        final FileEntity _tmpFiles;
                        final String _tmpKey;
                        // The file lookup uses the same msgId column as the first pass, so each
                        // message finds the file the loader stored under its id.
                        _tmpKey = _cursor.getString(_cursorIndexOfMsgId);
                        _tmpFiles = _collectionfiles.get(_tmpKey);
                        _result.add(new Message(_item,_tmpFiles));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * LiveData of the messages in one preparing state, with their files. Unlike the other LiveData
     * readers, call() wraps both the messages query and the files query in a transaction, so both
     * are read against the same database state. The statusPreparing values it filters on are
     * written by updateMessagePrepareStatus and setMessagePrepareStateById.
     */
    @Override
    public LiveData<List<Message>> getLDMessagesByPrepareStatusInternal(int status) {
        final String _sql = "SELECT * FROM messages WHERE statusPreparing = ?";
        final p_2 _statement = p_2.d(_sql, 1);
        int _argIndex = 1;
        _statement.i0(_argIndex, status);
        return __db.getInvalidationTracker().d(new String[]{"files","messages"}, true, new Callable<List<Message>>() {
            @Override
            protected void finalize() {
                _statement.i();
            }
            @Override
            public List<Message> call() throws Exception {
                // The transaction begins before the cursor opens. The inner finally closes the
                // cursor and the outer one ends the transaction, in that order.
                __db.beginTransaction();
                try {
                    final Cursor _cursor = androidx.room.y.c.b(__db, _statement, true, null);
                    try {
                        final int _cursorIndexOfTsDelivery = androidx.room.y.b.c(_cursor, "tsDelivery");
                        final int _cursorIndexOfTsPreparing = androidx.room.y.b.c(_cursor, "tsPreparing");
                        final int _cursorIndexOfSourcePreparing = androidx.room.y.b.c(_cursor, "sourcePreparing");
                        final int _cursorIndexOfProgressPreparing = androidx.room.y.b.c(_cursor, "progressPreparing");
                        final int _cursorIndexOfChatWith = androidx.room.y.b.c(_cursor, "chat_with");
                        final int _cursorIndexOfMsgFrom = androidx.room.y.b.c(_cursor, "msg_from");
                        final int _cursorIndexOfMsgTo = androidx.room.y.b.c(_cursor, "msg_to");
                        final int _cursorIndexOfMsgId = androidx.room.y.b.c(_cursor, "msgId");
                        final int _cursorIndexOfDate = androidx.room.y.b.c(_cursor, "date");
                        final int _cursorIndexOfMessageText = androidx.room.y.b.c(_cursor, "message_text");
                        final int _cursorIndexOfMsgInfo = androidx.room.y.b.c(_cursor, "msg_info");
                        final int _cursorIndexOfExtra = androidx.room.y.b.c(_cursor, "extra");
                        final int _cursorIndexOfType = androidx.room.y.b.c(_cursor, "type");
                        final int _cursorIndexOfIsIncoming = androidx.room.y.b.c(_cursor, "is_incoming");
                        final int _cursorIndexOfStatusDelivery = androidx.room.y.b.c(_cursor, "statusDelivery");
                        final int _cursorIndexOfStatusPreparing = androidx.room.y.b.c(_cursor, "statusPreparing");
                        final int _cursorIndexOfLinkPreviewUrl = androidx.room.y.b.c(_cursor, "link_preview_url");
                        final int _cursorIndexOfIsGroup = androidx.room.y.b.c(_cursor, "isGroup");
                        final int _cursorIndexOfMsgIdToRemove = androidx.room.y.b.c(_cursor, "msgIdToRemove");
                        final int _cursorIndexOfMsgIdToReply = androidx.room.y.b.c(_cursor, "msgIdToReply");
                        final int _cursorIndexOfNotified = androidx.room.y.b.c(_cursor, "notified");
                        final int _cursorIndexOfServerDelivered = androidx.room.y.b.c(_cursor, "serverDelivered");
                        final int _cursorIndexOfIsEdited = androidx.room.y.b.c(_cursor, "isEdited");
                        final int _cursorIndexOfIsDeleted = androidx.room.y.b.c(_cursor, "isDeleted");
                        final int _cursorIndexOfLikeState = androidx.room.y.b.c(_cursor, "likeState");
                        final int _cursorIndexOfLikes = androidx.room.y.b.c(_cursor, "likes");
                        final int _cursorIndexOfDislikes = androidx.room.y.b.c(_cursor, "dislikes");
                        final int _cursorIndexOfViews = androidx.room.y.b.c(_cursor, "views");
                        final f.e.a<String, FileEntity> _collectionfiles = new f.e.a<String, FileEntity>();
                        while (_cursor.moveToNext()) {
                            final String _key = _cursor.getString(_cursorIndexOfMsgId);
                            if (!_collectionfiles.containsKey(_key)) {
                                _collectionfiles.put(_key, null);
                            }
                        }
                        _cursor.moveToPosition(-1);
                        __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_collectionfiles);
                        final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            final MessageEntity _item;
                            if (!(_cursor.isNull(_cursorIndexOfTsDelivery) && _cursor.isNull(_cursorIndexOfTsPreparing) && _cursor.isNull(_cursorIndexOfSourcePreparing) && _cursor.isNull(_cursorIndexOfProgressPreparing) && _cursor.isNull(_cursorIndexOfChatWith) && _cursor.isNull(_cursorIndexOfMsgFrom) && _cursor.isNull(_cursorIndexOfMsgTo) && _cursor.isNull(_cursorIndexOfMsgId) && _cursor.isNull(_cursorIndexOfDate) && _cursor.isNull(_cursorIndexOfMessageText) && _cursor.isNull(_cursorIndexOfMsgInfo) && _cursor.isNull(_cursorIndexOfExtra) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfIsIncoming) && _cursor.isNull(_cursorIndexOfStatusDelivery) && _cursor.isNull(_cursorIndexOfStatusPreparing) && _cursor.isNull(_cursorIndexOfLinkPreviewUrl) && _cursor.isNull(_cursorIndexOfIsGroup) && _cursor.isNull(_cursorIndexOfMsgIdToRemove) && _cursor.isNull(_cursorIndexOfMsgIdToReply) && _cursor.isNull(_cursorIndexOfNotified) && _cursor.isNull(_cursorIndexOfServerDelivered) && _cursor.isNull(_cursorIndexOfIsEdited) && _cursor.isNull(_cursorIndexOfIsDeleted) && _cursor.isNull(_cursorIndexOfLikeState) && _cursor.isNull(_cursorIndexOfLikes) && _cursor.isNull(_cursorIndexOfDislikes) && _cursor.isNull(_cursorIndexOfViews))) {
                                final String _tmpMsgId;
                                _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
                                final long _tmpDate;
                                _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                                final String _tmpMessageText;
                                _tmpMessageText = _cursor.getString(_cursorIndexOfMessageText);
                                final String _tmpMsgInfo;
                                _tmpMsgInfo = _cursor.getString(_cursorIndexOfMsgInfo);
                                final String _tmpExtra;
                                _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                                final int _tmpType;
                                _tmpType = _cursor.getInt(_cursorIndexOfType);
                                final boolean _tmpIsIncoming;
                                final int _tmp;
                                _tmp = _cursor.getInt(_cursorIndexOfIsIncoming);
                                _tmpIsIncoming = _tmp != 0;
                                final int _tmpStatusDelivery;
                                _tmpStatusDelivery = _cursor.getInt(_cursorIndexOfStatusDelivery);
                                final int _tmpStatusPreparing;
                                _tmpStatusPreparing = _cursor.getInt(_cursorIndexOfStatusPreparing);
                                final String _tmpLinkPreviewUrl;
                                _tmpLinkPreviewUrl = _cursor.getString(_cursorIndexOfLinkPreviewUrl);
                                final boolean _tmpIsGroup;
                                final int _tmp_1;
                                _tmp_1 = _cursor.getInt(_cursorIndexOfIsGroup);
                                _tmpIsGroup = _tmp_1 != 0;
                                final String _tmpMsgIdToRemove;
                                _tmpMsgIdToRemove = _cursor.getString(_cursorIndexOfMsgIdToRemove);
                                final String _tmpMsgIdToReply;
                                _tmpMsgIdToReply = _cursor.getString(_cursorIndexOfMsgIdToReply);
                                final boolean _tmpNotified;
                                final int _tmp_2;
                                _tmp_2 = _cursor.getInt(_cursorIndexOfNotified);
                                _tmpNotified = _tmp_2 != 0;
                                final boolean _tmpServerDelivered;
                                final int _tmp_3;
                                _tmp_3 = _cursor.getInt(_cursorIndexOfServerDelivered);
                                _tmpServerDelivered = _tmp_3 != 0;
                                final boolean _tmpIsEdited;
                                final int _tmp_4;
                                _tmp_4 = _cursor.getInt(_cursorIndexOfIsEdited);
                                _tmpIsEdited = _tmp_4 != 0;
                                final boolean _tmpIsDeleted;
                                final int _tmp_5;
                                _tmp_5 = _cursor.getInt(_cursorIndexOfIsDeleted);
                                _tmpIsDeleted = _tmp_5 != 0;
                                final int _tmpLikeState;
                                _tmpLikeState = _cursor.getInt(_cursorIndexOfLikeState);
                                final long _tmpLikes;
                                _tmpLikes = _cursor.getLong(_cursorIndexOfLikes);
                                final long _tmpDislikes;
                                _tmpDislikes = _cursor.getLong(_cursorIndexOfDislikes);
                                final long _tmpViews;
                                _tmpViews = _cursor.getLong(_cursorIndexOfViews);
                                _item = new MessageEntity(_tmpMsgId,_tmpDate,_tmpMessageText,_tmpMsgInfo,_tmpExtra,_tmpType,_tmpIsIncoming,_tmpStatusDelivery,_tmpStatusPreparing,_tmpLinkPreviewUrl,_tmpIsGroup,_tmpMsgIdToRemove,_tmpMsgIdToReply,_tmpNotified,_tmpServerDelivered,_tmpIsEdited,_tmpIsDeleted,_tmpLikeState,_tmpLikes,_tmpDislikes,_tmpViews);
                                final long _tmpTsDelivery;
                                _tmpTsDelivery = _cursor.getLong(_cursorIndexOfTsDelivery);
                                _item.setTsDelivery(_tmpTsDelivery);
                                final long _tmpTsPreparing;
                                _tmpTsPreparing = _cursor.getLong(_cursorIndexOfTsPreparing);
                                _item.setTsPreparing(_tmpTsPreparing);
                                final String _tmpSourcePreparing;
                                _tmpSourcePreparing = _cursor.getString(_cursorIndexOfSourcePreparing);
                                _item.setSourcePreparing(_tmpSourcePreparing);
                                final int _tmpProgressPreparing;
                                _tmpProgressPreparing = _cursor.getInt(_cursorIndexOfProgressPreparing);
                                _item.setProgressPreparing(_tmpProgressPreparing);
                                final String _tmpChatWith;
                                _tmpChatWith = _cursor.getString(_cursorIndexOfChatWith);
                                _item.setChatWith(_tmpChatWith);
                                final String _tmpMsgFrom;
                                _tmpMsgFrom = _cursor.getString(_cursorIndexOfMsgFrom);
                                _item.setMsgFrom(_tmpMsgFrom);
                                final String _tmpMsgTo;
                                _tmpMsgTo = _cursor.getString(_cursorIndexOfMsgTo);
                                _item.setMsgTo(_tmpMsgTo);
                            } else {
                                _item = null;
                            }
                            final FileEntity _tmpFiles;
                            final String _tmpKey;
                            _tmpKey = _cursor.getString(_cursorIndexOfMsgId);
                            _tmpFiles = _collectionfiles.get(_tmpKey);
                            _result.add(new Message(_item,_tmpFiles));
                        }
                        // The transaction is marked successful only after every row is mapped. An
                        // exception during mapping skips this line, and endTransaction then ends
                        // the transaction without committing; since this is a read, nothing in the
                        // table changes.
                        __db.setTransactionSuccessful();
                        return _result;
                    } finally {
                        _cursor.close();
                    }
                } finally {
                    __db.endTransaction();
                }
            }
        });
    }

    /**
     * LiveData of one conversation's messages filtered on type, each paired with its file.
     * chatWith is bound at position 1 and the types string at position 2. The Callable maps with
     * the same two-pass scheme as the other Message readers.
     */
    @Override
    public LiveData<List<Message>> getLDMessagesByType(String chatWith, String types) {
        final String _sql = "SELECT * FROM messages WHERE chat_with = ? AND type in (?)";
        final p_2 _statement = p_2.d(_sql, 2);
        int _argIndex = 1;
        if (chatWith == null) {
            _statement.P0(_argIndex);
        } else {
            _statement.E(_argIndex, chatWith);
        }
        _argIndex = 2;
        if (types == null) {
            _statement.P0(_argIndex);
        } else {
            _statement.E(_argIndex, types);
        }
        return __db.getInvalidationTracker().d(new String[]{"files","messages"}, false, new Callable<List<Message>>() {
            @Override
            protected void finalize() {
                _statement.i();
            }
            @Override
            public List<Message> call() throws Exception {
                // The cursor is opened per call and closed in finally; the statement built outside
                // is shared by every call.
                final Cursor _cursor = androidx.room.y.c.b(__db, _statement, true, null);
                try {
                    final int _cursorIndexOfTsDelivery = androidx.room.y.b.c(_cursor, "tsDelivery");
                    final int _cursorIndexOfTsPreparing = androidx.room.y.b.c(_cursor, "tsPreparing");
                    final int _cursorIndexOfSourcePreparing = androidx.room.y.b.c(_cursor, "sourcePreparing");
                    final int _cursorIndexOfProgressPreparing = androidx.room.y.b.c(_cursor, "progressPreparing");
                    final int _cursorIndexOfChatWith = androidx.room.y.b.c(_cursor, "chat_with");
                    final int _cursorIndexOfMsgFrom = androidx.room.y.b.c(_cursor, "msg_from");
                    final int _cursorIndexOfMsgTo = androidx.room.y.b.c(_cursor, "msg_to");
                    final int _cursorIndexOfMsgId = androidx.room.y.b.c(_cursor, "msgId");
                    final int _cursorIndexOfDate = androidx.room.y.b.c(_cursor, "date");
                    final int _cursorIndexOfMessageText = androidx.room.y.b.c(_cursor, "message_text");
                    final int _cursorIndexOfMsgInfo = androidx.room.y.b.c(_cursor, "msg_info");
                    final int _cursorIndexOfExtra = androidx.room.y.b.c(_cursor, "extra");
                    final int _cursorIndexOfType = androidx.room.y.b.c(_cursor, "type");
                    final int _cursorIndexOfIsIncoming = androidx.room.y.b.c(_cursor, "is_incoming");
                    final int _cursorIndexOfStatusDelivery = androidx.room.y.b.c(_cursor, "statusDelivery");
                    final int _cursorIndexOfStatusPreparing = androidx.room.y.b.c(_cursor, "statusPreparing");
                    final int _cursorIndexOfLinkPreviewUrl = androidx.room.y.b.c(_cursor, "link_preview_url");
                    final int _cursorIndexOfIsGroup = androidx.room.y.b.c(_cursor, "isGroup");
                    final int _cursorIndexOfMsgIdToRemove = androidx.room.y.b.c(_cursor, "msgIdToRemove");
                    final int _cursorIndexOfMsgIdToReply = androidx.room.y.b.c(_cursor, "msgIdToReply");
                    final int _cursorIndexOfNotified = androidx.room.y.b.c(_cursor, "notified");
                    final int _cursorIndexOfServerDelivered = androidx.room.y.b.c(_cursor, "serverDelivered");
                    final int _cursorIndexOfIsEdited = androidx.room.y.b.c(_cursor, "isEdited");
                    final int _cursorIndexOfIsDeleted = androidx.room.y.b.c(_cursor, "isDeleted");
                    final int _cursorIndexOfLikeState = androidx.room.y.b.c(_cursor, "likeState");
                    final int _cursorIndexOfLikes = androidx.room.y.b.c(_cursor, "likes");
                    final int _cursorIndexOfDislikes = androidx.room.y.b.c(_cursor, "dislikes");
                    final int _cursorIndexOfViews = androidx.room.y.b.c(_cursor, "views");
                    final f.e.a<String, FileEntity> _collectionfiles = new f.e.a<String, FileEntity>();
                    while (_cursor.moveToNext()) {
                        final String _key = _cursor.getString(_cursorIndexOfMsgId);
                        if (!_collectionfiles.containsKey(_key)) {
                            _collectionfiles.put(_key, null);
                        }
                    }
                    // Rewinds before the mapping pass so that the rows read for the files loader
                    // are read again.
                    _cursor.moveToPosition(-1);
                    __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_collectionfiles);
                    final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final MessageEntity _item;
                        if (!(_cursor.isNull(_cursorIndexOfTsDelivery) && _cursor.isNull(_cursorIndexOfTsPreparing) && _cursor.isNull(_cursorIndexOfSourcePreparing) && _cursor.isNull(_cursorIndexOfProgressPreparing) && _cursor.isNull(_cursorIndexOfChatWith) && _cursor.isNull(_cursorIndexOfMsgFrom) && _cursor.isNull(_cursorIndexOfMsgTo) && _cursor.isNull(_cursorIndexOfMsgId) && _cursor.isNull(_cursorIndexOfDate) && _cursor.isNull(_cursorIndexOfMessageText) && _cursor.isNull(_cursorIndexOfMsgInfo) && _cursor.isNull(_cursorIndexOfExtra) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfIsIncoming) && _cursor.isNull(_cursorIndexOfStatusDelivery) && _cursor.isNull(_cursorIndexOfStatusPreparing) && _cursor.isNull(_cursorIndexOfLinkPreviewUrl) && _cursor.isNull(_cursorIndexOfIsGroup) && _cursor.isNull(_cursorIndexOfMsgIdToRemove) && _cursor.isNull(_cursorIndexOfMsgIdToReply) && _cursor.isNull(_cursorIndexOfNotified) && _cursor.isNull(_cursorIndexOfServerDelivered) && _cursor.isNull(_cursorIndexOfIsEdited) && _cursor.isNull(_cursorIndexOfIsDeleted) && _cursor.isNull(_cursorIndexOfLikeState) && _cursor.isNull(_cursorIndexOfLikes) && _cursor.isNull(_cursorIndexOfDislikes) && _cursor.isNull(_cursorIndexOfViews))) {
                            final String _tmpMsgId;
                            _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
                            final long _tmpDate;
                            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                            final String _tmpMessageText;
                            _tmpMessageText = _cursor.getString(_cursorIndexOfMessageText);
                            final String _tmpMsgInfo;
                            _tmpMsgInfo = _cursor.getString(_cursorIndexOfMsgInfo);
                            final String _tmpExtra;
                            _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                            final int _tmpType;
                            _tmpType = _cursor.getInt(_cursorIndexOfType);
                            final boolean _tmpIsIncoming;
                            final int _tmp;
                            _tmp = _cursor.getInt(_cursorIndexOfIsIncoming);
                            _tmpIsIncoming = _tmp != 0;
                            final int _tmpStatusDelivery;
                            _tmpStatusDelivery = _cursor.getInt(_cursorIndexOfStatusDelivery);
                            final int _tmpStatusPreparing;
                            _tmpStatusPreparing = _cursor.getInt(_cursorIndexOfStatusPreparing);
                            final String _tmpLinkPreviewUrl;
                            _tmpLinkPreviewUrl = _cursor.getString(_cursorIndexOfLinkPreviewUrl);
                            final boolean _tmpIsGroup;
                            final int _tmp_1;
                            _tmp_1 = _cursor.getInt(_cursorIndexOfIsGroup);
                            _tmpIsGroup = _tmp_1 != 0;
                            final String _tmpMsgIdToRemove;
                            _tmpMsgIdToRemove = _cursor.getString(_cursorIndexOfMsgIdToRemove);
                            final String _tmpMsgIdToReply;
                            _tmpMsgIdToReply = _cursor.getString(_cursorIndexOfMsgIdToReply);
                            final boolean _tmpNotified;
                            final int _tmp_2;
                            _tmp_2 = _cursor.getInt(_cursorIndexOfNotified);
                            _tmpNotified = _tmp_2 != 0;
                            final boolean _tmpServerDelivered;
                            final int _tmp_3;
                            _tmp_3 = _cursor.getInt(_cursorIndexOfServerDelivered);
                            _tmpServerDelivered = _tmp_3 != 0;
                            final boolean _tmpIsEdited;
                            final int _tmp_4;
                            _tmp_4 = _cursor.getInt(_cursorIndexOfIsEdited);
                            _tmpIsEdited = _tmp_4 != 0;
                            final boolean _tmpIsDeleted;
                            final int _tmp_5;
                            _tmp_5 = _cursor.getInt(_cursorIndexOfIsDeleted);
                            _tmpIsDeleted = _tmp_5 != 0;
                            final int _tmpLikeState;
                            _tmpLikeState = _cursor.getInt(_cursorIndexOfLikeState);
                            final long _tmpLikes;
                            _tmpLikes = _cursor.getLong(_cursorIndexOfLikes);
                            final long _tmpDislikes;
                            _tmpDislikes = _cursor.getLong(_cursorIndexOfDislikes);
                            final long _tmpViews;
                            _tmpViews = _cursor.getLong(_cursorIndexOfViews);
                            _item = new MessageEntity(_tmpMsgId,_tmpDate,_tmpMessageText,_tmpMsgInfo,_tmpExtra,_tmpType,_tmpIsIncoming,_tmpStatusDelivery,_tmpStatusPreparing,_tmpLinkPreviewUrl,_tmpIsGroup,_tmpMsgIdToRemove,_tmpMsgIdToReply,_tmpNotified,_tmpServerDelivered,_tmpIsEdited,_tmpIsDeleted,_tmpLikeState,_tmpLikes,_tmpDislikes,_tmpViews);
                            final long _tmpTsDelivery;
                            _tmpTsDelivery = _cursor.getLong(_cursorIndexOfTsDelivery);
                            _item.setTsDelivery(_tmpTsDelivery);
                            final long _tmpTsPreparing;
                            _tmpTsPreparing = _cursor.getLong(_cursorIndexOfTsPreparing);
                            _item.setTsPreparing(_tmpTsPreparing);
                            final String _tmpSourcePreparing;
                            _tmpSourcePreparing = _cursor.getString(_cursorIndexOfSourcePreparing);
                            _item.setSourcePreparing(_tmpSourcePreparing);
                            final int _tmpProgressPreparing;
                            _tmpProgressPreparing = _cursor.getInt(_cursorIndexOfProgressPreparing);
                            _item.setProgressPreparing(_tmpProgressPreparing);
                            final String _tmpChatWith;
                            _tmpChatWith = _cursor.getString(_cursorIndexOfChatWith);
                            _item.setChatWith(_tmpChatWith);
                            final String _tmpMsgFrom;
                            _tmpMsgFrom = _cursor.getString(_cursorIndexOfMsgFrom);
                            _item.setMsgFrom(_tmpMsgFrom);
                            final String _tmpMsgTo;
                            _tmpMsgTo = _cursor.getString(_cursorIndexOfMsgTo);
                            _item.setMsgTo(_tmpMsgTo);
                        } else {
                            _item = null;
                        }
                        final FileEntity _tmpFiles;
                        final String _tmpKey;
                        _tmpKey = _cursor.getString(_cursorIndexOfMsgId);
                        _tmpFiles = _collectionfiles.get(_tmpKey);
                        _result.add(new Message(_item,_tmpFiles));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }


  /**
   * LiveData of incoming messages that are not yet notified, each with its file. A message leaves
   * this list when updateMessageNotified sets notified = 1, and comes back when setMessageAsEdited
   * resets notified to 0 and is_incoming to 1.
   */
  @Override
  public LiveData<List<Message>> getLDMessagesForNotificationInternal() {
    final String _sql = "SELECT * FROM messages WHERE notified = 0 AND is_incoming = 1";
    final p_2 _statement = p_2.d(_sql, 0);
    return __db.getInvalidationTracker().d(new String[]{"files","messages"}, false, new Callable<List<Message>>() {
      @Override
      protected void finalize() {
        _statement.i();
      }

      @Override
      public List<Message> call() {
        final Cursor _cursor = androidx.room.y.c.b(__db, _statement, true, null);
        try {
          final int _cursorIndexOfTsDelivery = androidx.room.y.b.c(_cursor, "tsDelivery");
          final int _cursorIndexOfTsPreparing = androidx.room.y.b.c(_cursor, "tsPreparing");
          final int _cursorIndexOfSourcePreparing = androidx.room.y.b.c(_cursor, "sourcePreparing");
          final int _cursorIndexOfProgressPreparing = androidx.room.y.b.c(_cursor, "progressPreparing");
          final int _cursorIndexOfChatWith = androidx.room.y.b.c(_cursor, "chat_with");
          final int _cursorIndexOfMsgFrom = androidx.room.y.b.c(_cursor, "msg_from");
          final int _cursorIndexOfMsgTo = androidx.room.y.b.c(_cursor, "msg_to");
          final int _cursorIndexOfMsgId = androidx.room.y.b.c(_cursor, "msgId");
          final int _cursorIndexOfDate = androidx.room.y.b.c(_cursor, "date");
          final int _cursorIndexOfMessageText = androidx.room.y.b.c(_cursor, "message_text");
          final int _cursorIndexOfMsgInfo = androidx.room.y.b.c(_cursor, "msg_info");
          final int _cursorIndexOfExtra = androidx.room.y.b.c(_cursor, "extra");
          final int _cursorIndexOfType = androidx.room.y.b.c(_cursor, "type");
          final int _cursorIndexOfIsIncoming = androidx.room.y.b.c(_cursor, "is_incoming");
          final int _cursorIndexOfStatusDelivery = androidx.room.y.b.c(_cursor, "statusDelivery");
          final int _cursorIndexOfStatusPreparing = androidx.room.y.b.c(_cursor, "statusPreparing");
          final int _cursorIndexOfLinkPreviewUrl = androidx.room.y.b.c(_cursor, "link_preview_url");
          final int _cursorIndexOfIsGroup = androidx.room.y.b.c(_cursor, "isGroup");
          final int _cursorIndexOfMsgIdToRemove = androidx.room.y.b.c(_cursor, "msgIdToRemove");
          final int _cursorIndexOfMsgIdToReply = androidx.room.y.b.c(_cursor, "msgIdToReply");
          final int _cursorIndexOfNotified = androidx.room.y.b.c(_cursor, "notified");
          final int _cursorIndexOfServerDelivered = androidx.room.y.b.c(_cursor, "serverDelivered");
          final int _cursorIndexOfIsEdited = androidx.room.y.b.c(_cursor, "isEdited");
          final int _cursorIndexOfIsDeleted = androidx.room.y.b.c(_cursor, "isDeleted");
          final int _cursorIndexOfLikeState = androidx.room.y.b.c(_cursor, "likeState");
          final int _cursorIndexOfLikes = androidx.room.y.b.c(_cursor, "likes");
          final int _cursorIndexOfDislikes = androidx.room.y.b.c(_cursor, "dislikes");
          final int _cursorIndexOfViews = androidx.room.y.b.c(_cursor, "views");
          // Collect all message ids first so their files can be loaded in one pass
          final f.e.a<String, FileEntity> _collectionfiles = new f.e.a<String, FileEntity>();
          while (_cursor.moveToNext()) {
            final String _tmpKey = _cursor.getString(_cursorIndexOfMsgId);
            _collectionfiles.put(_tmpKey, null);
          }
          // Moves back to before the first row so that the mapping loop sees every row again.
          _cursor.moveToPosition(-1);
          __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_collectionfiles);
          final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MessageEntity _item;
            final boolean _tmpIs_incoming;
            final boolean _tmpIs_group;
            final boolean _tmpNotified;
            final boolean _tmpServerDelivered;
            final boolean _tmpIs_edited;
            final boolean _tmpIs_deleted;
            final int _tmpLike_state;
            final long _tmpLikes;
            final long _tmpDislikes;
            final long _tmpViews;
            // The message entity is absent only when every one of its columns is null
            if (_cursor.isNull(_cursorIndexOfTsDelivery) && _cursor.isNull(_cursorIndexOfTsPreparing) && _cursor.isNull(_cursorIndexOfSourcePreparing) && _cursor.isNull(_cursorIndexOfProgressPreparing) && _cursor.isNull(_cursorIndexOfChatWith) && _cursor.isNull(_cursorIndexOfMsgFrom) && _cursor.isNull(_cursorIndexOfMsgTo) && _cursor.isNull(_cursorIndexOfMsgId) && _cursor.isNull(_cursorIndexOfDate) && _cursor.isNull(_cursorIndexOfMessageText) && _cursor.isNull(_cursorIndexOfMsgInfo) && _cursor.isNull(_cursorIndexOfExtra) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfIsIncoming) && _cursor.isNull(_cursorIndexOfStatusDelivery) && _cursor.isNull(_cursorIndexOfStatusPreparing) && _cursor.isNull(_cursorIndexOfLinkPreviewUrl) && _cursor.isNull(_cursorIndexOfIsGroup) && _cursor.isNull(_cursorIndexOfMsgIdToRemove) && _cursor.isNull(_cursorIndexOfMsgIdToReply) && _cursor.isNull(_cursorIndexOfNotified) && _cursor.isNull(_cursorIndexOfServerDelivered) && _cursor.isNull(_cursorIndexOfIsEdited) && _cursor.isNull(_cursorIndexOfIsDeleted) && _cursor.isNull(_cursorIndexOfLikeState) && _cursor.isNull(_cursorIndexOfLikes) && _cursor.isNull(_cursorIndexOfDislikes) && _cursor.isNull(_cursorIndexOfViews)) {
              _item = null;
            } else {
              final java.lang.String _tmpMsg_id;
              _tmpMsg_id = _cursor.getString(_cursorIndexOfMsgId);
              final long _tmp;
              _tmp = _cursor.getLong(_cursorIndexOfDate);
              final String _tmpMessage_text;
              _tmpMessage_text = _cursor.getString(_cursorIndexOfMessageText);
              final String _tmpMsg_info;
              _tmpMsg_info = _cursor.getString(_cursorIndexOfMsgInfo);
              final String _tmpExtra;
              _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
              final int _tmpType;
              _tmpType = _cursor.getInt(_cursorIndexOfType);
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsIncoming);
              _tmpIs_incoming = _tmp_1 != 0;
              final int _tmpStatus_delivery;
              _tmpStatus_delivery = _cursor.getInt(_cursorIndexOfStatusDelivery);
              final int _tmpStatus_preparing;
              _tmpStatus_preparing = _cursor.getInt(_cursorIndexOfStatusPreparing);
              final String _tmpLink_preview_url;
              _tmpLink_preview_url = _cursor.getString(_cursorIndexOfLinkPreviewUrl);
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsGroup);
              _tmpIs_group = _tmp_2 != 0;
              final String _tmpMsgIdToRemove;
              _tmpMsgIdToRemove = _cursor.getString(_cursorIndexOfMsgIdToRemove);
              final String _tmpMsgIdToReply;
              _tmpMsgIdToReply = _cursor.getString(_cursorIndexOfMsgIdToReply);
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfNotified);
              _tmpNotified = _tmp_3 != 0;
              final int _tmp_4;
              _tmp_4 = _cursor.getInt(_cursorIndexOfServerDelivered);
              _tmpServerDelivered = _tmp_4 != 0;
              final int _tmp_5;
              _tmp_5 = _cursor.getInt(_cursorIndexOfIsEdited);
              _tmpIs_edited = _tmp_5 != 0;
              final int _tmp_6;
              _tmp_6 = _cursor.getInt(_cursorIndexOfIsDeleted);
              _tmpIs_deleted = _tmp_6 != 0;
              _tmpLike_state = _cursor.getInt(_cursorIndexOfLikeState);
              _tmpLikes = _cursor.getLong(_cursorIndexOfLikes);
              _tmpDislikes = _cursor.getLong(_cursorIndexOfDislikes);
              _tmpViews = _cursor.getLong(_cursorIndexOfViews);
              // The local names differ from the other readers, but the argument order is the same
              // 21 values, followed by the same seven setters.
              _item = new MessageEntity(_tmpMsg_id,_tmp,_tmpMessage_text,_tmpMsg_info,_tmpExtra,_tmpType,_tmpIs_incoming,_tmpStatus_delivery,_tmpStatus_preparing,_tmpLink_preview_url,_tmpIs_group,_tmpMsgIdToRemove,_tmpMsgIdToReply,_tmpNotified,_tmpServerDelivered,_tmpIs_edited,_tmpIs_deleted,_tmpLike_state,_tmpLikes,_tmpDislikes,_tmpViews);
              _item.setTsDelivery(_cursor.getLong(_cursorIndexOfTsDelivery));
              _item.setTsPreparing(_cursor.getLong(_cursorIndexOfTsPreparing));
              _item.setSourcePreparing(_cursor.getString(_cursorIndexOfSourcePreparing));
              _item.setProgressPreparing(_cursor.getInt(_cursorIndexOfProgressPreparing));
              _item.setChatWith(_cursor.getString(_cursorIndexOfChatWith));
              _item.setMsgFrom(_cursor.getString(_cursorIndexOfMsgFrom));
              _item.setMsgTo(_cursor.getString(_cursorIndexOfMsgTo));
            }
            // Pairs the row with its loaded file, or with null when `files` has no row for this
            // msgId.
            final FileEntity _tmpFileFile = _collectionfiles.get(_cursor.getString(_cursorIndexOfMsgId));
            _result.add(new Message(_item,_tmpFileFile));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  /**
   * Newest non-deleted message of a conversation by date, as a MessageEntity without a file, or
   * null. When two rows share the same date, SQLite decides the order between them.
   */
  @Override
  public MessageEntity getLastMessageEntityForConversationId(String conversationId) {
    final String _sql = "SELECT * FROM messages WHERE chat_with = ? AND isDeleted = 0  ORDER BY date DESC LIMIT 1";
    final p_2 _statement = p_2.d(_sql, 1);
    int _argIndex = 1;
    if (conversationId == null) {
      _statement.P0(_argIndex);
    } else {
      _statement.E(_argIndex, conversationId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.y.c.b(__db, _statement, false, null);
    try {
      // Columns are located once; the single row read below uses these positions.
      final int _cursorIndexOfTsDelivery = androidx.room.y.b.c(_cursor, "tsDelivery");
      final int _cursorIndexOfTsPreparing = androidx.room.y.b.c(_cursor, "tsPreparing");
      final int _cursorIndexOfSourcePreparing = androidx.room.y.b.c(_cursor, "sourcePreparing");
      final int _cursorIndexOfProgressPreparing = androidx.room.y.b.c(_cursor, "progressPreparing");
      final int _cursorIndexOfChatWith = androidx.room.y.b.c(_cursor, "chat_with");
      final int _cursorIndexOfMsgFrom = androidx.room.y.b.c(_cursor, "msg_from");
      final int _cursorIndexOfMsgTo = androidx.room.y.b.c(_cursor, "msg_to");
      final int _cursorIndexOfMsgId = androidx.room.y.b.c(_cursor, "msgId");
      final int _cursorIndexOfDate = androidx.room.y.b.c(_cursor, "date");
      final int _cursorIndexOfMessageText = androidx.room.y.b.c(_cursor, "message_text");
      final int _cursorIndexOfMsgInfo = androidx.room.y.b.c(_cursor, "msg_info");
      final int _cursorIndexOfExtra = androidx.room.y.b.c(_cursor, "extra");
      final int _cursorIndexOfType = androidx.room.y.b.c(_cursor, "type");
      final int _cursorIndexOfIsIncoming = androidx.room.y.b.c(_cursor, "is_incoming");
      final int _cursorIndexOfStatusDelivery = androidx.room.y.b.c(_cursor, "statusDelivery");
      final int _cursorIndexOfStatusPreparing = androidx.room.y.b.c(_cursor, "statusPreparing");
      final int _cursorIndexOfLinkPreviewUrl = androidx.room.y.b.c(_cursor, "link_preview_url");
      final int _cursorIndexOfIsGroup = androidx.room.y.b.c(_cursor, "isGroup");
      final int _cursorIndexOfMsgIdToRemove = androidx.room.y.b.c(_cursor, "msgIdToRemove");
      final int _cursorIndexOfMsgIdToReply = androidx.room.y.b.c(_cursor, "msgIdToReply");
      final int _cursorIndexOfNotified = androidx.room.y.b.c(_cursor, "notified");
      final int _cursorIndexOfServerDelivered = androidx.room.y.b.c(_cursor, "serverDelivered");
      final int _cursorIndexOfIsEdited = androidx.room.y.b.c(_cursor, "isEdited");
      final int _cursorIndexOfIsDeleted = androidx.room.y.b.c(_cursor, "isDeleted");
      final int _cursorIndexOfLikeState = androidx.room.y.b.c(_cursor, "likeState");
      final int _cursorIndexOfLikes = androidx.room.y.b.c(_cursor, "likes");
      final int _cursorIndexOfDislikes = androidx.room.y.b.c(_cursor, "dislikes");
      final int _cursorIndexOfViews = androidx.room.y.b.c(_cursor, "views");
      final MessageEntity _result;
      // moveToFirst returns false for an empty result, which gives null; otherwise only the first
      // and only row is read.
      if (_cursor.moveToFirst()) {
        final java.lang.String _tmpMsg_id;
        _tmpMsg_id = _cursor.getString(_cursorIndexOfMsgId);
        final long _tmp;
        _tmp = _cursor.getLong(_cursorIndexOfDate);
        final String _tmpMessage_text;
        _tmpMessage_text = _cursor.getString(_cursorIndexOfMessageText);
        final String _tmpMsg_info;
        _tmpMsg_info = _cursor.getString(_cursorIndexOfMsgInfo);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final boolean _tmpIs_incoming;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsIncoming);
        _tmpIs_incoming = _tmp_1 != 0;
        final int _tmpStatus_delivery;
        _tmpStatus_delivery = _cursor.getInt(_cursorIndexOfStatusDelivery);
        final int _tmpStatus_preparing;
        _tmpStatus_preparing = _cursor.getInt(_cursorIndexOfStatusPreparing);
        final String _tmpLink_preview_url;
        _tmpLink_preview_url = _cursor.getString(_cursorIndexOfLinkPreviewUrl);
        final boolean _tmpIs_group;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsGroup);
        _tmpIs_group = _tmp_2 != 0;
        final String _tmpMsgIdToRemove;
        _tmpMsgIdToRemove = _cursor.getString(_cursorIndexOfMsgIdToRemove);
        final String _tmpMsgIdToReply;
        _tmpMsgIdToReply = _cursor.getString(_cursorIndexOfMsgIdToReply);
        final boolean _tmpNotified;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfNotified);
        _tmpNotified = _tmp_3 != 0;
        final boolean _tmpServerDelivered;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfServerDelivered);
        _tmpServerDelivered = _tmp_4 != 0;
        final boolean _tmpIs_edited;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsEdited);
        _tmpIs_edited = _tmp_5 != 0;
        final boolean _tmpIs_deleted;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIs_deleted = _tmp_6 != 0;
        final int _tmpLike_state;
        _tmpLike_state = _cursor.getInt(_cursorIndexOfLikeState);
        final long _tmpLikes;
        _tmpLikes = _cursor.getLong(_cursorIndexOfLikes);
        final long _tmpDislikes;
        _tmpDislikes = _cursor.getLong(_cursorIndexOfDislikes);
        final long _tmpViews;
        _tmpViews = _cursor.getLong(_cursorIndexOfViews);
        _result = new MessageEntity(_tmpMsg_id,_tmp,_tmpMessage_text,_tmpMsg_info,_tmpExtra,_tmpType,_tmpIs_incoming,_tmpStatus_delivery,_tmpStatus_preparing,_tmpLink_preview_url,_tmpIs_group,_tmpMsgIdToRemove,_tmpMsgIdToReply,_tmpNotified,_tmpServerDelivered,_tmpIs_edited,_tmpIs_deleted,_tmpLike_state,_tmpLikes,_tmpDislikes,_tmpViews);
        _result.setTsDelivery(_cursor.getLong(_cursorIndexOfTsDelivery));
        _result.setTsPreparing(_cursor.getLong(_cursorIndexOfTsPreparing));
        _result.setSourcePreparing(_cursor.getString(_cursorIndexOfSourcePreparing));
        _result.setProgressPreparing(_cursor.getInt(_cursorIndexOfProgressPreparing));
        _result.setChatWith(_cursor.getString(_cursorIndexOfChatWith));
        _result.setMsgFrom(_cursor.getString(_cursorIndexOfMsgFrom));
        _result.setMsgTo(_cursor.getString(_cursorIndexOfMsgTo));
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
   * Newest message of a conversation by date whose type is not in excludedTypes, as a
   * MessageEntity or null. The SQL is assembled on every call because the length of the NOT IN
   * list depends on the list size. No isDeleted filter is applied, so a soft-deleted message can
   * be returned.
   */
  @Override
  public MessageEntity getLastMessageEntityWithoutExcludedTypes(String conversationId,
      List<Integer> excludedTypes) {
    StringBuilder _stringBuilder = androidx.room.y.f_2.b();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM messages WHERE chat_with = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND type NOT IN(");
    final int _inputSize = excludedTypes.size();
    androidx.room.y.f_2.a(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY date DESC LIMIT 1");
    final String _sql = _stringBuilder.toString();
    // One argument for chat_with plus one per excluded type. With excludedTypes [3, 7],
    // conversationId goes to position 1, 3 to position 2 and 7 to position 3, three arguments in
    // all.
    final int _argCount = 1 + _inputSize;
    final p_2 _statement = p_2.d(_sql, _argCount);
    int _argIndex = 1;
    if (conversationId == null) {
      _statement.P0(_argIndex);
    } else {
      _statement.E(_argIndex, conversationId);
    }
    _argIndex = 2;
    // Types fill positions 2 onward in list order, matching the order of the placeholders in the
    // NOT IN list.
    for (Integer _item : excludedTypes) {
      if (_item == null) {
        _statement.P0(_argIndex);
      } else {
        _statement.i0(_argIndex, _item.intValue());
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.y.c.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTsDelivery = androidx.room.y.b.c(_cursor, "tsDelivery");
      final int _cursorIndexOfTsPreparing = androidx.room.y.b.c(_cursor, "tsPreparing");
      final int _cursorIndexOfSourcePreparing = androidx.room.y.b.c(_cursor, "sourcePreparing");
      final int _cursorIndexOfProgressPreparing = androidx.room.y.b.c(_cursor, "progressPreparing");
      final int _cursorIndexOfChatWith = androidx.room.y.b.c(_cursor, "chat_with");
      final int _cursorIndexOfMsgFrom = androidx.room.y.b.c(_cursor, "msg_from");
      final int _cursorIndexOfMsgTo = androidx.room.y.b.c(_cursor, "msg_to");
      final int _cursorIndexOfMsgId = androidx.room.y.b.c(_cursor, "msgId");
      final int _cursorIndexOfDate = androidx.room.y.b.c(_cursor, "date");
      final int _cursorIndexOfMessageText = androidx.room.y.b.c(_cursor, "message_text");
      final int _cursorIndexOfMsgInfo = androidx.room.y.b.c(_cursor, "msg_info");
      final int _cursorIndexOfExtra = androidx.room.y.b.c(_cursor, "extra");
      final int _cursorIndexOfType = androidx.room.y.b.c(_cursor, "type");
      final int _cursorIndexOfIsIncoming = androidx.room.y.b.c(_cursor, "is_incoming");
      final int _cursorIndexOfStatusDelivery = androidx.room.y.b.c(_cursor, "statusDelivery");
      final int _cursorIndexOfStatusPreparing = androidx.room.y.b.c(_cursor, "statusPreparing");
      final int _cursorIndexOfLinkPreviewUrl = androidx.room.y.b.c(_cursor, "link_preview_url");
      final int _cursorIndexOfIsGroup = androidx.room.y.b.c(_cursor, "isGroup");
      final int _cursorIndexOfMsgIdToRemove = androidx.room.y.b.c(_cursor, "msgIdToRemove");
      final int _cursorIndexOfMsgIdToReply = androidx.room.y.b.c(_cursor, "msgIdToReply");
      final int _cursorIndexOfNotified = androidx.room.y.b.c(_cursor, "notified");
      final int _cursorIndexOfServerDelivered = androidx.room.y.b.c(_cursor, "serverDelivered");
      final int _cursorIndexOfIsEdited = androidx.room.y.b.c(_cursor, "isEdited");
      final int _cursorIndexOfIsDeleted = androidx.room.y.b.c(_cursor, "isDeleted");
      final int _cursorIndexOfLikeState = androidx.room.y.b.c(_cursor, "likeState");
      final int _cursorIndexOfLikes = androidx.room.y.b.c(_cursor, "likes");
      final int _cursorIndexOfDislikes = androidx.room.y.b.c(_cursor, "dislikes");
      final int _cursorIndexOfViews = androidx.room.y.b.c(_cursor, "views");
      final MessageEntity _result;
      if (_cursor.moveToFirst()) {
        final java.lang.String _tmpMsg_id;
        _tmpMsg_id = _cursor.getString(_cursorIndexOfMsgId);
        final long _tmp;
        _tmp = _cursor.getLong(_cursorIndexOfDate);
        final String _tmpMessage_text;
        _tmpMessage_text = _cursor.getString(_cursorIndexOfMessageText);
        final String _tmpMsg_info;
        _tmpMsg_info = _cursor.getString(_cursorIndexOfMsgInfo);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final boolean _tmpIs_incoming;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsIncoming);
        _tmpIs_incoming = _tmp_1 != 0;
        final int _tmpStatus_delivery;
        _tmpStatus_delivery = _cursor.getInt(_cursorIndexOfStatusDelivery);
        final int _tmpStatus_preparing;
        _tmpStatus_preparing = _cursor.getInt(_cursorIndexOfStatusPreparing);
        final String _tmpLink_preview_url;
        _tmpLink_preview_url = _cursor.getString(_cursorIndexOfLinkPreviewUrl);
        final boolean _tmpIs_group;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsGroup);
        _tmpIs_group = _tmp_2 != 0;
        final String _tmpMsgIdToRemove;
        _tmpMsgIdToRemove = _cursor.getString(_cursorIndexOfMsgIdToRemove);
        final String _tmpMsgIdToReply;
        _tmpMsgIdToReply = _cursor.getString(_cursorIndexOfMsgIdToReply);
        final boolean _tmpNotified;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfNotified);
        _tmpNotified = _tmp_3 != 0;
        final boolean _tmpServerDelivered;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfServerDelivered);
        _tmpServerDelivered = _tmp_4 != 0;
        final boolean _tmpIs_edited;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsEdited);
        _tmpIs_edited = _tmp_5 != 0;
        final boolean _tmpIs_deleted;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIs_deleted = _tmp_6 != 0;
        final int _tmpLike_state;
        _tmpLike_state = _cursor.getInt(_cursorIndexOfLikeState);
        final long _tmpLikes;
        _tmpLikes = _cursor.getLong(_cursorIndexOfLikes);
        final long _tmpDislikes;
        _tmpDislikes = _cursor.getLong(_cursorIndexOfDislikes);
        final long _tmpViews;
        _tmpViews = _cursor.getLong(_cursorIndexOfViews);
        _result = new MessageEntity(_tmpMsg_id,_tmp,_tmpMessage_text,_tmpMsg_info,_tmpExtra,_tmpType,_tmpIs_incoming,_tmpStatus_delivery,_tmpStatus_preparing,_tmpLink_preview_url,_tmpIs_group,_tmpMsgIdToRemove,_tmpMsgIdToReply,_tmpNotified,_tmpServerDelivered,_tmpIs_edited,_tmpIs_deleted,_tmpLike_state,_tmpLikes,_tmpDislikes,_tmpViews);
        _result.setTsDelivery(_cursor.getLong(_cursorIndexOfTsDelivery));
        _result.setTsPreparing(_cursor.getLong(_cursorIndexOfTsPreparing));
        _result.setSourcePreparing(_cursor.getString(_cursorIndexOfSourcePreparing));
        _result.setProgressPreparing(_cursor.getInt(_cursorIndexOfProgressPreparing));
        _result.setChatWith(_cursor.getString(_cursorIndexOfChatWith));
        _result.setMsgFrom(_cursor.getString(_cursorIndexOfMsgFrom));
        _result.setMsgTo(_cursor.getString(_cursorIndexOfMsgTo));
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
   * Loads one message with its file, or null when no row has this msgId. It uses RoomSQLiteQuery
   * and CursorUtil.getColumnIndexOrThrow, so a result lacking any of the 28 columns raises
   * IllegalArgumentException instead of yielding defaults. The query is released back to Room's
   * pool in finally.
   */
  @Override
  public Message getMessageByMsgId(String messageId) {
    final String _sql = "SELECT * FROM messages WHERE msgId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (messageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, messageId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
    try {
      // getColumnIndexOrThrow fails fast on an absent column; the raw-query readers, by contrast,
      // test for -1 and fall back to defaults.
      final int _cursorIndexOfTsDelivery = CursorUtil.getColumnIndexOrThrow(_cursor, "tsDelivery");
      final int _cursorIndexOfTsPreparing = CursorUtil.getColumnIndexOrThrow(_cursor, "tsPreparing");
      final int _cursorIndexOfSourcePreparing = CursorUtil.getColumnIndexOrThrow(_cursor, "sourcePreparing");
      final int _cursorIndexOfProgressPreparing = CursorUtil.getColumnIndexOrThrow(_cursor, "progressPreparing");
      final int _cursorIndexOfChatWith = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_with");
      final int _cursorIndexOfMsgFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_from");
      final int _cursorIndexOfMsgTo = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_to");
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "message_text");
      final int _cursorIndexOfMsgInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_info");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfIsIncoming = CursorUtil.getColumnIndexOrThrow(_cursor, "is_incoming");
      final int _cursorIndexOfStatusDelivery = CursorUtil.getColumnIndexOrThrow(_cursor, "statusDelivery");
      final int _cursorIndexOfStatusPreparing = CursorUtil.getColumnIndexOrThrow(_cursor, "statusPreparing");
      final int _cursorIndexOfLinkPreviewUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "link_preview_url");
      final int _cursorIndexOfIsGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "isGroup");
      final int _cursorIndexOfMsgIdToRemove = CursorUtil.getColumnIndexOrThrow(_cursor, "msgIdToRemove");
      final int _cursorIndexOfMsgIdToReply = CursorUtil.getColumnIndexOrThrow(_cursor, "msgIdToReply");
      final int _cursorIndexOfNotified = CursorUtil.getColumnIndexOrThrow(_cursor, "notified");
      final int _cursorIndexOfServerDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "serverDelivered");
      final int _cursorIndexOfIsEdited = CursorUtil.getColumnIndexOrThrow(_cursor, "isEdited");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
      final int _cursorIndexOfLikeState = CursorUtil.getColumnIndexOrThrow(_cursor, "likeState");
      final int _cursorIndexOfLikes = CursorUtil.getColumnIndexOrThrow(_cursor, "likes");
      final int _cursorIndexOfDislikes = CursorUtil.getColumnIndexOrThrow(_cursor, "dislikes");
      final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "views");
      // Collects the msgId, at most one because of LIMIT 1, for the files loader, which runs
      // before the row is mapped.
      final ArrayMap<String, FileEntity> _collectionfiles = new ArrayMap<String, FileEntity>();
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.getString(_cursorIndexOfMsgId);
        if (!_collectionfiles.containsKey(_tmpKey)) {
          _collectionfiles.put(_tmpKey, null);
        }
      }
      _cursor.moveToPosition(-1);
      __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_collectionfiles);
      final Message _result;
      // Reads the row again after the rewind. No row gives a null Message, rather than a Message
      // with null parts.
      if (_cursor.moveToFirst()) {
        final MessageEntity _tmpMessage;
        if (!(_cursor.isNull(_cursorIndexOfTsDelivery) && _cursor.isNull(_cursorIndexOfTsPreparing) && _cursor.isNull(_cursorIndexOfSourcePreparing) && _cursor.isNull(_cursorIndexOfProgressPreparing) && _cursor.isNull(_cursorIndexOfChatWith) && _cursor.isNull(_cursorIndexOfMsgFrom) && _cursor.isNull(_cursorIndexOfMsgTo) && _cursor.isNull(_cursorIndexOfMsgId) && _cursor.isNull(_cursorIndexOfDate) && _cursor.isNull(_cursorIndexOfMessageText) && _cursor.isNull(_cursorIndexOfMsgInfo) && _cursor.isNull(_cursorIndexOfExtra) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfIsIncoming) && _cursor.isNull(_cursorIndexOfStatusDelivery) && _cursor.isNull(_cursorIndexOfStatusPreparing) && _cursor.isNull(_cursorIndexOfLinkPreviewUrl) && _cursor.isNull(_cursorIndexOfIsGroup) && _cursor.isNull(_cursorIndexOfMsgIdToRemove) && _cursor.isNull(_cursorIndexOfMsgIdToReply) && _cursor.isNull(_cursorIndexOfNotified) && _cursor.isNull(_cursorIndexOfServerDelivered) && _cursor.isNull(_cursorIndexOfIsEdited) && _cursor.isNull(_cursorIndexOfIsDeleted) && _cursor.isNull(_cursorIndexOfLikeState) && _cursor.isNull(_cursorIndexOfLikes) && _cursor.isNull(_cursorIndexOfDislikes) && _cursor.isNull(_cursorIndexOfViews))) {
          final String _tmpMsgId;
          _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
          final long _tmpDate;
          _tmpDate = _cursor.getLong(_cursorIndexOfDate);
          final String _tmpMessageText;
          _tmpMessageText = _cursor.getString(_cursorIndexOfMessageText);
          final String _tmpMsgInfo;
          _tmpMsgInfo = _cursor.getString(_cursorIndexOfMsgInfo);
          final String _tmpExtra;
          _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
          final int _tmpType;
          _tmpType = _cursor.getInt(_cursorIndexOfType);
          final boolean _tmpIs_incoming;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfIsIncoming);
          _tmpIs_incoming = _tmp != 0;
          final int _tmpStatusDelivery;
          _tmpStatusDelivery = _cursor.getInt(_cursorIndexOfStatusDelivery);
          final int _tmpStatusPreparing;
          _tmpStatusPreparing = _cursor.getInt(_cursorIndexOfStatusPreparing);
          final String _tmpLinkPreviewUrl;
          _tmpLinkPreviewUrl = _cursor.getString(_cursorIndexOfLinkPreviewUrl);
          final boolean _tmpIsGroup;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsGroup);
          _tmpIsGroup = _tmp_1 != 0;
          final String _tmpMsgIdToRemove;
          _tmpMsgIdToRemove = _cursor.getString(_cursorIndexOfMsgIdToRemove);
          final String _tmpMsgIdToReply;
          _tmpMsgIdToReply = _cursor.getString(_cursorIndexOfMsgIdToReply);
          final boolean _tmpNotified;
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfNotified);
          _tmpNotified = _tmp_2 != 0;
          final boolean _tmpServerDelivered;
          final int _tmp_3;
          _tmp_3 = _cursor.getInt(_cursorIndexOfServerDelivered);
          _tmpServerDelivered = _tmp_3 != 0;
          final boolean _tmpIsEdited;
          final int _tmp_4;
          _tmp_4 = _cursor.getInt(_cursorIndexOfIsEdited);
          _tmpIsEdited = _tmp_4 != 0;
          final boolean _tmpIsDeleted;
          final int _tmp_5;
          _tmp_5 = _cursor.getInt(_cursorIndexOfIsDeleted);
          _tmpIsDeleted = _tmp_5 != 0;
          final int _tmpLikeState;
          _tmpLikeState = _cursor.getInt(_cursorIndexOfLikeState);
          final long _tmpLikes;
          _tmpLikes = _cursor.getLong(_cursorIndexOfLikes);
          final long _tmpDislikes;
          _tmpDislikes = _cursor.getLong(_cursorIndexOfDislikes);
          final long _tmpViews;
          _tmpViews = _cursor.getLong(_cursorIndexOfViews);
          _tmpMessage = new MessageEntity(_tmpMsgId,_tmpDate,_tmpMessageText,_tmpMsgInfo,_tmpExtra,_tmpType,_tmpIs_incoming,_tmpStatusDelivery,_tmpStatusPreparing,_tmpLinkPreviewUrl,_tmpIsGroup,_tmpMsgIdToRemove,_tmpMsgIdToReply,_tmpNotified,_tmpServerDelivered,_tmpIsEdited,_tmpIsDeleted,_tmpLikeState,_tmpLikes,_tmpDislikes,_tmpViews);
          _tmpMessage.setTsDelivery(_cursor.getLong(_cursorIndexOfTsDelivery));
          _tmpMessage.setTsPreparing(_cursor.getLong(_cursorIndexOfTsPreparing));
          _tmpMessage.setSourcePreparing(_cursor.getString(_cursorIndexOfSourcePreparing));
          _tmpMessage.setProgressPreparing(_cursor.getInt(_cursorIndexOfProgressPreparing));
          _tmpMessage.setChatWith(_cursor.getString(_cursorIndexOfChatWith));
          _tmpMessage.setMsgFrom(_cursor.getString(_cursorIndexOfMsgFrom));
          _tmpMessage.setMsgTo(_cursor.getString(_cursorIndexOfMsgTo));
        } else {
          _tmpMessage = null;
        }
        final FileEntity _tmpFiles;
        final String _tmpKey_1;
        _tmpKey_1 = _cursor.getString(_cursorIndexOfMsgId);
        _tmpFiles = _collectionfiles.get(_tmpKey_1);
        _result = new Message(_tmpMessage,_tmpFiles);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // release() returns the RoomSQLiteQuery to Room's shared pool. It runs after the cursor is
      // closed, and the query must not be used after it.
      _statement.release();
    }
  }

  /**
   * Same lookup as getMessageByMsgId, but it returns the bare MessageEntity: there is no files
   * query, only a single pass, and null when no row matches.
   */
  @Override
  public MessageEntity getMessageEntityByMsgId(String messageId) {
    final String _sql = "SELECT * FROM messages WHERE msgId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (messageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, messageId);
    }
    __db.assertNotSuspendingTransaction();
    // Single forward read, so the query is not prepared for a second pass; the cursor is closed
    // and the query released in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTsDelivery = CursorUtil.getColumnIndexOrThrow(_cursor, "tsDelivery");
      final int _cursorIndexOfTsPreparing = CursorUtil.getColumnIndexOrThrow(_cursor, "tsPreparing");
      final int _cursorIndexOfSourcePreparing = CursorUtil.getColumnIndexOrThrow(_cursor, "sourcePreparing");
      final int _cursorIndexOfProgressPreparing = CursorUtil.getColumnIndexOrThrow(_cursor, "progressPreparing");
      final int _cursorIndexOfChatWith = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_with");
      final int _cursorIndexOfMsgFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_from");
      final int _cursorIndexOfMsgTo = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_to");
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "message_text");
      final int _cursorIndexOfMsgInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_info");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfIsIncoming = CursorUtil.getColumnIndexOrThrow(_cursor, "is_incoming");
      final int _cursorIndexOfStatusDelivery = CursorUtil.getColumnIndexOrThrow(_cursor, "statusDelivery");
      final int _cursorIndexOfStatusPreparing = CursorUtil.getColumnIndexOrThrow(_cursor, "statusPreparing");
      final int _cursorIndexOfLinkPreviewUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "link_preview_url");
      final int _cursorIndexOfIsGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "isGroup");
      final int _cursorIndexOfMsgIdToRemove = CursorUtil.getColumnIndexOrThrow(_cursor, "msgIdToRemove");
      final int _cursorIndexOfMsgIdToReply = CursorUtil.getColumnIndexOrThrow(_cursor, "msgIdToReply");
      final int _cursorIndexOfNotified = CursorUtil.getColumnIndexOrThrow(_cursor, "notified");
      final int _cursorIndexOfServerDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "serverDelivered");
      final int _cursorIndexOfIsEdited = CursorUtil.getColumnIndexOrThrow(_cursor, "isEdited");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
      final int _cursorIndexOfLikeState = CursorUtil.getColumnIndexOrThrow(_cursor, "likeState");
      final int _cursorIndexOfLikes = CursorUtil.getColumnIndexOrThrow(_cursor, "likes");
      final int _cursorIndexOfDislikes = CursorUtil.getColumnIndexOrThrow(_cursor, "dislikes");
      final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "views");
      final MessageEntity _result;
      if (_cursor.moveToFirst()) {
        final String _tmpMsgId;
        _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final String _tmpMessageText;
        _tmpMessageText = _cursor.getString(_cursorIndexOfMessageText);
        final String _tmpMsgInfo;
        _tmpMsgInfo = _cursor.getString(_cursorIndexOfMsgInfo);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final boolean _tmpIs_incoming;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsIncoming);
        _tmpIs_incoming = _tmp != 0;
        final int _tmpStatusDelivery;
        _tmpStatusDelivery = _cursor.getInt(_cursorIndexOfStatusDelivery);
        final int _tmpStatusPreparing;
        _tmpStatusPreparing = _cursor.getInt(_cursorIndexOfStatusPreparing);
        final String _tmpLinkPreviewUrl;
        _tmpLinkPreviewUrl = _cursor.getString(_cursorIndexOfLinkPreviewUrl);
        final boolean _tmpIsGroup;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsGroup);
        _tmpIsGroup = _tmp_1 != 0;
        final String _tmpMsgIdToRemove;
        _tmpMsgIdToRemove = _cursor.getString(_cursorIndexOfMsgIdToRemove);
        final String _tmpMsgIdToReply;
        _tmpMsgIdToReply = _cursor.getString(_cursorIndexOfMsgIdToReply);
        final boolean _tmpNotified;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfNotified);
        _tmpNotified = _tmp_2 != 0;
        final boolean _tmpServerDelivered;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfServerDelivered);
        _tmpServerDelivered = _tmp_3 != 0;
        final boolean _tmpIsEdited;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsEdited);
        _tmpIsEdited = _tmp_4 != 0;
        final boolean _tmpIsDeleted;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIsDeleted = _tmp_5 != 0;
        final int _tmpLikeState;
        _tmpLikeState = _cursor.getInt(_cursorIndexOfLikeState);
        final long _tmpLikes;
        _tmpLikes = _cursor.getLong(_cursorIndexOfLikes);
        final long _tmpDislikes;
        _tmpDislikes = _cursor.getLong(_cursorIndexOfDislikes);
        final long _tmpViews;
        _tmpViews = _cursor.getLong(_cursorIndexOfViews);
        _result = new MessageEntity(_tmpMsgId,_tmpDate,_tmpMessageText,_tmpMsgInfo,_tmpExtra,_tmpType,_tmpIs_incoming,_tmpStatusDelivery,_tmpStatusPreparing,_tmpLinkPreviewUrl,_tmpIsGroup,_tmpMsgIdToRemove,_tmpMsgIdToReply,_tmpNotified,_tmpServerDelivered,_tmpIsEdited,_tmpIsDeleted,_tmpLikeState,_tmpLikes,_tmpDislikes,_tmpViews);
        _result.setTsDelivery(_cursor.getLong(_cursorIndexOfTsDelivery));
        _result.setTsPreparing(_cursor.getLong(_cursorIndexOfTsPreparing));
        _result.setSourcePreparing(_cursor.getString(_cursorIndexOfSourcePreparing));
        _result.setProgressPreparing(_cursor.getInt(_cursorIndexOfProgressPreparing));
        _result.setChatWith(_cursor.getString(_cursorIndexOfChatWith));
        _result.setMsgFrom(_cursor.getString(_cursorIndexOfMsgFrom));
        _result.setMsgTo(_cursor.getString(_cursorIndexOfMsgTo));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads one row of the MessageView view by msgId. All 30 columns it uses are required, and
   * getColumnIndexOrThrow fails if any is absent. The file preview argument of MessageView is
   * passed null because this query reads no file_base_64 column, while the source preview column
   * is read.
   */
  @Override
  public MessageView getMessageViewByMessageId(String messageId) {
    final String _sql = "SELECT * FROM MessageView WHERE msgId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (messageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, messageId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfProgressPreparing = CursorUtil.getColumnIndexOrThrow(_cursor, "progressPreparing");
      final int _cursorIndexOfChatWith = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_with");
      final int _cursorIndexOfMsgFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_from");
      final int _cursorIndexOfMsgTo = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_to");
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "message_text");
      final int _cursorIndexOfMsgInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_info");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfIsIncoming = CursorUtil.getColumnIndexOrThrow(_cursor, "is_incoming");
      final int _cursorIndexOfStatusDelivery = CursorUtil.getColumnIndexOrThrow(_cursor, "statusDelivery");
      final int _cursorIndexOfStatusPreparing = CursorUtil.getColumnIndexOrThrow(_cursor, "statusPreparing");
      final int _cursorIndexOfIsGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "isGroup");
      final int _cursorIndexOfMsgIdToReply = CursorUtil.getColumnIndexOrThrow(_cursor, "msgIdToReply");
      final int _cursorIndexOfIsEdited = CursorUtil.getColumnIndexOrThrow(_cursor, "isEdited");
      final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "source_id");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "source_type");
      final int _cursorIndexOfSourceMsgFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "source_msg_from");
      final int _cursorIndexOfSourceMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "source_message_text");
      final int _cursorIndexOfSourceMsgInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "source_msg_info");
      final int _cursorIndexOfSourceFileLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "source_file_local_path");
      final int _cursorIndexOfSourceFileBase = CursorUtil.getColumnIndexOrThrow(_cursor, "source_file_base_64");
      final int _cursorIndexOfSourceFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "source_file_id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfFileLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_local_path");
      final int _cursorIndexOfFileRemotePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_remote_path");
      final int _cursorIndexOfFileIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "file_is_downloaded");
      final MessageView _result;
      if (_cursor.moveToFirst()) {
        final int _tmpProgressPreparing;
        _tmpProgressPreparing = _cursor.getInt(_cursorIndexOfProgressPreparing);
        final String _tmpChatWith;
        _tmpChatWith = _cursor.getString(_cursorIndexOfChatWith);
        final String _tmpMsgFrom;
        _tmpMsgFrom = _cursor.getString(_cursorIndexOfMsgFrom);
        final String _tmpMsgTo;
        _tmpMsgTo = _cursor.getString(_cursorIndexOfMsgTo);
        final String _tmpMsgId;
        _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
        final Long _tmpDate;
        // date and file_size become null when their stored value is NULL, so a view row without a
        // file keeps a null size instead of 0.
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        }
        final String _tmpMessageText;
        _tmpMessageText = _cursor.getString(_cursorIndexOfMessageText);
        final String _tmpMsgInfo;
        _tmpMsgInfo = _cursor.getString(_cursorIndexOfMsgInfo);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final boolean _tmpIncoming;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsIncoming);
        _tmpIncoming = _tmp != 0;
        final int _tmpStatusDelivery;
        _tmpStatusDelivery = _cursor.getInt(_cursorIndexOfStatusDelivery);
        final int _tmpStatusPreparing;
        _tmpStatusPreparing = _cursor.getInt(_cursorIndexOfStatusPreparing);
        final boolean _tmpIsGroup;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsGroup);
        _tmpIsGroup = _tmp_1 != 0;
        final String _tmpMsgIdToReply;
        _tmpMsgIdToReply = _cursor.getString(_cursorIndexOfMsgIdToReply);
        final boolean _tmpIsEdited;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsEdited);
        _tmpIsEdited = _tmp_2 != 0;
        final String _tmpSourceId;
        _tmpSourceId = _cursor.getString(_cursorIndexOfSourceId);
        final int _tmpSourceType;
        _tmpSourceType = _cursor.getInt(_cursorIndexOfSourceType);
        final String _tmpSourceMsgFrom;
        _tmpSourceMsgFrom = _cursor.getString(_cursorIndexOfSourceMsgFrom);
        final String _tmpSourceMessageText;
        _tmpSourceMessageText = _cursor.getString(_cursorIndexOfSourceMessageText);
        final String _tmpSourceMsgInfo;
        _tmpSourceMsgInfo = _cursor.getString(_cursorIndexOfSourceMsgInfo);
        final String _tmpSourceFileLocalPath;
        _tmpSourceFileLocalPath = _cursor.getString(_cursorIndexOfSourceFileLocalPath);
        final String _tmpSourceFileBase64;
        _tmpSourceFileBase64 = _cursor.getString(_cursorIndexOfSourceFileBase);
        final String _tmpSourceFileId;
        _tmpSourceFileId = _cursor.getString(_cursorIndexOfSourceFileId);
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        final String _tmpFileType;
        _tmpFileType = _cursor.getString(_cursorIndexOfFileType);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        final Long _tmpFileSize;
        if (_cursor.isNull(_cursorIndexOfFileSize)) {
          _tmpFileSize = null;
        } else {
          _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        }
        final String _tmpFileLocalPath;
        _tmpFileLocalPath = _cursor.getString(_cursorIndexOfFileLocalPath);
        final String _tmpFileRemotePath;
        _tmpFileRemotePath = _cursor.getString(_cursorIndexOfFileRemotePath);
        final Boolean _tmpFileIsDownloaded;
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfFileIsDownloaded)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfFileIsDownloaded);
        }
        // NULL stays null, 0 becomes false and anything else true.
        _tmpFileIsDownloaded = _tmp_3 == null ? null : _tmp_3 != 0;
        _result = new MessageView(_tmpMsgId,_tmpDate,_tmpMessageText,_tmpMsgInfo,_tmpType,_tmpChatWith,_tmpMsgFrom,_tmpMsgTo,_tmpIncoming,_tmpIsEdited,_tmpStatusDelivery,_tmpStatusPreparing,_tmpIsGroup,_tmpMsgIdToReply,_tmpProgressPreparing,_tmpFileId,_tmpFileType,_tmpFileName,_tmpFileSize,_tmpFileLocalPath,_tmpFileRemotePath,null,_tmpFileIsDownloaded,_tmpSourceId,_tmpSourceType,_tmpSourceMsgFrom,_tmpSourceMessageText,_tmpSourceMsgInfo,_tmpSourceFileLocalPath,_tmpSourceFileBase64,_tmpSourceFileId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns any one message of the conversation whose chat_with equals profileId, or null. With
   * LIMIT 1 and no ORDER BY, SQL does not say which row. getColumnIndexOrThrow requires all 28
   * columns to be present.
   */
  @Override
  public MessageEntity getMessagesByProfileId(String profileId) {
    final String _sql = "SELECT * FROM messages WHERE chat_with = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (profileId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, profileId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTsDelivery = CursorUtil.getColumnIndexOrThrow(_cursor, "tsDelivery");
      final int _cursorIndexOfTsPreparing = CursorUtil.getColumnIndexOrThrow(_cursor, "tsPreparing");
      final int _cursorIndexOfSourcePreparing = CursorUtil.getColumnIndexOrThrow(_cursor, "sourcePreparing");
      final int _cursorIndexOfProgressPreparing = CursorUtil.getColumnIndexOrThrow(_cursor, "progressPreparing");
      final int _cursorIndexOfChatWith = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_with");
      final int _cursorIndexOfMsgFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_from");
      final int _cursorIndexOfMsgTo = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_to");
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "message_text");
      final int _cursorIndexOfMsgInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_info");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfIsIncoming = CursorUtil.getColumnIndexOrThrow(_cursor, "is_incoming");
      final int _cursorIndexOfStatusDelivery = CursorUtil.getColumnIndexOrThrow(_cursor, "statusDelivery");
      final int _cursorIndexOfStatusPreparing = CursorUtil.getColumnIndexOrThrow(_cursor, "statusPreparing");
      final int _cursorIndexOfLinkPreviewUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "link_preview_url");
      final int _cursorIndexOfIsGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "isGroup");
      final int _cursorIndexOfMsgIdToRemove = CursorUtil.getColumnIndexOrThrow(_cursor, "msgIdToRemove");
      final int _cursorIndexOfMsgIdToReply = CursorUtil.getColumnIndexOrThrow(_cursor, "msgIdToReply");
      final int _cursorIndexOfNotified = CursorUtil.getColumnIndexOrThrow(_cursor, "notified");
      final int _cursorIndexOfServerDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "serverDelivered");
      final int _cursorIndexOfIsEdited = CursorUtil.getColumnIndexOrThrow(_cursor, "isEdited");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
      final int _cursorIndexOfLikeState = CursorUtil.getColumnIndexOrThrow(_cursor, "likeState");
      final int _cursorIndexOfLikes = CursorUtil.getColumnIndexOrThrow(_cursor, "likes");
      final int _cursorIndexOfDislikes = CursorUtil.getColumnIndexOrThrow(_cursor, "dislikes");
      final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "views");
      final MessageEntity _result;
      if (_cursor.moveToFirst()) {
        final String _tmpMsgId;
        _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final String _tmpMessageText;
        _tmpMessageText = _cursor.getString(_cursorIndexOfMessageText);
        final String _tmpMsgInfo;
        _tmpMsgInfo = _cursor.getString(_cursorIndexOfMsgInfo);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final boolean _tmpIs_incoming;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsIncoming);
        _tmpIs_incoming = _tmp != 0;
        final int _tmpStatusDelivery;
        _tmpStatusDelivery = _cursor.getInt(_cursorIndexOfStatusDelivery);
        final int _tmpStatusPreparing;
        _tmpStatusPreparing = _cursor.getInt(_cursorIndexOfStatusPreparing);
        final String _tmpLinkPreviewUrl;
        _tmpLinkPreviewUrl = _cursor.getString(_cursorIndexOfLinkPreviewUrl);
        final boolean _tmpIsGroup;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsGroup);
        _tmpIsGroup = _tmp_1 != 0;
        final String _tmpMsgIdToRemove;
        _tmpMsgIdToRemove = _cursor.getString(_cursorIndexOfMsgIdToRemove);
        final String _tmpMsgIdToReply;
        _tmpMsgIdToReply = _cursor.getString(_cursorIndexOfMsgIdToReply);
        final boolean _tmpNotified;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfNotified);
        _tmpNotified = _tmp_2 != 0;
        final boolean _tmpServerDelivered;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfServerDelivered);
        _tmpServerDelivered = _tmp_3 != 0;
        final boolean _tmpIsEdited;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsEdited);
        _tmpIsEdited = _tmp_4 != 0;
        final boolean _tmpIsDeleted;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIsDeleted = _tmp_5 != 0;
        final int _tmpLikeState;
        _tmpLikeState = _cursor.getInt(_cursorIndexOfLikeState);
        final long _tmpLikes;
        _tmpLikes = _cursor.getLong(_cursorIndexOfLikes);
        final long _tmpDislikes;
        _tmpDislikes = _cursor.getLong(_cursorIndexOfDislikes);
        final long _tmpViews;
        _tmpViews = _cursor.getLong(_cursorIndexOfViews);
        _result = new MessageEntity(_tmpMsgId,_tmpDate,_tmpMessageText,_tmpMsgInfo,_tmpExtra,_tmpType,_tmpIs_incoming,_tmpStatusDelivery,_tmpStatusPreparing,_tmpLinkPreviewUrl,_tmpIsGroup,_tmpMsgIdToRemove,_tmpMsgIdToReply,_tmpNotified,_tmpServerDelivered,_tmpIsEdited,_tmpIsDeleted,_tmpLikeState,_tmpLikes,_tmpDislikes,_tmpViews);
        _result.setTsDelivery(_cursor.getLong(_cursorIndexOfTsDelivery));
        _result.setTsPreparing(_cursor.getLong(_cursorIndexOfTsPreparing));
        _result.setSourcePreparing(_cursor.getString(_cursorIndexOfSourcePreparing));
        _result.setProgressPreparing(_cursor.getInt(_cursorIndexOfProgressPreparing));
        _result.setChatWith(_cursor.getString(_cursorIndexOfChatWith));
        _result.setMsgFrom(_cursor.getString(_cursorIndexOfMsgFrom));
        _result.setMsgTo(_cursor.getString(_cursorIndexOfMsgTo));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }


  /**
   * Messages of one conversation whose type is one of `types`, with their files. The SQL is
   * assembled on every call because the IN list depends on the list size. The argument count is 1
   * + types.size(): for types ["2", "4"], chatWith goes to position 1 and the two types to
   * positions 2 and 3.
   */
  @Override
  public List<Message> getMessagesByType(final String chatWith, final List<String> types) {
    final StringBuilder _stringBuilder = f_2.b();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM messages WHERE chat_with = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND type in (");
    final int _inputSize = types.size();
    f_2.a(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 1 + _inputSize;
    final p_2 _statement = p_2.d(_sql, _argCount);
    int _argIndex = 1;
    if (chatWith == null) {
      _statement.P0(_argIndex);
    } else {
      _statement.E(_argIndex, chatWith);
    }
    _argIndex = 2;
    // Elements are bound from position 2 in list order, matching the order of the placeholders in
    // the IN list.
    for (String _item : types) {
      if (_item == null) {
        _statement.P0(_argIndex);
      } else {
        _statement.E(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = c.b(__db, _statement, true, null);
    try {
      final int _cursorIndexOfTsDelivery = b.c(_cursor, "tsDelivery");
      final int _cursorIndexOfTsPreparing = b.c(_cursor, "tsPreparing");
      final int _cursorIndexOfSourcePreparing = b.c(_cursor, "sourcePreparing");
      final int _cursorIndexOfProgressPreparing = b.c(_cursor, "progressPreparing");
      final int _cursorIndexOfChatWith = b.c(_cursor, "chat_with");
      final int _cursorIndexOfMsgFrom = b.c(_cursor, "msg_from");
      final int _cursorIndexOfMsgTo = b.c(_cursor, "msg_to");
      final int _cursorIndexOfMsgId = b.c(_cursor, "msgId");
      final int _cursorIndexOfDate = b.c(_cursor, "date");
      final int _cursorIndexOfMessageText = b.c(_cursor, "message_text");
      final int _cursorIndexOfMsgInfo = b.c(_cursor, "msg_info");
      final int _cursorIndexOfExtra = b.c(_cursor, "extra");
      final int _cursorIndexOfType = b.c(_cursor, "type");
      final int _cursorIndexOfIsIncoming = b.c(_cursor, "is_incoming");
      final int _cursorIndexOfStatusDelivery = b.c(_cursor, "statusDelivery");
      final int _cursorIndexOfStatusPreparing = b.c(_cursor, "statusPreparing");
      final int _cursorIndexOfLinkPreviewUrl = b.c(_cursor, "link_preview_url");
      final int _cursorIndexOfIsGroup = b.c(_cursor, "isGroup");
      final int _cursorIndexOfMsgIdToRemove = b.c(_cursor, "msgIdToRemove");
      final int _cursorIndexOfMsgIdToReply = b.c(_cursor, "msgIdToReply");
      final int _cursorIndexOfNotified = b.c(_cursor, "notified");
      final int _cursorIndexOfServerDelivered = b.c(_cursor, "serverDelivered");
      final int _cursorIndexOfIsEdited = b.c(_cursor, "isEdited");
      final int _cursorIndexOfIsDeleted = b.c(_cursor, "isDeleted");
      final int _cursorIndexOfLikeState = b.c(_cursor, "likeState");
      final int _cursorIndexOfLikes = b.c(_cursor, "likes");
      final int _cursorIndexOfDislikes = b.c(_cursor, "dislikes");
      final int _cursorIndexOfViews = b.c(_cursor, "views");
      // Collect all message ids first so their files can be loaded in one batch
      final f.e.a<String, FileEntity> _collectionFiles = new f.e.a<String, FileEntity>();
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.getString(_cursorIndexOfMsgId);
        _collectionFiles.put(_tmpKey, null);
      }
      // Rewinds and loads the files for all collected ids in one go, before the result is built.
      _cursor.moveToPosition(-1);
      __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_collectionFiles);
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MessageEntity _item_1;
        // The entity is null only when every column is NULL in the row, and the Message is added
        // either way.
        if (_cursor.isNull(_cursorIndexOfTsDelivery) && _cursor.isNull(_cursorIndexOfTsPreparing) && _cursor.isNull(_cursorIndexOfSourcePreparing) && _cursor.isNull(_cursorIndexOfProgressPreparing) && _cursor.isNull(_cursorIndexOfChatWith) && _cursor.isNull(_cursorIndexOfMsgFrom) && _cursor.isNull(_cursorIndexOfMsgTo) && _cursor.isNull(_cursorIndexOfMsgId) && _cursor.isNull(_cursorIndexOfDate) && _cursor.isNull(_cursorIndexOfMessageText) && _cursor.isNull(_cursorIndexOfMsgInfo) && _cursor.isNull(_cursorIndexOfExtra) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfIsIncoming) && _cursor.isNull(_cursorIndexOfStatusDelivery) && _cursor.isNull(_cursorIndexOfStatusPreparing) && _cursor.isNull(_cursorIndexOfLinkPreviewUrl) && _cursor.isNull(_cursorIndexOfIsGroup) && _cursor.isNull(_cursorIndexOfMsgIdToRemove) && _cursor.isNull(_cursorIndexOfMsgIdToReply) && _cursor.isNull(_cursorIndexOfNotified) && _cursor.isNull(_cursorIndexOfServerDelivered) && _cursor.isNull(_cursorIndexOfIsEdited) && _cursor.isNull(_cursorIndexOfIsDeleted) && _cursor.isNull(_cursorIndexOfLikeState) && _cursor.isNull(_cursorIndexOfLikes) && _cursor.isNull(_cursorIndexOfDislikes) && _cursor.isNull(_cursorIndexOfViews)) {
          _item_1 = null;
        } else {
          final String _tmpMsgId;
          _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
          final long _tmpDate;
          _tmpDate = _cursor.getLong(_cursorIndexOfDate);
          final String _tmpMessageText;
          _tmpMessageText = _cursor.getString(_cursorIndexOfMessageText);
          final String _tmpMsgInfo;
          _tmpMsgInfo = _cursor.getString(_cursorIndexOfMsgInfo);
          final String _tmpExtra;
          _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
          final int _tmpType;
          _tmpType = _cursor.getInt(_cursorIndexOfType);
          final boolean _tmpIsIncoming;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfIsIncoming);
          _tmpIsIncoming = _tmp != 0;
          final int _tmpStatusDelivery;
          _tmpStatusDelivery = _cursor.getInt(_cursorIndexOfStatusDelivery);
          final int _tmpStatusPreparing;
          _tmpStatusPreparing = _cursor.getInt(_cursorIndexOfStatusPreparing);
          final String _tmpLinkPreviewUrl;
          _tmpLinkPreviewUrl = _cursor.getString(_cursorIndexOfLinkPreviewUrl);
          final boolean _tmpIsGroup;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsGroup);
          _tmpIsGroup = _tmp_1 != 0;
          final String _tmpMsgIdToRemove;
          _tmpMsgIdToRemove = _cursor.getString(_cursorIndexOfMsgIdToRemove);
          final String _tmpMsgIdToReply;
          _tmpMsgIdToReply = _cursor.getString(_cursorIndexOfMsgIdToReply);
          final boolean _tmpNotified;
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfNotified);
          _tmpNotified = _tmp_2 != 0;
          final boolean _tmpServerDelivered;
          final int _tmp_3;
          _tmp_3 = _cursor.getInt(_cursorIndexOfServerDelivered);
          _tmpServerDelivered = _tmp_3 != 0;
          final boolean _tmpIsEdited;
          final int _tmp_4;
          _tmp_4 = _cursor.getInt(_cursorIndexOfIsEdited);
          _tmpIsEdited = _tmp_4 != 0;
          final boolean _tmpIsDeleted;
          final int _tmp_5;
          _tmp_5 = _cursor.getInt(_cursorIndexOfIsDeleted);
          _tmpIsDeleted = _tmp_5 != 0;
          final int _tmpLikeState;
          _tmpLikeState = _cursor.getInt(_cursorIndexOfLikeState);
          final long _tmpLikes;
          _tmpLikes = _cursor.getLong(_cursorIndexOfLikes);
          final long _tmpDislikes;
          _tmpDislikes = _cursor.getLong(_cursorIndexOfDislikes);
          final long _tmpViews;
          _tmpViews = _cursor.getLong(_cursorIndexOfViews);
          _item_1 = new MessageEntity(_tmpMsgId,_tmpDate,_tmpMessageText,_tmpMsgInfo,_tmpExtra,_tmpType,_tmpIsIncoming,_tmpStatusDelivery,_tmpStatusPreparing,_tmpLinkPreviewUrl,_tmpIsGroup,_tmpMsgIdToRemove,_tmpMsgIdToReply,_tmpNotified,_tmpServerDelivered,_tmpIsEdited,_tmpIsDeleted,_tmpLikeState,_tmpLikes,_tmpDislikes,_tmpViews);
          final long _tmpTsDelivery;
          _tmpTsDelivery = _cursor.getLong(_cursorIndexOfTsDelivery);
          _item_1.setTsDelivery(_tmpTsDelivery);
          final long _tmpTsPreparing;
          _tmpTsPreparing = _cursor.getLong(_cursorIndexOfTsPreparing);
          _item_1.setTsPreparing(_tmpTsPreparing);
          final String _tmpSourcePreparing;
          _tmpSourcePreparing = _cursor.getString(_cursorIndexOfSourcePreparing);
          _item_1.setSourcePreparing(_tmpSourcePreparing);
          final int _tmpProgressPreparing;
          _tmpProgressPreparing = _cursor.getInt(_cursorIndexOfProgressPreparing);
          _item_1.setProgressPreparing(_tmpProgressPreparing);
          final String _tmpChatWith;
          _tmpChatWith = _cursor.getString(_cursorIndexOfChatWith);
          _item_1.setChatWith(_tmpChatWith);
          final String _tmpMsgFrom;
          _tmpMsgFrom = _cursor.getString(_cursorIndexOfMsgFrom);
          _item_1.setMsgFrom(_tmpMsgFrom);
          final String _tmpMsgTo;
          _tmpMsgTo = _cursor.getString(_cursorIndexOfMsgTo);
          _item_1.setMsgTo(_tmpMsgTo);
        }
        final FileEntity _tmpFileEntity;
        final String _tmpKey_1;
        _tmpKey_1 = _cursor.getString(_cursorIndexOfMsgId);
        // Each Message gets the file stored under its msgId, or null.
        _tmpFileEntity = _collectionFiles.get(_tmpKey_1);
        final Message _item = new Message(_item_1,_tmpFileEntity);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.i();
    }
  }

  /**
   * Loads the messages whose msgId is in msgIdList, without files. The argument count equals the
   * list size. Ids with no row are simply absent from the result, and a repeated id still yields
   * each stored row once, because IN only tests membership. Rows come back in the order SQLite
   * returns them, not in the order of msgIdList.
   */
  @Override
  public List<MessageEntity> getMessagesEntitiesByMsgIds(final List<String> msgIdList) {
    final StringBuilder _stringBuilder = f_2.b();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM messages WHERE msgId IN(");
    final int _inputSize = msgIdList.size();
    f_2.a(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final p_2 _statement = p_2.d(_sql, _argCount);
    int _argIndex = 1;
    // Ids fill positions 1 onward in list order.
    for (String _item : msgIdList) {
      if (_item == null) {
        _statement.P0(_argIndex);
      } else {
        _statement.E(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = c.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTsDelivery = b.c(_cursor, "tsDelivery");
      final int _cursorIndexOfTsPreparing = b.c(_cursor, "tsPreparing");
      final int _cursorIndexOfSourcePreparing = b.c(_cursor, "sourcePreparing");
      final int _cursorIndexOfProgressPreparing = b.c(_cursor, "progressPreparing");
      final int _cursorIndexOfChatWith = b.c(_cursor, "chat_with");
      final int _cursorIndexOfMsgFrom = b.c(_cursor, "msg_from");
      final int _cursorIndexOfMsgTo = b.c(_cursor, "msg_to");
      final int _cursorIndexOfMsgId = b.c(_cursor, "msgId");
      final int _cursorIndexOfDate = b.c(_cursor, "date");
      final int _cursorIndexOfMessageText = b.c(_cursor, "message_text");
      final int _cursorIndexOfMsgInfo = b.c(_cursor, "msg_info");
      final int _cursorIndexOfExtra = b.c(_cursor, "extra");
      final int _cursorIndexOfType = b.c(_cursor, "type");
      final int _cursorIndexOfIsIncoming = b.c(_cursor, "is_incoming");
      final int _cursorIndexOfStatusDelivery = b.c(_cursor, "statusDelivery");
      final int _cursorIndexOfStatusPreparing = b.c(_cursor, "statusPreparing");
      final int _cursorIndexOfLinkPreviewUrl = b.c(_cursor, "link_preview_url");
      final int _cursorIndexOfIsGroup = b.c(_cursor, "isGroup");
      final int _cursorIndexOfMsgIdToRemove = b.c(_cursor, "msgIdToRemove");
      final int _cursorIndexOfMsgIdToReply = b.c(_cursor, "msgIdToReply");
      final int _cursorIndexOfNotified = b.c(_cursor, "notified");
      final int _cursorIndexOfServerDelivered = b.c(_cursor, "serverDelivered");
      final int _cursorIndexOfIsEdited = b.c(_cursor, "isEdited");
      final int _cursorIndexOfIsDeleted = b.c(_cursor, "isDeleted");
      final int _cursorIndexOfLikeState = b.c(_cursor, "likeState");
      final int _cursorIndexOfLikes = b.c(_cursor, "likes");
      final int _cursorIndexOfDislikes = b.c(_cursor, "dislikes");
      final int _cursorIndexOfViews = b.c(_cursor, "views");
      final List<MessageEntity> _result = new ArrayList<MessageEntity>(_cursor.getCount());
      // Single pass: every row builds a MessageEntity from 21 constructor values and seven
      // setters, and no null-entity test is made here.
      while (_cursor.moveToNext()) {
        final MessageEntity _item_1;
        final String _tmpMsgId;
        _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final String _tmpMessageText;
        _tmpMessageText = _cursor.getString(_cursorIndexOfMessageText);
        final String _tmpMsgInfo;
        _tmpMsgInfo = _cursor.getString(_cursorIndexOfMsgInfo);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final boolean _tmpIsIncoming;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsIncoming);
        _tmpIsIncoming = _tmp != 0;
        final int _tmpStatusDelivery;
        _tmpStatusDelivery = _cursor.getInt(_cursorIndexOfStatusDelivery);
        final int _tmpStatusPreparing;
        _tmpStatusPreparing = _cursor.getInt(_cursorIndexOfStatusPreparing);
        final String _tmpLinkPreviewUrl;
        _tmpLinkPreviewUrl = _cursor.getString(_cursorIndexOfLinkPreviewUrl);
        final boolean _tmpIsGroup;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsGroup);
        _tmpIsGroup = _tmp_1 != 0;
        final String _tmpMsgIdToRemove;
        _tmpMsgIdToRemove = _cursor.getString(_cursorIndexOfMsgIdToRemove);
        final String _tmpMsgIdToReply;
        _tmpMsgIdToReply = _cursor.getString(_cursorIndexOfMsgIdToReply);
        final boolean _tmpNotified;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfNotified);
        _tmpNotified = _tmp_2 != 0;
        final boolean _tmpServerDelivered;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfServerDelivered);
        _tmpServerDelivered = _tmp_3 != 0;
        final boolean _tmpIsEdited;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsEdited);
        _tmpIsEdited = _tmp_4 != 0;
        final boolean _tmpIsDeleted;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIsDeleted = _tmp_5 != 0;
        final int _tmpLikeState;
        _tmpLikeState = _cursor.getInt(_cursorIndexOfLikeState);
        final long _tmpLikes;
        _tmpLikes = _cursor.getLong(_cursorIndexOfLikes);
        final long _tmpDislikes;
        _tmpDislikes = _cursor.getLong(_cursorIndexOfDislikes);
        final long _tmpViews;
        _tmpViews = _cursor.getLong(_cursorIndexOfViews);
        _item_1 = new MessageEntity(_tmpMsgId,_tmpDate,_tmpMessageText,_tmpMsgInfo,_tmpExtra,_tmpType,_tmpIsIncoming,_tmpStatusDelivery,_tmpStatusPreparing,_tmpLinkPreviewUrl,_tmpIsGroup,_tmpMsgIdToRemove,_tmpMsgIdToReply,_tmpNotified,_tmpServerDelivered,_tmpIsEdited,_tmpIsDeleted,_tmpLikeState,_tmpLikes,_tmpDislikes,_tmpViews);
        final long _tmpTsDelivery;
        _tmpTsDelivery = _cursor.getLong(_cursorIndexOfTsDelivery);
        _item_1.setTsDelivery(_tmpTsDelivery);
        final long _tmpTsPreparing;
        _tmpTsPreparing = _cursor.getLong(_cursorIndexOfTsPreparing);
        _item_1.setTsPreparing(_tmpTsPreparing);
        final String _tmpSourcePreparing;
        _tmpSourcePreparing = _cursor.getString(_cursorIndexOfSourcePreparing);
        _item_1.setSourcePreparing(_tmpSourcePreparing);
        final int _tmpProgressPreparing;
        _tmpProgressPreparing = _cursor.getInt(_cursorIndexOfProgressPreparing);
        _item_1.setProgressPreparing(_tmpProgressPreparing);
        final String _tmpChatWith;
        _tmpChatWith = _cursor.getString(_cursorIndexOfChatWith);
        _item_1.setChatWith(_tmpChatWith);
        final String _tmpMsgFrom;
        _tmpMsgFrom = _cursor.getString(_cursorIndexOfMsgFrom);
        _item_1.setMsgFrom(_tmpMsgFrom);
        final String _tmpMsgTo;
        _tmpMsgTo = _cursor.getString(_cursorIndexOfMsgTo);
        _item_1.setMsgTo(_tmpMsgTo);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.i();
    }
  }

  /**
   * Newest message of chat_with by tsDelivery, as a MessageEntity without a file, or null. Sorting
   * uses tsDelivery, not `date`, so updateMessageTime does not change which row this returns.
   * Soft-deleted messages are included.
   */
  @Override
  public MessageEntity getNewestGroupMessageById(final String chatWith) {
    final String _sql = "SELECT * FROM messages WHERE chat_with = ? ORDER BY tsDelivery DESC LIMIT 1";
    final p_2 _statement = p_2.d(_sql, 1);
    int _argIndex = 1;
    if (chatWith == null) {
      _statement.P0(_argIndex);
    } else {
      _statement.E(_argIndex, chatWith);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = c.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTsDelivery = b.c(_cursor, "tsDelivery");
      final int _cursorIndexOfTsPreparing = b.c(_cursor, "tsPreparing");
      final int _cursorIndexOfSourcePreparing = b.c(_cursor, "sourcePreparing");
      final int _cursorIndexOfProgressPreparing = b.c(_cursor, "progressPreparing");
      final int _cursorIndexOfChatWith = b.c(_cursor, "chat_with");
      final int _cursorIndexOfMsgFrom = b.c(_cursor, "msg_from");
      final int _cursorIndexOfMsgTo = b.c(_cursor, "msg_to");
      final int _cursorIndexOfMsgId = b.c(_cursor, "msgId");
      final int _cursorIndexOfDate = b.c(_cursor, "date");
      final int _cursorIndexOfMessageText = b.c(_cursor, "message_text");
      final int _cursorIndexOfMsgInfo = b.c(_cursor, "msg_info");
      final int _cursorIndexOfExtra = b.c(_cursor, "extra");
      final int _cursorIndexOfType = b.c(_cursor, "type");
      final int _cursorIndexOfIsIncoming = b.c(_cursor, "is_incoming");
      final int _cursorIndexOfStatusDelivery = b.c(_cursor, "statusDelivery");
      final int _cursorIndexOfStatusPreparing = b.c(_cursor, "statusPreparing");
      final int _cursorIndexOfLinkPreviewUrl = b.c(_cursor, "link_preview_url");
      final int _cursorIndexOfIsGroup = b.c(_cursor, "isGroup");
      final int _cursorIndexOfMsgIdToRemove = b.c(_cursor, "msgIdToRemove");
      final int _cursorIndexOfMsgIdToReply = b.c(_cursor, "msgIdToReply");
      final int _cursorIndexOfNotified = b.c(_cursor, "notified");
      final int _cursorIndexOfServerDelivered = b.c(_cursor, "serverDelivered");
      final int _cursorIndexOfIsEdited = b.c(_cursor, "isEdited");
      final int _cursorIndexOfIsDeleted = b.c(_cursor, "isDeleted");
      final int _cursorIndexOfLikeState = b.c(_cursor, "likeState");
      final int _cursorIndexOfLikes = b.c(_cursor, "likes");
      final int _cursorIndexOfDislikes = b.c(_cursor, "dislikes");
      final int _cursorIndexOfViews = b.c(_cursor, "views");
      final MessageEntity _result;
      // Only the first row is read; an empty result yields null.
      if (_cursor.moveToFirst()) {
        final String _tmpMsgId;
        _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final String _tmpMessageText;
        _tmpMessageText = _cursor.getString(_cursorIndexOfMessageText);
        final String _tmpMsgInfo;
        _tmpMsgInfo = _cursor.getString(_cursorIndexOfMsgInfo);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final boolean _tmpIsIncoming;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsIncoming);
        _tmpIsIncoming = _tmp != 0;
        final int _tmpStatusDelivery;
        _tmpStatusDelivery = _cursor.getInt(_cursorIndexOfStatusDelivery);
        final int _tmpStatusPreparing;
        _tmpStatusPreparing = _cursor.getInt(_cursorIndexOfStatusPreparing);
        final String _tmpLinkPreviewUrl;
        _tmpLinkPreviewUrl = _cursor.getString(_cursorIndexOfLinkPreviewUrl);
        final boolean _tmpIsGroup;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsGroup);
        _tmpIsGroup = _tmp_1 != 0;
        final String _tmpMsgIdToRemove;
        _tmpMsgIdToRemove = _cursor.getString(_cursorIndexOfMsgIdToRemove);
        final String _tmpMsgIdToReply;
        _tmpMsgIdToReply = _cursor.getString(_cursorIndexOfMsgIdToReply);
        final boolean _tmpNotified;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfNotified);
        _tmpNotified = _tmp_2 != 0;
        final boolean _tmpServerDelivered;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfServerDelivered);
        _tmpServerDelivered = _tmp_3 != 0;
        final boolean _tmpIsEdited;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsEdited);
        _tmpIsEdited = _tmp_4 != 0;
        final boolean _tmpIsDeleted;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIsDeleted = _tmp_5 != 0;
        final int _tmpLikeState;
        _tmpLikeState = _cursor.getInt(_cursorIndexOfLikeState);
        final long _tmpLikes;
        _tmpLikes = _cursor.getLong(_cursorIndexOfLikes);
        final long _tmpDislikes;
        _tmpDislikes = _cursor.getLong(_cursorIndexOfDislikes);
        final long _tmpViews;
        _tmpViews = _cursor.getLong(_cursorIndexOfViews);
        _result = new MessageEntity(_tmpMsgId,_tmpDate,_tmpMessageText,_tmpMsgInfo,_tmpExtra,_tmpType,_tmpIsIncoming,_tmpStatusDelivery,_tmpStatusPreparing,_tmpLinkPreviewUrl,_tmpIsGroup,_tmpMsgIdToRemove,_tmpMsgIdToReply,_tmpNotified,_tmpServerDelivered,_tmpIsEdited,_tmpIsDeleted,_tmpLikeState,_tmpLikes,_tmpDislikes,_tmpViews);
        final long _tmpTsDelivery;
        _tmpTsDelivery = _cursor.getLong(_cursorIndexOfTsDelivery);
        _result.setTsDelivery(_tmpTsDelivery);
        final long _tmpTsPreparing;
        _tmpTsPreparing = _cursor.getLong(_cursorIndexOfTsPreparing);
        _result.setTsPreparing(_tmpTsPreparing);
        final String _tmpSourcePreparing;
        _tmpSourcePreparing = _cursor.getString(_cursorIndexOfSourcePreparing);
        _result.setSourcePreparing(_tmpSourcePreparing);
        final int _tmpProgressPreparing;
        _tmpProgressPreparing = _cursor.getInt(_cursorIndexOfProgressPreparing);
        _result.setProgressPreparing(_tmpProgressPreparing);
        final String _tmpChatWith;
        _tmpChatWith = _cursor.getString(_cursorIndexOfChatWith);
        _result.setChatWith(_tmpChatWith);
        final String _tmpMsgFrom;
        _tmpMsgFrom = _cursor.getString(_cursorIndexOfMsgFrom);
        _result.setMsgFrom(_tmpMsgFrom);
        final String _tmpMsgTo;
        _tmpMsgTo = _cursor.getString(_cursorIndexOfMsgTo);
        _result.setMsgTo(_tmpMsgTo);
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
   * Newest message by tsDelivery among rows whose msg_from equals msgFrom, across every
   * conversation since chat_with is not filtered, or null when there is none.
   */
  @Override
  public MessageEntity getNewestMessageForConversation(final String msgFrom) {
    final String _sql = "SELECT * FROM messages WHERE msg_from = ? ORDER BY tsDelivery DESC LIMIT 1 ";
    final p_2 _statement = p_2.d(_sql, 1);
    int _argIndex = 1;
    if (msgFrom == null) {
      _statement.P0(_argIndex);
    } else {
      _statement.E(_argIndex, msgFrom);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = c.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTsDelivery = b.c(_cursor, "tsDelivery");
      final int _cursorIndexOfTsPreparing = b.c(_cursor, "tsPreparing");
      final int _cursorIndexOfSourcePreparing = b.c(_cursor, "sourcePreparing");
      final int _cursorIndexOfProgressPreparing = b.c(_cursor, "progressPreparing");
      final int _cursorIndexOfChatWith = b.c(_cursor, "chat_with");
      final int _cursorIndexOfMsgFrom = b.c(_cursor, "msg_from");
      final int _cursorIndexOfMsgTo = b.c(_cursor, "msg_to");
      final int _cursorIndexOfMsgId = b.c(_cursor, "msgId");
      final int _cursorIndexOfDate = b.c(_cursor, "date");
      final int _cursorIndexOfMessageText = b.c(_cursor, "message_text");
      final int _cursorIndexOfMsgInfo = b.c(_cursor, "msg_info");
      final int _cursorIndexOfExtra = b.c(_cursor, "extra");
      final int _cursorIndexOfType = b.c(_cursor, "type");
      final int _cursorIndexOfIsIncoming = b.c(_cursor, "is_incoming");
      final int _cursorIndexOfStatusDelivery = b.c(_cursor, "statusDelivery");
      final int _cursorIndexOfStatusPreparing = b.c(_cursor, "statusPreparing");
      final int _cursorIndexOfLinkPreviewUrl = b.c(_cursor, "link_preview_url");
      final int _cursorIndexOfIsGroup = b.c(_cursor, "isGroup");
      final int _cursorIndexOfMsgIdToRemove = b.c(_cursor, "msgIdToRemove");
      final int _cursorIndexOfMsgIdToReply = b.c(_cursor, "msgIdToReply");
      final int _cursorIndexOfNotified = b.c(_cursor, "notified");
      final int _cursorIndexOfServerDelivered = b.c(_cursor, "serverDelivered");
      final int _cursorIndexOfIsEdited = b.c(_cursor, "isEdited");
      final int _cursorIndexOfIsDeleted = b.c(_cursor, "isDeleted");
      final int _cursorIndexOfLikeState = b.c(_cursor, "likeState");
      final int _cursorIndexOfLikes = b.c(_cursor, "likes");
      final int _cursorIndexOfDislikes = b.c(_cursor, "dislikes");
      final int _cursorIndexOfViews = b.c(_cursor, "views");
      final MessageEntity _result;
      // Reads the single row, or returns null for an empty cursor.
      if (_cursor.moveToFirst()) {
        final String _tmpMsgId;
        _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final String _tmpMessageText;
        _tmpMessageText = _cursor.getString(_cursorIndexOfMessageText);
        final String _tmpMsgInfo;
        _tmpMsgInfo = _cursor.getString(_cursorIndexOfMsgInfo);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final boolean _tmpIsIncoming;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsIncoming);
        _tmpIsIncoming = _tmp != 0;
        final int _tmpStatusDelivery;
        _tmpStatusDelivery = _cursor.getInt(_cursorIndexOfStatusDelivery);
        final int _tmpStatusPreparing;
        _tmpStatusPreparing = _cursor.getInt(_cursorIndexOfStatusPreparing);
        final String _tmpLinkPreviewUrl;
        _tmpLinkPreviewUrl = _cursor.getString(_cursorIndexOfLinkPreviewUrl);
        final boolean _tmpIsGroup;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsGroup);
        _tmpIsGroup = _tmp_1 != 0;
        final String _tmpMsgIdToRemove;
        _tmpMsgIdToRemove = _cursor.getString(_cursorIndexOfMsgIdToRemove);
        final String _tmpMsgIdToReply;
        _tmpMsgIdToReply = _cursor.getString(_cursorIndexOfMsgIdToReply);
        final boolean _tmpNotified;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfNotified);
        _tmpNotified = _tmp_2 != 0;
        final boolean _tmpServerDelivered;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfServerDelivered);
        _tmpServerDelivered = _tmp_3 != 0;
        final boolean _tmpIsEdited;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsEdited);
        _tmpIsEdited = _tmp_4 != 0;
        final boolean _tmpIsDeleted;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIsDeleted = _tmp_5 != 0;
        final int _tmpLikeState;
        _tmpLikeState = _cursor.getInt(_cursorIndexOfLikeState);
        final long _tmpLikes;
        _tmpLikes = _cursor.getLong(_cursorIndexOfLikes);
        final long _tmpDislikes;
        _tmpDislikes = _cursor.getLong(_cursorIndexOfDislikes);
        final long _tmpViews;
        _tmpViews = _cursor.getLong(_cursorIndexOfViews);
        _result = new MessageEntity(_tmpMsgId,_tmpDate,_tmpMessageText,_tmpMsgInfo,_tmpExtra,_tmpType,_tmpIsIncoming,_tmpStatusDelivery,_tmpStatusPreparing,_tmpLinkPreviewUrl,_tmpIsGroup,_tmpMsgIdToRemove,_tmpMsgIdToReply,_tmpNotified,_tmpServerDelivered,_tmpIsEdited,_tmpIsDeleted,_tmpLikeState,_tmpLikes,_tmpDislikes,_tmpViews);
        final long _tmpTsDelivery;
        _tmpTsDelivery = _cursor.getLong(_cursorIndexOfTsDelivery);
        _result.setTsDelivery(_tmpTsDelivery);
        final long _tmpTsPreparing;
        _tmpTsPreparing = _cursor.getLong(_cursorIndexOfTsPreparing);
        _result.setTsPreparing(_tmpTsPreparing);
        final String _tmpSourcePreparing;
        _tmpSourcePreparing = _cursor.getString(_cursorIndexOfSourcePreparing);
        _result.setSourcePreparing(_tmpSourcePreparing);
        final int _tmpProgressPreparing;
        _tmpProgressPreparing = _cursor.getInt(_cursorIndexOfProgressPreparing);
        _result.setProgressPreparing(_tmpProgressPreparing);
        final String _tmpChatWith;
        _tmpChatWith = _cursor.getString(_cursorIndexOfChatWith);
        _result.setChatWith(_tmpChatWith);
        final String _tmpMsgFrom;
        _tmpMsgFrom = _cursor.getString(_cursorIndexOfMsgFrom);
        _result.setMsgFrom(_tmpMsgFrom);
        final String _tmpMsgTo;
        _tmpMsgTo = _cursor.getString(_cursorIndexOfMsgTo);
        _result.setMsgTo(_tmpMsgTo);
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
   * Outgoing messages (is_incoming = 0) that have statusDelivery 0, serverDelivered 0 and the
   * given statusPreparing. setMessageServerDelivered, and setMessageStatusById with a non-zero
   * status, each move a row out of this list. getColumnIndexOrThrow throws if any column is
   * absent.
   */
  @Override
  public List<MessageEntity> getNonDeliveredMessages(final int msgStatus) {
    final String _sql = "SELECT * FROM messages WHERE statusDelivery = 0 AND is_incoming = 0 AND statusPreparing = ? AND serverDelivered = 0";
    // Takes a RoomSQLiteQuery from Room's pool with room for one argument; the release in finally
    // returns it. msgStatus binds as a long, while statusDelivery and serverDelivered are fixed at
    // 0 in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, msgStatus);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTsDelivery = CursorUtil.getColumnIndexOrThrow(_cursor, "tsDelivery");
      final int _cursorIndexOfTsPreparing = CursorUtil.getColumnIndexOrThrow(_cursor, "tsPreparing");
      final int _cursorIndexOfSourcePreparing = CursorUtil.getColumnIndexOrThrow(_cursor, "sourcePreparing");
      final int _cursorIndexOfProgressPreparing = CursorUtil.getColumnIndexOrThrow(_cursor, "progressPreparing");
      final int _cursorIndexOfChatWith = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_with");
      final int _cursorIndexOfMsgFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_from");
      final int _cursorIndexOfMsgTo = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_to");
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "message_text");
      final int _cursorIndexOfMsgInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_info");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfIsIncoming = CursorUtil.getColumnIndexOrThrow(_cursor, "is_incoming");
      final int _cursorIndexOfStatusDelivery = CursorUtil.getColumnIndexOrThrow(_cursor, "statusDelivery");
      final int _cursorIndexOfStatusPreparing = CursorUtil.getColumnIndexOrThrow(_cursor, "statusPreparing");
      final int _cursorIndexOfLinkPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "link_preview_url");
      final int _cursorIndexOfIsGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "isGroup");
      final int _cursorIndexOfMsgIdToRemove = CursorUtil.getColumnIndexOrThrow(_cursor, "msgIdToRemove");
      final int _cursorIndexOfMsgIdToReply = CursorUtil.getColumnIndexOrThrow(_cursor, "msgIdToReply");
      final int _cursorIndexOfNotified = CursorUtil.getColumnIndexOrThrow(_cursor, "notified");
      final int _cursorIndexOfDeliveredToServer = CursorUtil.getColumnIndexOrThrow(_cursor, "serverDelivered");
      final int _cursorIndexOfIsEdited = CursorUtil.getColumnIndexOrThrow(_cursor, "isEdited");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
      final int _cursorIndexOfLikeState = CursorUtil.getColumnIndexOrThrow(_cursor, "likeState");
      final int _cursorIndexOfLikes = CursorUtil.getColumnIndexOrThrow(_cursor, "likes");
      final int _cursorIndexOfDislikes = CursorUtil.getColumnIndexOrThrow(_cursor, "dislikes");
      final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "views");
      final List<MessageEntity> _result = new ArrayList<MessageEntity>(_cursor.getCount());
      // Each row becomes a MessageEntity, and the list keeps SQLite's row order because the query
      // has no ORDER BY.
      while(_cursor.moveToNext()) {
        final MessageEntity _item;
        final String _tmpMsgId;
        _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessageText);
        final String _tmpMsgInfo;
        _tmpMsgInfo = _cursor.getString(_cursorIndexOfMsgInfo);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final boolean _tmpIncoming;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsIncoming);
        _tmpIncoming = _tmp != 0;
        final int _tmpStatusDelivery;
        _tmpStatusDelivery = _cursor.getInt(_cursorIndexOfStatusDelivery);
        final int _tmpStatusPreparing;
        _tmpStatusPreparing = _cursor.getInt(_cursorIndexOfStatusPreparing);
        final String _tmpLinkPreview;
        _tmpLinkPreview = _cursor.getString(_cursorIndexOfLinkPreview);
        final boolean _tmpIsGroup;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsGroup);
        _tmpIsGroup = _tmp_1 != 0;
        final String _tmpMsgIdToRemove;
        _tmpMsgIdToRemove = _cursor.getString(_cursorIndexOfMsgIdToRemove);
        final String _tmpMsgIdToReply;
        _tmpMsgIdToReply = _cursor.getString(_cursorIndexOfMsgIdToReply);
        final boolean _tmpNotified;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfNotified);
        _tmpNotified = _tmp_2 != 0;
        final boolean _tmpServerDelivered;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfDeliveredToServer);
        _tmpServerDelivered = _tmp_3 != 0;
        final boolean _tmpIsEdited;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsEdited);
        _tmpIsEdited = _tmp_4 != 0;
        final boolean _tmpIsDeleted;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIsDeleted = _tmp_5 != 0;
        final int _tmpLikeState;
        _tmpLikeState = _cursor.getInt(_cursorIndexOfLikeState);
        final long _tmpLikes;
        _tmpLikes = _cursor.getLong(_cursorIndexOfLikes);
        final long _tmpDislikes;
        _tmpDislikes = _cursor.getLong(_cursorIndexOfDislikes);
        final long _tmpViews;
        _tmpViews = _cursor.getLong(_cursorIndexOfViews);
        _item = new MessageEntity(_tmpMsgId,_tmpDate,_tmpMessage,_tmpMsgInfo,_tmpExtra,_tmpType,_tmpIncoming,_tmpStatusDelivery,_tmpStatusPreparing,_tmpLinkPreview,_tmpIsGroup,_tmpMsgIdToRemove,_tmpMsgIdToReply,_tmpNotified,_tmpServerDelivered,_tmpIsEdited,_tmpIsDeleted,_tmpLikeState,_tmpLikes,_tmpDislikes,_tmpViews);
        final long _tmpTsDelivery;
        _tmpTsDelivery = _cursor.getLong(_cursorIndexOfTsDelivery);
        _item.setTsDelivery(_tmpTsDelivery);
        final long _tmpTsPreparing;
        _tmpTsPreparing = _cursor.getLong(_cursorIndexOfTsPreparing);
        _item.setTsPreparing(_tmpTsPreparing);
        final String _tmpSourcePreparing;
        _tmpSourcePreparing = _cursor.getString(_cursorIndexOfSourcePreparing);
        _item.setSourcePreparing(_tmpSourcePreparing);
        final int _tmpProgressPreparing;
        _tmpProgressPreparing = _cursor.getInt(_cursorIndexOfProgressPreparing);
        _item.setProgressPreparing(_tmpProgressPreparing);
        final String _tmpChatWith;
        _tmpChatWith = _cursor.getString(_cursorIndexOfChatWith);
        _item.setChatWith(_tmpChatWith);
        final String _tmpMsgFrom;
        _tmpMsgFrom = _cursor.getString(_cursorIndexOfMsgFrom);
        _item.setMsgFrom(_tmpMsgFrom);
        final String _tmpMsgTo;
        _tmpMsgTo = _cursor.getString(_cursorIndexOfMsgTo);
        _item.setMsgTo(_tmpMsgTo);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Incoming messages of a conversation with statusDelivery 1. makeMessagesSeenByConversationId
   * writes statusDelivery for the incoming rows of a conversation, so calling it with any value
   * other than 1 empties this list for that conversation. A null chatWith binds NULL and returns
   * an empty list.
   */
  @Override
  public List<MessageEntity> getUnreadMessages(final String chatWith) {
    final String _sql = "SELECT * FROM messages WHERE statusDelivery = 1 AND chat_with = ? AND is_incoming = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (chatWith == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chatWith);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTsDelivery = CursorUtil.getColumnIndexOrThrow(_cursor, "tsDelivery");
      final int _cursorIndexOfTsPreparing = CursorUtil.getColumnIndexOrThrow(_cursor, "tsPreparing");
      final int _cursorIndexOfSourcePreparing = CursorUtil.getColumnIndexOrThrow(_cursor, "sourcePreparing");
      final int _cursorIndexOfProgressPreparing = CursorUtil.getColumnIndexOrThrow(_cursor, "progressPreparing");
      final int _cursorIndexOfChatWith = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_with");
      final int _cursorIndexOfMsgFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_from");
      final int _cursorIndexOfMsgTo = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_to");
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "message_text");
      final int _cursorIndexOfMsgInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_info");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfIsIncoming = CursorUtil.getColumnIndexOrThrow(_cursor, "is_incoming");
      final int _cursorIndexOfStatusDelivery = CursorUtil.getColumnIndexOrThrow(_cursor, "statusDelivery");
      final int _cursorIndexOfStatusPreparing = CursorUtil.getColumnIndexOrThrow(_cursor, "statusPreparing");
      final int _cursorIndexOfLinkPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "link_preview_url");
      final int _cursorIndexOfIsGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "isGroup");
      final int _cursorIndexOfMsgIdToRemove = CursorUtil.getColumnIndexOrThrow(_cursor, "msgIdToRemove");
      final int _cursorIndexOfMsgIdToReply = CursorUtil.getColumnIndexOrThrow(_cursor, "msgIdToReply");
      final int _cursorIndexOfNotified = CursorUtil.getColumnIndexOrThrow(_cursor, "notified");
      final int _cursorIndexOfDeliveredToServer = CursorUtil.getColumnIndexOrThrow(_cursor, "serverDelivered");
      final int _cursorIndexOfIsEdited = CursorUtil.getColumnIndexOrThrow(_cursor, "isEdited");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
      final int _cursorIndexOfLikeState = CursorUtil.getColumnIndexOrThrow(_cursor, "likeState");
      final int _cursorIndexOfLikes = CursorUtil.getColumnIndexOrThrow(_cursor, "likes");
      final int _cursorIndexOfDislikes = CursorUtil.getColumnIndexOrThrow(_cursor, "dislikes");
      final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "views");
      final List<MessageEntity> _result = new ArrayList<MessageEntity>(_cursor.getCount());
      // Plain MessageEntity objects without files, one per row.
      while(_cursor.moveToNext()) {
        final MessageEntity _item;
        final String _tmpMsgId;
        _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessageText);
        final String _tmpMsgInfo;
        _tmpMsgInfo = _cursor.getString(_cursorIndexOfMsgInfo);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final boolean _tmpIncoming;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsIncoming);
        _tmpIncoming = _tmp != 0;
        final int _tmpStatusDelivery;
        _tmpStatusDelivery = _cursor.getInt(_cursorIndexOfStatusDelivery);
        final int _tmpStatusPreparing;
        _tmpStatusPreparing = _cursor.getInt(_cursorIndexOfStatusPreparing);
        final String _tmpLinkPreview;
        _tmpLinkPreview = _cursor.getString(_cursorIndexOfLinkPreview);
        final boolean _tmpIsGroup;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsGroup);
        _tmpIsGroup = _tmp_1 != 0;
        final String _tmpMsgIdToRemove;
        _tmpMsgIdToRemove = _cursor.getString(_cursorIndexOfMsgIdToRemove);
        final String _tmpMsgIdToReply;
        _tmpMsgIdToReply = _cursor.getString(_cursorIndexOfMsgIdToReply);
        final boolean _tmpNotified;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfNotified);
        _tmpNotified = _tmp_2 != 0;
        final boolean _tmpServerDelivered;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfDeliveredToServer);
        _tmpServerDelivered = _tmp_3 != 0;
        final boolean _tmpIsEdited;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsEdited);
        _tmpIsEdited = _tmp_4 != 0;
        final boolean _tmpIsDeleted;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIsDeleted = _tmp_5 != 0;
        final int _tmpLikeState;
        _tmpLikeState = _cursor.getInt(_cursorIndexOfLikeState);
        final long _tmpLikes;
        _tmpLikes = _cursor.getLong(_cursorIndexOfLikes);
        final long _tmpDislikes;
        _tmpDislikes = _cursor.getLong(_cursorIndexOfDislikes);
        final long _tmpViews;
        _tmpViews = _cursor.getLong(_cursorIndexOfViews);
        _item = new MessageEntity(_tmpMsgId,_tmpDate,_tmpMessage,_tmpMsgInfo,_tmpExtra,_tmpType,_tmpIncoming,_tmpStatusDelivery,_tmpStatusPreparing,_tmpLinkPreview,_tmpIsGroup,_tmpMsgIdToRemove,_tmpMsgIdToReply,_tmpNotified,_tmpServerDelivered,_tmpIsEdited,_tmpIsDeleted,_tmpLikeState,_tmpLikes,_tmpDislikes,_tmpViews);
        final long _tmpTsDelivery;
        _tmpTsDelivery = _cursor.getLong(_cursorIndexOfTsDelivery);
        _item.setTsDelivery(_tmpTsDelivery);
        final long _tmpTsPreparing;
        _tmpTsPreparing = _cursor.getLong(_cursorIndexOfTsPreparing);
        _item.setTsPreparing(_tmpTsPreparing);
        final String _tmpSourcePreparing;
        _tmpSourcePreparing = _cursor.getString(_cursorIndexOfSourcePreparing);
        _item.setSourcePreparing(_tmpSourcePreparing);
        final int _tmpProgressPreparing;
        _tmpProgressPreparing = _cursor.getInt(_cursorIndexOfProgressPreparing);
        _item.setProgressPreparing(_tmpProgressPreparing);
        final String _tmpChatWith;
        _tmpChatWith = _cursor.getString(_cursorIndexOfChatWith);
        _item.setChatWith(_tmpChatWith);
        final String _tmpMsgFrom;
        _tmpMsgFrom = _cursor.getString(_cursorIndexOfMsgFrom);
        _item.setMsgFrom(_tmpMsgFrom);
        final String _tmpMsgTo;
        _tmpMsgTo = _cursor.getString(_cursorIndexOfMsgTo);
        _item.setMsgTo(_tmpMsgTo);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Inserts one message with INSERT OR IGNORE inside a transaction and returns the new row id.
   * When the row is skipped because of a conflict, Android's insert reports -1, so a caller can
   * take -1 to mean that the message was not stored by this call.
   */
  @Override
  public long insertIgnoreInternal(final MessageEntity message) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfMessageEntity.insertAndReturnId(message);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts the whole list in one transaction: the inserted rows commit together or, if any insert
   * throws, none of them do. Conflicting rows are skipped one by one and do not stop the rest. An
   * empty list commits an empty transaction.
   */
  @Override
  public void insertAllInternal(final List<MessageEntity> messages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMessageEntity.insert(messages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates the stored row chosen by msgId and returns the count of rows changed. The count is 0
   * when no row has that msgId, including when msgId is null.
   */
  @Override
  public int updateReplaceInternal(final MessageEntity message) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfMessageEntity.handle(message);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates every entity in one transaction. The per-row change counts are not returned, so a
   * caller cannot learn from this method which entities matched no row.
   */
  @Override
  public void updateAllInternal(final List<MessageEntity> messages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfMessageEntity.handleMultiple(messages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the MessageDAO implementation of this method inside one transaction on __db, so every
   * write it makes there commits together, or rolls back together if it throws. Unlike the
   * blocking writes above, it makes no assertNotSuspendingTransaction check before starting.
   */
  @Override
  public void insertOrUpdateMessagesAndUpdateUnreadCount(final List<MessageEntity> incomingMessages,
      final ConversationDAO conversationDao, final List<String> conversationsForMarkTyping,
      final ChannelsDAO channelsDAO, final boolean makeSeenByUserCurrentScreen) {
    __db.beginTransaction();
    try {
      super.insertOrUpdateMessagesAndUpdateUnreadCount(incomingMessages, conversationDao, conversationsForMarkTyping, channelsDAO, makeSeenByUserCurrentScreen);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Sets statusDelivery of one message: newMsgStatus at position 1 and msgId at position 2. A null
   * msgId binds NULL and updates nothing. The statement is released after the transaction ends, in
   * finally.
   */
  @Override
  public void setMessageStatusById(final int newMsgStatus, final String msgId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetMessageStatusById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, newMsgStatus);
    _argIndex = 2;
    if (msgId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, msgId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetMessageStatusById.release(_stmt);
    }
  }

  /**
   * Writes msgStatus into statusDelivery for every incoming message of chatWith: the status goes
   * to position 1 and the conversation to position 2. The changed-row count that
   * executeUpdateDelete returns is not passed on.
   */
  @Override
  public void makeMessagesSeenByConversationId(final String chatWith, final int msgStatus) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMakeMessagesSeenByConversationId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, msgStatus);
    _argIndex = 2;
    if (chatWith == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, chatWith);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMakeMessagesSeenByConversationId.release(_stmt);
    }
  }

  /**
   * Suspend-style update of type and msg_info for one message. CoroutinesRoom.execute runs the
   * Callable for the coroutine behind the continuation p3, and the returned Object is what the
   * suspend call yields. The statement is acquired inside call(), so it is taken and released on
   * each run, and the transaction is opened there too.
   */
  @Override
  public Object updateMessageTypeAndInfo(final int newType, final String newMsgInfo,
      final String msgId, final Continuation<? super Unit> p3) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMessageTypeAndInfo.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, newType);
        _argIndex = 2;
        if (newMsgInfo == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, newMsgInfo);
        }
        _argIndex = 3;
        if (msgId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, msgId);
        }
        // Commits on success and returns Unit. The finally block ends the transaction and releases
        // the statement even when the update throws.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateMessageTypeAndInfo.release(_stmt);
        }
      }
    }, p3);
  }

  // Bind positions are newText 1, newMsgInfo 2, msgId 3, which differs from the parameter order. It has to
  // match the placeholders of the statement's SQL.
  @Override
  public void setMessageAsEdited(final String msgId, final String newMsgInfo,
      final String newText) {
    // A null newText or newMsgInfo binds NULL and clears that column, while the flag columns are
    // still set by the SQL.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetMessageAsEdited.acquire();
    int _argIndex = 2;
    if (newMsgInfo == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, newMsgInfo);
    }
    _argIndex = 1;
    if (newText == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, newText);
    }
    // A null msgId binds NULL at position 3, so no row matches and nothing changes.
    _argIndex = 3;
    if (msgId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, msgId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetMessageAsEdited.release(_stmt);
    }
  }

  /**
   * Soft-deletes one message by setting isDeleted = 1; the message row and its file rows remain. A
   * null msgId changes nothing.
   */
  @Override
  public void markMessageAsDeleted(final String msgId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkMessageAsDeleted.acquire();
    int _argIndex = 1;
    if (msgId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, msgId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkMessageAsDeleted.release(_stmt);
    }
  }

  /**
   * Replaces only the text of one message: newText at position 1 and msgID at position 2. isEdited
   * and notified stay as they were, so this does not bring the message back into the notification
   * list the way setMessageAsEdited does.
   */
  @Override
  public void updateMessageTextByID(final String msgID, final String newText) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMessageTextByID.acquire();
    int _argIndex = 1;
    if (newText == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, newText);
    }
    _argIndex = 2;
    if (msgID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, msgID);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateMessageTextByID.release(_stmt);
    }
  }

  /**
   * Sets serverDelivered = 1 for one message. The row then drops out of getNonDeliveredMessages,
   * which requires 0. A null msgID updates nothing.
   */
  @Override
  public void setMessageServerDelivered(final String msgID) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetMessageServerDelivered.acquire();
    int _argIndex = 1;
    if (msgID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, msgID);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetMessageServerDelivered.release(_stmt);
    }
  }

  /**
   * Stores a progress value for one message: progress at position 1 and msgID at position 2. No
   * range is checked here, so whatever int is passed is written unchanged.
   */
  @Override
  public void updateMessageProgressPreparing(final String msgID, final int progressPreparing) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMessageProgressPreparing.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, progressPreparing);
    _argIndex = 2;
    if (msgID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, msgID);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateMessageProgressPreparing.release(_stmt);
    }
  }

  /**
   * Writes likes, dislikes and likeState of one message in a single statement, so the three always
   * change together. Positions: likes 1, dislikes 2, likeState 3, msgID 4.
   */
  @Override
  public void updateChannelMsgLikeStateByMsgId(final String msgID, final long likes,
      final long dislikes, final int msgLikeState) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateChannelMsgLikeStateByMsgId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, likes);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, dislikes);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, msgLikeState);
    _argIndex = 4;
    if (msgID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, msgID);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateChannelMsgLikeStateByMsgId.release(_stmt);
    }
  }

  /**
   * Changes likeState only; likes and dislikes keep their stored values. Positions: the state at 1
   * and msgId at 2.
   */
  @Override
  public void setChannelMessagesLikeStateByID(final String msgId, final int msgLikeState) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetChannelMessagesLikeStateByID.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, msgLikeState);
    _argIndex = 2;
    if (msgId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, msgId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetChannelMessagesLikeStateByID.release(_stmt);
    }
  }

  /**
   * Sets notified = 1 for one message. That removes it from getLDMessagesForNotificationInternal
   * until setMessageAsEdited resets the flag.
   */
  @Override
  public void updateMessageNotified(final String msgID) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMessageNotified.acquire();
    int _argIndex = 1;
    if (msgID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, msgID);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateMessageNotified.release(_stmt);
    }
  }

  /**
   * Moves one message to a new `date`: newMsgDate at position 1 and msgID at position 2.
   * Date-sorted reads such as getLDMessagesByConvIdWithFilterInternal and
   * getLastMessageEntityForConversationId can then return it in a different place. Reads sorted by
   * tsDelivery are unaffected.
   */
  @Override
  public void updateMessageTime(final String msgID, final long newMsgDate) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMessageTime.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, newMsgDate);
    _argIndex = 2;
    if (msgID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, msgID);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateMessageTime.release(_stmt);
    }
  }

  /**
   * Changes statusPreparing only and leaves tsPreparing; setMessagePrepareStateById writes both.
   * The new status decides which of getFirstMessageByStatus, getLDMessagesByPrepareStatusInternal
   * and getNonDeliveredMessages pick the row up.
   */
  @Override
  public void updateMessagePrepareStatus(final String msgID, final int statusPreparing) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMessagePrepareStatus.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, statusPreparing);
    _argIndex = 2;
    if (msgID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, msgID);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateMessagePrepareStatus.release(_stmt);
    }
  }

  /**
   * Suspend-style write of statusPreparing and tsPreparing for one message: prepareState at
   * position 1, newTsPreparing at 2 and msgId at 3. As in updateMessageTypeAndInfo, the statement
   * and the transaction live inside call(), and the result Object is what CoroutinesRoom.execute
   * returns for the continuation p4.
   */
  @Override
  public Object setMessagePrepareStateById(final String msgId, final int prepareState,
      final long newTsPreparing, final Continuation<? super Unit> p4) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetMessagePrepareStateById.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, prepareState);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, newTsPreparing);
        _argIndex = 3;
        if (msgId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, msgId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfSetMessagePrepareStateById.release(_stmt);
        }
      }
    }, p4);
  }
}
