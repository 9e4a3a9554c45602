package chatdata

import javax.inject.Inject
import me.lordedex.core.utils.data.models.adapter.user_search.DisplayableUserSearchItem
import me.lordedex.core.utils.data.models.adapter.user_search.SearchContactItem
import me.lordedex.core.utils.data.models.adapter.user_search.SearchRecentCallItem
import me.lordedex.core.utils.data.models.db.LordedexDB
import me.lordedex.core_utils.data.models.adapter.user_search.SearchConversationItem
import me.lordedex.feature.chats.presentation.users_search.UserSearchType

/**
 * The people search's rows of one page: the stored chats, contacts or recent calls, by name, made
 * into search items. A query keeps the rows whose shown name contains it (the database holds no
 * full-text index for these views).
 */
class ChatItemFactory @Inject constructor(private val database: LordedexDB) {

    suspend fun page(type: UserSearchType, query: String, offset: Int, limit: Int): List<DisplayableUserSearchItem> {
        val search = database.searchDAO()
        val all: suspend (Int, Int) -> List<DisplayableUserSearchItem> = when (type) {
            UserSearchType.CHATS -> { l, o -> search.getConversations(l, o).map { SearchConversationItem.fromConversationView(it) } }
            UserSearchType.CONTACTS -> { l, o -> search.getContactsSortedByNameASC(l, o, false).map { SearchContactItem.fromContactView(it, false) } }
            UserSearchType.RECENT_CALLS -> { l, o -> search.getRecentCalls(l, o).map { SearchRecentCallItem.fromRecentCallsView(it) } }
        }
        val text = query.trim()
        if (text.isEmpty()) return all(limit, offset)
        return all(Int.MAX_VALUE, 0)
            .filter { it.displayName.contains(text, ignoreCase = true) }
            .drop(offset)
            .take(limit)
    }
}
