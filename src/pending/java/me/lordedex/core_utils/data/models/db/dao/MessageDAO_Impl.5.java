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
 * Room DAO implementation over the messages table. Each query maps every column of a row into a
 * MessageEntity: twenty-one values go through the constructor and seven are applied by setters
 * afterwards.
 */
public final class MessageDAO_Impl extends MessageDAO {
  private final l_2 __db;

  /**
   * Live query for incoming messages that have not yet been notified. The table array names both
   * tables this method reads: messages through the SQL and files through the relation fetch.
   * Changes to either table therefore concern the result.
   */
  @Override
  public LiveData<List<Message>> getLDMessagesForNotificationInternal() {
    // Flags are stored as integers, so 0 means false here. Only rows that are both unnotified and
    // incoming are selected.
    final String _sql = "SELECT * FROM messages WHERE notified = 0 AND is_incoming = 1";
    final p_2 _statement = p_2.d(_sql, 0);
    return __db.getInvalidationTracker().d(new String[]{"files","messages"}, false, new Callable<List<Message>>() {
      // call() reuses the same _statement each time it runs and never calls _statement.i() itself.
      // The one-shot queries below call it in their finally blocks; here it is deferred to
      // finalization of this Callable.
      @Override
      protected void finalize() {
        _statement.i();
      }

      @Override
      public List<Message> call() {
        final Cursor _cursor = androidx.room.y.c.b(__db, _statement, true, null);
        try {
          // Column indexes are taken from the column names once, before any row is read. Per-row
          // reads below use only these indexes.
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
          // First pass over the cursor: every row's msgId becomes a key, initially paired with
          // null.
          while (_cursor.moveToNext()) {
            final String _tmpKey = _cursor.getString(_cursorIndexOfMsgId);
            _collectionfiles.put(_tmpKey, null);
          }
          // This rewinds to before the first row, so the second loop's moveToNext starts again at
          // row 0. Without it the second loop would see no rows and return an empty list.
          _cursor.moveToPosition(-1);
          // This must run after all keys are collected and before the second pass, so each row's
          // file can be looked up there.
          __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_collectionfiles);
          // The list is sized to the row count. With no rows the method returns an empty list, not
          // null.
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
              // A row like this still adds a Message, built with a null entity and whatever file
              // lookup returns.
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
              // Any nonzero stored value reads as true, not just 1. The same applies to the other
              // flag conversions below.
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
              // These seven columns are not constructor parameters. They are applied by setters
              // right after construction.
              _item = new MessageEntity(_tmpMsg_id,_tmp,_tmpMessage_text,_tmpMsg_info,_tmpExtra,_tmpType,_tmpIs_incoming,_tmpStatus_delivery,_tmpStatus_preparing,_tmpLink_preview_url,_tmpIs_group,_tmpMsgIdToRemove,_tmpMsgIdToReply,_tmpNotified,_tmpServerDelivered,_tmpIs_edited,_tmpIs_deleted,_tmpLike_state,_tmpLikes,_tmpDislikes,_tmpViews);
              _item.setTsDelivery(_cursor.getLong(_cursorIndexOfTsDelivery));
              _item.setTsPreparing(_cursor.getLong(_cursorIndexOfTsPreparing));
              _item.setSourcePreparing(_cursor.getString(_cursorIndexOfSourcePreparing));
              _item.setProgressPreparing(_cursor.getInt(_cursorIndexOfProgressPreparing));
              _item.setChatWith(_cursor.getString(_cursorIndexOfChatWith));
              _item.setMsgFrom(_cursor.getString(_cursorIndexOfMsgFrom));
              _item.setMsgTo(_cursor.getString(_cursorIndexOfMsgTo));
            }
            // Lookup uses the same msgId column that supplied the keys in the first pass.
            final FileEntity _tmpFileFile = _collectionfiles.get(_cursor.getString(_cursorIndexOfMsgId));
            _result.add(new Message(_item,_tmpFileFile));
          }
          return _result;
        } finally {
          // The cursor is closed even if mapping a row throws. The statement is not touched here
          // because later runs of call() still use it.
          _cursor.close();
        }
      }
    });
  }

  /**
   * Returns the newest non-deleted message of one conversation, or null when it has none.
   */
  @Override
  public MessageEntity getLastMessageEntityForConversationId(String conversationId) {
    // Rows with equal date have no defined order in SQL, so a tie picks any one of them.
    final String _sql = "SELECT * FROM messages WHERE chat_with = ? AND isDeleted = 0  ORDER BY date DESC LIMIT 1";
    final p_2 _statement = p_2.d(_sql, 1);
    // SQL parameter positions start at 1.
    int _argIndex = 1;
    // If a null is bound here, chat_with = ? matches no row under SQL comparison rules. The method
    // then returns null.
    if (conversationId == null) {
      _statement.P0(_argIndex);
    } else {
      _statement.E(_argIndex, conversationId);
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
      // With no matching row moveToFirst is false and the result is null. Because of LIMIT 1, at
      // most one row is read.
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
   * Newest message of a conversation whose type is not in excludedTypes, or null when none. Unlike
   * getLastMessageEntityForConversationId, this query does not filter out deleted messages.
   * excludedTypes must not be null, since its size() is read unconditionally.
   */
  @Override
  public MessageEntity getLastMessageEntityWithoutExcludedTypes(String conversationId,
      List<Integer> excludedTypes) {
    // The SQL is assembled at run time because the number of values in NOT IN depends on the list
    // size.
    StringBuilder _stringBuilder = androidx.room.y.f_2.b();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM messages WHERE chat_with = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND type NOT IN(");
    // The size is read once and drives both the placeholder list and the argument count. The loop
    // below binds exactly this many values.
    final int _inputSize = excludedTypes.size();
    androidx.room.y.f_2.a(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY date DESC LIMIT 1");
    final String _sql = _stringBuilder.toString();
    // One slot for conversationId plus one per excluded type. For example, three excluded types
    // give _argCount 4, with types bound at positions 2, 3 and 4. An empty list gives 1.
    final int _argCount = 1 + _inputSize;
    final p_2 _statement = p_2.d(_sql, _argCount);
    int _argIndex = 1;
    // If a null is bound here, chat_with = ? matches no row, and the method returns null.
    if (conversationId == null) {
      _statement.P0(_argIndex);
    } else {
      _statement.E(_argIndex, conversationId);
    }
    // Position 1 holds conversationId, so types start at 2. They are bound in list order, matching
    // the placeholder order.
    _argIndex = 2;
    for (Integer _item : excludedTypes) {
      // If a null element is bound as SQL NULL, type NOT IN (...) can never be true. The query
      // then returns no row.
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
      // An empty result leaves moveToFirst false and returns null.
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
      // Same cleanup order as above: cursor first, then _statement.i(), whether or not mapping
      // threw.
      _cursor.close();
      _statement.i();
    }
  }

}
