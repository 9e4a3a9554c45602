package me.lordedex.core_utils.data.models.db.dao;

import android.database.Cursor;
import androidx.room.l_2;
import androidx.room.p_2;
import androidx.room.y.b;
import androidx.room.y.c;
import androidx.room.y.f_2;

import java.util.ArrayList;
import java.util.List;

import me.lordedex.core_utils.data.models.db.message.FileEntity;
import me.lordedex.core_utils.data.models.db.message.Message;
import me.lordedex.core_utils.data.models.db.message.MessageEntity;

/**
 * Reads rows of the messages table into MessageEntity objects, or into Message objects for the
 * method that also loads files. Column positions are looked up once per query, before any row is
 * read. A renamed column therefore breaks every query here, but reordering the table's columns
 * does not.
 */
public final class MessageDAO_Impl extends MessageDAO {

  private final l_2 __db;

  /**
   * Returns the messages of one chat whose type is any of the given values. Each message is paired
   * with its file from a second lookup keyed by msgId. Returns an empty list when nothing matches.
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
    // One slot for chat_with plus one per requested type. For example, three types give four
    // arguments: chatWith at index 1 and the types at indexes 2, 3 and 4. This count must stay
    // equal to the number of placeholders in the SQL built above.
    final int _argCount = 1 + _inputSize;
    final p_2 _statement = p_2.d(_sql, _argCount);
    int _argIndex = 1;
    if (chatWith == null) {
      _statement.P0(_argIndex);
    } else {
      _statement.E(_argIndex, chatWith);
    }
    // Type values start right after the single chat_with slot. If another fixed parameter is added
    // before the IN list, this starting index and the count above must both move.
    _argIndex = 2;
    for (String _item : types) {
      if (_item == null) {
        _statement.P0(_argIndex);
      } else {
        _statement.E(_argIndex, _item);
      }
      _argIndex++;
    }
    // Room rejects this blocking read when the calling thread is inside a suspending transaction.
    // The check happens before any query runs.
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
      // Rewinds to before the first row, so the next moveToNext lands on row one again. Without
      // this, the second loop would start past the last row and return an empty list, even though
      // files were already fetched.
      _cursor.moveToPosition(-1);
      // Runs after every msgId has been collected and before any Message is built, so one call
      // serves all rows. The second loop only reads the values stored here.
      __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_collectionFiles);
      // Sized to the row count because the loop below adds exactly one Message per row.
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MessageEntity _item_1;
        // The entity is left null only when every listed column of the row is null. A row with
        // even one non-null column still produces a full entity.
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
          // The flag is stored as an integer. Any nonzero value reads as true, so 2 and 1 both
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
          // The constructor takes 21 values. The seven columns read below are not part of it and
          // are applied through setters after construction. A new column needs adding either to
          // the constructor call or to the setter list, or it will never be read.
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
        // The key is read from the same msgId column that filled the map in the first pass, so
        // each row finds the entry collected for it.
        _tmpFileEntity = _collectionFiles.get(_tmpKey_1);
        // A Message is added for every row, including the ones whose entity was left null above.
        // The result size therefore always equals the row count.
        final Message _item = new Message(_item_1,_tmpFileEntity);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed on every path, including when reading a row throws. The statement is
      // handled after it.
      _cursor.close();
      _statement.i();
    }
  }

  /**
   * Returns the entities whose msgId is in the given list. Ids with no stored row produce nothing,
   * so the result can be shorter than the list. The query has no ORDER BY, so the result order is
   * not tied to the order of the list.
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
    // Every argument comes from the list, so the count equals its size. For example, two ids bind
    // indexes 1 and 2.
    final int _argCount = 0 + _inputSize;
    final p_2 _statement = p_2.d(_sql, _argCount);
    // Indexes start at 1, with no fixed parameter ahead of the list.
    int _argIndex = 1;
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
      // Sized to the row count because each row becomes exactly one entity. Unlike the typed query
      // above, no row here is turned into a null entity.
      final List<MessageEntity> _result = new ArrayList<MessageEntity>(_cursor.getCount());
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
        // Nonzero means true, so only a stored 0 reads as false.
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
        // Same 21-value constructor as the other queries, with the remaining seven columns applied
        // by the setters below. Any change to one copy of this mapping has to be repeated in the
        // other three methods.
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
      // Closing in finally ensures a failure while reading a row still releases the cursor.
      _cursor.close();
      _statement.i();
    }
  }

  /**
   * Returns the row of the given chat with the largest tsDelivery, or null when the chat has no
   * rows. When several rows share the largest value, the query does not fix which one comes back.
   */
  @Override
  public MessageEntity getNewestGroupMessageById(final String chatWith) {
    // The sort runs on tsDelivery, not on date. A row whose tsDelivery is lower than its date can
    // therefore lose to an older message.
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
      // With LIMIT 1 there is at most one row, so reading only the first is complete. An empty
      // cursor takes the null branch.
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
        // tsDelivery is applied after construction, the same as in the list queries. The value
        // written here is the one the query sorted on.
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
        // Callers receive null, not an exception, when the chat has no messages.
        _result = null;
      }
      return _result;
    } finally {
      // Runs on both the found and the empty path, and when a read throws.
      _cursor.close();
      _statement.i();
    }
  }

  /**
   * Returns the msg_from row with the largest tsDelivery, or null when that sender has no rows.
   * Ties on tsDelivery leave the returned row unspecified.
   */
  @Override
  public MessageEntity getNewestMessageForConversation(final String msgFrom) {
    // Filters on msg_from alone, so the newest row from that sender is chosen across every
    // chat_with value.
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
      // At most one row can come back because of LIMIT 1. A cursor with no rows gives null below.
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
        // The same 21-value constructor plus seven setters as in the other methods. Keep all four
        // mappings identical when the entity changes.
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
        // An unknown sender yields null rather than an empty entity.
        _result = null;
      }
      return _result;
    } finally {
      // Closes the cursor on every exit, including a failed read.
      _cursor.close();
      _statement.i();
    }
  }

}
