/*
 * Paged suspend queries (LIMIT/OFFSET) over contacts, conversations and recent calls, each in a
 * plain listing form and a substring-search form. Contacts come from p_contacts without blocked
 * rows and, unless asked, without hidden rows. Conversations are represented by their latest
 * message, and recent calls are grouped to one row per address. The search forms wrap searchString
 * in '%' on both sides, so it matches anywhere in a column, and any '%' or '_' typed by the user
 * acts as a LIKE wildcard.
 */
package me.lordedex.core_utils.data.models.db.dao

import androidx.room.Dao
import androidx.room.Query
import me.lordedex.core_utils.data.models.db.user_search.ContactView
import me.lordedex.core_utils.data.models.db.user_search.ConversationView
import me.lordedex.core_utils.data.models.db.user_search.RecentCallsView

@Dao
abstract class SearchDAO {

    /**
     * Room binds the Boolean as 1 or 0, so true also returns hidden contacts. Empty name columns
     * become NULL through the CASE keys and sort after named rows under DESC. Example: limit 20
     * with offset 40 returns the 41st to 60th contacts in this order.
     */
    @Query("SELECT * FROM p_contacts WHERE p_contacts.blocked_state = 0 AND (hidden_state = 0 OR :showHiddenProfiles = 1) GROUP BY id HAVING MAX(phoneBookID) ORDER BY CASE WHEN phoneBookFirstName != '' THEN phoneBookFirstName END DESC, CASE WHEN firstName != '' THEN firstName END DESC, CASE WHEN nickname != '' THEN nickname END ASC, CASE WHEN lastName != '' THEN lastName END DESC LIMIT :limit OFFSET :offset")
    abstract suspend fun getContactsSortedByNameASC(limit: Int, offset: Int, showHiddenProfiles : Boolean): List<ContactView>

    /**
     * Same filters, grouping and order as getContactsSortedByNameASC. A contact also has to
     * contain searchString in at least one of the listed columns.
     */
    @Query("SELECT * FROM p_contacts WHERE (p_contacts.blocked_state = 0) AND (hidden_state = 0 OR :showHiddenProfiles = 1) AND (p_contacts.firstName LIKE '%' || :searchString || '%' OR p_contacts.lastName LIKE '%' || :searchString || '%' OR p_contacts.phoneBookFirstName LIKE '%' || :searchString || '%' OR p_contacts.phoneBookLastName LIKE '%' || :searchString || '%' OR p_contacts.nickname LIKE '%' || :searchString || '%' OR p_contacts.userid LIKE '%' || :searchString || '%' OR p_numbers.numberE164 LIKE '%' || :searchString || '%' OR p_numbers.numberRegistered LIKE '%' || :searchString || '%') GROUP BY id HAVING MAX(phoneBookID) ORDER BY CASE WHEN phoneBookFirstName != '' THEN phoneBookFirstName END DESC, CASE WHEN firstName != '' THEN firstName END DESC, CASE WHEN nickname != '' THEN nickname END ASC, CASE WHEN lastName != '' THEN lastName END DESC LIMIT :limit OFFSET :offset")
    abstract suspend fun getSearchContactsSortedByNameASC(limit: Int, offset: Int, showHiddenProfiles : Boolean, searchString : String): List<ContactView>

    /**
     * The subquery finds each conversation's newest created_locally, and joining back on it keeps
     * only that message. Two messages sharing the newest timestamp both appear. The WHERE on
     * isVisible also drops messages with no conversation row, because a NULL isVisible is not 1.
     */
    @Query("""
        SELECT m1.* FROM message m1
        INNER JOIN (
            SELECT conversationCoId, MAX(created_locally) AS messageTime
            FROM message
            GROUP BY conversationCoId
        ) m2 ON m1.conversationCoId = m2.conversationCoId
        AND m1.created_locally = m2.messageTime
        LEFT JOIN messaging_conversations ON m1.conversationCoId = messaging_conversations._id
        WHERE messaging_conversations.isVisible = 1
        ORDER BY m1.created_locally DESC
        LIMIT :limit OFFSET :offset
    """)
    abstract suspend fun getConversations(limit: Int, offset: Int): List<ConversationView>

    /**
     * disabled = 0 inside the subquery makes the newest non-disabled message represent each
     * conversation. The text filter checks oppositeInfo, groupTitle, conversation_target and
     * oppositeUserId.
     */
    @Query("""SELECT * FROM message m1 
        INNER JOIN (
            SELECT conversationCoId, MAX(created_locally) AS messageTime
            FROM message
            WHERE disabled = 0
            GROUP BY conversationCoId
        ) m2 ON m1.conversationCoId = m2.conversationCoId
        AND m1.created_locally = m2.messageTime 
        LEFT JOIN messaging_conversations ON m1.conversationCoId = messaging_conversations._id
        WHERE messaging_conversations.isVisible = 1 AND disabled = 0 AND (m1.oppositeInfo LIKE '%' || :searchString || '%' OR m1.groupTitle LIKE '%' || :searchString || '%' OR m1.conversation_target LIKE '%' || :searchString || '%' OR m1.oppositeUserId LIKE '%' || :searchString || '%') ORDER BY m1.created_locally DESC LIMIT :limit OFFSET :offset
    """)
    abstract suspend fun getSearchConversationsAndProfiles(limit: Int, offset: Int, searchString : String): List<ConversationView>

    /**
     * Returns one row per address, newest first. HAVING drops groups whose MAX(date) is 0 or NULL.
     */
    @Query("""
        SELECT * FROM recent_calls 
        GROUP BY address HAVING MAX(date) 
        ORDER BY date DESC LIMIT :limit OFFSET :offset
        """
    )
    /**
     * With a bare MAX, SQLite takes the other columns from the row holding the maximum date, so
     * each address shows its newest call.
     */
    abstract suspend fun getRecentCalls(limit: Int, offset: Int): List<RecentCallsView>

    @Query("""
        SELECT * FROM recent_calls 
        LEFT JOIN p_contacts ON recent_calls.address = p_contacts.userid 
        WHERE p_contacts.firstName LIKE '%' || :searchString || '%'
        OR p_contacts.lastName LIKE '%' || :searchString || '%'
        OR p_contacts.phoneBookFirstName LIKE '%' || :searchString || '%'
        OR p_contacts.phoneBookLastName LIKE '%' || :searchString || '%'
        OR p_contacts.nickname LIKE '%' || :searchString || '%'
        OR p_contacts.userid LIKE '%' || :searchString || '%'
        OR recent_calls.address LIKE '%' || :searchString || '%'
        GROUP BY address HAVING MAX(date) 
        ORDER BY date DESC LIMIT :limit OFFSET :offset
    """)
    /**
     * The LEFT JOIN keeps calls whose address has no contact, and those can still match through
     * the address column itself.
     */
    abstract suspend fun getSearchRecentCallsAndProfiles(limit: Int, offset: Int, searchString: String) : List<RecentCallsView>
}
