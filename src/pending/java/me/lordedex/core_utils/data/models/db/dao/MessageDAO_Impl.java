package me.lordedex.core_utils.data.models.db.dao;

import android.database.Cursor;
import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.util.Set;

import me.lordedex.core_utils.data.models.db.message.FileEntity;
import me.lordedex.core_utils.data.models.db.message.MessageEntity;

/**
 * Room-backed implementation of MessageDAO for the `messages` table, with a batched lookup of
 * `files` rows keyed by msgId. Every write runs in its own transaction, and each shared statement
 * is handed back to its pool in a finally block.
 */
@SuppressWarnings("unchecked")
public final class MessageDAO_Impl extends MessageDAO {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<MessageEntity> __insertionAdapterOfMessageEntity;

    private final EntityDeletionOrUpdateAdapter<MessageEntity> __updateAdapterOfMessageEntity;

    /**
     * Each SharedSQLiteStatement is created once and reused. A caller acquires it, binds its
     * parameters and releases it, so two concurrent callers of the same method never share bound
     * values.
     */
    private final SharedSQLiteStatement __preparedStmtOfSetMessageStatusById;

    private final SharedSQLiteStatement __preparedStmtOfClearMessageByConversationId;

    private final SharedSQLiteStatement __preparedStmtOfUpdateMessageTypeAndInfo;

    private final SharedSQLiteStatement __preparedStmtOfSetMessagePrepareStateById;

    private final SharedSQLiteStatement __preparedStmtOfUpdateMessageNotified;

    private final SharedSQLiteStatement __preparedStmtOfUpdateMessagePrepareStatus;

    private final SharedSQLiteStatement __preparedStmtOfDeleteMessage;

    private final SharedSQLiteStatement __preparedStmtOfMakeMessagesSeenByConversationId;

    private final SharedSQLiteStatement __preparedStmtOfSetMessageServerDelivered;

    private final SharedSQLiteStatement __preparedStmtOfSetMessageAsEdited;

    private final SharedSQLiteStatement __preparedStmtOfMarkMessageAsDeleted;

    private final SharedSQLiteStatement __preparedStmtOfUpdateMessageTextByID;

    private final SharedSQLiteStatement __preparedStmtOfUpdateMessageProgressPreparing;

    private final SharedSQLiteStatement __preparedStmtOfUpdateChannelMsgLikeStateByMsgId;

    private final SharedSQLiteStatement __preparedStmtOfSetChannelMessagesLikeStateByID;

    private final SharedSQLiteStatement __preparedStmtOfUpdateMessageTime;

    public MessageDAO_Impl(@NonNull final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfMessageEntity = new EntityInsertionAdapter<MessageEntity>(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // OR IGNORE means a row that breaks a uniqueness or NOT NULL constraint is skipped
                // without an error. The stored row is left unchanged, so inserting an existing
                // message again does not refresh it; the update adapter must be used for that.
                return "INSERT OR IGNORE INTO `messages` (`tsDelivery`,`tsPreparing`,`sourcePreparing`,`progressPreparing`,`chat_with`,`msg_from`,`msg_to`,`msgId`,`date`,`message_text`,`msg_info`,`extra`,`type`,`is_incoming`,`statusDelivery`,`statusPreparing`,`link_preview_url`,`isGroup`,`msgIdToRemove`,`msgIdToReply`,`notified`,`serverDelivered`,`isEdited`,`isDeleted`,`likeState`,`likes`,`dislikes`,`views`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(@NonNull final SupportSQLiteStatement statement,
                    @NonNull final MessageEntity value) {
                // The bind indexes follow the column list in the INSERT text, 1 to 28. Adding,
                // removing or reordering a column needs both lists changed together, or values
                // land in the wrong columns.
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
                // SQLite has no boolean type, so flags are stored as 1 for true and 0 for false.
                // The reading side treats any nonzero value as true.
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
                // OR REPLACE means that if the new values clash with a unique constraint held by
                // another row, that other row is deleted so the update can go through. Changing
                // msgId through this adapter can therefore remove a different message.
                return "UPDATE OR REPLACE `messages` SET `tsDelivery` = ?,`tsPreparing` = ?,`sourcePreparing` = ?,`progressPreparing` = ?,`chat_with` = ?,`msg_from` = ?,`msg_to` = ?,`msgId` = ?,`date` = ?,`message_text` = ?,`msg_info` = ?,`extra` = ?,`type` = ?,`is_incoming` = ?,`statusDelivery` = ?,`statusPreparing` = ?,`link_preview_url` = ?,`isGroup` = ?,`msgIdToRemove` = ?,`msgIdToReply` = ?,`notified` = ?,`serverDelivered` = ?,`isEdited` = ?,`isDeleted` = ?,`likeState` = ?,`likes` = ?,`dislikes` = ?,`views` = ? WHERE `msgId` = ?";
            }

            @Override
            public void bind(@NonNull final SupportSQLiteStatement statement,
                    @NonNull final MessageEntity value) {
                // Indexes 1 to 28 mirror the SET list in order. Index 29 is the WHERE key.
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
                // msgId is bound twice, as a SET value (8) and as the WHERE key (29). A null msgId
                // makes the WHERE `msgId = NULL`, which matches no row in SQL, so nothing is
                // updated.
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
                final String _query = "UPDATE messages SET statusDelivery = ? WHERE msgId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfClearMessageByConversationId = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                final String _query = "DELETE FROM messages WHERE chat_with = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateMessageTypeAndInfo = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                final String _query = "UPDATE messages SET type = ?, msg_info = ? WHERE msgId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfSetMessagePrepareStateById = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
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
                // Only incoming rows of the conversation get the new status. Outgoing messages
                // keep their own statusDelivery.
                final String _query = "UPDATE messages SET statusDelivery = ? WHERE chat_with = ? AND is_incoming = 1";
                return _query;
            }
        };
        this.__preparedStmtOfSetMessageServerDelivered = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                final String _query = "UPDATE messages SET serverDelivered = 1 WHERE msgId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfSetMessageAsEdited = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // An edit also resets notified to 0 and forces is_incoming to 1. After an edit the
                // row counts as an incoming, not-yet-notified message, whatever it was before.
                final String _query = "UPDATE messages\n        SET\n            isEdited = 1,\n            message_text = ?,\n            msg_info = ?,\n            notified = 0,\n            is_incoming = 1\n        WHERE msgId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfMarkMessageAsDeleted = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                final String _query = "UPDATE messages\n        SET\n            isDeleted = 1\n        WHERE msgId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateMessageTextByID = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                final String _query = "UPDATE messages SET message_text = ? WHERE msgId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateMessageProgressPreparing = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                final String _query = "UPDATE messages\n        SET\n            progressPreparing = ?\n        WHERE msgId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateChannelMsgLikeStateByMsgId = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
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
                final String _query = "UPDATE messages SET date = ? WHERE msgId = ?";
                return _query;
            }
        };
    }

    /**
     * Fills each key of _map with the `files` row whose msgId equals that key. Keys with no
     * matching row stay mapped to null. If several rows share a msgId, the last one the cursor
     * returns wins, because put overwrites.
     */
    private void __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(
            @NonNull final ArrayMap<String, FileEntity> _map) {
        final Set<String> __mapKeySet = _map.keySet();
        // With no keys, the query would read `IN ()`, so the method returns before building it.
        if (__mapKeySet.isEmpty()) {
            return;
        }
        // SQLite caps the number of bound parameters per statement, so large key sets are split
        // into chunks of RoomDatabase.MAX_BIND_PARAMETER_CNT. With a limit of 999 and 2100 keys,
        // three queries run with 999, 999 and 102 keys.
        if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            ArrayMap<String, FileEntity> _tmpInnerMap = new ArrayMap<String, FileEntity>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
            int _tmpIndex = 0;
            int _mapIndex = 0;
            final int _limit = _map.size();
            while (_mapIndex < _limit) {
                // Chunk keys start as null so the recursive call can fill them. Each chunk is
                // within the limit, so the recursion always takes the single-query path below and
                // goes only one level deep.
                _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
                _mapIndex++;
                _tmpIndex++;
                if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
                    __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_tmpInnerMap);
                    // Copies the chunk's results back into the caller's map. The keys are already
                    // present, so only their values change and the key set does not grow.
                    _map.putAll(_tmpInnerMap);
                    _tmpInnerMap = new ArrayMap<String, FileEntity>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
                    _tmpIndex = 0;
                }
            }
            // Sends the remainder that did not fill a whole chunk, for example the last 102 keys
            // of 2100.
            if (_tmpIndex > 0) {
                __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_tmpInnerMap);
                _map.putAll(_tmpInnerMap);
            }
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT `fileId`,`fileType`,`fileName`,`fileSize`,`msgId`,`ownerFileId`,`fileRemotePath`,`fileLocalPath`,`previewBase64`,`isDownloaded`,`chatWith`,`msgType`,`tsCreation`,`canBeRemoved` FROM `files` WHERE `msgId` IN (");
        final int _inputSize = __mapKeySet.size();
        // One `?` per key. _argCount must equal this count, because the acquired query is sized to
        // it.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Parameters are bound in the key set's iteration order, starting at index 1. A null key
        // is bound as NULL, which `IN` never matches, so that key stays null.
        for (String _item : __mapKeySet) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
        try {
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "msgId");
            // Without a msgId column no row can be matched back to a key, so the map is left as it
            // is.
            if (_itemKeyIndex == -1) {
                return;
            }
            // A column missing from the cursor gives -1. The field then falls back to null, 0 or
            // false instead of the read throwing.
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
                // The check skips rows whose msgId is not a requested key. This can happen if
                // stored and bound text compare equal in SQL but differ in the map.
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
                    final FileEntity _item_1 = new FileEntity(_tmpFileId,_tmpFileType,_tmpFileName,_tmpFileSize,_tmpMsgId,_tmpOwnerFileId,_tmpFileRemotePath,_tmpFileLocalPath,_tmpPreviewBase64,_tmpIsDownloaded,_tmpChatWith,_tmpMsgType,_tmpTsCreation,_tmpCanBeRemoved);
                    _map.put(_tmpKey, _item_1);
                }
            }
        } finally {
            // The cursor is closed on every path, including the early return when msgId is missing
            // and any exception thrown while reading.
            _cursor.close();
        }
    }

    @Override
    public void clearMessageByConversationId(final String conversationId) {
        // Rejects the call when a suspending transaction is open but this thread is not inside it.
        // A blocking write here would otherwise run outside that transaction.
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearMessageByConversationId.acquire();
        int _argIndex = 1;
        // A null conversationId binds NULL, and `chat_with = NULL` is never true in SQL, so
        // nothing is deleted and no error is raised.
        if (conversationId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, conversationId);
        }
        // The parameter is bound before the transaction starts. setTransactionSuccessful is
        // reached only if the delete does not throw; otherwise endTransaction rolls it back.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // The statement is released after endTransaction, and also when the delete fails, so
            // the shared statement always goes back to its pool.
            __preparedStmtOfClearMessageByConversationId.release(_stmt);
        }
    }

    @Override
    public void deleteMessage(final String msgId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMessage.acquire();
        int _argIndex = 1;
        // A null msgId matches no row, for the same reason as in clearMessageByConversationId, so
        // the call is a silent no-op.
        if (msgId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, msgId);
        }
        __db.beginTransaction();
        try {
            // Deletes only the `messages` row. This method issues nothing against `files`.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteMessage.release(_stmt);
        }
    }

}
