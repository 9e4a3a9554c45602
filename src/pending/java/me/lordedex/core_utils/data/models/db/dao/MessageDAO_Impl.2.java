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
 * Turns rows of the messages table into Message objects, each holding a MessageEntity and at most
 * one FileEntity looked up by the row's msgId. Rows are mapped in a first-collect, then-build
 * order: all msgIds are gathered before any Message is built, so one file lookup serves every row.
 */
public final class MessageDAO_Impl extends MessageDAO {
  private final l_2 __db;

  /**
   * Maps the rows of a caller-supplied query. The query's columns are not fixed, so each column is
   * found by name. An index of -1 is treated as "column not in the result" and gives that field's
   * default: null for strings, 0 for numbers, false for flags.
   */
  @Override
  public LiveData<List<Message>> doRawQueryGetLDMessageWithFileByConversationIdInternal(
      final f.v.a.a query) {
    final f.v.a.e_2 _internalQuery = query;
    return __db.getInvalidationTracker().d(new String[]{"files"},false,new Callable<List<Message>>() {
      @Override
      public List<Message> call() {
        // The cursor opened here is owned by this call and is closed in the finally block below,
        // whether mapping succeeds or throws.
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
          // Keys are msgIds and values start as null. Duplicate msgIds collapse into one key, so
          // rows that share an id are later paired with the same FileEntity.
          final f.e.a<String, FileEntity> _collectionfiles = new f.e.a<String, FileEntity>();
          while (_cursor.moveToNext()) {
            final String _tmpKey = _cursor.getString(_cursorIndexOfMsgId);
            _collectionfiles.put(_tmpKey, null);
          }
          // Rewinds to before the first row so the second loop's moveToNext starts at row 0.
          // Without it, the first loop leaves the cursor past the end and the result list would
          // always be empty.
          _cursor.moveToPosition(-1);
          __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_collectionfiles);
          // Presized to the row count, since each row adds exactly one Message. For example, 40
          // rows give a list of 40.
          final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Message _item;
            final MessageEntity _tmpMessageEntity;
            // The entity is null only when every mapped column is absent or null. One non-null
            // column, for example only "date", is enough to build an entity with the other fields
            // at their defaults.
            if ((_cursorIndexOftsDelivery == -1 || _cursor.isNull(_cursorIndexOftsDelivery)) && (_cursorIndexOftsPreparing == -1 || _cursor.isNull(_cursorIndexOftsPreparing)) && (_cursorIndexOfsourcePreparing == -1 || _cursor.isNull(_cursorIndexOfsourcePreparing)) && (_cursorIndexOfprogressPreparing == -1 || _cursor.isNull(_cursorIndexOfprogressPreparing)) && (_cursorIndexOfChatWith == -1 || _cursor.isNull(_cursorIndexOfChatWith)) && (_cursorIndexOfMsgFrom == -1 || _cursor.isNull(_cursorIndexOfMsgFrom)) && (_cursorIndexOfMsgTo == -1 || _cursor.isNull(_cursorIndexOfMsgTo)) && (_cursorIndexOfMsgId == -1 || _cursor.isNull(_cursorIndexOfMsgId)) && (_cursorIndexOfDate == -1 || _cursor.isNull(_cursorIndexOfDate)) && (_cursorIndexOfMessageText == -1 || _cursor.isNull(_cursorIndexOfMessageText)) && (_cursorIndexOfMsgInfo == -1 || _cursor.isNull(_cursorIndexOfMsgInfo)) && (_cursorIndexOfExtra == -1 || _cursor.isNull(_cursorIndexOfExtra)) && (_cursorIndexOfType == -1 || _cursor.isNull(_cursorIndexOfType)) && (_cursorIndexOfIsIncoming == -1 || _cursor.isNull(_cursorIndexOfIsIncoming)) && (_cursorIndexOfStatusDelivery == -1 || _cursor.isNull(_cursorIndexOfStatusDelivery)) && (_cursorIndexOfStatusPreparing == -1 || _cursor.isNull(_cursorIndexOfStatusPreparing)) && (_cursorIndexOfLinkPreviewUrl == -1 || _cursor.isNull(_cursorIndexOfLinkPreviewUrl)) && (_cursorIndexOfIsGroup == -1 || _cursor.isNull(_cursorIndexOfIsGroup)) && (_cursorIndexOfMsgIdToRemove == -1 || _cursor.isNull(_cursorIndexOfMsgIdToRemove)) && (_cursorIndexOfMsgIdToReply == -1 || _cursor.isNull(_cursorIndexOfMsgIdToReply)) && (_cursorIndexOfNotification == -1 || _cursor.isNull(_cursorIndexOfNotification)) && (_cursorIndexOfServerDelivered == -1 || _cursor.isNull(_cursorIndexOfServerDelivered)) && (_cursorIndexOfIsEdited == -1 || _cursor.isNull(_cursorIndexOfIsEdited)) && (_cursorIndexOfIsDeleted == -1 || _cursor.isNull(_cursorIndexOfIsDeleted)) && (_cursorIndexOfLikeState == -1 || _cursor.isNull(_cursorIndexOfLikeState)) && (_cursorIndexOfLikes == -1 || _cursor.isNull(_cursorIndexOfLikes)) && (_cursorIndexOfDislikes == -1 || _cursor.isNull(_cursorIndexOfDislikes)) && (_cursorIndexOfViews == -1 || _cursor.isNull(_cursorIndexOfViews))) {
              // A null entity still produces a Message and still looks up a file, so the list
              // always has one item per row.
              _tmpMessageEntity = null;
            } else {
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
                // Any nonzero stored value reads as true. For example, 1 and 2 both give true and
                // only 0 gives false. The same rule applies to every flag below.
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
              // The first 21 fields go through the constructor in this exact positional order.
              // Adding or moving a column means changing this argument list and the MessageEntity
              // constructor together.
              _tmpMessageEntity = new MessageEntity(_tmpMsgId,_tmpDate,_tmpMessageText,_tmpMsgInfo,_tmpExtra,_tmpType,_tmpIsIncoming,_tmpStatusDelivery,_tmpStatusPreparing,_tmpLink_preview_url,_tmpIsGroup,_tmpMsgIdToRemove,_tmpMsgIdToReply,_tmpNotified,_tmpServerDelivered,_tmpIsEdited,_tmpIsDeleted,_tmpLikeState,_tmpLikes,_tmpDislikes,_tmpViews);
              // These seven fields are not constructor arguments and are set after construction.
              // When their column is absent the setter is skipped, so the field keeps whatever
              // value the constructor gave it.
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
            // The file is looked up by the msgId read from the row itself, not by _tmpMsgId. This
            // means a Message whose entity is null can still carry a file if its msgId was
            // collected.
            final FileEntity _tmpFilesCollectionFileEntity = _collectionfiles.get(_cursor.getString(_cursorIndexOfMsgId));
            _item = new Message(_tmpMessageEntity,_tmpFilesCollectionFileEntity);
            _result.add(_item);
          }
          // Rows come back in the query's own order. No sorting happens here.
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  /**
   * Builds a paged source of non-deleted messages whose chat_with equals id, newest msgId first.
   * Because of the isDeleted = 0 filter, every returned entity has isDeleted false.
   */
  @Override
  public f.t.d.b<Integer, Message> getChannelMessagesDataFactoryById(final String id) {
    // msgId is read with getString below. If it is stored as text, DESC ordering is lexical; for
    // example, "9" comes before "10".
    final String _sql = "SELECT * FROM messages WHERE chat_with = ? AND isDeleted = 0 ORDER BY msgId DESC";
    // One placeholder is bound. The statement is built and bound once, outside create(), so every
    // source this factory creates runs the same query with the same id.
    final p_2 _statement = p_2.d(_sql, 1);
    // A null id takes its own branch instead of being bound as a string. If that branch binds SQL
    // NULL, chat_with = ? matches no row, because = with NULL is never true.
    if (id == null) {
      _statement.P0(1);
    } else {
      _statement.E(1, id);
    }
    return new f.t.d.b<Integer, Message>() {
      @Override
      public androidx.room.x.a<Message> create() {
        // Both "files" and "messages" are named here, alongside the shared statement.
        return new androidx.room.x.a<Message>(__db, _statement, false, new String[]{"files","messages"}) {
          @Override
          protected List<Message> convertRows(Cursor cursor) {
            // Unlike the raw query, no index here is compared with -1. Every read below relies on
            // each listed column being present in the SELECT * result, so dropping or renaming a
            // column in the messages table breaks this mapping.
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
            // Same two-pass scheme as the raw query: collect msgIds, rewind, fill the map once,
            // then build each Message from its row.
            final f.e.a<String, FileEntity> _collectionfiles = new f.e.a<String, FileEntity>();
            while (cursor.moveToNext()) {
              final String _tmpKey = cursor.getString(_cursorIndexOfMsgId);
              _collectionfiles.put(_tmpKey, null);
            }
            // Without this rewind the building loop below would see no rows and return an empty
            // page.
            cursor.moveToPosition(-1);
            // Runs once per page, not once per row. For example, a page of 20 rows with 20
            // distinct msgIds puts 20 keys into a single call.
            __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_collectionfiles);
            final List<Message> _result = new ArrayList<Message>(cursor.getCount());
            while(cursor.moveToNext()) {
              final Message _item;
              final MessageEntity _tmpMessageEntity;
              // The entity is null only when all 28 columns are null on this row. A single
              // non-null value, even a flag, gives a full entity.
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
                // Any nonzero stored value reads as true; only 0 reads as false.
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
                // Always false for rows from this query, because the WHERE clause keeps only
                // isDeleted = 0.
                _tmpIsDeleted = cursor.getInt(_cursorIndexOfIsDeleted) != 0;
                final int _tmpLikeState;
                _tmpLikeState = cursor.getInt(_cursorIndexOfLikeState);
                final long _tmpLikes;
                _tmpLikes = cursor.getLong(_cursorIndexOfLikes);
                final long _tmpDislikes;
                _tmpDislikes = cursor.getLong(_cursorIndexOfDislikes);
                final long _tmpViews;
                _tmpViews = cursor.getLong(_cursorIndexOfViews);
                // Constructor arguments follow the same positional order as the raw-query mapping.
                // Keep all three mappings and the MessageEntity constructor in step.
                _tmpMessageEntity = new MessageEntity(_tmpMsgId,_tmpDate,_tmpMessageText,_tmpMsgInfo,_tmpExtra,_tmpType,_tmpIsIncoming,_tmpStatusDelivery,_tmpStatusPreparing,_tmpLink_preview_url,_tmpIsGroup,_tmpMsgIdToRemove,_tmpMsgIdToReply,_tmpNotified,_tmpServerDelivered,_tmpIsEdited,_tmpIsDeleted,_tmpLikeState,_tmpLikes,_tmpDislikes,_tmpViews);
                // Set after construction because these fields are not constructor parameters. Here
                // they are always set, since every column is assumed present.
                _tmpMessageEntity.setTsDelivery(cursor.getLong(_cursorIndexOftsDelivery));
                _tmpMessageEntity.setTsPreparing(cursor.getLong(_cursorIndexOftsPreparing));
                _tmpMessageEntity.setSourcePreparing(cursor.getString(_cursorIndexOfsourcePreparing));
                _tmpMessageEntity.setProgressPreparing(cursor.getInt(_cursorIndexOfprogressPreparing));
                _tmpMessageEntity.setChatWith(cursor.getString(_cursorIndexOfChatWith));
                _tmpMessageEntity.setMsgFrom(cursor.getString(_cursorIndexOfMsgFrom));
                _tmpMessageEntity.setMsgTo(cursor.getString(_cursorIndexOfMsgTo));
              }
              // The file is keyed by the row's msgId. Rows with the same msgId share one
              // FileEntity, and a msgId with no matching file gives a null file.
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
   * Same as the channel query, but with one extra filter: rows whose type equals messageType are
   * left out. For example, messageType 3 keeps rows of every type except 3.
   */
  @Override
  public f.t.d.b<Integer, Message> getChatMessagesDataFactoryByIdWithFilter(final String id,
      final int messageType) {
    // The placeholders bind in order: 1 is the chat id and 2 is the excluded type. Swapping them
    // changes which value each condition tests.
    final String _sql = "SELECT * FROM messages WHERE chat_with = ? AND isDeleted = 0 AND type != ? ORDER BY msgId DESC";
    // Two placeholders. As above, the statement is bound once and reused by every source the
    // factory creates, so id and messageType are fixed for the factory's lifetime.
    final p_2 _statement = p_2.d(_sql, 2);
    // A null id is bound through its own branch. If that binds SQL NULL, chat_with = ? matches
    // nothing and every page is empty.
    if (id == null) {
      _statement.P0(1);
    } else {
      _statement.E(1, id);
    }
    // messageType is bound as an integer into the type != ? condition. Rows whose type is null
    // also drop out, since != with NULL is never true.
    _statement.i0(2, messageType);
    return new f.t.d.b<Integer, Message>() {
      @Override
      public androidx.room.x.a<Message> create() {
        return new androidx.room.x.a<Message>(__db, _statement, false, new String[]{"files","messages"}) {
          @Override
          protected List<Message> convertRows(Cursor cursor) {
            // Every index is used without a -1 check, so each column must exist in the messages
            // table's SELECT * result.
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
            // Rewind before the building pass. Without it the loop below starts past the last row
            // and the page comes back empty.
            cursor.moveToPosition(-1);
            // Fills the msgId-to-file map once for the whole page, before any Message is built.
            __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_collectionfiles);
            final List<Message> _result = new ArrayList<Message>(cursor.getCount());
            while(cursor.moveToNext()) {
              final Message _item;
              final MessageEntity _tmpMessageEntity;
              // A row gives a null entity only when every column is null. The Message is still
              // added with whatever file its msgId maps to.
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
                // Always false here, because the query keeps only isDeleted = 0.
                _tmpIsDeleted = cursor.getInt(_cursorIndexOfIsDeleted) != 0;
                final int _tmpLikeState;
                _tmpLikeState = cursor.getInt(_cursorIndexOfLikeState);
                final long _tmpLikes;
                _tmpLikes = cursor.getLong(_cursorIndexOfLikes);
                final long _tmpDislikes;
                _tmpDislikes = cursor.getLong(_cursorIndexOfDislikes);
                final long _tmpViews;
                _tmpViews = cursor.getLong(_cursorIndexOfViews);
                // Positional constructor call. The order must match MessageEntity's constructor
                // and the other two mappings in this class.
                _tmpMessageEntity = new MessageEntity(_tmpMsgId,_tmpDate,_tmpMessageText,_tmpMsgInfo,_tmpExtra,_tmpType,_tmpIsIncoming,_tmpStatusDelivery,_tmpStatusPreparing,_tmpLink_preview_url,_tmpIsGroup,_tmpMsgIdToRemove,_tmpMsgIdToReply,_tmpNotified,_tmpServerDelivered,_tmpIsEdited,_tmpIsDeleted,_tmpLikeState,_tmpLikes,_tmpDislikes,_tmpViews);
                _tmpMessageEntity.setTsDelivery(cursor.getLong(_cursorIndexOftsDelivery));
                _tmpMessageEntity.setTsPreparing(cursor.getLong(_cursorIndexOftsPreparing));
                _tmpMessageEntity.setSourcePreparing(cursor.getString(_cursorIndexOfsourcePreparing));
                _tmpMessageEntity.setProgressPreparing(cursor.getInt(_cursorIndexOfprogressPreparing));
                _tmpMessageEntity.setChatWith(cursor.getString(_cursorIndexOfChatWith));
                _tmpMessageEntity.setMsgFrom(cursor.getString(_cursorIndexOfMsgFrom));
                _tmpMessageEntity.setMsgTo(cursor.getString(_cursorIndexOfMsgTo));
              }
              // The file is keyed by the msgId read from the cursor. Duplicate msgIds within a
              // page share one FileEntity.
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

}
