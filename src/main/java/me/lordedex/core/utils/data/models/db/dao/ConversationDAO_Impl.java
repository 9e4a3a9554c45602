/*
 * Implements the abstract ConversationDAO on a Room database. It writes conversation and profile
 * rows through prepared insert, update and delete statements. It reads conversations back either
 * as bare ConversationEntity objects or as Conversation objects that bundle the entity with the
 * profile whose uid and the group whose groupId equal its conv_jid. Every suspending method hands
 * a Callable to CoroutinesRoom, which runs it off the caller's thread, and each Flow method
 * re-runs its query whenever one of its listed tables changes. The relation readers first gather
 * conv_jid keys into maps, fill those maps through fetchRelationshipProfiles and
 * fetchRelationshipGroups, and then read each row's profile and group from them.
 */
package me.lordedex.core.utils.data.models.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.collection.ArrayMap;
import androidx.paging.PagingSource;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.paging.LimitOffsetPagingSource;

import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import kotlin.coroutines.Continuation;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

import me.lordedex.core.utils.data.models.db.Converters;
import me.lordedex.core.utils.data.models.db.conversations.Conversation;
import me.lordedex.core.utils.data.models.db.conversations.ConversationEntity;
import me.lordedex.core.utils.data.models.db.conversations.ConversationPagingView;
import me.lordedex.core.utils.data.models.db.group.GroupEntity;
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity;
import me.lordedex.core.utils.ui.dialog.mute.MuteOption;

import kotlin.Unit;

/**
 * Each write method binds its arguments, opens a transaction, executes, marks success and ends the
 * transaction in finally. The order matters: endTransaction commits only when
 * setTransactionSuccessful ran first, so an exception from execute rolls the change back. Shared
 * statements go back to their pool after the transaction ends. Each one-shot read releases its
 * RoomSQLiteQuery once the cursor is closed. Each Flow read keeps its query alive across re-runs
 * and releases it only from finalize.
 */
@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class ConversationDAO_Impl extends ConversationDAO {
  // Database that owns every adapter, shared statement and transaction in this class. Each of them
  // is bound to it in the constructor, so none can serve another database instance.
  private final RoomDatabase __db;
  // Binds a ConversationEntity into the INSERT OR IGNORE for the conversations table. A row whose
  // key already exists is skipped, and the stored row keeps its old values.
  private final EntityInsertionAdapter<ConversationEntity> __insertionAdapterOfConversationEntity;
  // Binds a ProfileEntity into the INSERT OR IGNORE for the profiles table. It is used only by the
  // profile overload of insertIgnore.
  private final EntityInsertionAdapter<ProfileEntity> __insertionAdapterOfProfileEntity;
  // One Converters instance shared by every bind and every read. fromMute turns a MuteOption into
  // the integer stored in muteValue, and toMute turns that integer back. Writes and reads must use
  // this same pair, or a stored mute value will not decode to the option that was written.
  private final Converters __converters = new Converters();

  // Binds a whole ConversationEntity into an UPDATE OR REPLACE keyed by conv_jid. It overwrites
  // all 17 columns of the matching row.
  private final EntityDeletionOrUpdateAdapter<ConversationEntity> __updateAdapterOfConversationEntity;

  // Each SharedSQLiteStatement compiles its SQL once and lends that statement to one caller at a
  // time through acquire and release. A caller that never releases keeps the shared copy locked.
  // Later callers then get newly compiled statements instead of the reused one. This one rewrites
  // the last-message columns together with from and sourceMsgInfo.
  private final SharedSQLiteStatement __preparedStmtOfUpdateLastMessage;

  // Rewrites the last-message id and text together with from, to, chatWithProfileId, type and date
  // in a single statement.
  private final SharedSQLiteStatement __preparedStmtOfUpdateWithTextMessage;

  // Like the text variant, but lastMessageText is not in its column list, so the stored text stays
  // as it was.
  private final SharedSQLiteStatement __preparedStmtOfUpdateWithMessage;

  // Deletes a single conversation row by its conv_jid.
  private final SharedSQLiteStatement __preparedStmtOfRemoveConversationById;

  // Sets unreadCount to a value the caller has already computed. It does not add to the stored
  // count.
  private final SharedSQLiteStatement __preparedStmtOfUpdateUnreadMessagesCount;

  // Resets unreadCount to the literal 0, so it takes only the conversation key as a parameter.
  private final SharedSQLiteStatement __preparedStmtOfClearUnreadMessagesCount;

  // Writes the mute option integer and the mute timestamp together, so the two can't drift apart.
  private final SharedSQLiteStatement __preparedStmtOfDoConversationMute;

  // Flips isPinned rather than setting it, so two calls in a row bring the row back to its first
  // state.
  private final SharedSQLiteStatement __preparedStmtOfPinChat;

  // Touches only lastUpdateDate, which changes where the row lands in lists sorted by update time.
  private final SharedSQLiteStatement __preparedStmtOfUpdateConversationUpdateTS;

  // Stores a draft text and bumps lastUpdateDate in the same statement.
  private final SharedSQLiteStatement __preparedStmtOfUpdateDraftMessage;

  // Builds every adapter and shared statement up front. Only their SQL strings are fixed here;
  // each statement is compiled lazily the first time it is acquired.
  public ConversationDAO_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfConversationEntity = new EntityInsertionAdapter<ConversationEntity>(__db) {
      @Override
      public String createQuery() {
        // Lists 17 columns and 17 placeholders. The bind method below must fill index n with the
        // value of the nth listed column, so adding or reordering a column means updating both
        // places together.
        return "INSERT OR IGNORE INTO `conversations` (`conv_jid`,`type`,`incompleteText`,`unreadCount`,`lastMessageId`,`lastMessageText`,`lastMessageType`,`lastUpdateDate`,`isDeleted`,`muteTS`,`muteValue`,`isPinned`,`sourceMsgInfo`,`draftMessage`,`from`,`to`,`chatWithProfileId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ConversationEntity entity) {
        // Nullable text fields bind an explicit NULL, because SupportSQLiteStatement.bindString
        // does not accept a null Java string.
        if (entity.getConvJid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getConvJid());
        }
        // Primitive fields such as type and unreadCount can't be null, so they are bound straight
        // as longs.
        statement.bindLong(2, entity.getType());
        if (entity.getIncompleteText() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getIncompleteText());
        }
        statement.bindLong(4, entity.getUnreadCount());
        if (entity.getLastMessageId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getLastMessageId());
        }
        if (entity.getLastMessageText() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getLastMessageText());
        }
        statement.bindLong(7, entity.getLastMessageType());
        statement.bindLong(8, entity.getLastUpdateDate());
        // Booleans are stored as integers, with true as 1 and false as 0. The readers below decode
        // any non-zero value back to true.
        final int _tmp = entity.isDeleted() ? 1 : 0;
        statement.bindLong(9, _tmp);
        statement.bindLong(10, entity.getMuteTS());
        // The mute option goes through Converters.fromMute, so the column holds the converter's
        // integer form and not the enum object.
        statement.bindLong(11, __converters.fromMute(entity.getMuteValue()));
        final int _tmp_1 = entity.isPinned() ? 1 : 0;
        statement.bindLong(12, _tmp_1);
        if (entity.getSourceMsgInfo() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getSourceMsgInfo());
        }
        if (entity.getDraftMessage() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getDraftMessage());
        }
        if (entity.getFrom() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getFrom());
        }
        if (entity.getTo() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getTo());
        }
        if (entity.getChatWithProfileId() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getChatWithProfileId());
        }
      }
    };
    this.__insertionAdapterOfProfileEntity = new EntityInsertionAdapter<ProfileEntity>(__db) {
      @Override
      public String createQuery() {
        // The trailing nullif(?, 0) turns a bound id of 0 into SQL NULL. For example, an entity
        // whose id is 0 inserts NULL into the id column, while an id of 42 inserts 42.
        return "INSERT OR IGNORE INTO `profiles` (`idProfile`,`uid`,`isLordedex`,`firstName`,`lastName`,`nickname`,`phoneBookId`,`phoneBookFirstName`,`phoneBookLastName`,`avatarPath`,`avatarFileId`,`isStranger`,`lastOnlineTS`,`isTyping`,`isBlocked`,`isInMyContactList`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ProfileEntity entity) {
        // Same null-guard pattern as the conversation adapter: each nullable string gets bindNull
        // instead of bindString.
        if (entity.getIdProfile() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getIdProfile());
        }
        if (entity.getUid() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getUid());
        }
        final int _tmp = entity.isLordedex() ? 1 : 0;
        statement.bindLong(3, _tmp);
        if (entity.getFirstName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getFirstName());
        }
        if (entity.getLastName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getLastName());
        }
        if (entity.getNickname() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getNickname());
        }
        // phoneBookId is a boxed Long, so a missing phone book link is stored as NULL rather than
        // as 0.
        if (entity.getPhoneBookId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getPhoneBookId());
        }
        if (entity.getPhoneBookFirstName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getPhoneBookFirstName());
        }
        if (entity.getPhoneBookLastName() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getPhoneBookLastName());
        }
        if (entity.getAvatarPath() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getAvatarPath());
        }
        if (entity.getAvatarFileId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getAvatarFileId());
        }
        final int _tmp_1 = entity.isStranger() ? 1 : 0;
        statement.bindLong(12, _tmp_1);
        statement.bindLong(13, entity.getLastOnlineTS());
        final int _tmp_2 = entity.isTyping() ? 1 : 0;
        statement.bindLong(14, _tmp_2);
        // isBlocked is already an integer on the entity, so it is bound as is without the 1/0
        // boolean mapping used for the neighbouring flags.
        statement.bindLong(15, entity.isBlocked());
        final int _tmp_3 = entity.isInMyContactList() ? 1 : 0;
        statement.bindLong(16, _tmp_3);
        // Always bound as a long. The nullif in the SQL, not this line, decides whether the column
        // receives NULL.
        statement.bindLong(17, entity.getId());
      }
    };
    this.__updateAdapterOfConversationEntity = new EntityDeletionOrUpdateAdapter<ConversationEntity>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR REPLACE means that if the new values collide with another row's unique
        // constraint, the conflicting row is removed and this update still goes through.
        // Parameters 1 to 17 are the new values, and parameter 18 selects the row.
        return "UPDATE OR REPLACE `conversations` SET `conv_jid` = ?,`type` = ?,`incompleteText` = ?,`unreadCount` = ?,`lastMessageId` = ?,`lastMessageText` = ?,`lastMessageType` = ?,`lastUpdateDate` = ?,`isDeleted` = ?,`muteTS` = ?,`muteValue` = ?,`isPinned` = ?,`sourceMsgInfo` = ?,`draftMessage` = ?,`from` = ?,`to` = ?,`chatWithProfileId` = ? WHERE `conv_jid` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ConversationEntity entity) {
        // The first 17 binds mirror the insert adapter index for index, so both adapters write
        // identical column encodings.
        if (entity.getConvJid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getConvJid());
        }
        statement.bindLong(2, entity.getType());
        if (entity.getIncompleteText() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getIncompleteText());
        }
        statement.bindLong(4, entity.getUnreadCount());
        if (entity.getLastMessageId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getLastMessageId());
        }
        if (entity.getLastMessageText() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getLastMessageText());
        }
        statement.bindLong(7, entity.getLastMessageType());
        statement.bindLong(8, entity.getLastUpdateDate());
        final int _tmp = entity.isDeleted() ? 1 : 0;
        statement.bindLong(9, _tmp);
        statement.bindLong(10, entity.getMuteTS());
        statement.bindLong(11, __converters.fromMute(entity.getMuteValue()));
        final int _tmp_1 = entity.isPinned() ? 1 : 0;
        statement.bindLong(12, _tmp_1);
        if (entity.getSourceMsgInfo() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getSourceMsgInfo());
        }
        if (entity.getDraftMessage() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getDraftMessage());
        }
        if (entity.getFrom() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getFrom());
        }
        if (entity.getTo() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getTo());
        }
        if (entity.getChatWithProfileId() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getChatWithProfileId());
        }
        // The WHERE key is taken from the same entity's conv_jid. The update therefore only
        // targets the row with that key and leaves the key column unchanged.
        if (entity.getConvJid() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getConvJid());
        }
      }
    };
    this.__preparedStmtOfUpdateLastMessage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Seven placeholders, with conv_jid last. The columns to, chatWithProfileId and
        // draftMessage are not touched.
        final String _query = "UPDATE conversations SET\n"
                + "        lastMessageId = ?,\n"
                + "        lastMessageText = ?,\n"
                + "        lastMessageType = ?,\n"
                + "        lastUpdateDate = ?,\n"
                + "        `from` = ?,\n"
                + "        sourceMsgInfo = ?\n"
                + "        WHERE conv_jid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateWithTextMessage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder order is id, text, from, to, chatWithProfileId, type, date, key.
        // updateWithTextMessage binds in this order even though its Java parameters arrive in a
        // different order.
        final String _query = "UPDATE conversations SET lastMessageId = ?, lastMessageText = ?, `from` = ?, `to` = ?, chatWithProfileId = ?, lastMessageType = ?, lastUpdateDate = ? WHERE conv_jid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateWithMessage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Seven placeholders, which is the text variant minus lastMessageText.
        final String _query = "UPDATE conversations SET lastMessageId = ?, `from` = ?, `to` = ?, chatWithProfileId = ?, lastMessageType = ?, lastUpdateDate = ? WHERE conv_jid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveConversationById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A null key binds as NULL, and conv_jid = NULL is never true in SQL, so nothing is
        // deleted in that case.
        final String _query = "DELETE FROM conversations WHERE conv_jid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUnreadMessagesCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE conversations SET unreadCount = ? WHERE conv_jid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearUnreadMessagesCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE conversations SET unreadCount = 0 WHERE conv_jid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDoConversationMute = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE conversations SET muteValue = ?, muteTS = ? WHERE conv_jid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfPinChat = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The CASE flips 0 to 1 and anything else to 0. For example, a row with isPinned 1 becomes
        // 0, and a row holding 2 also becomes 0.
        final String _query = "UPDATE conversations SET isPinned=CASE WHEN isPinned=0 THEN 1 ELSE 0 END WHERE conv_jid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateConversationUpdateTS = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE conversations SET lastUpdateDate = ? WHERE conv_jid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDraftMessage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Three placeholders: draft text, new update date, key. A null draft stores NULL.
        final String _query = "UPDATE conversations SET\n"
                + "        draftMessage = ?,\n"
                + "        lastUpdateDate = ?\n"
                + "        WHERE conv_jid = ?";
        return _query;
      }
    };
  }

  // Converters is instantiated directly in a field initializer, so Room has no converter instances
  // to pass in and this list is empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Returns the new row id. Android's SQLite insert reports -1 when no row was written, which is
  // what happens here when OR IGNORE skips an existing key.
  @Override
  public Object insertIgnore(final ConversationEntity conversationEntity,
      final Continuation<? super Long> $completion) {
    // The true flag makes CoroutinesRoom run the Callable on the database's transaction executor.
    // This keeps it in line with other transactional work.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // The transaction wraps a single insert. If insertAndReturnId throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back.
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfConversationEntity.insertAndReturnId(conversationEntity);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Profile counterpart of insertIgnore. It uses the profiles adapter, whose nullif turns an id of
  // 0 into NULL.
  @Override
  public Object insertIgnore(final ProfileEntity profileEntity,
      final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfProfileEntity.insertAndReturnId(profileEntity);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Updates the full row by conv_jid and discards the affected-row count that handle returns. A
  // missing row is therefore indistinguishable from a successful update.
  @Override
  public Object updateReplace(final ConversationEntity conversationEntity,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Any unique-constraint conflict is settled by the OR REPLACE clause in the adapter's
          // SQL, not by an exception reaching the caller.
          __updateAdapterOfConversationEntity.handle(conversationEntity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns how many rows changed. The result is 1 when a conversation with jid exists and 0
  // otherwise, because the WHERE uses equality on the key.
  @Override
  public Object updateLastMessage(final String jid, final String msgId,
      final String messageText, final int lastMessageType, final long lastUpdateTime,
      final String msgFrom, final String sourceMsgInfo, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // The acquired statement is bound fresh on every call. Index n must match the nth
        // placeholder in the shared SQL.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastMessage.acquire();
        int _argIndex = 1;
        if (msgId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, msgId);
        }
        _argIndex = 2;
        if (messageText == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, messageText);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, lastMessageType);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, lastUpdateTime);
        _argIndex = 5;
        if (msgFrom == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, msgFrom);
        }
        _argIndex = 6;
        if (sourceMsgInfo == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, sourceMsgInfo);
        }
        _argIndex = 7;
        if (jid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, jid);
        }
        // Binding happens before the transaction opens, so only the execute step is inside it.
        __db.beginTransaction();
        try {
          // executeUpdateDelete returns the number of affected rows, which is passed back to the
          // caller unchanged.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          // Release comes after endTransaction and sits inside finally. This hands the shared
          // statement back even when execute throws.
          __preparedStmtOfUpdateLastMessage.release(_stmt);
        }
      }
    }, $completion);
  }

  // The Java parameter order differs from the SQL order. msgId is the sixth argument but the first
  // placeholder, and id is the first argument but the last placeholder. Keep the binds matched to
  // the SQL when adding a column.
  @Override
  public Object updateWithTextMessage(final String id, final String msgFrom,
      final String msgTo, final String chatWith, final int lastMessageType, final String msgId,
      final String messageText, final long date, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateWithTextMessage.acquire();
        int _argIndex = 1;
        // Placeholder 1 takes msgId even though msgId is the sixth Java argument.
        if (msgId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, msgId);
        }
        _argIndex = 2;
        if (messageText == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, messageText);
        }
        _argIndex = 3;
        if (msgFrom == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, msgFrom);
        }
        _argIndex = 4;
        if (msgTo == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, msgTo);
        }
        _argIndex = 5;
        if (chatWith == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, chatWith);
        }
        _argIndex = 6;
        _stmt.bindLong(_argIndex, lastMessageType);
        _argIndex = 7;
        _stmt.bindLong(_argIndex, date);
        _argIndex = 8;
        // The conversation key goes last, matching the WHERE clause. A null id matches no row.
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, id);
        }
        __db.beginTransaction();
        try {
          // The row count is not returned, so callers can't tell whether the conversation existed.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateWithTextMessage.release(_stmt);
        }
      }
    }, $completion);
  }

  // Same shape as updateWithTextMessage without the text column. Here the key is bound into
  // placeholder 7.
  @Override
  public Object updateWithMessage(final String id, final String msgFrom, final String msgTo,
      final String chatWith, final int lastMessageType, final String msgId,
      final long date, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateWithMessage.acquire();
        int _argIndex = 1;
        if (msgId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, msgId);
        }
        _argIndex = 2;
        if (msgFrom == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, msgFrom);
        }
        _argIndex = 3;
        if (msgTo == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, msgTo);
        }
        _argIndex = 4;
        if (chatWith == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, chatWith);
        }
        _argIndex = 5;
        _stmt.bindLong(_argIndex, lastMessageType);
        _argIndex = 6;
        _stmt.bindLong(_argIndex, date);
        _argIndex = 7;
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, id);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateWithMessage.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes by key and returns nothing. Deleting a key that does not exist is a silent no-op.
  @Override
  public Object removeConversationById(final String conversationId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveConversationById.acquire();
        int _argIndex = 1;
        if (conversationId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, conversationId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfRemoveConversationById.release(_stmt);
        }
      }
    }, $completion);
  }

  // Stores unreadCount verbatim. For example, passing 5 sets the column to 5 no matter what it
  // held before.
  @Override
  public Object updateUnreadMessagesCount(final String conversationId, final int unreadCount,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUnreadMessagesCount.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, unreadCount);
        _argIndex = 2;
        if (conversationId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, conversationId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateUnreadMessagesCount.release(_stmt);
        }
      }
    }, $completion);
  }

  // Only the key is bound, because the SQL writes the constant 0.
  @Override
  public Object clearUnreadMessagesCount(final String conversationId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearUnreadMessagesCount.acquire();
        int _argIndex = 1;
        if (conversationId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, conversationId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfClearUnreadMessagesCount.release(_stmt);
        }
      }
    }, $completion);
  }

  // muteOrdinal is bound as given, not passed through Converters.fromMute. Callers must supply the
  // same integer encoding fromMute produces, or toMute will decode a different option on read.
  @Override
  public Object doConversationMute(final String idConversation, final int muteOrdinal,
      final long tsMute, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDoConversationMute.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, muteOrdinal);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, tsMute);
        _argIndex = 3;
        if (idConversation == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, idConversation);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDoConversationMute.release(_stmt);
        }
      }
    }, $completion);
  }

  // Toggles the pinned flag in SQL, so concurrent toggles stay consistent with the stored value
  // instead of a value read earlier.
  @Override
  public Object pinChat(final String conversationId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfPinChat.acquire();
        int _argIndex = 1;
        if (conversationId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, conversationId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfPinChat.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns the affected-row count, 0 or 1 by key. Callers can use this to detect a missing
  // conversation.
  @Override
  public Object updateConversationUpdateTS(final String id, final long date,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateConversationUpdateTS.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, date);
        _argIndex = 2;
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, id);
        }
        __db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateConversationUpdateTS.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns the affected-row count. The draft and the date are written atomically with each other.
  @Override
  public Object updateDraftMessage(final String idConversation, final String draftMessage,
      final long lastUpdateDate, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDraftMessage.acquire();
        int _argIndex = 1;
        if (draftMessage == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, draftMessage);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, lastUpdateDate);
        _argIndex = 3;
        if (idConversation == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, idConversation);
        }
        __db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateDraftMessage.release(_stmt);
        }
      }
    }, $completion);
  }

  // IS rather than = means a null jid matches a row whose conv_jid is NULL. LIMIT 1 keeps at most
  // one row.
  @Override
  public Flow<Conversation> getConversationById(final String jid) {
    final String _sql = "SELECT * FROM conversations WHERE conv_jid IS ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (jid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, jid);
    }
    // The true flag runs each re-query in a transaction. The table list makes the flow re-run
    // after any change to profiles, groups or conversations, because the emitted Conversation
    // mixes data from all three.
    return CoroutinesRoom.createFlow(__db, true, new String[] {"profiles",
        "groups",
        "conversations"}, new Callable<Conversation>() {
      @Override
      public Conversation call() throws Exception {
        // The transaction spans the main query and both relation queries, so the profile and group
        // read here come from the same database state as the conversation row.
        __db.beginTransaction();
        try {
          // The third argument, true, asks DBUtil for a cursor that is copied before use, so the
          // query holds no open window while the relation fetches run. Passing null means no
          // cancellation signal.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // getColumnIndexOrThrow fails at once if the SELECT * result lacks any expected
            // column. This turns a schema mismatch into an immediate error instead of silent
            // zeros.
            final int _cursorIndexOfConvJid = CursorUtil.getColumnIndexOrThrow(_cursor, "conv_jid");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfIncompleteText = CursorUtil.getColumnIndexOrThrow(_cursor, "incompleteText");
            final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
            final int _cursorIndexOfLastMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageId");
            final int _cursorIndexOfLastMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageText");
            final int _cursorIndexOfLastMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageType");
            final int _cursorIndexOfLastUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateDate");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
            final int _cursorIndexOfMuteTS = CursorUtil.getColumnIndexOrThrow(_cursor, "muteTS");
            final int _cursorIndexOfMuteValue = CursorUtil.getColumnIndexOrThrow(_cursor, "muteValue");
            final int _cursorIndexOfIsPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isPinned");
            final int _cursorIndexOfSourceMsgInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceMsgInfo");
            final int _cursorIndexOfDraftMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "draftMessage");
            final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
            final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
            final int _cursorIndexOfChatWithProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatWithProfileId");
            // Both maps are keyed by conv_jid. The profile lookup matches it against profiles.uid
            // and the group lookup against groups.groupId, so a conversation usually resolves to
            // at most one of the two.
            final ArrayMap<String, ProfileEntity> _collectionProfile = new ArrayMap<String, ProfileEntity>();
            final ArrayMap<String, GroupEntity> _collectionGroupEntity = new ArrayMap<String, GroupEntity>();
            // The first pass only collects keys, each with a null value. Repeated keys collapse in
            // the map, so each key is fetched once.
            while (_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfConvJid);
              _collectionProfile.put(_tmpKey, null);
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfConvJid);
              _collectionGroupEntity.put(_tmpKey_1, null);
            }
            // Rewinds to before the first row so the second pass can read from the start.
            _cursor.moveToPosition(-1);
            // Fills the collected keys with matching ProfileEntity objects. Keys with no profile
            // keep a null value.
            fetchRelationshipProfiles(_collectionProfile);
            fetchRelationshipGroups(_collectionGroupEntity);
            final Conversation _result;
            if (_cursor.moveToFirst()) {
              final ConversationEntity _tmpConversationEntity;
              // The entity becomes null only when every one of the 17 columns is NULL. A row with
              // even one non-null column still produces an entity.
              if (!(_cursor.isNull(_cursorIndexOfConvJid) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfIncompleteText) && _cursor.isNull(_cursorIndexOfUnreadCount) && _cursor.isNull(_cursorIndexOfLastMessageId) && _cursor.isNull(_cursorIndexOfLastMessageText) && _cursor.isNull(_cursorIndexOfLastMessageType) && _cursor.isNull(_cursorIndexOfLastUpdateDate) && _cursor.isNull(_cursorIndexOfIsDeleted) && _cursor.isNull(_cursorIndexOfMuteTS) && _cursor.isNull(_cursorIndexOfMuteValue) && _cursor.isNull(_cursorIndexOfIsPinned) && _cursor.isNull(_cursorIndexOfSourceMsgInfo) && _cursor.isNull(_cursorIndexOfDraftMessage) && _cursor.isNull(_cursorIndexOfFrom) && _cursor.isNull(_cursorIndexOfTo) && _cursor.isNull(_cursorIndexOfChatWithProfileId))) {
                final String _tmpConvJid;
                if (_cursor.isNull(_cursorIndexOfConvJid)) {
                  _tmpConvJid = null;
                } else {
                  _tmpConvJid = _cursor.getString(_cursorIndexOfConvJid);
                }
                final int _tmpType;
                // Non-nullable numeric columns are read with getInt or getLong and no isNull
                // check, matching their primitive fields on the entity.
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final String _tmpIncompleteText;
                if (_cursor.isNull(_cursorIndexOfIncompleteText)) {
                  _tmpIncompleteText = null;
                } else {
                  _tmpIncompleteText = _cursor.getString(_cursorIndexOfIncompleteText);
                }
                final long _tmpUnreadCount;
                _tmpUnreadCount = _cursor.getLong(_cursorIndexOfUnreadCount);
                final String _tmpLastMessageId;
                if (_cursor.isNull(_cursorIndexOfLastMessageId)) {
                  _tmpLastMessageId = null;
                } else {
                  _tmpLastMessageId = _cursor.getString(_cursorIndexOfLastMessageId);
                }
                final String _tmpLastMessageText;
                if (_cursor.isNull(_cursorIndexOfLastMessageText)) {
                  _tmpLastMessageText = null;
                } else {
                  _tmpLastMessageText = _cursor.getString(_cursorIndexOfLastMessageText);
                }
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
                final MuteOption _tmpMuteValue;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfMuteValue);
                // toMute decodes the stored integer, reversing the fromMute call used by the
                // adapters.
                _tmpMuteValue = __converters.toMute(_tmp_1);
                final boolean _tmpIsPinned;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsPinned);
                _tmpIsPinned = _tmp_2 != 0;
                final String _tmpSourceMsgInfo;
                if (_cursor.isNull(_cursorIndexOfSourceMsgInfo)) {
                  _tmpSourceMsgInfo = null;
                } else {
                  _tmpSourceMsgInfo = _cursor.getString(_cursorIndexOfSourceMsgInfo);
                }
                final String _tmpDraftMessage;
                if (_cursor.isNull(_cursorIndexOfDraftMessage)) {
                  _tmpDraftMessage = null;
                } else {
                  _tmpDraftMessage = _cursor.getString(_cursorIndexOfDraftMessage);
                }
                // The constructor takes the first 14 columns. from, to and chatWithProfileId are
                // not constructor arguments and are applied with setters just below.
                _tmpConversationEntity = new ConversationEntity(_tmpConvJid,_tmpType,_tmpIncompleteText,_tmpUnreadCount,_tmpLastMessageId,_tmpLastMessageText,_tmpLastMessageType,_tmpLastUpdateDate,_tmpIsDeleted,_tmpMuteTS,_tmpMuteValue,_tmpIsPinned,_tmpSourceMsgInfo,_tmpDraftMessage);
                final String _tmpFrom;
                if (_cursor.isNull(_cursorIndexOfFrom)) {
                  _tmpFrom = null;
                } else {
                  _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
                }
                _tmpConversationEntity.setFrom(_tmpFrom);
                final String _tmpTo;
                if (_cursor.isNull(_cursorIndexOfTo)) {
                  _tmpTo = null;
                } else {
                  _tmpTo = _cursor.getString(_cursorIndexOfTo);
                }
                _tmpConversationEntity.setTo(_tmpTo);
                final String _tmpChatWithProfileId;
                if (_cursor.isNull(_cursorIndexOfChatWithProfileId)) {
                  _tmpChatWithProfileId = null;
                } else {
                  _tmpChatWithProfileId = _cursor.getString(_cursorIndexOfChatWithProfileId);
                }
                _tmpConversationEntity.setChatWithProfileId(_tmpChatWithProfileId);
              } else {
                _tmpConversationEntity = null;
              }
              // Both lookups use conv_jid. When nothing matched, get returns null and the
              // Conversation carries a null profile or group.
              final ProfileEntity _tmpProfileEntity;
              final String _tmpKey_2;
              _tmpKey_2 = _cursor.getString(_cursorIndexOfConvJid);
              _tmpProfileEntity = _collectionProfile.get(_tmpKey_2);
              final GroupEntity _tmpGroupEntity;
              final String _tmpKey_3;
              _tmpKey_3 = _cursor.getString(_cursorIndexOfConvJid);
              _tmpGroupEntity = _collectionGroupEntity.get(_tmpKey_3);
              _result = new Conversation(_tmpConversationEntity,_tmpProfileEntity,_tmpGroupEntity);
            } else {
              // No row for the key yields a null emission, not an exception.
              _result = null;
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // The query object lives as long as the flow's Callable, because each invalidation re-runs
      // it. It is returned to Room's pool only when the Callable is garbage-collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Same SQL and mapping as getConversationById, but as a one-shot suspending call. The jid is
  // compared with conv_jid, not with any profile column.
  @Override
  public Object getConversationByProfileId(final String jid,
      final Continuation<? super Conversation> $completion) {
    final String _sql = "SELECT * FROM conversations WHERE conv_jid IS ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (jid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, jid);
    }
    // The cancellation signal lets CoroutinesRoom cancel the running SQLite query when the
    // coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<Conversation>() {
      @Override
      public Conversation call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfConvJid = CursorUtil.getColumnIndexOrThrow(_cursor, "conv_jid");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfIncompleteText = CursorUtil.getColumnIndexOrThrow(_cursor, "incompleteText");
            final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
            final int _cursorIndexOfLastMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageId");
            final int _cursorIndexOfLastMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageText");
            final int _cursorIndexOfLastMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageType");
            final int _cursorIndexOfLastUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateDate");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
            final int _cursorIndexOfMuteTS = CursorUtil.getColumnIndexOrThrow(_cursor, "muteTS");
            final int _cursorIndexOfMuteValue = CursorUtil.getColumnIndexOrThrow(_cursor, "muteValue");
            final int _cursorIndexOfIsPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isPinned");
            final int _cursorIndexOfSourceMsgInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceMsgInfo");
            final int _cursorIndexOfDraftMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "draftMessage");
            final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
            final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
            final int _cursorIndexOfChatWithProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatWithProfileId");
            final ArrayMap<String, ProfileEntity> _collectionProfile = new ArrayMap<String, ProfileEntity>();
            final ArrayMap<String, GroupEntity> _collectionGroupEntity = new ArrayMap<String, GroupEntity>();
            while (_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfConvJid);
              _collectionProfile.put(_tmpKey, null);
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfConvJid);
              _collectionGroupEntity.put(_tmpKey_1, null);
            }
            // Same two-pass pattern. The cursor is copied, so rewinding it does not re-run the
            // query.
            _cursor.moveToPosition(-1);
            fetchRelationshipProfiles(_collectionProfile);
            fetchRelationshipGroups(_collectionGroupEntity);
            final Conversation _result;
            if (_cursor.moveToFirst()) {
              final ConversationEntity _tmpConversationEntity;
              // This all-null guard gives a partly filled row an entity even when most of its
              // columns are NULL.
              if (!(_cursor.isNull(_cursorIndexOfConvJid) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfIncompleteText) && _cursor.isNull(_cursorIndexOfUnreadCount) && _cursor.isNull(_cursorIndexOfLastMessageId) && _cursor.isNull(_cursorIndexOfLastMessageText) && _cursor.isNull(_cursorIndexOfLastMessageType) && _cursor.isNull(_cursorIndexOfLastUpdateDate) && _cursor.isNull(_cursorIndexOfIsDeleted) && _cursor.isNull(_cursorIndexOfMuteTS) && _cursor.isNull(_cursorIndexOfMuteValue) && _cursor.isNull(_cursorIndexOfIsPinned) && _cursor.isNull(_cursorIndexOfSourceMsgInfo) && _cursor.isNull(_cursorIndexOfDraftMessage) && _cursor.isNull(_cursorIndexOfFrom) && _cursor.isNull(_cursorIndexOfTo) && _cursor.isNull(_cursorIndexOfChatWithProfileId))) {
                final String _tmpConvJid;
                if (_cursor.isNull(_cursorIndexOfConvJid)) {
                  _tmpConvJid = null;
                } else {
                  _tmpConvJid = _cursor.getString(_cursorIndexOfConvJid);
                }
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final String _tmpIncompleteText;
                if (_cursor.isNull(_cursorIndexOfIncompleteText)) {
                  _tmpIncompleteText = null;
                } else {
                  _tmpIncompleteText = _cursor.getString(_cursorIndexOfIncompleteText);
                }
                final long _tmpUnreadCount;
                _tmpUnreadCount = _cursor.getLong(_cursorIndexOfUnreadCount);
                final String _tmpLastMessageId;
                if (_cursor.isNull(_cursorIndexOfLastMessageId)) {
                  _tmpLastMessageId = null;
                } else {
                  _tmpLastMessageId = _cursor.getString(_cursorIndexOfLastMessageId);
                }
                final String _tmpLastMessageText;
                if (_cursor.isNull(_cursorIndexOfLastMessageText)) {
                  _tmpLastMessageText = null;
                } else {
                  _tmpLastMessageText = _cursor.getString(_cursorIndexOfLastMessageText);
                }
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
                final MuteOption _tmpMuteValue;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfMuteValue);
                _tmpMuteValue = __converters.toMute(_tmp_1);
                final boolean _tmpIsPinned;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsPinned);
                _tmpIsPinned = _tmp_2 != 0;
                final String _tmpSourceMsgInfo;
                if (_cursor.isNull(_cursorIndexOfSourceMsgInfo)) {
                  _tmpSourceMsgInfo = null;
                } else {
                  _tmpSourceMsgInfo = _cursor.getString(_cursorIndexOfSourceMsgInfo);
                }
                final String _tmpDraftMessage;
                if (_cursor.isNull(_cursorIndexOfDraftMessage)) {
                  _tmpDraftMessage = null;
                } else {
                  _tmpDraftMessage = _cursor.getString(_cursorIndexOfDraftMessage);
                }
                _tmpConversationEntity = new ConversationEntity(_tmpConvJid,_tmpType,_tmpIncompleteText,_tmpUnreadCount,_tmpLastMessageId,_tmpLastMessageText,_tmpLastMessageType,_tmpLastUpdateDate,_tmpIsDeleted,_tmpMuteTS,_tmpMuteValue,_tmpIsPinned,_tmpSourceMsgInfo,_tmpDraftMessage);
                final String _tmpFrom;
                if (_cursor.isNull(_cursorIndexOfFrom)) {
                  _tmpFrom = null;
                } else {
                  _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
                }
                _tmpConversationEntity.setFrom(_tmpFrom);
                final String _tmpTo;
                if (_cursor.isNull(_cursorIndexOfTo)) {
                  _tmpTo = null;
                } else {
                  _tmpTo = _cursor.getString(_cursorIndexOfTo);
                }
                _tmpConversationEntity.setTo(_tmpTo);
                final String _tmpChatWithProfileId;
                if (_cursor.isNull(_cursorIndexOfChatWithProfileId)) {
                  _tmpChatWithProfileId = null;
                } else {
                  _tmpChatWithProfileId = _cursor.getString(_cursorIndexOfChatWithProfileId);
                }
                _tmpConversationEntity.setChatWithProfileId(_tmpChatWithProfileId);
              } else {
                _tmpConversationEntity = null;
              }
              final ProfileEntity _tmpProfileEntity;
              final String _tmpKey_2;
              _tmpKey_2 = _cursor.getString(_cursorIndexOfConvJid);
              _tmpProfileEntity = _collectionProfile.get(_tmpKey_2);
              final GroupEntity _tmpGroupEntity;
              final String _tmpKey_3;
              _tmpKey_3 = _cursor.getString(_cursorIndexOfConvJid);
              _tmpGroupEntity = _collectionGroupEntity.get(_tmpKey_3);
              // Returns exactly one Conversation for the first row. The LIMIT 1 in the SQL makes
              // that the only row.
              _result = new Conversation(_tmpConversationEntity,_tmpProfileEntity,_tmpGroupEntity);
            } else {
              _result = null;
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            // Unlike the Flow readers, this one-shot query releases its RoomSQLiteQuery here in
            // finally, since it never runs again.
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Reads just the ConversationEntity with no profile or group. It needs no relation queries, so
  // it runs without a transaction (false).
  @Override
  public Object getConversationEntityById(final String jid,
      final Continuation<? super ConversationEntity> $completion) {
    final String _sql = "SELECT * FROM conversations WHERE conv_jid IS ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (jid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, jid);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ConversationEntity>() {
      @Override
      public ConversationEntity call() throws Exception {
        // false means the cursor is not copied before use. That is enough here because nothing
        // else queries while it is open.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfConvJid = CursorUtil.getColumnIndexOrThrow(_cursor, "conv_jid");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfIncompleteText = CursorUtil.getColumnIndexOrThrow(_cursor, "incompleteText");
          final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
          final int _cursorIndexOfLastMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageId");
          final int _cursorIndexOfLastMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageText");
          final int _cursorIndexOfLastMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageType");
          final int _cursorIndexOfLastUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateDate");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          final int _cursorIndexOfMuteTS = CursorUtil.getColumnIndexOrThrow(_cursor, "muteTS");
          final int _cursorIndexOfMuteValue = CursorUtil.getColumnIndexOrThrow(_cursor, "muteValue");
          final int _cursorIndexOfIsPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isPinned");
          final int _cursorIndexOfSourceMsgInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceMsgInfo");
          final int _cursorIndexOfDraftMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "draftMessage");
          final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
          final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
          final int _cursorIndexOfChatWithProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatWithProfileId");
          final ConversationEntity _result;
          // There is no all-null guard on this path. Any matching row produces a non-null
          // ConversationEntity, and only an empty result gives null.
          if (_cursor.moveToFirst()) {
            final String _tmpConvJid;
            if (_cursor.isNull(_cursorIndexOfConvJid)) {
              _tmpConvJid = null;
            } else {
              _tmpConvJid = _cursor.getString(_cursorIndexOfConvJid);
            }
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final String _tmpIncompleteText;
            if (_cursor.isNull(_cursorIndexOfIncompleteText)) {
              _tmpIncompleteText = null;
            } else {
              _tmpIncompleteText = _cursor.getString(_cursorIndexOfIncompleteText);
            }
            final long _tmpUnreadCount;
            _tmpUnreadCount = _cursor.getLong(_cursorIndexOfUnreadCount);
            final String _tmpLastMessageId;
            if (_cursor.isNull(_cursorIndexOfLastMessageId)) {
              _tmpLastMessageId = null;
            } else {
              _tmpLastMessageId = _cursor.getString(_cursorIndexOfLastMessageId);
            }
            final String _tmpLastMessageText;
            if (_cursor.isNull(_cursorIndexOfLastMessageText)) {
              _tmpLastMessageText = null;
            } else {
              _tmpLastMessageText = _cursor.getString(_cursorIndexOfLastMessageText);
            }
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
            final MuteOption _tmpMuteValue;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfMuteValue);
            _tmpMuteValue = __converters.toMute(_tmp_1);
            final boolean _tmpIsPinned;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsPinned);
            _tmpIsPinned = _tmp_2 != 0;
            final String _tmpSourceMsgInfo;
            if (_cursor.isNull(_cursorIndexOfSourceMsgInfo)) {
              _tmpSourceMsgInfo = null;
            } else {
              _tmpSourceMsgInfo = _cursor.getString(_cursorIndexOfSourceMsgInfo);
            }
            final String _tmpDraftMessage;
            if (_cursor.isNull(_cursorIndexOfDraftMessage)) {
              _tmpDraftMessage = null;
            } else {
              _tmpDraftMessage = _cursor.getString(_cursorIndexOfDraftMessage);
            }
            // Same 14-argument constructor followed by three setters as in the relation readers,
            // so the two paths build identical entities from identical rows.
            _result = new ConversationEntity(_tmpConvJid,_tmpType,_tmpIncompleteText,_tmpUnreadCount,_tmpLastMessageId,_tmpLastMessageText,_tmpLastMessageType,_tmpLastUpdateDate,_tmpIsDeleted,_tmpMuteTS,_tmpMuteValue,_tmpIsPinned,_tmpSourceMsgInfo,_tmpDraftMessage);
            final String _tmpFrom;
            if (_cursor.isNull(_cursorIndexOfFrom)) {
              _tmpFrom = null;
            } else {
              _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
            }
            _result.setFrom(_tmpFrom);
            final String _tmpTo;
            if (_cursor.isNull(_cursorIndexOfTo)) {
              _tmpTo = null;
            } else {
              _tmpTo = _cursor.getString(_cursorIndexOfTo);
            }
            _result.setTo(_tmpTo);
            final String _tmpChatWithProfileId;
            if (_cursor.isNull(_cursorIndexOfChatWithProfileId)) {
              _tmpChatWithProfileId = null;
            } else {
              _tmpChatWithProfileId = _cursor.getString(_cursorIndexOfChatWithProfileId);
            }
            _result.setChatWithProfileId(_tmpChatWithProfileId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Pinned rows come first, and within each group rows sort by lastMessageId descending, which
  // SQLite compares by column affinity. For example, pinned rows with ids b and a come before an
  // unpinned row with id c, giving b, a, c.
  @Override
  public Flow<List<Conversation>> getAllConversations() {
    final String _sql = "SELECT * FROM conversations ORDER BY isPinned DESC , lastMessageId DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Listens to the same three tables as getConversationById. A profile rename therefore re-emits
    // the whole list.
    return CoroutinesRoom.createFlow(__db, true, new String[] {"profiles",
        "groups",
        "conversations"}, new Callable<List<Conversation>>() {
      @Override
      public List<Conversation> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfConvJid = CursorUtil.getColumnIndexOrThrow(_cursor, "conv_jid");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfIncompleteText = CursorUtil.getColumnIndexOrThrow(_cursor, "incompleteText");
            final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
            final int _cursorIndexOfLastMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageId");
            final int _cursorIndexOfLastMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageText");
            final int _cursorIndexOfLastMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageType");
            final int _cursorIndexOfLastUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateDate");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
            final int _cursorIndexOfMuteTS = CursorUtil.getColumnIndexOrThrow(_cursor, "muteTS");
            final int _cursorIndexOfMuteValue = CursorUtil.getColumnIndexOrThrow(_cursor, "muteValue");
            final int _cursorIndexOfIsPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isPinned");
            final int _cursorIndexOfSourceMsgInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceMsgInfo");
            final int _cursorIndexOfDraftMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "draftMessage");
            final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
            final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
            final int _cursorIndexOfChatWithProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatWithProfileId");
            final ArrayMap<String, ProfileEntity> _collectionProfile = new ArrayMap<String, ProfileEntity>();
            final ArrayMap<String, GroupEntity> _collectionGroupEntity = new ArrayMap<String, GroupEntity>();
            while (_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfConvJid);
              _collectionProfile.put(_tmpKey, null);
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfConvJid);
              _collectionGroupEntity.put(_tmpKey_1, null);
            }
            // Rewinding to -1 is required here. The next loop starts with moveToNext, and without
            // the rewind it would find the cursor already past the last row.
            _cursor.moveToPosition(-1);
            fetchRelationshipProfiles(_collectionProfile);
            fetchRelationshipGroups(_collectionGroupEntity);
            // The list is pre-sized to the row count, so one Conversation is added per cursor row,
            // in ORDER BY order.
            final List<Conversation> _result = new ArrayList<Conversation>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final Conversation _item;
              final ConversationEntity _tmpConversationEntity;
              // A row where every column is NULL becomes a Conversation with a null entity rather
              // than being skipped.
              if (!(_cursor.isNull(_cursorIndexOfConvJid) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfIncompleteText) && _cursor.isNull(_cursorIndexOfUnreadCount) && _cursor.isNull(_cursorIndexOfLastMessageId) && _cursor.isNull(_cursorIndexOfLastMessageText) && _cursor.isNull(_cursorIndexOfLastMessageType) && _cursor.isNull(_cursorIndexOfLastUpdateDate) && _cursor.isNull(_cursorIndexOfIsDeleted) && _cursor.isNull(_cursorIndexOfMuteTS) && _cursor.isNull(_cursorIndexOfMuteValue) && _cursor.isNull(_cursorIndexOfIsPinned) && _cursor.isNull(_cursorIndexOfSourceMsgInfo) && _cursor.isNull(_cursorIndexOfDraftMessage) && _cursor.isNull(_cursorIndexOfFrom) && _cursor.isNull(_cursorIndexOfTo) && _cursor.isNull(_cursorIndexOfChatWithProfileId))) {
                final String _tmpConvJid;
                if (_cursor.isNull(_cursorIndexOfConvJid)) {
                  _tmpConvJid = null;
                } else {
                  _tmpConvJid = _cursor.getString(_cursorIndexOfConvJid);
                }
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final String _tmpIncompleteText;
                if (_cursor.isNull(_cursorIndexOfIncompleteText)) {
                  _tmpIncompleteText = null;
                } else {
                  _tmpIncompleteText = _cursor.getString(_cursorIndexOfIncompleteText);
                }
                final long _tmpUnreadCount;
                _tmpUnreadCount = _cursor.getLong(_cursorIndexOfUnreadCount);
                final String _tmpLastMessageId;
                if (_cursor.isNull(_cursorIndexOfLastMessageId)) {
                  _tmpLastMessageId = null;
                } else {
                  _tmpLastMessageId = _cursor.getString(_cursorIndexOfLastMessageId);
                }
                final String _tmpLastMessageText;
                if (_cursor.isNull(_cursorIndexOfLastMessageText)) {
                  _tmpLastMessageText = null;
                } else {
                  _tmpLastMessageText = _cursor.getString(_cursorIndexOfLastMessageText);
                }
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
                final MuteOption _tmpMuteValue;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfMuteValue);
                _tmpMuteValue = __converters.toMute(_tmp_1);
                final boolean _tmpIsPinned;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsPinned);
                _tmpIsPinned = _tmp_2 != 0;
                final String _tmpSourceMsgInfo;
                if (_cursor.isNull(_cursorIndexOfSourceMsgInfo)) {
                  _tmpSourceMsgInfo = null;
                } else {
                  _tmpSourceMsgInfo = _cursor.getString(_cursorIndexOfSourceMsgInfo);
                }
                final String _tmpDraftMessage;
                if (_cursor.isNull(_cursorIndexOfDraftMessage)) {
                  _tmpDraftMessage = null;
                } else {
                  _tmpDraftMessage = _cursor.getString(_cursorIndexOfDraftMessage);
                }
                _tmpConversationEntity = new ConversationEntity(_tmpConvJid,_tmpType,_tmpIncompleteText,_tmpUnreadCount,_tmpLastMessageId,_tmpLastMessageText,_tmpLastMessageType,_tmpLastUpdateDate,_tmpIsDeleted,_tmpMuteTS,_tmpMuteValue,_tmpIsPinned,_tmpSourceMsgInfo,_tmpDraftMessage);
                final String _tmpFrom;
                if (_cursor.isNull(_cursorIndexOfFrom)) {
                  _tmpFrom = null;
                } else {
                  _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
                }
                _tmpConversationEntity.setFrom(_tmpFrom);
                final String _tmpTo;
                if (_cursor.isNull(_cursorIndexOfTo)) {
                  _tmpTo = null;
                } else {
                  _tmpTo = _cursor.getString(_cursorIndexOfTo);
                }
                _tmpConversationEntity.setTo(_tmpTo);
                final String _tmpChatWithProfileId;
                if (_cursor.isNull(_cursorIndexOfChatWithProfileId)) {
                  _tmpChatWithProfileId = null;
                } else {
                  _tmpChatWithProfileId = _cursor.getString(_cursorIndexOfChatWithProfileId);
                }
                _tmpConversationEntity.setChatWithProfileId(_tmpChatWithProfileId);
              } else {
                _tmpConversationEntity = null;
              }
              final ProfileEntity _tmpProfileEntity;
              final String _tmpKey_2;
              // The map lookup is by conv_jid. Several rows sharing a key would receive the same
              // ProfileEntity instance.
              _tmpKey_2 = _cursor.getString(_cursorIndexOfConvJid);
              _tmpProfileEntity = _collectionProfile.get(_tmpKey_2);
              final GroupEntity _tmpGroupEntity;
              final String _tmpKey_3;
              _tmpKey_3 = _cursor.getString(_cursorIndexOfConvJid);
              _tmpGroupEntity = _collectionGroupEntity.get(_tmpKey_3);
              _item = new Conversation(_tmpConversationEntity,_tmpProfileEntity,_tmpGroupEntity);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits the unreadCount of one conversation. It listens only to the conversations table, since
  // it reads nothing else.
  @Override
  public Flow<Integer> getUnreadCountMessageConversation(final String jid) {
    // This uses = rather than IS, so a null jid matches nothing and the flow emits null.
    final String _sql = "SELECT unreadCount FROM conversations WHERE conv_jid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (jid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, jid);
    }
    // No transaction is needed (false), because a single-column read from one table has no other
    // query to stay consistent with.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"conversations"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            // Column 0 is unreadCount. A NULL value and a missing row both come out as a null
            // Integer, so callers can't tell the two apart.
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
        // Same lifetime rule as the other flows: the query is released only when the Callable is
        // collected.
        _statement.release();
      }
    });
  }

  // Pinned first, then newest lastUpdateDate. For example, pinned rows dated 100 and 300 plus an
  // unpinned row dated 500 come out as 300, 100, 500.
  @Override
  public Flow<List<Conversation>> getAllConversationsSortedByUpdateTS() {
    final String _sql = "SELECT * FROM conversations ORDER BY isPinned DESC , lastUpdateDate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, true, new String[] {"profiles",
        "groups",
        "conversations"}, new Callable<List<Conversation>>() {
      @Override
      public List<Conversation> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfConvJid = CursorUtil.getColumnIndexOrThrow(_cursor, "conv_jid");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfIncompleteText = CursorUtil.getColumnIndexOrThrow(_cursor, "incompleteText");
            final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
            final int _cursorIndexOfLastMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageId");
            final int _cursorIndexOfLastMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageText");
            final int _cursorIndexOfLastMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageType");
            final int _cursorIndexOfLastUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateDate");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
            final int _cursorIndexOfMuteTS = CursorUtil.getColumnIndexOrThrow(_cursor, "muteTS");
            final int _cursorIndexOfMuteValue = CursorUtil.getColumnIndexOrThrow(_cursor, "muteValue");
            final int _cursorIndexOfIsPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isPinned");
            final int _cursorIndexOfSourceMsgInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceMsgInfo");
            final int _cursorIndexOfDraftMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "draftMessage");
            final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
            final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
            final int _cursorIndexOfChatWithProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatWithProfileId");
            final ArrayMap<String, ProfileEntity> _collectionProfile = new ArrayMap<String, ProfileEntity>();
            final ArrayMap<String, GroupEntity> _collectionGroupEntity = new ArrayMap<String, GroupEntity>();
            while (_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfConvJid);
              _collectionProfile.put(_tmpKey, null);
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfConvJid);
              _collectionGroupEntity.put(_tmpKey_1, null);
            }
            // Rewind before the build pass, as in getAllConversations.
            _cursor.moveToPosition(-1);
            fetchRelationshipProfiles(_collectionProfile);
            fetchRelationshipGroups(_collectionGroupEntity);
            final List<Conversation> _result = new ArrayList<Conversation>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final Conversation _item;
              final ConversationEntity _tmpConversationEntity;
              // Same all-null rule: a fully NULL row yields a Conversation whose entity is null
              // but which still takes a slot in the list.
              if (!(_cursor.isNull(_cursorIndexOfConvJid) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfIncompleteText) && _cursor.isNull(_cursorIndexOfUnreadCount) && _cursor.isNull(_cursorIndexOfLastMessageId) && _cursor.isNull(_cursorIndexOfLastMessageText) && _cursor.isNull(_cursorIndexOfLastMessageType) && _cursor.isNull(_cursorIndexOfLastUpdateDate) && _cursor.isNull(_cursorIndexOfIsDeleted) && _cursor.isNull(_cursorIndexOfMuteTS) && _cursor.isNull(_cursorIndexOfMuteValue) && _cursor.isNull(_cursorIndexOfIsPinned) && _cursor.isNull(_cursorIndexOfSourceMsgInfo) && _cursor.isNull(_cursorIndexOfDraftMessage) && _cursor.isNull(_cursorIndexOfFrom) && _cursor.isNull(_cursorIndexOfTo) && _cursor.isNull(_cursorIndexOfChatWithProfileId))) {
                final String _tmpConvJid;
                if (_cursor.isNull(_cursorIndexOfConvJid)) {
                  _tmpConvJid = null;
                } else {
                  _tmpConvJid = _cursor.getString(_cursorIndexOfConvJid);
                }
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final String _tmpIncompleteText;
                if (_cursor.isNull(_cursorIndexOfIncompleteText)) {
                  _tmpIncompleteText = null;
                } else {
                  _tmpIncompleteText = _cursor.getString(_cursorIndexOfIncompleteText);
                }
                final long _tmpUnreadCount;
                _tmpUnreadCount = _cursor.getLong(_cursorIndexOfUnreadCount);
                final String _tmpLastMessageId;
                if (_cursor.isNull(_cursorIndexOfLastMessageId)) {
                  _tmpLastMessageId = null;
                } else {
                  _tmpLastMessageId = _cursor.getString(_cursorIndexOfLastMessageId);
                }
                final String _tmpLastMessageText;
                if (_cursor.isNull(_cursorIndexOfLastMessageText)) {
                  _tmpLastMessageText = null;
                } else {
                  _tmpLastMessageText = _cursor.getString(_cursorIndexOfLastMessageText);
                }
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
                final MuteOption _tmpMuteValue;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfMuteValue);
                _tmpMuteValue = __converters.toMute(_tmp_1);
                final boolean _tmpIsPinned;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsPinned);
                _tmpIsPinned = _tmp_2 != 0;
                final String _tmpSourceMsgInfo;
                if (_cursor.isNull(_cursorIndexOfSourceMsgInfo)) {
                  _tmpSourceMsgInfo = null;
                } else {
                  _tmpSourceMsgInfo = _cursor.getString(_cursorIndexOfSourceMsgInfo);
                }
                final String _tmpDraftMessage;
                if (_cursor.isNull(_cursorIndexOfDraftMessage)) {
                  _tmpDraftMessage = null;
                } else {
                  _tmpDraftMessage = _cursor.getString(_cursorIndexOfDraftMessage);
                }
                _tmpConversationEntity = new ConversationEntity(_tmpConvJid,_tmpType,_tmpIncompleteText,_tmpUnreadCount,_tmpLastMessageId,_tmpLastMessageText,_tmpLastMessageType,_tmpLastUpdateDate,_tmpIsDeleted,_tmpMuteTS,_tmpMuteValue,_tmpIsPinned,_tmpSourceMsgInfo,_tmpDraftMessage);
                final String _tmpFrom;
                if (_cursor.isNull(_cursorIndexOfFrom)) {
                  _tmpFrom = null;
                } else {
                  _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
                }
                _tmpConversationEntity.setFrom(_tmpFrom);
                final String _tmpTo;
                if (_cursor.isNull(_cursorIndexOfTo)) {
                  _tmpTo = null;
                } else {
                  _tmpTo = _cursor.getString(_cursorIndexOfTo);
                }
                _tmpConversationEntity.setTo(_tmpTo);
                final String _tmpChatWithProfileId;
                if (_cursor.isNull(_cursorIndexOfChatWithProfileId)) {
                  _tmpChatWithProfileId = null;
                } else {
                  _tmpChatWithProfileId = _cursor.getString(_cursorIndexOfChatWithProfileId);
                }
                _tmpConversationEntity.setChatWithProfileId(_tmpChatWithProfileId);
              } else {
                _tmpConversationEntity = null;
              }
              final ProfileEntity _tmpProfileEntity;
              final String _tmpKey_2;
              _tmpKey_2 = _cursor.getString(_cursorIndexOfConvJid);
              _tmpProfileEntity = _collectionProfile.get(_tmpKey_2);
              final GroupEntity _tmpGroupEntity;
              final String _tmpKey_3;
              _tmpKey_3 = _cursor.getString(_cursorIndexOfConvJid);
              _tmpGroupEntity = _collectionGroupEntity.get(_tmpKey_3);
              // Each Conversation is built from the entity plus the two lookups, so each item's
              // profile and group match its own key.
              _item = new Conversation(_tmpConversationEntity,_tmpProfileEntity,_tmpGroupEntity);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Ignores isPinned and sorts only by lastUpdateDate descending. It is a one-shot read, not a
  // flow.
  @Override
  public Object getAllConversationsSortedUpdateDateDesc(
      final Continuation<? super List<Conversation>> $completion) {
    // Without the isPinned term, a pinned conversation dated 100 lands after an unpinned one dated
    // 500.
    final String _sql = "SELECT * FROM conversations ORDER BY lastUpdateDate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<Conversation>>() {
      @Override
      public List<Conversation> call() throws Exception {
        __db.beginTransaction();
        try {
          // Runs inside the transaction opened just above, so the relation fetches see the same
          // data as this cursor.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfConvJid = CursorUtil.getColumnIndexOrThrow(_cursor, "conv_jid");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfIncompleteText = CursorUtil.getColumnIndexOrThrow(_cursor, "incompleteText");
            final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
            final int _cursorIndexOfLastMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageId");
            final int _cursorIndexOfLastMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageText");
            final int _cursorIndexOfLastMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageType");
            final int _cursorIndexOfLastUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateDate");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
            final int _cursorIndexOfMuteTS = CursorUtil.getColumnIndexOrThrow(_cursor, "muteTS");
            final int _cursorIndexOfMuteValue = CursorUtil.getColumnIndexOrThrow(_cursor, "muteValue");
            final int _cursorIndexOfIsPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isPinned");
            final int _cursorIndexOfSourceMsgInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceMsgInfo");
            final int _cursorIndexOfDraftMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "draftMessage");
            final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
            final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
            final int _cursorIndexOfChatWithProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatWithProfileId");
            final ArrayMap<String, ProfileEntity> _collectionProfile = new ArrayMap<String, ProfileEntity>();
            final ArrayMap<String, GroupEntity> _collectionGroupEntity = new ArrayMap<String, GroupEntity>();
            while (_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfConvJid);
              _collectionProfile.put(_tmpKey, null);
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfConvJid);
              _collectionGroupEntity.put(_tmpKey_1, null);
            }
            _cursor.moveToPosition(-1);
            fetchRelationshipProfiles(_collectionProfile);
            fetchRelationshipGroups(_collectionGroupEntity);
            // The list size equals the row count, and the list is empty when the table has no
            // rows.
            final List<Conversation> _result = new ArrayList<Conversation>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final Conversation _item;
              final ConversationEntity _tmpConversationEntity;
              if (!(_cursor.isNull(_cursorIndexOfConvJid) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfIncompleteText) && _cursor.isNull(_cursorIndexOfUnreadCount) && _cursor.isNull(_cursorIndexOfLastMessageId) && _cursor.isNull(_cursorIndexOfLastMessageText) && _cursor.isNull(_cursorIndexOfLastMessageType) && _cursor.isNull(_cursorIndexOfLastUpdateDate) && _cursor.isNull(_cursorIndexOfIsDeleted) && _cursor.isNull(_cursorIndexOfMuteTS) && _cursor.isNull(_cursorIndexOfMuteValue) && _cursor.isNull(_cursorIndexOfIsPinned) && _cursor.isNull(_cursorIndexOfSourceMsgInfo) && _cursor.isNull(_cursorIndexOfDraftMessage) && _cursor.isNull(_cursorIndexOfFrom) && _cursor.isNull(_cursorIndexOfTo) && _cursor.isNull(_cursorIndexOfChatWithProfileId))) {
                final String _tmpConvJid;
                if (_cursor.isNull(_cursorIndexOfConvJid)) {
                  _tmpConvJid = null;
                } else {
                  _tmpConvJid = _cursor.getString(_cursorIndexOfConvJid);
                }
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final String _tmpIncompleteText;
                if (_cursor.isNull(_cursorIndexOfIncompleteText)) {
                  _tmpIncompleteText = null;
                } else {
                  _tmpIncompleteText = _cursor.getString(_cursorIndexOfIncompleteText);
                }
                final long _tmpUnreadCount;
                _tmpUnreadCount = _cursor.getLong(_cursorIndexOfUnreadCount);
                final String _tmpLastMessageId;
                if (_cursor.isNull(_cursorIndexOfLastMessageId)) {
                  _tmpLastMessageId = null;
                } else {
                  _tmpLastMessageId = _cursor.getString(_cursorIndexOfLastMessageId);
                }
                final String _tmpLastMessageText;
                if (_cursor.isNull(_cursorIndexOfLastMessageText)) {
                  _tmpLastMessageText = null;
                } else {
                  _tmpLastMessageText = _cursor.getString(_cursorIndexOfLastMessageText);
                }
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
                final MuteOption _tmpMuteValue;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfMuteValue);
                _tmpMuteValue = __converters.toMute(_tmp_1);
                final boolean _tmpIsPinned;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsPinned);
                _tmpIsPinned = _tmp_2 != 0;
                final String _tmpSourceMsgInfo;
                if (_cursor.isNull(_cursorIndexOfSourceMsgInfo)) {
                  _tmpSourceMsgInfo = null;
                } else {
                  _tmpSourceMsgInfo = _cursor.getString(_cursorIndexOfSourceMsgInfo);
                }
                final String _tmpDraftMessage;
                if (_cursor.isNull(_cursorIndexOfDraftMessage)) {
                  _tmpDraftMessage = null;
                } else {
                  _tmpDraftMessage = _cursor.getString(_cursorIndexOfDraftMessage);
                }
                _tmpConversationEntity = new ConversationEntity(_tmpConvJid,_tmpType,_tmpIncompleteText,_tmpUnreadCount,_tmpLastMessageId,_tmpLastMessageText,_tmpLastMessageType,_tmpLastUpdateDate,_tmpIsDeleted,_tmpMuteTS,_tmpMuteValue,_tmpIsPinned,_tmpSourceMsgInfo,_tmpDraftMessage);
                final String _tmpFrom;
                if (_cursor.isNull(_cursorIndexOfFrom)) {
                  _tmpFrom = null;
                } else {
                  _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
                }
                _tmpConversationEntity.setFrom(_tmpFrom);
                final String _tmpTo;
                if (_cursor.isNull(_cursorIndexOfTo)) {
                  _tmpTo = null;
                } else {
                  _tmpTo = _cursor.getString(_cursorIndexOfTo);
                }
                _tmpConversationEntity.setTo(_tmpTo);
                final String _tmpChatWithProfileId;
                if (_cursor.isNull(_cursorIndexOfChatWithProfileId)) {
                  _tmpChatWithProfileId = null;
                } else {
                  _tmpChatWithProfileId = _cursor.getString(_cursorIndexOfChatWithProfileId);
                }
                _tmpConversationEntity.setChatWithProfileId(_tmpChatWithProfileId);
              } else {
                _tmpConversationEntity = null;
              }
              final ProfileEntity _tmpProfileEntity;
              final String _tmpKey_2;
              _tmpKey_2 = _cursor.getString(_cursorIndexOfConvJid);
              _tmpProfileEntity = _collectionProfile.get(_tmpKey_2);
              final GroupEntity _tmpGroupEntity;
              final String _tmpKey_3;
              _tmpKey_3 = _cursor.getString(_cursorIndexOfConvJid);
              _tmpGroupEntity = _collectionGroupEntity.get(_tmpKey_3);
              _item = new Conversation(_tmpConversationEntity,_tmpProfileEntity,_tmpGroupEntity);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            // Released once after the single run, like the other suspending reads.
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // The caller supplies the full query. LimitOffsetPagingSource adds LIMIT and OFFSET for each
  // page and invalidates the source when conversations, profiles or groups change. Only the page's
  // rows go through convertRows.
  @Override
  public PagingSource<Integer, ConversationPagingView> getConversationsSourceSortedByUpdateTime(
      final SupportSQLiteQuery sql) {
    return new LimitOffsetPagingSource<ConversationPagingView>(sql, __db, "conversations", "profiles", "groups") {
      @Override
      protected List<ConversationPagingView> convertRows(final Cursor cursor) {
        // getColumnIndex returns -1 instead of throwing when the caller's query omits a column.
        // Each field below treats -1 as absent and falls back to null or 0.
        final int _cursorIndexOfConvJid = CursorUtil.getColumnIndex(cursor, "conv_jid");
        final int _cursorIndexOfLastMessageText = CursorUtil.getColumnIndex(cursor, "lastMessageText");
        final int _cursorIndexOfLastMessageType = CursorUtil.getColumnIndex(cursor, "lastMessageType");
        final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndex(cursor, "unreadCount");
        final int _cursorIndexOfIsPinned = CursorUtil.getColumnIndex(cursor, "isPinned");
        final int _cursorIndexOfMuteValue = CursorUtil.getColumnIndex(cursor, "muteValue");
        final int _cursorIndexOfMuteTS = CursorUtil.getColumnIndex(cursor, "muteTS");
        final int _cursorIndexOfLastUpdateDate = CursorUtil.getColumnIndex(cursor, "lastUpdateDate");
        final int _cursorIndexOfFirstName = CursorUtil.getColumnIndex(cursor, "firstName");
        final int _cursorIndexOfLastName = CursorUtil.getColumnIndex(cursor, "lastName");
        final int _cursorIndexOfPhoneBookFirstName = CursorUtil.getColumnIndex(cursor, "phoneBookFirstName");
        final int _cursorIndexOfPhoneBookLastName = CursorUtil.getColumnIndex(cursor, "phoneBookLastName");
        final int _cursorIndexOfNickname = CursorUtil.getColumnIndex(cursor, "nickname");
        final int _cursorIndexOfAvatarPath = CursorUtil.getColumnIndex(cursor, "avatarPath");
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndex(cursor, "title");
        final int _cursorIndexOfAvatarLocal = CursorUtil.getColumnIndex(cursor, "avatarLocal");
        final int _cursorIndexOfFileId = CursorUtil.getColumnIndex(cursor, "fileId");
        final int _cursorIndexOfIsGroup = CursorUtil.getColumnIndex(cursor, "is_group");
        final int _cursorIndexOfFrom = CursorUtil.getColumnIndex(cursor, "from");
        final int _cursorIndexOfSourceMsgInfo = CursorUtil.getColumnIndex(cursor, "sourceMsgInfo");
        final int _cursorIndexOfDraftMessage = CursorUtil.getColumnIndex(cursor, "draftMessage");
        final List<ConversationPagingView> _res = new ArrayList<ConversationPagingView>(cursor.getCount());
        while (cursor.moveToNext()) {
          final ConversationPagingView _item;
          final String _tmpConvJid;
          // An absent or NULL column gives null for a nullable field.
          if (_cursorIndexOfConvJid == -1 || cursor.isNull(_cursorIndexOfConvJid)) {
            _tmpConvJid = null;
          } else {
            _tmpConvJid = cursor.getString(_cursorIndexOfConvJid);
          }
          final String _tmpLastMessageText;
          if (_cursorIndexOfLastMessageText == -1 || cursor.isNull(_cursorIndexOfLastMessageText)) {
            _tmpLastMessageText = null;
          } else {
            _tmpLastMessageText = cursor.getString(_cursorIndexOfLastMessageText);
          }
          final int _tmpLastMessageType;
          // lastMessageType is a primitive, so an absent column defaults to 0. A present column is
          // read without an isNull check.
          if (_cursorIndexOfLastMessageType == -1) {
            _tmpLastMessageType = 0;
          } else {
            _tmpLastMessageType = cursor.getInt(_cursorIndexOfLastMessageType);
          }
          final Integer _tmpUnreadCount;
          // unreadCount is boxed here, unlike on the entity. A NULL, for instance from an outer
          // join with no conversation row, stays null instead of becoming 0.
          if (_cursorIndexOfUnreadCount == -1 || cursor.isNull(_cursorIndexOfUnreadCount)) {
            _tmpUnreadCount = null;
          } else {
            _tmpUnreadCount = cursor.getInt(_cursorIndexOfUnreadCount);
          }
          final boolean _tmpIsPinned;
          final int _tmp;
          if (_cursorIndexOfIsPinned == -1) {
            _tmp = 0;
          } else {
            _tmp = cursor.getInt(_cursorIndexOfIsPinned);
          }
          // An absent isPinned defaults to 0, which decodes to not pinned.
          _tmpIsPinned = _tmp != 0;
          final MuteOption _tmpMuteValue;
          // When the column is absent, no converter call is made and the mute option is null. A
          // present column always goes through toMute.
          if (_cursorIndexOfMuteValue == -1) {
            _tmpMuteValue = null;
          } else {
            final int _tmp_1;
            _tmp_1 = cursor.getInt(_cursorIndexOfMuteValue);
            _tmpMuteValue = __converters.toMute(_tmp_1);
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
          if (_cursorIndexOfFirstName == -1 || cursor.isNull(_cursorIndexOfFirstName)) {
            _tmpFirstName = null;
          } else {
            _tmpFirstName = cursor.getString(_cursorIndexOfFirstName);
          }
          final String _tmpLastName;
          if (_cursorIndexOfLastName == -1 || cursor.isNull(_cursorIndexOfLastName)) {
            _tmpLastName = null;
          } else {
            _tmpLastName = cursor.getString(_cursorIndexOfLastName);
          }
          final String _tmpPhoneBookFirstName;
          if (_cursorIndexOfPhoneBookFirstName == -1 || cursor.isNull(_cursorIndexOfPhoneBookFirstName)) {
            _tmpPhoneBookFirstName = null;
          } else {
            _tmpPhoneBookFirstName = cursor.getString(_cursorIndexOfPhoneBookFirstName);
          }
          final String _tmpPhoneBookLastName;
          if (_cursorIndexOfPhoneBookLastName == -1 || cursor.isNull(_cursorIndexOfPhoneBookLastName)) {
            _tmpPhoneBookLastName = null;
          } else {
            _tmpPhoneBookLastName = cursor.getString(_cursorIndexOfPhoneBookLastName);
          }
          final String _tmpNickname;
          if (_cursorIndexOfNickname == -1 || cursor.isNull(_cursorIndexOfNickname)) {
            _tmpNickname = null;
          } else {
            _tmpNickname = cursor.getString(_cursorIndexOfNickname);
          }
          final String _tmpAvatarPath;
          if (_cursorIndexOfAvatarPath == -1 || cursor.isNull(_cursorIndexOfAvatarPath)) {
            // avatarPath, title, avatarLocal and fileId come from whatever columns the caller's
            // query exposes under those names. The mapping here is purely by name.
            _tmpAvatarPath = null;
          } else {
            _tmpAvatarPath = cursor.getString(_cursorIndexOfAvatarPath);
          }
          final String _tmpTitle;
          if (_cursorIndexOfTitle == -1 || cursor.isNull(_cursorIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = cursor.getString(_cursorIndexOfTitle);
          }
          final String _tmpAvatarLocal;
          if (_cursorIndexOfAvatarLocal == -1 || cursor.isNull(_cursorIndexOfAvatarLocal)) {
            _tmpAvatarLocal = null;
          } else {
            _tmpAvatarLocal = cursor.getString(_cursorIndexOfAvatarLocal);
          }
          final String _tmpFileId;
          if (_cursorIndexOfFileId == -1 || cursor.isNull(_cursorIndexOfFileId)) {
            _tmpFileId = null;
          } else {
            _tmpFileId = cursor.getString(_cursorIndexOfFileId);
          }
          final boolean _tmpIsGroup;
          final int _tmp_2;
          if (_cursorIndexOfIsGroup == -1) {
            _tmp_2 = 0;
          } else {
            _tmp_2 = cursor.getInt(_cursorIndexOfIsGroup);
          }
          // is_group decodes with the same non-zero rule as the other booleans, and an absent
          // column means false.
          _tmpIsGroup = _tmp_2 != 0;
          final String _tmpFrom;
          if (_cursorIndexOfFrom == -1 || cursor.isNull(_cursorIndexOfFrom)) {
            _tmpFrom = null;
          } else {
            _tmpFrom = cursor.getString(_cursorIndexOfFrom);
          }
          final String _tmpSourceMsgInfo;
          if (_cursorIndexOfSourceMsgInfo == -1 || cursor.isNull(_cursorIndexOfSourceMsgInfo)) {
            _tmpSourceMsgInfo = null;
          } else {
            _tmpSourceMsgInfo = cursor.getString(_cursorIndexOfSourceMsgInfo);
          }
          final String _tmpDraftMessage;
          if (_cursorIndexOfDraftMessage == -1 || cursor.isNull(_cursorIndexOfDraftMessage)) {
            _tmpDraftMessage = null;
          } else {
            _tmpDraftMessage = cursor.getString(_cursorIndexOfDraftMessage);
          }
          // The view is built positionally from 21 values. The argument order must match
          // ConversationPagingView's constructor exactly.
          _item = new ConversationPagingView(_tmpConvJid,_tmpLastMessageText,_tmpLastMessageType,_tmpUnreadCount,_tmpIsPinned,_tmpMuteValue,_tmpMuteTS,_tmpLastUpdateDate,_tmpFirstName,_tmpLastName,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpNickname,_tmpAvatarPath,_tmpTitle,_tmpAvatarLocal,_tmpFileId,_tmpIsGroup,_tmpFrom,_tmpSourceMsgInfo,_tmpDraftMessage);
          _res.add(_item);
        }
        return _res;
      }
    };
  }

  // A blocking read that counts incoming messages in one chat with a given delivery status. It
  // runs on the calling thread, so it must not be called from the main thread.
  @Override
  public int getUnreadMessageCount(final String jid, final int statusDelivery) {
    // is_incoming = 1 excludes outgoing messages. The caller picks which statusDelivery value
    // counts as unread.
    final String _sql = "SELECT count(*) FROM messages WHERE chat_with = ? AND statusDelivery = ? AND is_incoming = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (jid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, jid);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, statusDelivery);
    // This check fails fast when the current thread is inside a suspending Room transaction.
    // Issuing a blocking query there could wait on the transaction that owns the connection.
    __db.assertNotSuspendingTransaction();
    // A plain query with no transaction, since a single count(*) needs no consistency with another
    // read.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // count(*) always returns exactly one row, so the else branch is only a guard and the result
      // is at least 0.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // The query is released right after use, because each call acquires a fresh one.
      _statement.release();
    }
  }

  // Fills a map whose keys are conv_jid values and whose values start as null, storing for each
  // key the profile whose uid equals it. Keys with no match keep null. The caller supplies the
  // surrounding transaction.
  private void fetchRelationshipProfiles(
      final ArrayMap<String, ProfileEntity> map) {
    // The key set is a live view of the map. The loops below read it while values are replaced,
    // but no keys are added or removed here.
    final Set<String> __mapKeySet = map.keySet();
    // An empty key set would produce the invalid SQL "IN ()", so the method returns before
    // building any query.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Large key sets are queried in chunks of 999 bind parameters.
    if (map.size() > 999) {
      // Splits the keys into batches of at most 999 bind parameters. For example, 2,500 keys run
      // as batches of 999, 999 and 502, and 1,000 keys as 999 and 1. Exactly 999 keys take the
      // single-query path.
      ArrayMap<String, ProfileEntity> _tmpInnerMap = new ArrayMap<String, ProfileEntity>(999);
      final int _mapSize = map.size();
      int _mapIndex = 0;
      int _tmpIndex = 0;
      while (_mapIndex < _mapSize) {
        _tmpInnerMap.put(map.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          // The recursive call sees at most 999 keys, so it always takes the direct path below.
          fetchRelationshipProfiles(_tmpInnerMap);
          // putAll copies each batch's resolved values back. The batch holds only keys already in
          // map, so only values change.
          map.putAll((java.util.Map<String, ProfileEntity>) _tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ProfileEntity>(999);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        fetchRelationshipProfiles(_tmpInnerMap);
        map.putAll((java.util.Map<String, ProfileEntity>) _tmpInnerMap);
      }
      return;
    }
    // Builds SELECT ... WHERE uid IN (?, ?, ...) with one placeholder per key.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `idProfile`,`uid`,`isLordedex`,`firstName`,`lastName`,`nickname`,`phoneBookId`,`phoneBookFirstName`,`phoneBookLastName`,`avatarPath`,`avatarFileId`,`isStranger`,`lastOnlineTS`,`isTyping`,`isBlocked`,`isInMyContactList`,`id` FROM `profiles` WHERE `uid` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the number of keys, because the IN list is the only parameter
    // source.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      // A null key binds NULL. In SQL, NULL never equals anything inside IN, so such a key keeps
      // its null value.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // No transaction is opened here. Consistency comes from the caller's transaction around the
    // main query.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "uid");
      // Without a uid column there is nothing to match rows to keys, so every value stays null.
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfIdProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "idProfile");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfIsLordedex = CursorUtil.getColumnIndexOrThrow(_cursor, "isLordedex");
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfPhoneBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookId");
      final int _cursorIndexOfPhoneBookFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookFirstName");
      final int _cursorIndexOfPhoneBookLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookLastName");
      final int _cursorIndexOfAvatarPath = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarPath");
      final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarFileId");
      final int _cursorIndexOfIsStranger = CursorUtil.getColumnIndexOrThrow(_cursor, "isStranger");
      final int _cursorIndexOfLastOnlineTS = CursorUtil.getColumnIndexOrThrow(_cursor, "lastOnlineTS");
      final int _cursorIndexOfIsTyping = CursorUtil.getColumnIndexOrThrow(_cursor, "isTyping");
      final int _cursorIndexOfIsBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isBlocked");
      final int _cursorIndexOfIsInMyContactList = CursorUtil.getColumnIndexOrThrow(_cursor, "isInMyContactList");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      while (_cursor.moveToNext()) {
        // Rows are matched back by their uid. If two profiles share a uid, the later row
        // overwrites the earlier one in the map.
        final String _tmpKey = _cursor.getString(_itemKeyIndex);
        if (map.containsKey(_tmpKey)) {
          final ProfileEntity _item_1;
          final String _tmpIdProfile;
          if (_cursor.isNull(_cursorIndexOfIdProfile)) {
            _tmpIdProfile = null;
          } else {
            _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
          }
          final String _tmpUid;
          if (_cursor.isNull(_cursorIndexOfUid)) {
            _tmpUid = null;
          } else {
            _tmpUid = _cursor.getString(_cursorIndexOfUid);
          }
          final boolean _tmpIsLordedex;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfIsLordedex);
          _tmpIsLordedex = _tmp != 0;
          final String _tmpFirstName;
          if (_cursor.isNull(_cursorIndexOfFirstName)) {
            _tmpFirstName = null;
          } else {
            _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
          }
          final String _tmpLastName;
          if (_cursor.isNull(_cursorIndexOfLastName)) {
            _tmpLastName = null;
          } else {
            _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
          }
          final String _tmpNickname;
          if (_cursor.isNull(_cursorIndexOfNickname)) {
            _tmpNickname = null;
          } else {
            _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
          }
          final Long _tmpPhoneBookId;
          if (_cursor.isNull(_cursorIndexOfPhoneBookId)) {
            _tmpPhoneBookId = null;
          } else {
            _tmpPhoneBookId = _cursor.getLong(_cursorIndexOfPhoneBookId);
          }
          final String _tmpPhoneBookFirstName;
          if (_cursor.isNull(_cursorIndexOfPhoneBookFirstName)) {
            _tmpPhoneBookFirstName = null;
          } else {
            _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
          }
          final String _tmpPhoneBookLastName;
          if (_cursor.isNull(_cursorIndexOfPhoneBookLastName)) {
            _tmpPhoneBookLastName = null;
          } else {
            _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
          }
          final String _tmpAvatarPath;
          if (_cursor.isNull(_cursorIndexOfAvatarPath)) {
            _tmpAvatarPath = null;
          } else {
            _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
          }
          final String _tmpAvatarFileId;
          if (_cursor.isNull(_cursorIndexOfAvatarFileId)) {
            _tmpAvatarFileId = null;
          } else {
            _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
          }
          final boolean _tmpIsStranger;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsStranger);
          _tmpIsStranger = _tmp_1 != 0;
          final long _tmpLastOnlineTS;
          _tmpLastOnlineTS = _cursor.getLong(_cursorIndexOfLastOnlineTS);
          final boolean _tmpIsTyping;
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsTyping);
          _tmpIsTyping = _tmp_2 != 0;
          final int _tmpIsBlocked;
          _tmpIsBlocked = _cursor.getInt(_cursorIndexOfIsBlocked);
          final boolean _tmpIsInMyContactList;
          final int _tmp_3;
          _tmp_3 = _cursor.getInt(_cursorIndexOfIsInMyContactList);
          _tmpIsInMyContactList = _tmp_3 != 0;
          // The constructor covers 16 columns. The id column is applied afterwards through setId.
          _item_1 = new ProfileEntity(_tmpIdProfile,_tmpUid,_tmpIsLordedex,_tmpFirstName,_tmpLastName,_tmpNickname,_tmpPhoneBookId,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpAvatarPath,_tmpAvatarFileId,_tmpIsStranger,_tmpLastOnlineTS,_tmpIsTyping,_tmpIsBlocked,_tmpIsInMyContactList);
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          _item_1.setId(_tmpId);
          // Replaces the null placeholder for this key. Only keys the caller asked for are stored,
          // as checked by containsKey.
          map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Group counterpart of fetchRelationshipProfiles. It resolves each key against groups.groupId,
  // using the same empty check, 999-key batching and null-for-missing rule.
  private void fetchRelationshipGroups(
      final ArrayMap<String, GroupEntity> map) {
    final Set<String> __mapKeySet = map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Large key sets are queried in chunks of 999 bind parameters.
    if (map.size() > 999) {
      // Batching works exactly as for profiles. For example, 1,200 keys run as 999 and then 201.
      ArrayMap<String, GroupEntity> _tmpInnerMap = new ArrayMap<String, GroupEntity>(999);
      final int _mapSize = map.size();
      int _mapIndex = 0;
      int _tmpIndex = 0;
      while (_mapIndex < _mapSize) {
        _tmpInnerMap.put(map.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          fetchRelationshipGroups(_tmpInnerMap);
          map.putAll((java.util.Map<String, GroupEntity>) _tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, GroupEntity>(999);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        fetchRelationshipGroups(_tmpInnerMap);
        map.putAll((java.util.Map<String, GroupEntity>) _tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The IN list matches groupId, so a conversation resolves to a group only when its conv_jid
    // equals that group's id.
    _stringBuilder.append("SELECT `groupId`,`type`,`title`,`description`,`link`,`privateUrl`,`publicUrl`,`avatarFileId`,`avatarLocal`,`conversationId`,`baseType`,`membersCount`,`adminsCount`,`isDeleted` FROM `groups` WHERE `groupId` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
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
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "groupId");
      // A result without a groupId column leaves every group value null.
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
      final int _cursorIndexOfPrivateUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "privateUrl");
      final int _cursorIndexOfPublicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "publicUrl");
      final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarFileId");
      final int _cursorIndexOfAvatarLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarLocal");
      final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
      final int _cursorIndexOfBaseType = CursorUtil.getColumnIndexOrThrow(_cursor, "baseType");
      final int _cursorIndexOfMembersCount = CursorUtil.getColumnIndexOrThrow(_cursor, "membersCount");
      final int _cursorIndexOfAdminsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "adminsCount");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
      while (_cursor.moveToNext()) {
        // Rows are matched back by groupId. Duplicates resolve to the last row read.
        final String _tmpKey = _cursor.getString(_itemKeyIndex);
        if (map.containsKey(_tmpKey)) {
          final GroupEntity _item_1;
          final String _tmpGroupId;
          if (_cursor.isNull(_cursorIndexOfGroupId)) {
            _tmpGroupId = null;
          } else {
            _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
          }
          final int _tmpType;
          _tmpType = _cursor.getInt(_cursorIndexOfType);
          final String _tmpTitle;
          if (_cursor.isNull(_cursorIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
          }
          final String _tmpDescription;
          if (_cursor.isNull(_cursorIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
          }
          final String _tmpLink;
          if (_cursor.isNull(_cursorIndexOfLink)) {
            _tmpLink = null;
          } else {
            _tmpLink = _cursor.getString(_cursorIndexOfLink);
          }
          final String _tmpPrivateUrl;
          if (_cursor.isNull(_cursorIndexOfPrivateUrl)) {
            _tmpPrivateUrl = null;
          } else {
            _tmpPrivateUrl = _cursor.getString(_cursorIndexOfPrivateUrl);
          }
          final String _tmpPublicUrl;
          if (_cursor.isNull(_cursorIndexOfPublicUrl)) {
            _tmpPublicUrl = null;
          } else {
            _tmpPublicUrl = _cursor.getString(_cursorIndexOfPublicUrl);
          }
          final String _tmpAvatarFileId;
          if (_cursor.isNull(_cursorIndexOfAvatarFileId)) {
            _tmpAvatarFileId = null;
          } else {
            _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
          }
          final String _tmpAvatarLocal;
          if (_cursor.isNull(_cursorIndexOfAvatarLocal)) {
            _tmpAvatarLocal = null;
          } else {
            _tmpAvatarLocal = _cursor.getString(_cursorIndexOfAvatarLocal);
          }
          final String _tmpConversationId;
          if (_cursor.isNull(_cursorIndexOfConversationId)) {
            _tmpConversationId = null;
          } else {
            _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
          }
          // The constructor covers the first 10 columns. baseType, membersCount, adminsCount and
          // isDeleted are set afterwards through setters.
          _item_1 = new GroupEntity(_tmpGroupId,_tmpType,_tmpTitle,_tmpDescription,_tmpLink,_tmpPrivateUrl,_tmpPublicUrl,_tmpAvatarFileId,_tmpAvatarLocal,_tmpConversationId);
          final String _tmpBaseType;
          if (_cursor.isNull(_cursorIndexOfBaseType)) {
            _tmpBaseType = null;
          } else {
            _tmpBaseType = _cursor.getString(_cursorIndexOfBaseType);
          }
          _item_1.setBaseType(_tmpBaseType);
          final long _tmpMembersCount;
          _tmpMembersCount = _cursor.getLong(_cursorIndexOfMembersCount);
          _item_1.setMembersCount(_tmpMembersCount);
          final long _tmpAdminsCount;
          _tmpAdminsCount = _cursor.getLong(_cursorIndexOfAdminsCount);
          _item_1.setAdminsCount(_tmpAdminsCount);
          final boolean _tmpIsDeleted;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
          // isDeleted decodes as non-zero means true, matching the conversation flags.
          _tmpIsDeleted = _tmp != 0;
          _item_1.setDeleted(_tmpIsDeleted);
          // Stores the finished GroupEntity under its key, replacing the null placeholder the
          // caller put there.
          map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
