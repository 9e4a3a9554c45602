package me.lordedex.core_utils.data.models.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.l_2;
import androidx.room.p_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import me.lordedex.core_utils.data.models.db.message.FileEntity;
import me.lordedex.core_utils.data.models.db.message.Message;
import me.lordedex.core_utils.data.models.db.message.MessageEntity;

/**
 * Each query maps rows of the messages table into Message objects. Each pairs a MessageEntity with
 * the FileEntity found for its msgId. All three return the list as LiveData rather than reading it
 * once.
 */
public final class MessageDAO_Impl extends MessageDAO {
    private final l_2 __db;

    /**
     * Returns the messages of one conversation, ordered by date, leaving out a single type. The
     * arguments are bound by 1-based position: convId first, excludedType second.
     */
    @Override
    public LiveData<List<Message>> getLDMessagesByConvIdWithFilterInternal(String convId, int excludedType) {
        // The SQL comparison type != ? is not true for rows whose type is NULL, so those rows are
        // left out along with the excluded type. Rows come back in ascending date order. Rows with
        // equal dates have no fixed order among themselves.
        final String _sql = "SELECT * FROM messages WHERE chat_with = ? AND type != ? ORDER BY date";
        // The second argument is the number of placeholders in _sql. Here it is 2, one for
        // chat_with and one for type.
        final p_2 _statement = p_2.d(_sql, 2);
        int _argIndex = 1;
        // A null convId takes the null binding path. In SQL, chat_with = NULL is never true, so a
        // null convId always yields an empty list.
        if (convId == null) {
            _statement.P0(_argIndex);
        } else {
            _statement.E(_argIndex, convId);
        }
        _argIndex = 2;
        _statement.i0(_argIndex, excludedType);
        // The query reads only messages, yet files is listed too. Each Message also carries a
        // FileEntity fetched from that table by the relationship helper. The last argument is
        // false here and true in the status query, which is the only one that wraps call() in a
        // transaction.
        return __db.getInvalidationTracker().d(new String[]{"files","messages"}, false, new Callable<List<Message>>() {
            @Override
            protected void finalize() {
                _statement.i();
            }
            @Override
            public List<Message> call() throws Exception {
                // Each run builds a fresh list from a new cursor. Earlier results are not updated
                // in place.
                final Cursor _cursor = androidx.room.y.c.b(__db, _statement, true, null);
                try {
                    // Column positions are taken once per run, before either loop, and reused for
                    // every row.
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
                        // The msgId column is the join key for files. It is read again in the
                        // second pass instead of being kept from this loop.
                        final String _key = _cursor.getString(_cursorIndexOfMsgId);
                        // Rows that share a msgId put only one key into the map. The helper
                        // therefore receives each msgId once, whatever the row count.
                        if (!_collectionfiles.containsKey(_key)) {
                            _collectionfiles.put(_key, null);
                        }
                    }
                    // The first pass leaves the cursor after the last row, so it is moved back
                    // before the first row here. Without this the second loop's first moveToNext()
                    // fails at once and the method returns an empty list, even when rows matched.
                    _cursor.moveToPosition(-1);
                    __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_collectionfiles);
                    // Exactly one Message is added per row, so the capacity equals the final size.
                    // For example, 40 matching rows give a list of 40 with no regrowth.
                    final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final MessageEntity _item;
                        // A MessageEntity is built only when at least one of the 28 mapped columns
                        // is non-NULL. That is the 21 constructor values plus the 7 set
                        // afterwards. A row with all 28 NULL gives a null _item, but the row still
                        // adds a Message to the result.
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
                            // Any non-zero stored value counts as true. For example, 1 and 2 both
                            // give true, and only 0 gives false.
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
                            // This is the same non-zero rule as is_incoming: only a stored 0 reads
                            // as false.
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
                            // The constructor takes 21 values. The remaining 7 columns
                            // (tsDelivery, tsPreparing, sourcePreparing, progressPreparing,
                            // chat_with, msg_from, msg_to) are applied through setters below. A
                            // new column must be read in one of the two places, or it stays at its
                            // default.
                            _item = new MessageEntity(_tmpMsgId,_tmpDate,_tmpMessageText,_tmpMsgInfo,_tmpExtra,_tmpType,_tmpIsIncoming,_tmpStatusDelivery,_tmpStatusPreparing,_tmpLinkPreviewUrl,_tmpIsGroup,_tmpMsgIdToRemove,_tmpMsgIdToReply,_tmpNotified,_tmpServerDelivered,_tmpIsEdited,_tmpIsDeleted,_tmpLikeState,_tmpLikes,_tmpDislikes,_tmpViews);
                            final long _tmpTsDelivery;
                            _tmpTsDelivery = _cursor.getLong(_cursorIndexOfTsDelivery);
                            // The delivery and preparing timestamps are read as long values and
                            // set after construction, not passed to the constructor.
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
                        // The key is read again from the current row, so it matches the msgId
                        // gathered for this same row in the first pass.
                        _tmpKey = _cursor.getString(_cursorIndexOfMsgId);
                        // Rows with the same msgId read the same map entry, so they get the same
                        // FileEntity. If the helper leaves a key at null, the Message is built
                        // with a null file.
                        _tmpFiles = _collectionfiles.get(_tmpKey);
                        // A Message is added even when _item is null, so callers may receive
                        // entries without an entity.
                        _result.add(new Message(_item,_tmpFiles));
                    }
                    return _result;
                } finally {
                    // The cursor is closed on every path, including when mapping or the files
                    // lookup throws.
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Returns every message whose statusPreparing equals status, across all conversations. The SQL
     * sets no order, so callers must not rely on row order.
     */
    @Override
    public LiveData<List<Message>> getLDMessagesByPrepareStatusInternal(int status) {
        // There is no ORDER BY, so the row order here is whatever SQLite returns.
        final String _sql = "SELECT * FROM messages WHERE statusPreparing = ?";
        // One placeholder, for statusPreparing.
        final p_2 _statement = p_2.d(_sql, 1);
        int _argIndex = 1;
        _statement.i0(_argIndex, status);
        // Unlike the other two queries, this passes true and opens a transaction inside call().
        return __db.getInvalidationTracker().d(new String[]{"files","messages"}, true, new Callable<List<Message>>() {
            @Override
            protected void finalize() {
                _statement.i();
            }
            @Override
            public List<Message> call() throws Exception {
                // The message read and the files lookup run inside one transaction. Both then read
                // the same database state, and a write to files cannot land between the two steps
                // of one run.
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
                        // This first pass only gathers the distinct msgId keys, so the files for
                        // all rows are fetched in one call rather than one call per row.
                        while (_cursor.moveToNext()) {
                            final String _key = _cursor.getString(_cursorIndexOfMsgId);
                            if (!_collectionfiles.containsKey(_key)) {
                                _collectionfiles.put(_key, null);
                            }
                        }
                        // The cursor is rewound so the mapping loop starts again from the first
                        // row. Without this, the loop below sees no rows.
                        _cursor.moveToPosition(-1);
                        // This is called before the mapping loop, so every key already holds its
                        // FileEntity, or null, when rows are turned into Message objects.
                        __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_collectionfiles);
                        final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            final MessageEntity _item;
                            // A row whose 28 mapped columns are all NULL gives a null entity but
                            // still yields a Message.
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
                            // A msgId shared by several rows resolves to the same FileEntity for
                            // each of them.
                            _tmpFiles = _collectionfiles.get(_tmpKey);
                            _result.add(new Message(_item,_tmpFiles));
                        }
                        // Success is marked only after every row has been mapped. Any exception
                        // thrown while mapping skips this line before endTransaction runs.
                        __db.setTransactionSuccessful();
                        return _result;
                    } finally {
                        _cursor.close();
                    }
                } finally {
                    // The cursor is closed in the inner finally before the transaction ends here.
                    // This order holds on both normal return and exception.
                    __db.endTransaction();
                }
            }
        });
    }

    /**
     * Returns the messages of one chat whose type matches types. The whole types string is bound
     * as the single value inside the parentheses.
     */
    @Override
    public LiveData<List<Message>> getLDMessagesByType(String chatWith, String types) {
        final String _sql = "SELECT * FROM messages WHERE chat_with = ? AND type in (?)";
        // Two placeholders: the chat value and the types value.
        final p_2 _statement = p_2.d(_sql, 2);
        int _argIndex = 1;
        // A null chatWith makes chat_with = NULL, which is never true, so the list is empty.
        if (chatWith == null) {
            _statement.P0(_argIndex);
        } else {
            _statement.E(_argIndex, chatWith);
        }
        _argIndex = 2;
        // A null types gives type in (NULL), which matches no row.
        if (types == null) {
            _statement.P0(_argIndex);
        } else {
            _statement.E(_argIndex, types);
        }
        // Files is watched alongside messages because each result also carries the files entry for
        // its msgId.
        return __db.getInvalidationTracker().d(new String[]{"files","messages"}, false, new Callable<List<Message>>() {
            @Override
            protected void finalize() {
                _statement.i();
            }
            @Override
            public List<Message> call() throws Exception {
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
                    // The keys are collected first so the files lookup happens once per run
                    // instead of once per row.
                    while (_cursor.moveToNext()) {
                        final String _key = _cursor.getString(_cursorIndexOfMsgId);
                        if (!_collectionfiles.containsKey(_key)) {
                            _collectionfiles.put(_key, null);
                        }
                    }
                    // The cursor is moved back before the first row. Otherwise the second loop
                    // reads nothing and the result is empty.
                    _cursor.moveToPosition(-1);
                    __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_collectionfiles);
                    // The capacity matches the row count, because each row adds exactly one
                    // Message.
                    final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final MessageEntity _item;
                        // Same rule as in the other queries: an entity exists only if some mapped
                        // column is non-NULL.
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
                    // The cursor is closed in the finally below even after this return.
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }
}
