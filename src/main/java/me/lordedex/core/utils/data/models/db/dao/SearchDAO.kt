/*
 * Runs paged, name-sorted lookups over three database views: contacts, conversations and recent
 * calls. Each view has a plain listing query and a full-text variant. The full-text variant joins
 * the view to its FTS table on bare_jid and keeps rows that match the query string. Callers page
 * by passing limit and offset, and rows are ordered by lowercased name, so case does not affect
 * order.
 */
package me.lordedex.core.utils.data.models.db.dao

import androidx.room.Dao
import androidx.room.Query
import me.lordedex.core.utils.data.models.db.user_search.ContactView
import me.lordedex.core.utils.data.models.db.user_search.ConversationView
import me.lordedex.core.utils.data.models.db.user_search.RecentCallsView

@Dao
abstract class SearchDAO {

    // region contacts

    @Query(
        "SELECT * FROM ${ContactView.TABLE_NAME_VIEW} " +
                "WHERE (:isOnlyPinngled = 0 OR is_pinned_wired = 1) " +
                "ORDER BY lower(name) ASC " +
                "LIMIT :limit OFFSET :offset"
    )
    /**
     * isOnlyPinngled is bound as 0 or 1. False lets every row through, and true keeps only rows
     * with is_pinned_wired = 1. With limit 20 and offset 40, the call returns the 41st to 60th
     * rows in name order.
     */
    abstract suspend fun getContactsSortedByNameASC(limit: Int, offset: Int, isOnlyPinngled: Boolean): List<ContactView>

    // query is matched against the full-text index
    @Query(
        "SELECT t.* FROM ${ContactView.TABLE_NAME_VIEW} as t " +
                "JOIN ${ContactView.TABLE_NAME_FTS} as table_fts " +
                "ON (t.bare_jid = table_fts.bare_jid) " +
                "WHERE table_fts MATCH :query " +
                "AND (:isOnlyPinngled = 0 OR t.is_pinned_wired = 1) " +
                "ORDER BY lower(t.name) ASC " +
                "LIMIT :limit OFFSET :offset"
    )
    /**
     * The pinned filter applies alongside the match, so limit and offset count only rows that pass
     * both. Matching against the FTS table name searches all of its indexed columns.
     */
    abstract suspend fun getSearchContactsSortedByNameASC(limit: Int, offset: Int, isOnlyPinngled: Boolean, query: String): List<ContactView>

    // endregion contacts

    // region conversations

    @Query(
        "SELECT * FROM ${ConversationView.TABLE_NAME_VIEW} " +
                "ORDER BY lower(name) ASC " +
                "LIMIT :limit OFFSET :offset"
    )
    /**
     * There is no pinned filter here, so each call returns a slice of all conversation rows.
     */
    abstract suspend fun getConversations(limit: Int, offset: Int): List<ConversationView>

    // query is matched against the full-text index
    @Query(
        "SELECT t.* FROM ${ConversationView.TABLE_NAME_VIEW} as t " +
                "JOIN ${ConversationView.TABLE_NAME_FTS} as table_fts " +
                "ON (t.bare_jid = table_fts.bare_jid) " +
                "WHERE table_fts MATCH :query " +
                "ORDER BY lower(t.name) ASC " +
                "LIMIT :limit OFFSET :offset"
    )
    /**
     * Offsets count only matching rows, so an offset reached through getConversations does not
     * carry over to this query.
     */
    abstract suspend fun getSearchConversationsAndProfiles(limit: Int, offset: Int, query: String): List<ConversationView>

    // endregion conversations

    // region recentCalls

    @Query(
        "SELECT * FROM ${RecentCallsView.TABLE_NAME_VIEW} " +
                "ORDER BY lower(name) ASC " +
                "LIMIT :limit OFFSET :offset"
    )
    /**
     * Rows are ordered alphabetically by name, not by when the call happened.
     */
    abstract suspend fun getRecentCalls(limit: Int, offset: Int): List<RecentCallsView>

    // query is matched against the full-text index
    @Query(
        "SELECT t.* FROM ${RecentCallsView.TABLE_NAME_VIEW} as t " +
                "JOIN ${RecentCallsView.TABLE_NAME_FTS} as table_fts " +
                "ON (t.bare_jid = table_fts.bare_jid) " +
                "WHERE table_fts MATCH :query " +
                "ORDER BY lower(t.name) ASC " +
                "LIMIT :limit OFFSET :offset"
    )
    /**
     * Uses the same bare_jid join and full-text match as the other two search queries, over the
     * recent-calls view.
     */
    abstract suspend fun getSearchRecentCallsAndProfiles(limit: Int, offset: Int, query: String): List<RecentCallsView>

    // endregion recentCalls
}
