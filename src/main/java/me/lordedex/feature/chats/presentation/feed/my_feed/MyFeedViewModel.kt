/*
 * Extends the shared feed view model for the user's own feed. It passes every dependency to
 * BaseFeedViewModel, keeps only the channel repository for itself, and runs message search through
 * the inherited search source. It also offers a signal that fires after channel changes settle.
 * Callers collect feedChangedFlow to learn when to refresh the feed, without getting the count
 * itself.
 */
package me.lordedex.feature.chats.presentation.feed.my_feed

import ads.NativeAdPool
import androidx.paging.PagingData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import cache.CacheInteractor
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuItemFactory as ChannelPopupMenuItemFactory
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuItemFactory
import feedbase.BaseFeedViewModel
import gif.GifRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import me.lordedex.core.utils.data.models.server.ServerMessage
import mediator.ChannelMessagesMediator as Mediator
import network.NetworkMonitor
import javax.inject.Provider as InstanceProvider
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

@HiltViewModel
class MyFeedViewModel @Inject constructor(
    xmppStatusProvider: XmppStatusProvider,
    networkMonitor: NetworkMonitor,
    stickerInteractor: StickerRepository,
    cacheInteractor: CacheInteractor,
    feedRepository: FeedRepository,
    private val channelRepositoryImpl: ChannelRepository,
    chatRepository: MessageRepository,
    profileRepository: ProfileRepository,
    gifRepository: GifRepository,
    resourceManager: ResourceManager,
    dateUtils: DateUtils,
    versionUtils: VersionUtils,
    shareOutUtils: ShareOutUtils,
    mediatorProvider: InstanceProvider<Mediator>,
    popupMenuItemFactory: PopupMenuItemFactory,
    channelPopupMenuItemFactory: ChannelPopupMenuItemFactory,
    downloadMediaUseCase: DownloadMediaUseCase,
    ownerUseCase: OwnerUseCase,
    nativeAdPool: NativeAdPool
) : BaseFeedViewModel(
    xmppStatusProvider = xmppStatusProvider,
    networkMonitor = networkMonitor,
    feedRepository = feedRepository,
    cacheInteractor = cacheInteractor,
    popupMenuItemFactory = popupMenuItemFactory,
    channelRepository = channelRepositoryImpl,
    stickerInteractor = stickerInteractor,
    chatRepository = chatRepository,
    gifRepository = gifRepository,
    profileRepository = profileRepository,
    resourceManager = resourceManager,
    dateUtils = dateUtils,
    shareOutUtils = shareOutUtils,
    versionUtils = versionUtils,
    mediatorProvider = mediatorProvider,
    channelPopupMenuItemFactory = channelPopupMenuItemFactory,
    downloadMediaUseCase = downloadMediaUseCase,
    ownerUseCase = ownerUseCase,
    nativeAdPool = nativeAdPool
) {

    override fun searchMessages(query: String?): Flow<PagingData<ServerMessage>> {
        // A null query is passed on unchanged; how it is handled is left to messageSearchSource.
        return messageSearchSource.search(query)
    }

    // Skips the initial count and emits once changes settle
    private val changedFeed by lazy {
        // The count is mapped to Unit so collectors learn only that a change happened. With the
        // 1000 ms debounce, changes at 0, 300 and 600 ms after the first emission give a single
        // Unit near 1600 ms.
        channelRepositoryImpl.observeChangedCount()
            .map { }
            .drop(1)
            .debounce(1000)
    }

    // Returns the same lazily built flow each time, and each collector runs its own drop and
    // debounce.
    val feedChangedFlow: Flow<Unit>
        get() = changedFeed


}
