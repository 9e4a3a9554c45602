package feedbase

import ads.NativeAdPool
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import cache.CacheInteractor
import gif.GifRepository
import javax.inject.Provider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import me.lordedex.core.utils.data.models.server.ServerMessage
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuItemFactory
import mediator.ChannelMessagesMediator
import network.NetworkMonitor
import repository.ChannelRepository
import repository.FeedRepository
import repository.MessageRepository
import repository.ProfileRepository
import repository.StickerRepository
import resources.ResourceManager
import usecase.DownloadMediaUseCase
import usecase.OwnerUseCase
import utils.DateUtils
import utils.ShareOutUtils
import version.VersionUtils
import xmpp.XmppStatusProvider

/**
 * A feed (my feed, the recommended one): its posts and its search, the channels whose name and the
 * posts whose text contains the query; no query, no results. Of what the feeds hand it, only the feed repository is read.
 */
abstract class BaseFeedViewModel(
    xmppStatusProvider: XmppStatusProvider,
    networkMonitor: NetworkMonitor,
    protected val feedRepository: FeedRepository,
    cacheInteractor: CacheInteractor,
    popupMenuItemFactory: PopupMenuItemFactory,
    channelRepository: ChannelRepository,
    stickerInteractor: StickerRepository,
    chatRepository: MessageRepository,
    gifRepository: GifRepository,
    profileRepository: ProfileRepository,
    resourceManager: ResourceManager,
    dateUtils: DateUtils,
    shareOutUtils: ShareOutUtils,
    versionUtils: VersionUtils,
    mediatorProvider: Provider<ChannelMessagesMediator>,
    channelPopupMenuItemFactory: PopupMenuItemFactory,
    downloadMediaUseCase: DownloadMediaUseCase,
    ownerUseCase: OwnerUseCase,
    nativeAdPool: NativeAdPool,
) : ViewModel() {

    protected val messageSearchSource = MessageSearchSource(feedRepository)
    private val query = MutableStateFlow("")

    val hasQuery: Boolean get() = query.value.isNotEmpty()

    val results: Flow<PagingData<ServerMessage>> = query.flatMapLatest { text ->
        if (text.isEmpty()) flowOf(PagingData.empty()) else searchMessages(text)
    }.cachedIn(viewModelScope)

    fun setSearchQuery(text: String?) {
        query.value = text.orEmpty().trim()
    }

    /** The feed's posts whose text contains the query (all for an empty one), the channels named by a query first: the followed channels' unless the feed is another. */
    open fun fetchFeedPage(query: String): Flow<PagingData<ServerMessage>> = messageSearchSource.search(query)

    /** The posts the search finds: the feed's own. */
    open fun searchMessages(query: String?): Flow<PagingData<ServerMessage>> = fetchFeedPage(query.orEmpty())

    /** The search over the posts of the channels the user follows. */
    class MessageSearchSource(private val feedRepository: FeedRepository) {
        fun search(query: String?): Flow<PagingData<ServerMessage>> = feedRepository.fetchMyFeedPage(query.orEmpty())
    }
}
