package me.lordedex.core_utils.data.models.db.dao;

import android.database.Cursor;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import me.lordedex.core_utils.data.models.db.message.MessageEntity;

// Room-generated implementation of MessageDAO: message queries, inserts, updates and
// statement-based writes.
@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageDAO_Impl extends MessageDAO {
  // Every method below reads or writes through this database, and each write opens its own
  // transaction on it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MessageEntity> __insertionAdapterOfMessageEntity;

  private final EntityDeletionOrUpdateAdapter<MessageEntity> __updateAdapterOfMessageEntity;

  // Each shared statement compiles its SQL once and reuses one instance. Every acquire below is
  // paired with a release in a finally block, so a failed write does not leave the instance held
  // for later callers.
  private final SharedSQLiteStatement __preparedStmtOfSetMessageStatusById;

  private final SharedSQLiteStatement __preparedStmtOfUpdateMessageTypeAndInfo;

  private final SharedSQLiteStatement __preparedStmtOfSetMessagePrepareStateById;

  private final SharedSQLiteStatement __preparedStmtOfUpdateMessageNotified;

  private final SharedSQLiteStatement __preparedStmtOfUpdateMessagePrepareStatus;

  private final SharedSQLiteStatement __preparedStmtOfMakeMessagesSeenByConversationId;

  private final SharedSQLiteStatement __preparedStmtOfSetMessageServerDelivered;

  private final SharedSQLiteStatement __preparedStmtOfSetMessageAsEdited;

  private final SharedSQLiteStatement __preparedStmtOfMarkMessageAsDeleted;

  private final SharedSQLiteStatement __preparedStmtOfUpdateMessageTextByID;

  private final SharedSQLiteStatement __preparedStmtOfUpdateMessageProgressPreparing;

  private final SharedSQLiteStatement __preparedStmtOfUpdateChannelMsgLikeStateByMsgId;

  private final SharedSQLiteStatement __preparedStmtOfSetChannelMessagesLikeStateByID;

  private final SharedSQLiteStatement __preparedStmtOfUpdateMessageTime;

  // Returns outgoing rows (is_incoming = 0) with statusDelivery 0 and serverDelivered 0 whose
  // statusPreparing equals msgStatus. No match gives an empty list, never null.
  @Override
  public List<MessageEntity> getNonDeliveredMessages(final int msgStatus) {
    final String _sql = "SELECT * FROM messages WHERE statusDelivery = 0 AND is_incoming = 0 AND statusPreparing = ? AND serverDelivered = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, msgStatus);
    // Throws when called from inside a suspending transaction, because a blocking query there
    // would run outside that transaction's connection.
    __db.assertNotSuspendingTransaction();
    // The cursor is read directly rather than copied first, so it stays open until the finally
    // block closes it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once by name, not per row. A renamed or dropped column throws
      // IllegalArgumentException here before any row is read.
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
      // Sized by the row count so adding every row never grows the list.
      final List<MessageEntity> _result = new ArrayList<MessageEntity>(_cursor.getCount());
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
        // SQLite has no boolean type, so any non-zero integer, such as 2 or -1, reads as true. The
        // same rule applies to the flags below.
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
        // The constructor takes 21 fields, and the seven read after it are set through setters
        // instead. A new column has to be read in one of the two places, or it is never taken from
        // the cursor.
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
      // The cursor is closed and the query returned to Room's shared pool on every path, including
      // when a column lookup throws. The query object must not be touched after release.
      _cursor.close();
      _statement.release();
    }
  }

  // Incoming rows of one conversation whose statusDelivery is 1.
  @Override
  public List<MessageEntity> getUnreadMessages(final String chatWith) {
    final String _sql = "SELECT * FROM messages WHERE statusDelivery = 1 AND chat_with = ? AND is_incoming = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null chatWith binds SQL NULL. Because chat_with = NULL is never true in SQL, null returns
    // an empty list, not the rows whose chat_with is null.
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

  // Inserts a single row in its own transaction and returns the id given by insertAndReturnId.
  @Override
  public long insertIgnoreInternal(final MessageEntity message) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfMessageEntity.insertAndReturnId(message);
      // This call is skipped if the insert throws, so endTransaction then rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // The whole list is written in one transaction, so one failing row rolls back every row of the
  // call. An empty list commits nothing.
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

  // Returns the number of rows changed, which is 0 when no stored row matches the entity.
  @Override
  public int updateReplaceInternal(final MessageEntity message) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // The result is only assigned after handle returns, so on failure nothing is returned and
      // the update is rolled back.
      _total +=__updateAdapterOfMessageEntity.handle(message);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Updates the whole list in one transaction, all or nothing, and returns no row count.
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

  // Runs the base class logic inside one transaction, so every write it makes on this database
  // commits or rolls back together. An exception from super skips setTransactionSuccessful and
  // undoes them all.
  @Override
  public void insertOrUpdateMessagesAndUpdateUnreadCount(final List<MessageEntity> incomingMessages,
      final ConversationDAO conversationDao, final List<String> conversationsForMarkTyping,
      final ChannelsDAO channelsDAO, final boolean makeSeenByUserCurrentScreen) {
    // Unlike the other blocking methods, this one makes no assertNotSuspendingTransaction check
    // before opening the transaction.
    __db.beginTransaction();
    try {
      super.insertOrUpdateMessagesAndUpdateUnreadCount(incomingMessages, conversationDao, conversationsForMarkTyping, channelsDAO, makeSeenByUserCurrentScreen);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Binds the new status at position 1 and the id at position 2. Positions must follow the
  // placeholder order of the statement's SQL, not the parameter order.
  @Override
  public void setMessageStatusById(final int newMsgStatus, final String msgId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetMessageStatusById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, newMsgStatus);
    _argIndex = 2;
    // A null id binds SQL NULL rather than failing. What that matches is decided by the
    // statement's SQL.
    if (msgId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, msgId);
    }
    // Binding happens before the transaction opens, and only the execution runs inside it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, on success and on failure alike, so the shared
      // statement is free for the next caller.
      __preparedStmtOfSetMessageStatusById.release(_stmt);
    }
  }

  // Binds msgStatus first and chatWith second, the reverse of the parameter order.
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

  // Suspending form: the Object return and the Continuation come from the compiled suspend
  // signature. CoroutinesRoom.execute with inTransaction true runs the callable in a transaction
  // of its own, and the begin and end calls inside nest within it.
  @Override
  public Object updateMessageTypeAndInfo(final int newType, final String newMsgInfo,
      final String msgId, final Continuation<? super Unit> p3) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // There is no assertNotSuspendingTransaction here, since this body already runs under
        // Room's coroutine transaction handling.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMessageTypeAndInfo.acquire();
        int _argIndex = 1;
        // Binds type, then msg info, then id. A null newMsgInfo is written as SQL NULL, not
        // skipped.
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

  // Bind order is newMsgInfo, newText, msgId, which differs from the parameter order. It has to
  // match the placeholders of the statement's SQL.
  @Override
  public void setMessageAsEdited(final String msgId, final String newMsgInfo,
      final String newText) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetMessageAsEdited.acquire();
    int _argIndex = 1;
    // Null info or text binds SQL NULL, so passing null writes NULL rather than leaving the stored
    // value as it was.
    if (newMsgInfo == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, newMsgInfo);
    }
    _argIndex = 2;
    if (newText == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, newText);
    }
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

  // Binds the text at position 1 and the id at position 2, the reverse of the parameter order.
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

  // progressPreparing is an int widened to a 64-bit bind, so every int value passes unchanged.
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

  // Binds likes, dislikes, like state, then id. Both counts are bound as 64-bit values, so no
  // narrowing happens on the way in.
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

  // Binds the like state first and the id second.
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

  // The new date is bound as a 64-bit value ahead of the id.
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

  // Binds the new prepare status first and the id second.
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

  // Suspending form like updateMessageTypeAndInfo. It binds prepare state, then timestamp, then
  // id, and runs inside the transaction CoroutinesRoom.execute opens.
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
          // Released in the finally block so a failed update inside the coroutine still frees the
          // shared statement.
          __preparedStmtOfSetMessagePrepareStateById.release(_stmt);
        }
      }
    }, p4);
  }
}
