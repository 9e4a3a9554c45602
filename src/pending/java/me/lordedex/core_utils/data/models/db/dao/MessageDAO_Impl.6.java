package me.lordedex.core_utils.data.models.db.dao;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import me.lordedex.core_utils.data.models.db.message.FileEntity;
import me.lordedex.core_utils.data.models.db.message.Message;
import me.lordedex.core_utils.data.models.db.message.MessageEntity;
import me.lordedex.core_utils.data.models.db.message.MessageView;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageDAO_Impl extends MessageDAO {
  // This is the Room database that every query in this class runs against.
  private final RoomDatabase __db;

  @Override
  public Message getMessageByMsgId(String messageId) {
    final String _sql = "SELECT * FROM messages WHERE msgId = ? LIMIT 1";
    // The statement is taken from Room's shared pool with room for one argument, matching the
    // single '?'. It must not be used after release() in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // SQLite argument indexes start at 1, not 0.
    int _argIndex = 1;
    // A null id is bound as SQL NULL. "msgId = NULL" is never true in SQL, so a null argument
    // always finds no row and the method returns null.
    if (messageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, messageId);
    }
    // This blocking query may not run inside a coroutine-based Room transaction, and the check
    // happens before any cursor is opened.
    __db.assertNotSuspendingTransaction();
    // Only this query passes true here, and it is also the only one that reads its cursor twice.
    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
    try {
      // Columns are looked up by name, not position, and an absent column throws at once. A
      // renamed column in the schema therefore fails here instead of silently reading the wrong
      // field. Database names such as chat_with differ from the Java names.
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
      final ArrayMap<String, FileEntity> _collectionfiles = new ArrayMap<String, FileEntity>();
      // The cursor is walked twice: this pass collects the msgId keys for the file lookup, and the
      // second pass reads the row. With LIMIT 1 the map holds at most one key.
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.getString(_cursorIndexOfMsgId);
        // The guard adds each msgId once and never overwrites a value already in the map.
        // Duplicate keys collapse into one lookup entry.
        if (!_collectionfiles.containsKey(_tmpKey)) {
          _collectionfiles.put(_tmpKey, null);
        }
      }
      // This rewinds to before the first row after the key scan, so the cursor is not left past
      // the end before the row is read.
      _cursor.moveToPosition(-1);
      // The map goes in with every collected msgId mapped to null. Any key still mapped to null
      // after this call gives a Message with null files below.
      __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_collectionfiles);
      final Message _result;
      // Only the first row is mapped. An empty result returns null, not a Message with null parts.
      if (_cursor.moveToFirst()) {
        final MessageEntity _tmpMessage;
        // The message part is null only when all 28 columns are NULL, so any single non-null
        // column is enough to build a MessageEntity. In that null case the Message is still
        // created and can carry files, so a caller may get a Message whose message part is null.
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
          // Booleans are stored as integers, and any nonzero value reads as true. For example, 0
          // becomes false while 1 or 5 become true.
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
          // The constructor takes 21 positional values in this order. Adding, removing or
          // reordering a field must be mirrored here, or values land in the wrong fields without a
          // compile error whenever the types line up.
          _tmpMessage = new MessageEntity(_tmpMsgId,_tmpDate,_tmpMessageText,_tmpMsgInfo,_tmpExtra,_tmpType,_tmpIs_incoming,_tmpStatusDelivery,_tmpStatusPreparing,_tmpLinkPreviewUrl,_tmpIsGroup,_tmpMsgIdToRemove,_tmpMsgIdToReply,_tmpNotified,_tmpServerDelivered,_tmpIsEdited,_tmpIsDeleted,_tmpLikeState,_tmpLikes,_tmpDislikes,_tmpViews);
          // These seven columns are not constructor parameters, so they are set afterwards.
          // Dropping a setter leaves that field at whatever the constructor gives it.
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
        // Files are matched by the row's msgId, which is the same key collected in the first pass.
        // A msgId with no entry, or an entry left null, yields null files.
        _tmpFiles = _collectionfiles.get(_tmpKey_1);
        _result = new Message(_tmpMessage,_tmpFiles);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MessageEntity getMessageEntityByMsgId(String messageId) {
    final String _sql = "SELECT * FROM messages WHERE msgId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as SQL NULL, which never equals anything, so the result is null.
    if (messageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, messageId);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor is read a single time here, so false is passed.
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
      // No matching row returns null. With LIMIT 1 there is never more than one row to read.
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
        // These columns are outside the constructor and are applied after it, as in
        // getMessageByMsgId.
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

  @Override
  public MessageView getMessageViewByMessageId(String messageId) {
    // Unlike the other lookups this has no LIMIT, but only the first row is mapped. Any further
    // rows with the same msgId are ignored.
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
      // The view has no tsDelivery, tsPreparing, sourcePreparing, extra, link_preview_url or
      // counter columns, so none of those are read here.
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
      // The Java name drops the trailing "_64" of the column name. The lookup still uses the full
      // column name.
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
        // Date is nullable in the view, so NULL is checked before reading and stays null instead
        // of being read as a number. The entity lookups read the same column into a primitive long
        // and cannot carry null.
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
        // file_size keeps NULL as null for the same reason as date. A message without a file has
        // no size rather than a size of zero.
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
        // file_is_downloaded is tri-state: NULL gives null, 0 gives false, and any other integer
        // gives true. For example, 1 and 2 both map to true.
        if (_cursor.isNull(_cursorIndexOfFileIsDownloaded)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfFileIsDownloaded);
        }
        // A null Integer stays null instead of being unboxed, which would throw.
        _tmpFileIsDownloaded = _tmp_3 == null ? null : _tmp_3 != 0;
        // The constructor is positional, so argument order must follow MessageView's parameter
        // list exactly. The literal null is passed in that slot for every row.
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

  @Override
  public MessageEntity getMessagesByProfileId(String profileId) {
    // LIMIT 1 returns a single entity despite the method name. Without ORDER BY, SQL does not fix
    // which row is returned when several messages share the same chat_with.
    final String _sql = "SELECT * FROM messages WHERE chat_with = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null profileId is bound as SQL NULL, which never matches, so the result is null.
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
        // These columns are set after construction, in the same order as in the other entity
        // lookups.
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

}
