/*
 * A Hilt view model for the recommended feed that forwards almost all of its injected dependencies
 * to BaseFeedViewModel and keeps only the recommendations use case for itself. Paging requests
 * from the base class come back through fetchFeedPage, which hands the query to the base class's
 * feedRepository. Screens reach the recommendations stream through getRecommendedFeedFlow, which
 * passes through a private helper to a lazily built Flow. Because that Flow is created once, every
 * caller on the same view model instance receives the same Flow object.
 */
package me.lordedex.feature.chats.presentation.feed.recommended_feed

import ads.NativeAdPool
import androidx.paging.PagingData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import cache.CacheInteractor
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuItemFactory as ChannelPopupMenuItemFactory
import feedbase.BaseFeedViewModel
import gif.GifRepository
import kotlinx.coroutines.flow.Flow
import me.lordedex.core.utils.data.models.server.ServerMessage
import mediator.ChannelMessagesMediator as Mediator
import network.NetworkMonitor
import me.lordedex.core.utils.ui.dialog.popup.PopupMenuItemFactory
import javax.inject.Provider as MediatorProvider
import repository.ChannelRepository
import repository.FeedRepository
import repository.MessageRepository
import repository.ProfileRepository
import repository.StickerRepository
import resources.ResourceManager
import usecase.DownloadMediaUseCase
import usecase.OwnerUseCase
import usecase.RecommendationsUseCase
import utils.DateUtils
import utils.ShareOutUtils
import version.VersionUtils
import xmpp.XmppStatusProvider

/**
 * Only userFeedRecommendationsUseCase becomes a property of this class. Every other constructor
 * argument is passed by name straight into BaseFeedViewModel, so adding a dependency to the base
 * means adding it in both places here.
 */
@HiltViewModel
class RecommendedFeedViewModel @Inject constructor(
    xmppStatusProvider: XmppStatusProvider,
    networkMonitor: NetworkMonitor,
    stickerInteractor: StickerRepository,
    cacheInteractor: CacheInteractor,
    feedRepository: FeedRepository,
    channelRepository: ChannelRepository,
    chatRepository: MessageRepository,
    profileRepository: ProfileRepository,
    gifRepository: GifRepository,
    resourceManager: ResourceManager,
    dateUtils: DateUtils,
    versionUtils: VersionUtils,
    shareOutUtils: ShareOutUtils,
    mediatorProvider: MediatorProvider<Mediator>,
    popupMenuItemFactory: PopupMenuItemFactory,
    channelPopupMenuItemFactory: ChannelPopupMenuItemFactory,
    downloadMediaUseCase: DownloadMediaUseCase,
    private val userFeedRecommendationsUseCase: RecommendationsUseCase,
    ownerUseCase: OwnerUseCase,
    nativeAdPool: NativeAdPool
) : BaseFeedViewModel(
    xmppStatusProvider = xmppStatusProvider,
    networkMonitor = networkMonitor,
    feedRepository = feedRepository,
    cacheInteractor = cacheInteractor,
    popupMenuItemFactory = popupMenuItemFactory,
    channelRepository = channelRepository,
    stickerInteractor = stickerInteractor,
    chatRepository = chatRepository,
    profileRepository = profileRepository,
    gifRepository = gifRepository,
    resourceManager = resourceManager,
    dateUtils = dateUtils,
    versionUtils = versionUtils,
    shareOutUtils = shareOutUtils,
    mediatorProvider = mediatorProvider,
    channelPopupMenuItemFactory = channelPopupMenuItemFactory,
    downloadMediaUseCase = downloadMediaUseCase,
    ownerUseCase = ownerUseCase,
    nativeAdPool = nativeAdPool
) {
    // The default synchronized lazy calls flow() on the use case at most once per view model.
    // Later reads return the stored Flow instead of asking the use case again.
    private val recommendedFlowLazy: Flow<Unit> by lazy {
        userFeedRecommendationsUseCase
            .flow()
    }

    private fun getFeedFlow(): Flow<Unit> {
        return recommendedFlowLazy
    }

    // The search or filter text goes to feedRepository.fetchPage unchanged. For example, the
    // search screen's typed text arrives here through the base class's paging.
    override fun fetchFeedPage(query: String): Flow<PagingData<ServerMessage>> {
        return feedRepository.fetchPage(query)
    }

    // This is the public entry point, and it always returns the single lazily created
    // recommendations Flow.
    fun getRecommendedFeedFlow(): Flow<Unit> {
        return getFeedFlow()
    }
}
