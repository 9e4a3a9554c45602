/*
 * Reads pages of rows from three database views (conversations, contacts and recent calls), with a
 * plain listing and a text-search form for each. Every method fills a pooled RoomSQLiteQuery with
 * its arguments, then passes a Callable to CoroutinesRoom.execute so the read runs as a suspending
 * call. Inside that Callable, each cursor row is copied column by column into a ConversationView,
 * ContactView or RecentCallsView. The only state the methods share is the RoomDatabase given to
 * the constructor. Each method closes its cursor and releases its statement in a finally block,
 * whether mapping returns or throws.
 */
package me.lordedex.core_utils.data.models.db.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

import me.lordedex.core_utils.data.models.db.user_search.ContactView;
import me.lordedex.core_utils.data.models.db.user_search.ConversationView;
import me.lordedex.core_utils.data.models.db.user_search.RecentCallsView;

/**
 * Implements SearchDAO's query methods against one RoomDatabase. Each call builds and binds a
 * fresh statement, so calls keep no state between them and can run side by side.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SearchDAO_Impl extends SearchDAO {
  // Database that every query runs against. This class never opens or closes it, so its lifetime
  // belongs to whoever passed it in.
  private final RoomDatabase __db;

  // Only stores the handle; nothing touches the database until one of the query methods is called
  // and its coroutine is resumed.
  public SearchDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  // Returns one page of conversations: pinned rows first, then newest lastUpdateDate first. A row
  // whose conv_jid is NULL or empty is dropped, because NULL != '' evaluates to NULL and fails the
  // WHERE. The Object return follows the Kotlin suspend convention, and the list reaches the
  // caller through $completion.
  @Override
  public Object getConversations(final int limit, final int offset,
      Continuation<? super List<ConversationView>> $completion) {
    // Example: limit 20 with offset 40 returns rows 41 to 60 of the sorted result. In SQLite a
    // NULL sorts lowest, so under DESC isPinned orders 1, then 0, then NULL, and rows with no
    // lastUpdateDate come last within their group.
    final String _sql = "SELECT * FROM ConversationView\n"
            + "        WHERE conv_jid != ''\n"
            + "        ORDER BY isPinned DESC, lastUpdateDate DESC\n"
            + "        LIMIT ? OFFSET ?";
    // The statement is taken from a pool and sized for exactly two parameters. That count must
    // match the number of ? marks in _sql, and the statement goes back to the pool through
    // release() in the finally below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Parameter indexes are 1-based and follow the order of the ? marks, so 1 is LIMIT and 2 is
    // OFFSET. A negative limit means no limit in SQLite.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2;
    _statement.bindLong(_argIndex, offset);
    // false means the read is not wrapped in a transaction. The Callable runs on the database's
    // query dispatcher while the caller is suspended, so the statement is fully bound before it
    // executes.
    return CoroutinesRoom.execute(__db, false, new Callable<List<ConversationView>>() {
      @Override
      public List<ConversationView> call() throws Exception {
        // Runs the bound statement with no cancellation signal. The cursor is consumed inside this
        // Callable and never escapes it.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once by name, before the loop. If a column is missing
          // from the view, IllegalArgumentException is thrown here. Renaming a view column
          // therefore breaks this method instead of silently mapping the wrong data.
          final int _cursorIndexOfIsGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "is_group");
          final int _cursorIndexOfConversationJID = CursorUtil.getColumnIndexOrThrow(_cursor, "conv_jid");
          final int _cursorIndexOfLastMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageText");
          final int _cursorIndexOfLastMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageType");
          final int _cursorIndexOfLastMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageId");
          final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
          final int _cursorIndexOfIsPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isPinned");
          final int _cursorIndexOfLastUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateDate");
          final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
          final int _cursorIndexOfIdProfileOrGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "idProfileOrGroup");
          final int _cursorIndexOfFirstNameOrTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "firstNameOrTitle");
          final int _cursorIndexOfLastNameOrDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "lastNameOrDescription");
          final int _cursorIndexOfPhoneBookFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookFirstName");
          final int _cursorIndexOfPhoneBookLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookLastName");
          final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
          final int _cursorIndexOfAvatarPath = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarPath");
          // The conversation view's avatar id comes from a column named fileId, while the contact
          // queries read avatarFileId. The Java field name and the column name are not the same.
          final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
          final int _cursorIndexOfSearchName = CursorUtil.getColumnIndexOrThrow(_cursor, "search_name");
          final int _cursorIndexOfRevertSearchName = CursorUtil.getColumnIndexOrThrow(_cursor, "revert_search_name");
          // The list is presized to the cursor's row count. With LIMIT applied, that is no more
          // than limit rows when limit is non-negative.
          final List<ConversationView> _result = new ArrayList<ConversationView>(_cursor.getCount());
          // moveToNext starts before the first row. An empty result skips the loop and returns an
          // empty list, never null.
          while (_cursor.moveToNext()) {
            final ConversationView _item;
            final boolean _tmpIsGroup;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsGroup);
            // A stored integer becomes a boolean by a nonzero test: 0 gives false, and 1 or any
            // other nonzero value gives true.
            _tmpIsGroup = _tmp != 0;
            final String _tmpConversationJID;
            _tmpConversationJID = _cursor.getString(_cursorIndexOfConversationJID);
            final String _tmpLastMessageText;
            _tmpLastMessageText = _cursor.getString(_cursorIndexOfLastMessageText);
            final Integer _tmpLastMessageType;
            // Nullable columns are tested with isNull first, so a NULL reaches the model as null
            // instead of being read as a number.
            if (_cursor.isNull(_cursorIndexOfLastMessageType)) {
              _tmpLastMessageType = null;
            } else {
              _tmpLastMessageType = _cursor.getInt(_cursorIndexOfLastMessageType);
            }
            final String _tmpLastMessageId;
            _tmpLastMessageId = _cursor.getString(_cursorIndexOfLastMessageId);
            final Integer _tmpUnreadCount;
            if (_cursor.isNull(_cursorIndexOfUnreadCount)) {
              _tmpUnreadCount = null;
            } else {
              _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
            }
            final Boolean _tmpIsPinned;
            final Integer _tmp_1;
            // isPinned is read as an Integer and then turned into a Boolean so that three states
            // survive. NULL becomes null, 0 becomes false, and 1 (or, say, 5) becomes true.
            if (_cursor.isNull(_cursorIndexOfIsPinned)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsPinned);
            }
            if (_tmp_1 == null) {
              _tmpIsPinned = null;
            } else {
              _tmpIsPinned = _tmp_1 != 0;
            }
            final Long _tmpLastUpdateDate;
            if (_cursor.isNull(_cursorIndexOfLastUpdateDate)) {
              _tmpLastUpdateDate = null;
            } else {
              // lastUpdateDate is read as a 64-bit long, so large stored values are not truncated
              // the way an int read would truncate them.
              _tmpLastUpdateDate = _cursor.getLong(_cursorIndexOfLastUpdateDate);
            }
            final String _tmpFrom;
            _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
            final String _tmpIdProfileOrGroup;
            _tmpIdProfileOrGroup = _cursor.getString(_cursorIndexOfIdProfileOrGroup);
            final String _tmpFirstNameOrTitle;
            _tmpFirstNameOrTitle = _cursor.getString(_cursorIndexOfFirstNameOrTitle);
            final String _tmpLastNameOrDescription;
            _tmpLastNameOrDescription = _cursor.getString(_cursorIndexOfLastNameOrDescription);
            final String _tmpPhoneBookFirstName;
            _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
            final String _tmpPhoneBookLastName;
            _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
            final String _tmpNickname;
            _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            final String _tmpAvatarPath;
            _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
            final String _tmpAvatarFileId;
            _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
            final String _tmpSearchName;
            _tmpSearchName = _cursor.getString(_cursorIndexOfSearchName);
            final String _tmpRevertSearchName;
            _tmpRevertSearchName = _cursor.getString(_cursorIndexOfRevertSearchName);
            // The last constructor argument is null for every row; no column in this query
            // supplies it.
            _item = new ConversationView(_tmpIsGroup,_tmpConversationJID,_tmpLastMessageText,_tmpLastMessageType,_tmpLastMessageId,_tmpUnreadCount,_tmpIsPinned,_tmpLastUpdateDate,_tmpFrom,_tmpIdProfileOrGroup,_tmpFirstNameOrTitle,_tmpLastNameOrDescription,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpNickname,_tmpAvatarPath,_tmpAvatarFileId,_tmpSearchName,_tmpRevertSearchName,null);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed before the statement is released. Both steps run whether the loop
          // finished or a column read threw.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Searches conversations by testing one pattern against search_name, revert_search_name and
  // conv_jid, with the same ordering and paging as getConversations. There is no conv_jid != ''
  // test here, so a row with an empty conv_jid can still match through its names.
  @Override
  public Object getSearchConversationsAndProfiles(final int limit, final int offset,
      final String searchQuery,
      Continuation<? super List<ConversationView>> $completion) {
    // The pattern is used exactly as given, so the caller must add any wildcards. For example,
    // "%ann%" matches a search_name containing ann anywhere, while plain "ann" matches only that
    // exact value. SQLite LIKE ignores ASCII case by default. Because there is no ESCAPE clause, a
    // % or _ typed in the query also acts as a wildcard.
    final String _sql = "SELECT * FROM ConversationView\n"
            + "        WHERE search_name LIKE ? OR revert_search_name LIKE ? OR conv_jid LIKE ?\n"
            + "        ORDER BY isPinned DESC, lastUpdateDate DESC\n"
            + "        LIMIT ? OFFSET ?";
    // Five parameters: three copies of the pattern, then LIMIT and OFFSET.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    // A null searchQuery binds NULL. Since x LIKE NULL is NULL, every OR branch fails and the page
    // comes back empty rather than unfiltered.
    if (searchQuery == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchQuery);
    }
    // Each ? is its own parameter, so the same pattern has to be bound once for every column it is
    // tested against.
    _argIndex = 2;
    if (searchQuery == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchQuery);
    }
    _argIndex = 3;
    if (searchQuery == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchQuery);
    }
    // The paging parameters come after the three pattern slots. Their indexes shift if another
    // column is added to the OR group.
    _argIndex = 4;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 5;
    _statement.bindLong(_argIndex, offset);
    return CoroutinesRoom.execute(__db, false, new Callable<List<ConversationView>>() {
      @Override
      public List<ConversationView> call() throws Exception {
        // From here the row mapping is the same as in getConversations. Both methods must be
        // changed together if the ConversationView columns or constructor change.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIsGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "is_group");
          final int _cursorIndexOfConversationJID = CursorUtil.getColumnIndexOrThrow(_cursor, "conv_jid");
          final int _cursorIndexOfLastMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageText");
          final int _cursorIndexOfLastMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageType");
          final int _cursorIndexOfLastMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageId");
          final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
          final int _cursorIndexOfIsPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isPinned");
          final int _cursorIndexOfLastUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateDate");
          final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
          final int _cursorIndexOfIdProfileOrGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "idProfileOrGroup");
          final int _cursorIndexOfFirstNameOrTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "firstNameOrTitle");
          final int _cursorIndexOfLastNameOrDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "lastNameOrDescription");
          final int _cursorIndexOfPhoneBookFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookFirstName");
          final int _cursorIndexOfPhoneBookLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookLastName");
          final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
          final int _cursorIndexOfAvatarPath = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarPath");
          final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
          final int _cursorIndexOfSearchName = CursorUtil.getColumnIndexOrThrow(_cursor, "search_name");
          final int _cursorIndexOfRevertSearchName = CursorUtil.getColumnIndexOrThrow(_cursor, "revert_search_name");
          // Rows arrive already filtered, ordered and paged by SQLite; nothing is sorted or
          // dropped on the Java side.
          final List<ConversationView> _result = new ArrayList<ConversationView>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ConversationView _item;
            final boolean _tmpIsGroup;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsGroup);
            _tmpIsGroup = _tmp != 0;
            final String _tmpConversationJID;
            _tmpConversationJID = _cursor.getString(_cursorIndexOfConversationJID);
            final String _tmpLastMessageText;
            _tmpLastMessageText = _cursor.getString(_cursorIndexOfLastMessageText);
            final Integer _tmpLastMessageType;
            if (_cursor.isNull(_cursorIndexOfLastMessageType)) {
              _tmpLastMessageType = null;
            } else {
              _tmpLastMessageType = _cursor.getInt(_cursorIndexOfLastMessageType);
            }
            final String _tmpLastMessageId;
            _tmpLastMessageId = _cursor.getString(_cursorIndexOfLastMessageId);
            final Integer _tmpUnreadCount;
            if (_cursor.isNull(_cursorIndexOfUnreadCount)) {
              _tmpUnreadCount = null;
            } else {
              _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
            }
            final Boolean _tmpIsPinned;
            final Integer _tmp_1;
            // As in the plain listing, a NULL isPinned stays null in the model instead of turning
            // into false.
            if (_cursor.isNull(_cursorIndexOfIsPinned)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsPinned);
            }
            if (_tmp_1 == null) {
              _tmpIsPinned = null;
            } else {
              _tmpIsPinned = _tmp_1 != 0;
            }
            final Long _tmpLastUpdateDate;
            if (_cursor.isNull(_cursorIndexOfLastUpdateDate)) {
              _tmpLastUpdateDate = null;
            } else {
              _tmpLastUpdateDate = _cursor.getLong(_cursorIndexOfLastUpdateDate);
            }
            final String _tmpFrom;
            _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
            final String _tmpIdProfileOrGroup;
            _tmpIdProfileOrGroup = _cursor.getString(_cursorIndexOfIdProfileOrGroup);
            final String _tmpFirstNameOrTitle;
            _tmpFirstNameOrTitle = _cursor.getString(_cursorIndexOfFirstNameOrTitle);
            final String _tmpLastNameOrDescription;
            _tmpLastNameOrDescription = _cursor.getString(_cursorIndexOfLastNameOrDescription);
            final String _tmpPhoneBookFirstName;
            _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
            final String _tmpPhoneBookLastName;
            _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
            final String _tmpNickname;
            _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            final String _tmpAvatarPath;
            _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
            final String _tmpAvatarFileId;
            _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
            final String _tmpSearchName;
            _tmpSearchName = _cursor.getString(_cursorIndexOfSearchName);
            final String _tmpRevertSearchName;
            _tmpRevertSearchName = _cursor.getString(_cursorIndexOfRevertSearchName);
            // The final constructor argument is null for every row here as well.
            _item = new ConversationView(_tmpIsGroup,_tmpConversationJID,_tmpLastMessageText,_tmpLastMessageType,_tmpLastMessageId,_tmpUnreadCount,_tmpIsPinned,_tmpLastUpdateDate,_tmpFrom,_tmpIdProfileOrGroup,_tmpFirstNameOrTitle,_tmpLastNameOrDescription,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpNickname,_tmpAvatarPath,_tmpAvatarFileId,_tmpSearchName,_tmpRevertSearchName,null);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Releasing the statement in finally returns it to the pool even when a
          // getColumnIndexOrThrow lookup fails.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Lists contacts alphabetically by search_name, optionally only those with isLordedex set.
  // Blocked contacts and those with no name are skipped.
  @Override
  public Object getContactsSortedByNameASC(final int limit, final int offset,
      final boolean onlyLordedex,
      Continuation<? super List<ContactView>> $completion) {
    // Placeholder 1 is a 0/1 flag. When it is 1, only rows with isLordedex = 1 pass; when it is 0,
    // the CASE yields the constant 1 and the pin test drops out. search_name != '' also drops NULL
    // names, since comparing NULL gives NULL. Only rows with isBlocked == 0 are kept (== is
    // SQLite's alias for =).
    final String _sql = "SELECT * FROM ContactView\n"
            + "        WHERE CASE WHEN ? THEN isLordedex = 1 ELSE 1 END\n"
            + "            AND search_name != ''\n"
            + "            AND isBlocked == 0\n"
            + "        ORDER BY search_name ASC\n"
            + "        LIMIT ? OFFSET ?";
    // Three parameters: the onlyLordedex flag, then LIMIT and OFFSET.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // SQLite has no boolean type, so the flag is bound as the integer 1 or 0 that CASE WHEN tests.
    final int _tmp = onlyLordedex ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 3;
    // Example: limit 50 with offset 0 returns the first 50 names in ascending order, and the next
    // page uses offset 50. Under SQLite's default BINARY collation, ordering is by character code,
    // so "Zoe" sorts before "adam".
    _statement.bindLong(_argIndex, offset);
    return CoroutinesRoom.execute(__db, false, new Callable<List<ContactView>>() {
      @Override
      public List<ContactView> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The contact view has its own column set: its id column is idProfile and its avatar id
          // column is avatarFileId.
          final int _cursorIndexOfIdProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "idProfile");
          final int _cursorIndexOfIsLordedex = CursorUtil.getColumnIndexOrThrow(_cursor, "isLordedex");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
          final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
          final int _cursorIndexOfPhoneBookFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookFirstName");
          final int _cursorIndexOfPhoneBookLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookLastName");
          final int _cursorIndexOfAvatarPath = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarPath");
          final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarFileId");
          // isBlocked is read even though the WHERE keeps only isBlocked == 0, so every
          // ContactView from this query carries 0.
          final int _cursorIndexOfIsBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isBlocked");
          final int _cursorIndexOfSearchName = CursorUtil.getColumnIndexOrThrow(_cursor, "search_name");
          final int _cursorIndexOfRevertSearchName = CursorUtil.getColumnIndexOrThrow(_cursor, "revert_search_name");
          // The list holds at most one page, because LIMIT is applied in SQL before any row
          // reaches this loop.
          final List<ContactView> _result = new ArrayList<ContactView>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ContactView _item;
            final String _tmpIdProfile;
            _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
            final boolean _tmpIsLordedex;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsLordedex);
            // isLordedex has no NULL check. When onlyLordedex is true, the query guarantees this is
            // true for every row.
            _tmpIsLordedex = _tmp_1 != 0;
            final String _tmpFirstName;
            _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            final String _tmpLastName;
            _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            final String _tmpNickname;
            _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            final String _tmpPhoneBookFirstName;
            _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
            final String _tmpPhoneBookLastName;
            _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
            final String _tmpAvatarPath;
            _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
            final String _tmpAvatarFileId;
            _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
            final int _tmpIsBlocked;
            // isBlocked stays an int in the model, unlike isLordedex, which is turned into a
            // boolean.
            _tmpIsBlocked = _cursor.getInt(_cursorIndexOfIsBlocked);
            final String _tmpSearchName;
            _tmpSearchName = _cursor.getString(_cursorIndexOfSearchName);
            final String _tmpRevertSearchName;
            _tmpRevertSearchName = _cursor.getString(_cursorIndexOfRevertSearchName);
            // The constructor takes its arguments in a different order from the cursor reads.
            // idProfile, search_name and revert_search_name come first, then isLordedex and
            // isBlocked, then the name and avatar fields. Keep this order in step with
            // ContactView's constructor.
            _item = new ContactView(_tmpIdProfile,_tmpSearchName,_tmpRevertSearchName,_tmpIsLordedex,_tmpIsBlocked,_tmpFirstName,_tmpLastName,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpNickname,_tmpAvatarPath,_tmpAvatarFileId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Cleanup runs after the loop or after any exception, so the pooled statement is not
          // kept by a failed read.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Combines the onlyLordedex filter and the blocked-contact filter with a pattern match on
  // search_name, revert_search_name or idProfile. There is no search_name != '' test here, so a
  // contact with an empty name can still be found by its idProfile.
  @Override
  public Object getSearchContactsSortedByNameASC(final int limit, final int offset,
      final boolean onlyLordedex, final String searchQuery,
      Continuation<? super List<ContactView>> $completion) {
    // The parentheses keep the OR group inside the AND chain. Without them, AND binds tighter than
    // OR, and a blocked contact whose idProfile matched would be returned.
    final String _sql = "SELECT * FROM ContactView\n"
            + "        WHERE CASE WHEN ? THEN isLordedex = 1 ELSE 1 END\n"
            + "            AND (search_name LIKE ? OR revert_search_name LIKE ? OR idProfile LIKE ?)\n"
            + "            AND isBlocked == 0\n"
            + "        ORDER BY search_name ASC\n"
            + "        LIMIT ? OFFSET ?";
    // Six parameters in order: flag, three copies of the pattern, LIMIT and OFFSET.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    int _argIndex = 1;
    // The flag goes in first because its ? appears first, inside the CASE, ahead of the pattern
    // slots.
    final int _tmp = onlyLordedex ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    // A null searchQuery binds NULL to all three pattern slots. The OR group is then never true,
    // so no contact is returned whatever the flag is.
    if (searchQuery == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchQuery);
    }
    _argIndex = 3;
    if (searchQuery == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchQuery);
    }
    _argIndex = 4;
    if (searchQuery == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchQuery);
    }
    // LIMIT and OFFSET sit at indexes 5 and 6, after the flag and the three pattern copies.
    _argIndex = 5;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 6;
    _statement.bindLong(_argIndex, offset);
    return CoroutinesRoom.execute(__db, false, new Callable<List<ContactView>>() {
      @Override
      public List<ContactView> call() throws Exception {
        // The mapping below is the same as in getContactsSortedByNameASC; change both together if
        // ContactView changes.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "idProfile");
          final int _cursorIndexOfIsLordedex = CursorUtil.getColumnIndexOrThrow(_cursor, "isLordedex");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
          final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
          final int _cursorIndexOfPhoneBookFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookFirstName");
          final int _cursorIndexOfPhoneBookLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookLastName");
          final int _cursorIndexOfAvatarPath = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarPath");
          final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarFileId");
          final int _cursorIndexOfIsBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isBlocked");
          final int _cursorIndexOfSearchName = CursorUtil.getColumnIndexOrThrow(_cursor, "search_name");
          final int _cursorIndexOfRevertSearchName = CursorUtil.getColumnIndexOrThrow(_cursor, "revert_search_name");
          final List<ContactView> _result = new ArrayList<ContactView>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ContactView _item;
            final String _tmpIdProfile;
            _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
            final boolean _tmpIsLordedex;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsLordedex);
            // When onlyLordedex is false, this column can hold either value, and rows are not
            // filtered on it.
            _tmpIsLordedex = _tmp_1 != 0;
            final String _tmpFirstName;
            _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            final String _tmpLastName;
            _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            final String _tmpNickname;
            _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            final String _tmpPhoneBookFirstName;
            _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
            final String _tmpPhoneBookLastName;
            _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
            final String _tmpAvatarPath;
            _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
            final String _tmpAvatarFileId;
            _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
            final int _tmpIsBlocked;
            _tmpIsBlocked = _cursor.getInt(_cursorIndexOfIsBlocked);
            final String _tmpSearchName;
            _tmpSearchName = _cursor.getString(_cursorIndexOfSearchName);
            final String _tmpRevertSearchName;
            _tmpRevertSearchName = _cursor.getString(_cursorIndexOfRevertSearchName);
            // Argument order follows the ContactView constructor, not the order of the cursor
            // reads above.
            _item = new ContactView(_tmpIdProfile,_tmpSearchName,_tmpRevertSearchName,_tmpIsLordedex,_tmpIsBlocked,_tmpFirstName,_tmpLastName,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpNickname,_tmpAvatarPath,_tmpAvatarFileId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed and the statement returned to the pool on every exit from call().
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns a page of calls, newest time first. Rows whose call_id is NULL or empty are dropped by
  // the != '' test.
  @Override
  public Object getRecentCalls(final int limit, final int offset,
      Continuation<? super List<RecentCallsView>> $completion) {
    // Calls with the same time are ordered by search_name, then by idProfileOrGroup. For example,
    // two calls at the same time from "Bo" and "Al" list Al first, which keeps the row order
    // steady from one page request to the next.
    final String _sql = "SELECT * FROM RecentCallsView\n"
            + "        WHERE call_id != ''\n"
            + "        ORDER BY time DESC, search_name ASC, idProfileOrGroup ASC\n"
            + "        LIMIT ? OFFSET ?";
    // Two parameters, LIMIT then OFFSET, at indexes 1 and 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2;
    _statement.bindLong(_argIndex, offset);
    // The read runs outside a transaction on the database's query dispatcher, and the caller
    // resumes with the list.
    return CoroutinesRoom.execute(__db, false, new Callable<List<RecentCallsView>>() {
      @Override
      public List<RecentCallsView> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Nineteen columns are located by name, including isLordedex and isDeleted, which the
          // conversation queries do not read.
          final int _cursorIndexOfCallID = CursorUtil.getColumnIndexOrThrow(_cursor, "call_id");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
          final int _cursorIndexOfIsIncoming = CursorUtil.getColumnIndexOrThrow(_cursor, "is_incoming");
          final int _cursorIndexOfIsGroupCall = CursorUtil.getColumnIndexOrThrow(_cursor, "is_group_call");
          final int _cursorIndexOfIdProfileOrGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "idProfileOrGroup");
          final int _cursorIndexOfFirstNameOrTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "firstNameOrTitle");
          final int _cursorIndexOfLastNameOrDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "lastNameOrDescription");
          final int _cursorIndexOfPhoneBookFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookFirstName");
          final int _cursorIndexOfPhoneBookLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookLastName");
          final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
          final int _cursorIndexOfAvatarPath = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarPath");
          // As in the conversation view, the avatar id here comes from the fileId column.
          final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
          final int _cursorIndexOfSearchName = CursorUtil.getColumnIndexOrThrow(_cursor, "search_name");
          final int _cursorIndexOfRevertSearchName = CursorUtil.getColumnIndexOrThrow(_cursor, "revert_search_name");
          final int _cursorIndexOfIsLordedex = CursorUtil.getColumnIndexOrThrow(_cursor, "isLordedex");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          final List<RecentCallsView> _result = new ArrayList<RecentCallsView>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RecentCallsView _item;
            final String _tmpCallID;
            _tmpCallID = _cursor.getString(_cursorIndexOfCallID);
            final int _tmpStatus;
            // status and the three time columns are read into primitives with no isNull test, so
            // the model has no way to hold null for them.
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            final long _tmpStartTime;
            _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            final long _tmpEndTime;
            _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
            final boolean _tmpIsIncoming;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsIncoming);
            // is_incoming and is_group_call are stored as integers; nonzero means true.
            _tmpIsIncoming = _tmp != 0;
            final boolean _tmpIsGroupCall;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsGroupCall);
            _tmpIsGroupCall = _tmp_1 != 0;
            final String _tmpIdProfileOrGroup;
            _tmpIdProfileOrGroup = _cursor.getString(_cursorIndexOfIdProfileOrGroup);
            final String _tmpFirstNameOrTitle;
            _tmpFirstNameOrTitle = _cursor.getString(_cursorIndexOfFirstNameOrTitle);
            final String _tmpLastNameOrDescription;
            _tmpLastNameOrDescription = _cursor.getString(_cursorIndexOfLastNameOrDescription);
            final String _tmpPhoneBookFirstName;
            _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
            final String _tmpPhoneBookLastName;
            _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
            final String _tmpNickname;
            _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            final String _tmpAvatarPath;
            _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
            final String _tmpAvatarFileId;
            _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
            final String _tmpSearchName;
            _tmpSearchName = _cursor.getString(_cursorIndexOfSearchName);
            final String _tmpRevertSearchName;
            _tmpRevertSearchName = _cursor.getString(_cursorIndexOfRevertSearchName);
            final boolean _tmpIsLordedex;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsLordedex);
            _tmpIsLordedex = _tmp_2 != 0;
            final boolean _tmpIsDeleted;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsDeleted);
            // isDeleted is only read, never filtered on. Calls marked deleted still appear in the
            // page, and the caller has to check the flag.
            _tmpIsDeleted = _tmp_3 != 0;
            // The arguments follow the same order as the cursor reads, ending with isLordedex and
            // isDeleted.
            _item = new RecentCallsView(_tmpCallID,_tmpStatus,_tmpTime,_tmpStartTime,_tmpEndTime,_tmpIsIncoming,_tmpIsGroupCall,_tmpIdProfileOrGroup,_tmpFirstNameOrTitle,_tmpLastNameOrDescription,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpNickname,_tmpAvatarPath,_tmpAvatarFileId,_tmpSearchName,_tmpRevertSearchName,_tmpIsLordedex,_tmpIsDeleted);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Cleanup in finally applies to both a normal return and an exception thrown while
          // mapping.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Matches one pattern against search_name, revert_search_name or idProfileOrGroup, with the same
  // ordering and paging as getRecentCalls. There is no call_id != '' test here, so rows with an
  // empty call_id can be returned when a name matches.
  @Override
  public Object getSearchRecentCallsAndProfiles(final int limit, final int offset,
      final String searchQuery,
      Continuation<? super List<RecentCallsView>> $completion) {
    // The pattern needs its own wildcards. For example, "%12%" finds any idProfileOrGroup
    // containing 12, while "12" matches only that exact id.
    final String _sql = "SELECT * FROM RecentCallsView\n"
            + "        WHERE search_name LIKE ? OR revert_search_name LIKE ? OR idProfileOrGroup LIKE ?\n"
            + "        ORDER BY time DESC, search_name ASC, idProfileOrGroup ASC\n"
            + "        LIMIT ? OFFSET ?";
    // Five parameters: three copies of the pattern, then LIMIT and OFFSET.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    // A null searchQuery binds NULL to all three pattern slots, so no call matches and the result
    // is an empty list.
    if (searchQuery == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchQuery);
    }
    _argIndex = 2;
    if (searchQuery == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchQuery);
    }
    _argIndex = 3;
    if (searchQuery == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchQuery);
    }
    // The paging parameters follow the pattern slots, at indexes 4 and 5.
    _argIndex = 4;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 5;
    _statement.bindLong(_argIndex, offset);
    return CoroutinesRoom.execute(__db, false, new Callable<List<RecentCallsView>>() {
      @Override
      public List<RecentCallsView> call() throws Exception {
        // The row mapping below is the same as in getRecentCalls; both must change together if
        // RecentCallsView changes.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCallID = CursorUtil.getColumnIndexOrThrow(_cursor, "call_id");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
          final int _cursorIndexOfIsIncoming = CursorUtil.getColumnIndexOrThrow(_cursor, "is_incoming");
          final int _cursorIndexOfIsGroupCall = CursorUtil.getColumnIndexOrThrow(_cursor, "is_group_call");
          final int _cursorIndexOfIdProfileOrGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "idProfileOrGroup");
          final int _cursorIndexOfFirstNameOrTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "firstNameOrTitle");
          final int _cursorIndexOfLastNameOrDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "lastNameOrDescription");
          final int _cursorIndexOfPhoneBookFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookFirstName");
          final int _cursorIndexOfPhoneBookLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookLastName");
          final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
          final int _cursorIndexOfAvatarPath = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarPath");
          final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
          final int _cursorIndexOfSearchName = CursorUtil.getColumnIndexOrThrow(_cursor, "search_name");
          final int _cursorIndexOfRevertSearchName = CursorUtil.getColumnIndexOrThrow(_cursor, "revert_search_name");
          final int _cursorIndexOfIsLordedex = CursorUtil.getColumnIndexOrThrow(_cursor, "isLordedex");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          // The list is sized from the cursor's count, which already reflects LIMIT and OFFSET.
          final List<RecentCallsView> _result = new ArrayList<RecentCallsView>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RecentCallsView _item;
            final String _tmpCallID;
            _tmpCallID = _cursor.getString(_cursorIndexOfCallID);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            final long _tmpStartTime;
            _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            final long _tmpEndTime;
            _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
            final boolean _tmpIsIncoming;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsIncoming);
            _tmpIsIncoming = _tmp != 0;
            final boolean _tmpIsGroupCall;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsGroupCall);
            _tmpIsGroupCall = _tmp_1 != 0;
            final String _tmpIdProfileOrGroup;
            _tmpIdProfileOrGroup = _cursor.getString(_cursorIndexOfIdProfileOrGroup);
            final String _tmpFirstNameOrTitle;
            _tmpFirstNameOrTitle = _cursor.getString(_cursorIndexOfFirstNameOrTitle);
            final String _tmpLastNameOrDescription;
            _tmpLastNameOrDescription = _cursor.getString(_cursorIndexOfLastNameOrDescription);
            final String _tmpPhoneBookFirstName;
            _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
            final String _tmpPhoneBookLastName;
            _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
            final String _tmpNickname;
            _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            final String _tmpAvatarPath;
            _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
            final String _tmpAvatarFileId;
            _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
            final String _tmpSearchName;
            _tmpSearchName = _cursor.getString(_cursorIndexOfSearchName);
            final String _tmpRevertSearchName;
            _tmpRevertSearchName = _cursor.getString(_cursorIndexOfRevertSearchName);
            final boolean _tmpIsLordedex;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsLordedex);
            _tmpIsLordedex = _tmp_2 != 0;
            final boolean _tmpIsDeleted;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsDeleted);
            // Deleted calls that match the pattern are returned like any other row, with this flag
            // set.
            _tmpIsDeleted = _tmp_3 != 0;
            _item = new RecentCallsView(_tmpCallID,_tmpStatus,_tmpTime,_tmpStartTime,_tmpEndTime,_tmpIsIncoming,_tmpIsGroupCall,_tmpIdProfileOrGroup,_tmpFirstNameOrTitle,_tmpLastNameOrDescription,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpNickname,_tmpAvatarPath,_tmpAvatarFileId,_tmpSearchName,_tmpRevertSearchName,_tmpIsLordedex,_tmpIsDeleted);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the statement here returns the pooled statement
          // whether the search returned rows, no rows, or threw.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }
}
