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
import me.lordedex.core_utils.data.models.db.message.MessageView;

/**
 * Each method reads rows by column name, so a column's position in the result does not matter.
 * Cursors opened here are closed in a finally block, so a failed read still releases them.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageDAO_Impl extends MessageDAO {
  // This is the database handle that every query in this class runs against.
  private final l_2 __db;

  @Override
  public f.t.d.b<Integer, MessageView> getChatViewMessagesByIDWithFilter(final f.v.a.e_2 _internalQuery) {
    return new f.t.d.b<Integer, MessageView>() {
      @Override
      public androidx.room.x.a<MessageView> create() {
        return new androidx.room.x.a<MessageView>(__db, _internalQuery, false, new String[]{"messages","files"}) {
          @Override
          protected List<MessageView> convertRows(Cursor cursor) {
            // An index of -1 is treated below as an absent column. An absent column gives null for
            // object fields, 0 for int fields and false for flag fields, so a caller's query may
            // leave out columns it does not need.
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
            // The list is pre-sized to the cursor's row count. An empty result gives an empty
            // list, never null.
            final List<MessageView> _result = new ArrayList<MessageView>(cursor.getCount());
            while (cursor.moveToNext()) {
              final MessageView _item;
              final String _tmpMsgId;
              if (_cursorIndexOfMsgId == -1) {
                _tmpMsgId = null;
              } else {
                _tmpMsgId = cursor.getString(_cursorIndexOfMsgId);
              }
              final Long _tmpDate;
              // date is a nullable Long here, so a SQL NULL stays null. Checking isNull first
              // matters because getLong cannot return null.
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
              // Flags are stored as integers. Any non-zero value reads as true, so 1 gives true
              // and 2 also gives true. A missing column reads as false.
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
              // file_size is nullable, just like date, so a message with no attached file can keep
              // a null size.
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
              // This flag has three states, unlike the other flags. A missing column or NULL gives
              // null, 0 gives false, and any other value such as 1 or 2 gives true.
              final Boolean _tmpFileIsDownloaded;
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
              // The argument order must match MessageView's constructor exactly. Several
              // neighbours share a type (String, String, ...), so a swap would still compile and
              // silently mix up the fields.
              _item = new MessageView(_tmpMsgId,_tmpDate,_tmpMessageText,_tmpMsgInfo,_tmpType,_tmpChatWith,_tmpMsgFrom,_tmpMsgTo,_tmpIsIncoming,_tmpIsEdited,_tmpStatusDelivery,_tmpStatusPreparing,_tmpIsGroup,_tmpMsgIdToReply,_tmpProgressPreparing,_tmpFileId,_tmpFileType,_tmpFileName,_tmpFileSize,_tmpFileLocalPath,_tmpFileRemotePath,_tmpFileBase64,_tmpFileIsDownloaded,_tmpSourceId,_tmpSourceType,_tmpSourceMsgFrom,_tmpSourceMessageText,_tmpSourceMsgInfo,_tmpSourceFileLocalPath,_tmpSourceFileBase64,_tmpSourceFileId);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public String getConversationIdByMsgId(final String msgId) {
    final String _sql = "SELECT chat_with FROM messages WHERE msgId = ?";
    final p_2 _statement = p_2.d(_sql, 1);
    int _argIndex = 1;
    // A null msgId takes a separate binding branch rather than being bound as a string.
    if (msgId == null) {
      _statement.P0(_argIndex);
    } else {
      _statement.E(_argIndex, msgId);
    }
    // This check runs before the cursor is opened, so it happens ahead of any database read.
    __db.assertNotSuspendingTransaction();
    final String _result;
    final Cursor _cursor = androidx.room.y.c.b(__db, _statement, false, null);
    try {
      // Only the first row is read. If several rows share a msgId, the rest are ignored.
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
      // The cursor is closed before the statement is released, on both the normal and the
      // exceptional path.
      _cursor.close();
      _statement.i();
    }
    return _result;
  }

  @Override
  public Message getFirstMessageByStatus(final int status) {
    // LIMIT 1 has no ORDER BY, so which matching row comes back is whatever order the database
    // yields.
    final String _sql = "SELECT * FROM messages WHERE statusPreparing = ? LIMIT 1";
    final p_2 _statement = p_2.d(_sql, 1);
    int _argIndex = 1;
    _statement.i0(_argIndex, status);
    __db.assertNotSuspendingTransaction();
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
      // The map is keyed by msgId and starts with null values. It has to be filled before the row
      // is built, because the row only looks up its file entity by key.
      final f.e.a<String, FileEntity> _collectionFiles = new f.e.a<String, FileEntity>();
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfMsgId);
        // A duplicate msgId adds nothing, so each key appears once however many rows repeat it.
        if (!_collectionFiles.containsKey(_tmpKey)) {
          _collectionFiles.put(_tmpKey, null);
        }
      }
      // Rewinding to before the first row undoes the key-collection pass. The cursor can then be
      // read again from the start.
      _cursor.moveToPosition(-1);
      // This call receives the key map and is made before any row is turned into an entity.
      // Whatever it leaves in the map is what the row lookup below sees.
      __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_collectionFiles);
      final Message _result;
      if (_cursor.moveToFirst()) {
        final MessageEntity _tmpMessageEntity;
        // The MessageEntity is built unless every one of the 28 columns is NULL. If they are all
        // NULL the entity is null, but a Message is still returned around it.
        if (!(_cursor.isNull(_cursorIndexOfTsDelivery) && _cursor.isNull(_cursorIndexOfTsPreparing) && _cursor.isNull(_cursorIndexOfSourcePreparing) && _cursor.isNull(_cursorIndexOfProgressPreparing) && _cursor.isNull(_cursorIndexOfChatWith) && _cursor.isNull(_cursorIndexOfMsgFrom) && _cursor.isNull(_cursorIndexOfMsgTo) && _cursor.isNull(_cursorIndexOfMsgId) && _cursor.isNull(_cursorIndexOfDate) && _cursor.isNull(_cursorIndexOfMessageText) && _cursor.isNull(_cursorIndexOfMsgInfo) && _cursor.isNull(_cursorIndexOfExtra) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfIsIncoming) && _cursor.isNull(_cursorIndexOfStatusDelivery) && _cursor.isNull(_cursorIndexOfStatusPreparing) && _cursor.isNull(_cursorIndexOfLinkPreviewUrl) && _cursor.isNull(_cursorIndexOfIsGroup) && _cursor.isNull(_cursorIndexOfMsgIdToRemove) && _cursor.isNull(_cursorIndexOfMsgIdToReply) && _cursor.isNull(_cursorIndexOfNotified) && _cursor.isNull(_cursorIndexOfServerDelivered) && _cursor.isNull(_cursorIndexOfIsEdited) && _cursor.isNull(_cursorIndexOfIsDeleted) && _cursor.isNull(_cursorIndexOfLikeState) && _cursor.isNull(_cursorIndexOfLikes) && _cursor.isNull(_cursorIndexOfDislikes) && _cursor.isNull(_cursorIndexOfViews))) {
          final String _tmpMsgId;
          // These reads have no isNull checks, unlike the view query. Primitive fields such as
          // date, type and likes therefore take whatever getLong or getInt return for a NULL cell.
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
          // The constructor takes 21 columns. The seven columns that follow are not constructor
          // arguments, so they are set afterwards and must not be dropped.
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
        // The key is read again from the current row, the first one. It matches a key collected in
        // the first pass, since that pass saw every row.
        _tmpKey_1 = _cursor.getString(_cursorIndexOfMsgId);
        final FileEntity _tmpFileEntity;
        // A key whose value is still null after the fetch gives a null file entity, and the
        // Message is built with it anyway.
        _tmpFileEntity = _collectionFiles.get(_tmpKey_1);
        _result = new Message(_tmpMessageEntity,_tmpFileEntity);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is released only after the cursor is closed, whether the read succeeded or
      // threw.
      _statement.i();
    }
  }

  @Override
  public LiveData<List<MessageEntity>> getLDAllMessages() {
    final String _sql = "SELECT * FROM messages";
    // The statement is created once, outside the callable, and has no arguments (count 0).
    final p_2 _statement = p_2.d(_sql, 0);
    return __db.getInvalidationTracker().d(new String[]{"messages"}, false, new Callable<List<MessageEntity>>() {
      @Override
      protected void finalize() {
        _statement.i();
      }

      @Override
      public List<MessageEntity> call() {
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
          // An empty table gives an empty list, not null.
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
            // Same column mapping as getFirstMessageByStatus. The 21 constructor arguments come
            // first, then the seven setters. Any change to the messages columns has to be made in
            // both places.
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


}
