/*
 * Reads paged lists from three sources named ConversationView, ContactView and RecentCallsView,
 * with one plain method and one search method for each source. Every method follows the same path.
 * It acquires a pooled query with a fixed placeholder count and binds the search text, filters,
 * limit and offset in placeholder order. It then hands a Callable to CoroutinesRoom.execute, which
 * runs it as a suspending read. Inside the Callable, column indexes are looked up once by name,
 * each row is mapped into a view object, and the cursor and query are closed and released in a
 * finally block. The only shared state is the RoomDatabase passed to the constructor, so the
 * methods can be called in any order.
 */
package me.lordedex.core.utils.data.models.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import me.lordedex.core.utils.data.models.db.user_search.ContactView;
import me.lordedex.core.utils.data.models.db.user_search.ConversationView;
import me.lordedex.core.utils.data.models.db.user_search.RecentCallsView;

import kotlin.coroutines.Continuation;

/**
 * Implements the abstract SearchDAO queries. Each public method is a Kotlin suspend function seen
 * from Java, so it returns Object: either the finished list, or the coroutine marker telling the
 * caller that it suspended and will be resumed through the Continuation.
 */
public final class SearchDAO_Impl extends SearchDAO {
    /**
     * Database every query runs against. It is set once in the constructor and only read
     * afterwards, so all six methods share the same connection pool and executor.
     */
    private final RoomDatabase __db;

    /**
     * Keeps the given database. Nothing is queried here; work starts only when one of the query
     * methods is called.
     */
    public SearchDAO_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    /**
     * Reports that the queries here need no type converters. Every column is read with a plain
     * cursor getter for strings, ints or longs.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Search form of the conversation list. One search text is matched against search_name,
     * revert_search_name and conv_jid, and a row is kept if any of the three matches. Results come
     * pinned first, then by newest lastUpdateDate, one page at a time.
     */
    @Override // me.lordedex.core.utils.data.models.db.dao.SearchDAO
    public Object getSearchConversationsAndProfiles(final int limit, final int offset, final String searchQuery, Continuation<? super List<ConversationView>> continuation) {
        // The second argument, 5, must equal the number of question marks in the SQL, because
        // acquire sizes the bind arrays from it. Adding a placeholder without raising it would
        // make the later binds go out of range.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM ConversationView\n        WHERE search_name LIKE ? OR revert_search_name LIKE ? OR conv_jid LIKE ?\n        ORDER BY isPinned DESC, lastUpdateDate DESC\n        LIMIT ? OFFSET ?", 5);
        // A null search text is bound as SQL NULL. In SQLite, x LIKE NULL yields NULL, and an OR
        // of NULLs is NULL, which the WHERE clause treats as false. A null query therefore returns
        // an empty list rather than every conversation.
        if (searchQuery == null) {
            acquire.bindNull(1);
        } else {
            // The text is bound as given, with no wildcards added. A caller passing "ann" matches
            // only values equal to "ann" (ASCII case ignored by SQLite's LIKE), while "%ann%" also
            // matches "joanna". The same string fills placeholders 1, 2 and 3.
            acquire.bindString(1, searchQuery);
        }
        if (searchQuery == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, searchQuery);
        }
        if (searchQuery == null) {
            acquire.bindNull(3);
        } else {
            acquire.bindString(3, searchQuery);
        }
        // Limit and offset are in rows, not pages. For example, limit 20 with offset 40 skips the
        // first 40 ordered rows and returns rows 41 to 60. An offset past the end yields an empty
        // list.
        acquire.bindLong(4, limit);
        acquire.bindLong(5, offset);
        // Signal that CoroutinesRoom.execute wires to coroutine cancellation. If the caller's
        // coroutine is cancelled while the read is pending, the signal is cancelled too.
        final CancellationSignal createCancellationSignal = DBUtil.createCancellationSignal();
        // false means the read is not wrapped in a transaction. execute runs the Callable on
        // Room's query executor, suspends the caller until it finishes, and then resumes it with
        // the list or the thrown exception.
        return CoroutinesRoom.execute(this.__db, false, createCancellationSignal, new Callable<List<ConversationView>>() {
            @Override // java.util.concurrent.Callable
            public List<ConversationView> call() throws Exception {
                // The cursor is opened directly on the acquired query without copying it into
                // memory. The last argument is null, so the signal above reaches only execute and
                // not this cursor.
                Cursor query = DBUtil.query(SearchDAO_Impl.this.__db, acquire, false, null);
                List<ConversationView> result;
                try {
                    // Indexes are resolved once, before the loop, so each row read is by position.
                    // getColumnIndexOrThrow throws if the result lacks a named column, so renaming
                    // a column in ConversationView fails at the first query instead of silently
                    // reading nulls.
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "is_group");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "conv_jid");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "lastMessageText");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "lastMessageType");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "lastMessageId");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "unreadCount");
                    int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "isPinned");
                    int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "lastUpdateDate");
                    int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "from");
                    int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "draftMessage");
                    int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "idProfileOrGroup");
                    int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "firstNameOrTitle");
                    int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "lastNameOrDescription");
                    int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "phoneBookFirstName");
                    int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "phoneBookLastName");
                    int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "nickname");
                    int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "avatarPath");
                    int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(query, "fileId");
                    int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(query, "search_name");
                    int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(query, "revert_search_name");
                    // The list is presized to the cursor's row count, which is at most the bound
                    // limit. An empty result gives an empty list, never null.
                    result = new ArrayList<>(query.getCount());
                    while (query.moveToNext()) {
                        // Flags are stored as integers. Any non-zero value becomes true, so both 1
                        // and 2 read as a group here.
                        boolean isGroup = query.getInt(columnIndexOrThrow) != 0;
                        // Nullable text columns are checked with isNull first, so a NULL in the
                        // row reaches ConversationView as a Java null.
                        String convJid = query.isNull(columnIndexOrThrow2) ? null : query.getString(columnIndexOrThrow2);
                        String lastMessageText = query.isNull(columnIndexOrThrow3) ? null : query.getString(columnIndexOrThrow3);
                        // lastMessageType is read without a null check into a primitive int, so
                        // this column is expected always to hold a number.
                        int lastMessageType = query.getInt(columnIndexOrThrow4);
                        String lastMessageId = query.isNull(columnIndexOrThrow5) ? null : query.getString(columnIndexOrThrow5);
                        // Boxed Integer keeps a NULL unreadCount distinct from a count of 0, which
                        // a primitive int could not do.
                        Integer unreadCount = query.isNull(columnIndexOrThrow6) ? null : Integer.valueOf(query.getInt(columnIndexOrThrow6));
                        boolean isPinned = query.getInt(columnIndexOrThrow7) != 0;
                        // Read with getLong rather than getInt so that large values such as
                        // millisecond timestamps are not truncated to 32 bits.
                        long lastUpdateDate = query.getLong(columnIndexOrThrow8);
                        String from = query.isNull(columnIndexOrThrow9) ? null : query.getString(columnIndexOrThrow9);
                        String draftMessage = query.isNull(columnIndexOrThrow10) ? null : query.getString(columnIndexOrThrow10);
                        String idProfileOrGroup = query.isNull(columnIndexOrThrow11) ? null : query.getString(columnIndexOrThrow11);
                        String firstNameOrTitle = query.isNull(columnIndexOrThrow12) ? null : query.getString(columnIndexOrThrow12);
                        String lastNameOrDescription;
                        if (query.isNull(columnIndexOrThrow13)) {
                            lastNameOrDescription = null;
                        } else {
                            lastNameOrDescription = query.getString(columnIndexOrThrow13);
                        }
                        String phoneBookFirstName = query.isNull(columnIndexOrThrow14) ? null : query.getString(columnIndexOrThrow14);
                        String phoneBookLastName = query.isNull(columnIndexOrThrow15) ? null : query.getString(columnIndexOrThrow15);
                        String nickname = query.isNull(columnIndexOrThrow16) ? null : query.getString(columnIndexOrThrow16);
                        String avatarPath = query.isNull(columnIndexOrThrow17) ? null : query.getString(columnIndexOrThrow17);
                        String fileId = query.isNull(columnIndexOrThrow18) ? null : query.getString(columnIndexOrThrow18);
                        String searchName = query.isNull(columnIndexOrThrow19) ? null : query.getString(columnIndexOrThrow19);
                        String revertSearchName;
                        if (query.isNull(columnIndexOrThrow20)) {
                            revertSearchName = null;
                        } else {
                            revertSearchName = query.getString(columnIndexOrThrow20);
                        }
                        // The constructor's argument order differs from the order the columns are
                        // read. draftMessage is read tenth but passed last, and the argument just
                        // before it is always null because no column feeds it. Reordering the
                        // columns or the constructor means matching these positions by hand.
                        result.add(new ConversationView(isGroup, convJid, lastMessageText, lastMessageType, lastMessageId, unreadCount, isPinned, lastUpdateDate, from, idProfileOrGroup, firstNameOrTitle, lastNameOrDescription, phoneBookFirstName, phoneBookLastName, nickname, avatarPath, fileId, searchName, revertSearchName, null, draftMessage));
                    }
                } finally {
                    // Runs even when a column lookup or a row read throws. The cursor is closed,
                    // and the query goes back to RoomSQLiteQuery's shared pool so it can be reused
                    // by a later acquire. acquire must not be touched after this point.
                    query.close();
                    acquire.release();
                }
                // Reached only when the try block completed, so result is always assigned here.
                // Exceptions propagate through execute to the suspended caller.
                return result;
            }
        }, continuation);
    }

    /**
     * Plain conversation list: every row with a non-empty conv_jid, pinned first and then newest
     * first, paged by limit and offset.
     */
    @Override // me.lordedex.core.utils.data.models.db.dao.SearchDAO
    public Object getConversations(final int limit, final int offset, Continuation<? super List<ConversationView>> continuation) {
        // conv_jid != '' also drops rows whose conv_jid is NULL, because NULL != '' yields NULL
        // and fails the WHERE clause. The search form above has no such filter, so it can return
        // rows that this list never shows.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM ConversationView\n        WHERE conv_jid != ''\n        ORDER BY isPinned DESC, lastUpdateDate DESC\n        LIMIT ? OFFSET ?", 2);
        // Only two placeholders exist here, so the limit takes position 1 and the offset takes
        // position 2, unlike the search form, where they sit at positions 4 and 5.
        acquire.bindLong(1, limit);
        acquire.bindLong(2, offset);
        final CancellationSignal createCancellationSignal = DBUtil.createCancellationSignal();
        // Same suspending, non-transactional read as the search form. Only the SQL and its bound
        // values differ; the row mapping below is identical.
        return CoroutinesRoom.execute(this.__db, false, createCancellationSignal, new Callable<List<ConversationView>>() {
            @Override // java.util.concurrent.Callable
            public List<ConversationView> call() throws Exception {
                Cursor query = DBUtil.query(SearchDAO_Impl.this.__db, acquire, false, null);
                List<ConversationView> result;
                try {
                    // Same twenty column names as the search form, so both methods produce
                    // ConversationView objects with identical field meanings.
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "is_group");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "conv_jid");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "lastMessageText");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "lastMessageType");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "lastMessageId");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "unreadCount");
                    int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "isPinned");
                    int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "lastUpdateDate");
                    int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "from");
                    int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "draftMessage");
                    int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "idProfileOrGroup");
                    int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "firstNameOrTitle");
                    int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "lastNameOrDescription");
                    int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "phoneBookFirstName");
                    int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "phoneBookLastName");
                    int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "nickname");
                    int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "avatarPath");
                    int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(query, "fileId");
                    int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(query, "search_name");
                    int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(query, "revert_search_name");
                    // Sized from the page actually returned. The last page of a list can hold
                    // fewer rows than the limit.
                    result = new ArrayList<>(query.getCount());
                    while (query.moveToNext()) {
                        boolean isGroup = query.getInt(columnIndexOrThrow) != 0;
                        String convJid = query.isNull(columnIndexOrThrow2) ? null : query.getString(columnIndexOrThrow2);
                        String lastMessageText = query.isNull(columnIndexOrThrow3) ? null : query.getString(columnIndexOrThrow3);
                        int lastMessageType = query.getInt(columnIndexOrThrow4);
                        String lastMessageId = query.isNull(columnIndexOrThrow5) ? null : query.getString(columnIndexOrThrow5);
                        // unreadCount stays null when the row has no value, so callers must handle
                        // null separately from zero.
                        Integer unreadCount = query.isNull(columnIndexOrThrow6) ? null : Integer.valueOf(query.getInt(columnIndexOrThrow6));
                        boolean isPinned = query.getInt(columnIndexOrThrow7) != 0;
                        long lastUpdateDate = query.getLong(columnIndexOrThrow8);
                        String from = query.isNull(columnIndexOrThrow9) ? null : query.getString(columnIndexOrThrow9);
                        String draftMessage = query.isNull(columnIndexOrThrow10) ? null : query.getString(columnIndexOrThrow10);
                        String idProfileOrGroup = query.isNull(columnIndexOrThrow11) ? null : query.getString(columnIndexOrThrow11);
                        String firstNameOrTitle = query.isNull(columnIndexOrThrow12) ? null : query.getString(columnIndexOrThrow12);
                        String lastNameOrDescription;
                        if (query.isNull(columnIndexOrThrow13)) {
                            lastNameOrDescription = null;
                        } else {
                            lastNameOrDescription = query.getString(columnIndexOrThrow13);
                        }
                        String phoneBookFirstName = query.isNull(columnIndexOrThrow14) ? null : query.getString(columnIndexOrThrow14);
                        String phoneBookLastName = query.isNull(columnIndexOrThrow15) ? null : query.getString(columnIndexOrThrow15);
                        String nickname = query.isNull(columnIndexOrThrow16) ? null : query.getString(columnIndexOrThrow16);
                        String avatarPath = query.isNull(columnIndexOrThrow17) ? null : query.getString(columnIndexOrThrow17);
                        String fileId = query.isNull(columnIndexOrThrow18) ? null : query.getString(columnIndexOrThrow18);
                        String searchName = query.isNull(columnIndexOrThrow19) ? null : query.getString(columnIndexOrThrow19);
                        String revertSearchName;
                        if (query.isNull(columnIndexOrThrow20)) {
                            revertSearchName = null;
                        } else {
                            revertSearchName = query.getString(columnIndexOrThrow20);
                        }
                        // As in the search form, draftMessage goes last and the argument before it
                        // is null, because no column feeds that argument.
                        result.add(new ConversationView(isGroup, convJid, lastMessageText, lastMessageType, lastMessageId, unreadCount, isPinned, lastUpdateDate, from, idProfileOrGroup, firstNameOrTitle, lastNameOrDescription, phoneBookFirstName, phoneBookLastName, nickname, avatarPath, fileId, searchName, revertSearchName, null, draftMessage));
                    }
                } finally {
                    // Cursor closed and query returned to the pool on every path, including a
                    // failed column lookup.
                    query.close();
                    acquire.release();
                }
                return result;
            }
        }, continuation);
    }

    /**
     * Pages unblocked contacts with a non-empty search_name, alphabetically by search_name. When
     * onlyLordedex is true, only rows with isLordedex = 1 are returned.
     */
    @Override // me.lordedex.core.utils.data.models.db.dao.SearchDAO
    public Object getContactsSortedByNameASC(final int limit, final int offset, final boolean onlyLordedex, Continuation<? super List<ContactView>> continuation) {
        // The CASE turns the first placeholder into an optional filter. When it is 1 the row must
        // have isLordedex = 1; when it is 0 the condition is the constant 1, which lets every row
        // through.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM ContactView\n        WHERE CASE WHEN ? THEN isLordedex = 1 ELSE 1 END\n            AND search_name != ''\n            AND isBlocked == 0\n        ORDER BY search_name ASC\n        LIMIT ? OFFSET ?", 3);
        // SQLite has no boolean type, so the flag is bound as the integer 1 or 0, which the CASE
        // then tests.
        acquire.bindLong(1, onlyLordedex ? 1L : 0L);
        // Limit and offset follow the flag, at positions 2 and 3. With limit 50 and offset 0, the
        // first 50 contacts in search_name order are returned.
        acquire.bindLong(2, limit);
        acquire.bindLong(3, offset);
        final CancellationSignal createCancellationSignal = DBUtil.createCancellationSignal();
        // Suspends the caller while the query runs on Room's executor. Cancelling the caller's
        // coroutine cancels the signal passed here.
        return CoroutinesRoom.execute(this.__db, false, createCancellationSignal, new Callable<List<ContactView>>() {
            @Override // java.util.concurrent.Callable
            public List<ContactView> call() throws Exception {
                Cursor query = DBUtil.query(SearchDAO_Impl.this.__db, acquire, false, null);
                List<ContactView> result;
                try {
                    // ContactView uses a different column set from the conversation queries:
                    // idProfile instead of idProfileOrGroup, and avatarFileId instead of fileId.
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "idProfile");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "isLordedex");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "firstName");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "lastName");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "nickname");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "phoneBookFirstName");
                    int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "phoneBookLastName");
                    int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "avatarPath");
                    int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "avatarFileId");
                    int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "isBlocked");
                    int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "isInMyContactList");
                    int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "search_name");
                    int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "revert_search_name");
                    // Empty list when no contact passes the filters, for example when onlyLordedex
                    // is true and no row has isLordedex = 1.
                    result = new ArrayList<>(query.getCount());
                    while (query.moveToNext()) {
                        String idProfile = query.isNull(columnIndexOrThrow) ? null : query.getString(columnIndexOrThrow);
                        // isLordedex is read as a boolean. Any non-zero value counts as true,
                        // while the SQL filter above keeps only rows equal to 1.
                        boolean isLordedex = query.getInt(columnIndexOrThrow2) != 0;
                        String firstName = query.isNull(columnIndexOrThrow3) ? null : query.getString(columnIndexOrThrow3);
                        String lastName = query.isNull(columnIndexOrThrow4) ? null : query.getString(columnIndexOrThrow4);
                        String nickname = query.isNull(columnIndexOrThrow5) ? null : query.getString(columnIndexOrThrow5);
                        String phoneBookFirstName = query.isNull(columnIndexOrThrow6) ? null : query.getString(columnIndexOrThrow6);
                        String phoneBookLastName = query.isNull(columnIndexOrThrow7) ? null : query.getString(columnIndexOrThrow7);
                        String avatarPath = query.isNull(columnIndexOrThrow8) ? null : query.getString(columnIndexOrThrow8);
                        String avatarFileId = query.isNull(columnIndexOrThrow9) ? null : query.getString(columnIndexOrThrow9);
                        // Kept as an int rather than a boolean, to match ContactView's
                        // constructor. The WHERE clause keeps only rows with isBlocked == 0, so
                        // every contact returned here carries 0.
                        int isBlocked = query.getInt(columnIndexOrThrow10);
                        boolean isInMyContactList = query.getInt(columnIndexOrThrow11) != 0;
                        String searchName = query.isNull(columnIndexOrThrow12) ? null : query.getString(columnIndexOrThrow12);
                        String revertSearchName = query.isNull(columnIndexOrThrow13) ? null : query.getString(columnIndexOrThrow13);
                        // Arguments are passed in the constructor's order, not the read order.
                        // searchName and revertSearchName move to positions 2 and 3, and
                        // isInMyContactList comes before isBlocked.
                        result.add(new ContactView(idProfile, searchName, revertSearchName, isLordedex, isInMyContactList, isBlocked, firstName, lastName, phoneBookFirstName, phoneBookLastName, nickname, avatarPath, avatarFileId));
                    }
                } finally {
                    // Releasing here returns the query to the pool. A new acquire happens on every
                    // call, so releasing once per call is balanced.
                    query.close();
                    acquire.release();
                }
                return result;
            }
        }, continuation);
    }

    /**
     * Search form of the contact page. The onlyLordedex and isBlocked filters still apply, and
     * matching covers search_name, revert_search_name and idProfile.
     */
    @Override // me.lordedex.core.utils.data.models.db.dao.SearchDAO
    public Object getSearchContactsSortedByNameASC(final int limit, final int offset, final boolean onlyLordedex, final String searchQuery, Continuation<? super List<ContactView>> continuation) {
        // Unlike the plain contact list, this has no search_name != '' filter, so a contact with
        // an empty search_name can still match through idProfile. A null searchQuery makes the
        // parenthesized OR NULL, so the AND fails and no rows come back, whatever the flag.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM ContactView\n        WHERE CASE WHEN ? THEN isLordedex = 1 ELSE 1 END\n            AND (search_name LIKE ? OR revert_search_name LIKE ? OR idProfile LIKE ?)\n            AND isBlocked == 0\n        ORDER BY search_name ASC\n        LIMIT ? OFFSET ?", 6);
        // Position 1 is the onlyLordedex switch, used exactly as in the plain contact list.
        acquire.bindLong(1, onlyLordedex ? 1L : 0L);
        // The search text fills positions 2, 3 and 4, one for each column compared with LIKE. Any
        // wildcards must already be in searchQuery.
        if (searchQuery == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, searchQuery);
        }
        if (searchQuery == null) {
            acquire.bindNull(3);
        } else {
            acquire.bindString(3, searchQuery);
        }
        if (searchQuery == null) {
            acquire.bindNull(4);
        } else {
            acquire.bindString(4, searchQuery);
        }
        // Placeholder numbering is shifted by one here because the onlyLordedex flag takes position
        // 1.
        acquire.bindLong(5, limit);
        // Offset in rows. With limit 20 and offset 20, the second page of 20 matches is returned.
        acquire.bindLong(6, offset);
        final CancellationSignal createCancellationSignal = DBUtil.createCancellationSignal();
        // Runs the read off the caller's thread and resumes the caller with the mapped list.
        return CoroutinesRoom.execute(this.__db, false, createCancellationSignal, new Callable<List<ContactView>>() {
            @Override // java.util.concurrent.Callable
            public List<ContactView> call() throws Exception {
                Cursor query = DBUtil.query(SearchDAO_Impl.this.__db, acquire, false, null);
                List<ContactView> result;
                try {
                    // The thirteen column names must exist in ContactView. A missing one throws
                    // before any row is read, and the finally still releases the query.
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "idProfile");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "isLordedex");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "firstName");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "lastName");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "nickname");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "phoneBookFirstName");
                    int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "phoneBookLastName");
                    int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "avatarPath");
                    int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "avatarFileId");
                    int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "isBlocked");
                    int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "isInMyContactList");
                    int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "search_name");
                    int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "revert_search_name");
                    // Presized to the number of matches in this page, which is at most the bound
                    // limit.
                    result = new ArrayList<>(query.getCount());
                    while (query.moveToNext()) {
                        String idProfile = query.isNull(columnIndexOrThrow) ? null : query.getString(columnIndexOrThrow);
                        boolean isLordedex = query.getInt(columnIndexOrThrow2) != 0;
                        String firstName = query.isNull(columnIndexOrThrow3) ? null : query.getString(columnIndexOrThrow3);
                        String lastName = query.isNull(columnIndexOrThrow4) ? null : query.getString(columnIndexOrThrow4);
                        String nickname = query.isNull(columnIndexOrThrow5) ? null : query.getString(columnIndexOrThrow5);
                        String phoneBookFirstName = query.isNull(columnIndexOrThrow6) ? null : query.getString(columnIndexOrThrow6);
                        String phoneBookLastName = query.isNull(columnIndexOrThrow7) ? null : query.getString(columnIndexOrThrow7);
                        String avatarPath = query.isNull(columnIndexOrThrow8) ? null : query.getString(columnIndexOrThrow8);
                        String avatarFileId = query.isNull(columnIndexOrThrow9) ? null : query.getString(columnIndexOrThrow9);
                        // Filtered by the WHERE clause, so this reads 0 for every row returned.
                        int isBlocked = query.getInt(columnIndexOrThrow10);
                        boolean isInMyContactList = query.getInt(columnIndexOrThrow11) != 0;
                        String searchName = query.isNull(columnIndexOrThrow12) ? null : query.getString(columnIndexOrThrow12);
                        String revertSearchName = query.isNull(columnIndexOrThrow13) ? null : query.getString(columnIndexOrThrow13);
                        // Same positional mapping as the plain contact list, so both methods fill
                        // ContactView identically.
                        result.add(new ContactView(idProfile, searchName, revertSearchName, isLordedex, isInMyContactList, isBlocked, firstName, lastName, phoneBookFirstName, phoneBookLastName, nickname, avatarPath, avatarFileId));
                    }
                } finally {
                    // Runs whether the loop finished or threw, so neither the cursor nor the
                    // pooled query is left open.
                    query.close();
                    acquire.release();
                }
                return result;
            }
        }, continuation);
    }

    /**
     * Plain recent-calls list: rows with a non-empty call_id, newest time first. Calls at the same
     * time are ordered by search_name and then idProfileOrGroup, so two calls with equal time
     * appear as "anna" before "bob".
     */
    @Override // me.lordedex.core.utils.data.models.db.dao.SearchDAO
    public Object getRecentCalls(final int limit, final int offset, Continuation<? super List<RecentCallsView>> continuation) {
        // call_id != '' also excludes NULL call_id values, as NULL comparisons fail the WHERE
        // clause.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM RecentCallsView\n        WHERE call_id != ''\n        ORDER BY time DESC, search_name ASC, idProfileOrGroup ASC\n        LIMIT ? OFFSET ?", 2);
        // Two placeholders only: limit first, then offset.
        acquire.bindLong(1, limit);
        acquire.bindLong(2, offset);
        final CancellationSignal createCancellationSignal = DBUtil.createCancellationSignal();
        // Suspending, non-transactional read on Room's executor, cancelled through the signal when
        // the caller's coroutine is cancelled.
        return CoroutinesRoom.execute(this.__db, false, createCancellationSignal, new Callable<List<RecentCallsView>>() {
            @Override // java.util.concurrent.Callable
            public List<RecentCallsView> call() throws Exception {
                Cursor query = DBUtil.query(SearchDAO_Impl.this.__db, acquire, false, null);
                List<RecentCallsView> result;
                try {
                    // Twenty names looked up once per call. status, the three times and the three
                    // flags are read without null checks, so those columns are expected to hold
                    // numbers.
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "call_id");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "status");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "time");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "start_time");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "end_time");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "is_incoming");
                    int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "is_group_call");
                    int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "is_voip");
                    int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "idProfileOrGroup");
                    int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "firstNameOrTitle");
                    int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "lastNameOrDescription");
                    int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "phoneBookFirstName");
                    int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "phoneBookLastName");
                    int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "nickname");
                    int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "avatarPath");
                    int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "fileId");
                    int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "search_name");
                    int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(query, "revert_search_name");
                    int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(query, "isLordedex");
                    int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(query, "isDeleted");
                    // An empty list when no call has a non-empty call_id.
                    result = new ArrayList<>(query.getCount());
                    while (query.moveToNext()) {
                        String callId = query.isNull(columnIndexOrThrow) ? null : query.getString(columnIndexOrThrow);
                        int status = query.getInt(columnIndexOrThrow2);
                        // time, start_time and end_time are read as long, so millisecond-scale
                        // values keep their full range.
                        long time = query.getLong(columnIndexOrThrow3);
                        long startTime = query.getLong(columnIndexOrThrow4);
                        long endTime = query.getLong(columnIndexOrThrow5);
                        // Each call flag is stored as an integer, and any non-zero value becomes
                        // true.
                        boolean isIncoming = query.getInt(columnIndexOrThrow6) != 0;
                        boolean isGroupCall = query.getInt(columnIndexOrThrow7) != 0;
                        boolean isVoip = query.getInt(columnIndexOrThrow8) != 0;
                        String idProfileOrGroup = query.isNull(columnIndexOrThrow9) ? null : query.getString(columnIndexOrThrow9);
                        String firstNameOrTitle = query.isNull(columnIndexOrThrow10) ? null : query.getString(columnIndexOrThrow10);
                        String lastNameOrDescription = query.isNull(columnIndexOrThrow11) ? null : query.getString(columnIndexOrThrow11);
                        String phoneBookFirstName = query.isNull(columnIndexOrThrow12) ? null : query.getString(columnIndexOrThrow12);
                        String phoneBookLastName;
                        if (query.isNull(columnIndexOrThrow13)) {
                            phoneBookLastName = null;
                        } else {
                            phoneBookLastName = query.getString(columnIndexOrThrow13);
                        }
                        String nickname = query.isNull(columnIndexOrThrow14) ? null : query.getString(columnIndexOrThrow14);
                        String avatarPath = query.isNull(columnIndexOrThrow15) ? null : query.getString(columnIndexOrThrow15);
                        String fileId = query.isNull(columnIndexOrThrow16) ? null : query.getString(columnIndexOrThrow16);
                        String searchName = query.isNull(columnIndexOrThrow17) ? null : query.getString(columnIndexOrThrow17);
                        String revertSearchName = query.isNull(columnIndexOrThrow18) ? null : query.getString(columnIndexOrThrow18);
                        boolean isLordedex = query.getInt(columnIndexOrThrow19) != 0;
                        boolean isDeleted;
                        // Same rule as the other flags: non-zero reads as true, zero as false.
                        if (query.getInt(columnIndexOrThrow20) != 0) {
                            isDeleted = true;
                        } else {
                            isDeleted = false;
                        }
                        // Unlike the other two constructors, RecentCallsView takes its arguments
                        // in the same order the columns are read, from callId through isDeleted.
                        result.add(new RecentCallsView(callId, status, time, startTime, endTime, isIncoming, isGroupCall, isVoip, idProfileOrGroup, firstNameOrTitle, lastNameOrDescription, phoneBookFirstName, phoneBookLastName, nickname, avatarPath, fileId, searchName, revertSearchName, isLordedex, isDeleted));
                    }
                } finally {
                    // Closed and released on every exit path, including a throw from
                    // getColumnIndexOrThrow.
                    query.close();
                    acquire.release();
                }
                // Returns the page in the SQL order, which the mapping loop preserves because rows
                // are appended in cursor order.
                return result;
            }
        }, continuation);
    }

    /**
     * Search form of recent calls. One text is matched against search_name, revert_search_name and
     * idProfileOrGroup, with the same three-key ordering as the plain list. There is no call_id
     * filter here, so rows with an empty call_id can appear in search results.
     */
    @Override // me.lordedex.core.utils.data.models.db.dao.SearchDAO
    public Object getSearchRecentCallsAndProfiles(final int limit, final int offset, final String searchQuery, Continuation<? super List<RecentCallsView>> continuation) {
        // Five placeholders: three for the search text and two for paging. The count passed to
        // acquire must stay equal to the number of question marks.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM RecentCallsView\n        WHERE search_name LIKE ? OR revert_search_name LIKE ? OR idProfileOrGroup LIKE ?\n        ORDER BY time DESC, search_name ASC, idProfileOrGroup ASC\n        LIMIT ? OFFSET ?", 5);
        // A null search text binds NULL to all three LIKE comparisons, each of which yields NULL,
        // so nothing matches and the page is empty.
        if (searchQuery == null) {
            acquire.bindNull(1);
        } else {
            // Bound unchanged. "%7%" would match any row whose idProfileOrGroup contains 7, while
            // "7" alone matches only the exact value.
            acquire.bindString(1, searchQuery);
        }
        if (searchQuery == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, searchQuery);
        }
        if (searchQuery == null) {
            acquire.bindNull(3);
        } else {
            acquire.bindString(3, searchQuery);
        }
        // Paging positions follow the three search placeholders. Limit 10 with offset 30 returns
        // the fourth page of 10 matches.
        acquire.bindLong(4, limit);
        acquire.bindLong(5, offset);
        final CancellationSignal createCancellationSignal = DBUtil.createCancellationSignal();
        // Hands the read to Room's executor and suspends until the mapped list is ready.
        return CoroutinesRoom.execute(this.__db, false, createCancellationSignal, new Callable<List<RecentCallsView>>() {
            @Override // java.util.concurrent.Callable
            public List<RecentCallsView> call() throws Exception {
                // Cursor opened without an in-memory copy and without the cancellation signal,
                // which only execute receives.
                Cursor query = DBUtil.query(SearchDAO_Impl.this.__db, acquire, false, null);
                List<RecentCallsView> result;
                try {
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "call_id");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "status");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "time");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "start_time");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "end_time");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "is_incoming");
                    int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "is_group_call");
                    int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "is_voip");
                    int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "idProfileOrGroup");
                    int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "firstNameOrTitle");
                    int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "lastNameOrDescription");
                    int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "phoneBookFirstName");
                    int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "phoneBookLastName");
                    int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "nickname");
                    int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "avatarPath");
                    int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "fileId");
                    int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "search_name");
                    int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(query, "revert_search_name");
                    int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(query, "isLordedex");
                    int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(query, "isDeleted");
                    // Sized to this page's match count. A search with no matches yields an empty
                    // list.
                    result = new ArrayList<>(query.getCount());
                    while (query.moveToNext()) {
                        String callId = query.isNull(columnIndexOrThrow) ? null : query.getString(columnIndexOrThrow);
                        int status = query.getInt(columnIndexOrThrow2);
                        long time = query.getLong(columnIndexOrThrow3);
                        long startTime = query.getLong(columnIndexOrThrow4);
                        long endTime = query.getLong(columnIndexOrThrow5);
                        boolean isIncoming = query.getInt(columnIndexOrThrow6) != 0;
                        boolean isGroupCall = query.getInt(columnIndexOrThrow7) != 0;
                        boolean isVoip = query.getInt(columnIndexOrThrow8) != 0;
                        // idProfileOrGroup may be null in the result even though it is searched,
                        // because a NULL column simply fails its LIKE while another column can
                        // still match.
                        String idProfileOrGroup = query.isNull(columnIndexOrThrow9) ? null : query.getString(columnIndexOrThrow9);
                        String firstNameOrTitle = query.isNull(columnIndexOrThrow10) ? null : query.getString(columnIndexOrThrow10);
                        String lastNameOrDescription = query.isNull(columnIndexOrThrow11) ? null : query.getString(columnIndexOrThrow11);
                        String phoneBookFirstName = query.isNull(columnIndexOrThrow12) ? null : query.getString(columnIndexOrThrow12);
                        String phoneBookLastName;
                        if (query.isNull(columnIndexOrThrow13)) {
                            phoneBookLastName = null;
                        } else {
                            phoneBookLastName = query.getString(columnIndexOrThrow13);
                        }
                        String nickname = query.isNull(columnIndexOrThrow14) ? null : query.getString(columnIndexOrThrow14);
                        String avatarPath = query.isNull(columnIndexOrThrow15) ? null : query.getString(columnIndexOrThrow15);
                        String fileId = query.isNull(columnIndexOrThrow16) ? null : query.getString(columnIndexOrThrow16);
                        String searchName = query.isNull(columnIndexOrThrow17) ? null : query.getString(columnIndexOrThrow17);
                        String revertSearchName = query.isNull(columnIndexOrThrow18) ? null : query.getString(columnIndexOrThrow18);
                        boolean isLordedex = query.getInt(columnIndexOrThrow19) != 0;
                        boolean isDeleted;
                        // Non-zero means true, matching how isLordedex and the call flags above
                        // are decoded.
                        if (query.getInt(columnIndexOrThrow20) != 0) {
                            isDeleted = true;
                        } else {
                            isDeleted = false;
                        }
                        // Same positional mapping as the plain recent-calls list, so search
                        // results and plain results carry identical fields.
                        result.add(new RecentCallsView(callId, status, time, startTime, endTime, isIncoming, isGroupCall, isVoip, idProfileOrGroup, firstNameOrTitle, lastNameOrDescription, phoneBookFirstName, phoneBookLastName, nickname, avatarPath, fileId, searchName, revertSearchName, isLordedex, isDeleted));
                    }
                } finally {
                    // Always releases the pooled query, even if building a RecentCallsView throws.
                    query.close();
                    acquire.release();
                }
                // Returned through execute to the suspended caller, in the order set by time,
                // search_name and idProfileOrGroup.
                return result;
            }
        }, continuation);
    }
}
