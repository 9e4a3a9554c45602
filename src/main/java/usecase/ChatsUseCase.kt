package usecase

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.sqlite.db.SimpleSQLiteQuery
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import me.lordedex.core.utils.data.models.db.LordedexDB
import me.lordedex.core.utils.data.models.db.conversations.ConversationPagingView

/**
 * The chats list: conversations of the Room database, pinned first, then the latest first.
 */
class ChatsUseCase @Inject constructor(private val database: LordedexDB) {

    fun getChats(): Flow<PagingData<ConversationPagingView>> =
        Pager(PagingConfig(pageSize = PAGE_SIZE)) {
            database.conversationDAO().getConversationsSourceSortedByUpdateTime(SimpleSQLiteQuery(CHATS_QUERY))
        }.flow

    private companion object {
        const val PAGE_SIZE = 30
        const val CHATS_QUERY = "SELECT * FROM ConversationPagingView ORDER BY isPinned DESC, lastUpdateDate DESC"
    }
}
