/*
 * Backs the subscribed-channels tab by exposing a paged flow of channel items from the channel
 * repository, a UI state LiveData, and one-shot mute and dialog events. Swipe actions enter
 * through onSwipeAction: pin toggles right away, mute works out the channel's current mute option
 * and posts it, and delete stores the channel in pendingChannel and posts a confirmation dialog.
 * onDialogResult later reads pendingChannel to leave or delete, so a delete swipe must come before
 * the dialog result for either action to run. Repository work runs on Dispatchers.IO inside
 * viewModelScope.
 */
package me.lordedex.feature.chats.presentation.channels.subscribed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.map
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.models.adapter.SwipeAction
import me.lordedex.core.utils.data.models.db.channels.ChannelEntity
import me.lordedex.core.utils.ui.base.DialogResult
import me.lordedex.core.utils.ui.base.ViewState as Ui
import me.lordedex.core.utils.ui.dialog.mute.MuteOption
import dialogs.DialogData
import dialog.DialogTypes.Type as DialogMode
import logging.Logger
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import base.XmppBaseViewModel
import base.XmppStatusProvider
import resources.ResourceManager
import resources.StringResources
import channelstate.ChannelsUiState as UiState
import repository.ChannelRepository
import repository.MessageRepository
import items.ChannelItem

@HiltViewModel
class TabChannelsViewModel @Inject constructor(
    xmppStatusProvider: XmppStatusProvider,
    private val resourceManager: ResourceManager,
    private val channelRepository: ChannelRepository,
    private val chatRepository: MessageRepository
) : XmppBaseViewModel<Ui>(xmppStatusProvider) {

    /**
     * Given a value in the init block, which is what lets requireUiState use a non-null assertion.
     */
    private val uiLiveData: MutableLiveData<UiState> = MutableLiveData<UiState>()

    /**
     * Carries the mute option and channel id that muteChannel works out; it is wrapped in Event
     * and posted from a coroutine.
     */
    private val _muteEvents: MutableLiveData<Event<Pair<MuteOption, String>>> =
        MutableLiveData<Event<Pair<MuteOption, String>>>()

    val muteEvents: LiveData<Event<Pair<MuteOption, String>>> =
        _muteEvents

    private val _dialogEvents: MutableLiveData<Event<DialogData>> =
        MutableLiveData<Event<DialogData>>()

    val dialogEvents: LiveData<Event<DialogData>> =
        _dialogEvents

    /**
     * Set by onDeleteSwipe and read by leaveChannel and deleteChannel; it is not cleared after a
     * dialog result, so a later result acts on the last channel that was swiped.
     */
    private var pendingChannel: ChannelEntity? =
        null

    val uiState: LiveData<UiState> =
        uiLiveData

    /**
     * Built while the object is constructed, so createPager's cachedIn is tied to this view
     * model's scope from the start.
     */
    val pagingFlow: Flow<PagingData<ChannelItem>> =
        createPager()

    init {

        uiLiveData.value =
            UiState()
    }

    private fun createPager(): Flow<PagingData<ChannelItem>> {

        // Twenty items per page with placeholders off, so the list holds only items that have
        // loaded.
        val pagingConfig =
            PagingConfig(
                pageSize = 20,
                enablePlaceholders = false
            )

        // The factory lambda asks the repository for a new PagingSource on each invalidation, each
        // entity page is mapped to ChannelItem, and cachedIn keeps the loaded pages in
        // viewModelScope so new collectors reuse them.
        return Pager(
            config = pagingConfig,
            pagingSourceFactory = {

                channelRepository.pagingSource()
            },
            initialKey = null
        ).flow.map { source: PagingData<ChannelEntity> ->

            source.map(
                channelRepository::mapChannelEntity
            )
        }.cachedIn(viewModelScope)
            .flowOn(Dispatchers.IO)

    }

    override fun onCleared() {

        pendingChannel =
            null

        super.onCleared()
    }

    /**
     * Logs the given text, then copies the state with errorContent set to null; the argument is
     * only logged and not stored.
     */
    fun onError(errorContent: String) {

        Logger.debug(
            "-> args: errorContent: ".plus(errorContent)
        )

        val uiState: UiState =
            requireUiState()

        val updatedUiState: UiState = uiState.copy(
            errorContent = null
        )

        uiLiveData.value = updatedUiState
    }

    fun onMuteChosen(muteOrdinal: Int, channelID: String) {

        Logger.debug(
            "-> args: muteOrdinal: ".plus(muteOrdinal)
                .plus(", channelID: ")
                .plus(channelID)
        )

        // The message repository is updated first, with the current time as the mute timestamp;
        // countMuteForNow later subtracts that timestamp to judge whether the mute is still
        // active.
        viewModelScope.launch(Dispatchers.IO) {

            val result =
                runCatching {

                    chatRepository.setMuteAt(channelID, muteOrdinal, System.currentTimeMillis())
                }

            // A failure is only logged; the channel repository is left unchanged, so its mute
            // value stays as it was.
            result.exceptionOrNull()?.let {

                logMessage(it.localizedMessage)
            }

            // The channel repository's mute value is written only after the first write succeeds.
            if (result.isSuccess) channelRepository.setMute(
                muteOrdinal,
                channelID
            )

        }

    }

    fun onSwipeAction(swipeAction: SwipeAction, channelEntity: ChannelEntity) {

        when (swipeAction) {

            // Pin acts at once, mute fetches the current option for the UI, delete goes through a
            // confirmation dialog; any other action is only logged.
            SwipeAction.PIN -> pinChannel(channelEntity)
            SwipeAction.MUTE -> muteChannel(channelEntity)
            SwipeAction.DELETE -> onDeleteSwipe(channelEntity)
            else -> Logger.debug(
                "-> implement swipe action: ".plus(swipeAction)
                    .plus(" here")
            )
        }
    }

    private fun muteChannel(channelEntity: ChannelEntity) {

        Logger.info(
            "-> args: channelEntity: ".plus(channelEntity)
        )

        // Reads and any reset run on IO, then the result is posted with postValue.
        viewModelScope.launch {

            val muteValue: MuteOption =
                withContext(Dispatchers.IO) {
                    countMuteForNow(channelEntity)
                }

            val pairInfo: Pair<MuteOption, String> =
                muteValue to channelEntity.channelId

            val data: Event<Pair<MuteOption, String>> =
                Event(pairInfo)

            _muteEvents.postValue(data)
        }
    }

    // Returns the current mute option, resetting it to NOT_MUTED once it is no longer active.
    private suspend fun countMuteForNow(entity: ChannelEntity): MuteOption {

        // Worked example: with muteTS 1,000 and the clock at 61,000, diff is 60,000 ms, and
        // isMuteActive judges that age against the stored mute option.
        val muteTS: Long =
            entity.muteTS

        val diff: Long =
            System.currentTimeMillis() - muteTS

        val muteValue: MuteOption =
            entity.muteValue

        val muteActive: Boolean =
            MuteOption.isMuteActive(
                muteValue,
                diff
            )

        Logger.debug(
            "-> args: muteValue: ".plus(muteValue)
                .plus(", muteTS: ")
                .plus(muteTS)
                .plus(" diff: ")
                .plus(diff)
                .plus(" active: ")
                .plus(muteActive)
        )

        // An expired mute is written back as NOT_MUTED, so the stored value and the option sent to
        // the UI agree.
        return if (muteActive) muteValue
        else {

            channelRepository.setMute(
                mute = MuteOption.NOT_MUTED.ordinal,
                channelID = entity.channelId
            )

            MuteOption.NOT_MUTED
        }
    }

    fun onDialogResult(dialogResult: DialogResult) {

        Logger.debug(
            "-> args: dialogResult: ".plus(dialogResult)
        )

        // Only confirmed LEAVE_CHANNEL and DELETE_CHANNEL results act; a declined result does
        // nothing, and an unknown id is logged as an error.
        when (dialogResult.id) {

            DialogMode.LEAVE_CHANNEL -> {

                Logger.debug(
                    "-> mode: LEAVE_CHANNEL isConfirmed: "
                        .plus(dialogResult.isConfirmed)
                )

                if (dialogResult.isConfirmed) {
                    leaveChannel()
                }
            }

            DialogMode.DELETE_CHANNEL -> {

                Logger.debug(
                    "-> mode: DELETE_CHANNEL isConfirmed: "
                        .plus(dialogResult.isConfirmed)
                )

                if (dialogResult.isConfirmed) {
                    deleteChannel()
                }
            }

            else -> {
                Logger.error(
                    "-> implement here: "
                        .plus(dialogResult.id)
                        .plus(" - now do nothing")
                )
            }
        }
    }

    /**
     * The channel id is passed both to leaveChannel and as channelName; the two calls run in order
     * in one coroutine, so the subscription flag changes only after leaveChannel returns without
     * throwing.
     */
    private fun leaveChannel() {

        pendingChannel?.let {

            Logger.debug(
                "-> try to leave channel: ".plus(it)
            )

            viewModelScope.launch(Dispatchers.IO) {

                channelRepository.leaveChannel(it.channelId)
                channelRepository.updateSubscription(
                    channelName = it.channelId,
                    isSubscribed = false
                )
            }

        } ?: Logger.warn(
            "-> here swiped channel is null - do nothing"
        )
    }

    /**
     * Same order as leaveChannel, but it calls deleteChannel; with no pending channel it only logs
     * a warning.
     */
    private fun deleteChannel() {

        pendingChannel?.let {

            Logger.debug(
                "-> try to delete channel: ".plus(it)
            )

            viewModelScope.launch(Dispatchers.IO) {

                channelRepository.deleteChannel(it.channelId)
                channelRepository.updateSubscription(
                    channelName = it.channelId,
                    isSubscribed = false
                )
            }

        } ?: Logger.warn(
            "-> here swiped channel is null - do nothing"
        )
    }

    /**
     * Launches on the view model scope and switches to IO for the repository call, passing the
     * whole entity as it was when swiped.
     */
    private fun pinChannel(channelEntity: ChannelEntity) {

        Logger.info(
            "-> args: channelEntity: ".plus(channelEntity)
        )

        viewModelScope.launch {

            withContext(Dispatchers.IO) {

                channelRepository.togglePin(channelEntity)
            }
        }
    }

    private fun onDeleteSwipe(channelEntity: ChannelEntity) {

        Logger.info(
            "-> args: channelEntity: ".plus(channelEntity)
        )

        // Stored before any dialog is shown so the later dialog result can find the channel.
        pendingChannel =
            channelEntity

        // canDelete chooses between the delete dialog and the leave dialog; both paths end in the
        // same onDialogResult.
        if (channelEntity.canDelete()) {
            showDeleteDialog()
        } else {
            showLeaveDialog()
        }
    }

    private fun showDeleteDialog() {

        // The dialog id lets onDialogResult route the answer; there is no message, and the button
        // labels are the same as in the leave dialog.
        val dialogData =
            DialogData(
                id =
                    DialogMode.DELETE_CHANNEL,
                title =
                    resourceManager.getString(
                        StringResources.deleteChannelTitle
                    ),
                message =
                    null,
                positiveText =
                    resourceManager.getString(
                        StringResources.dialogButtonLeft
                    ),
                negativeText =
                    resourceManager.getString(
                        StringResources.dialogButtonRight
                    )
            )

        val dialogEvent =
            Event(dialogData)

        _dialogEvents.postValue(dialogEvent)
    }

    private fun showLeaveDialog() {

        val dialogData =
            DialogData(
                id =
                    DialogMode.LEAVE_CHANNEL,
                title =
                    resourceManager.getString(
                        StringResources.leaveChannelTitle
                    ),
                message =
                    null,
                positiveText =
                    resourceManager.getString(
                        StringResources.dialogButtonLeft
                    ),
                negativeText =
                    resourceManager.getString(
                        StringResources.dialogButtonRight
                    )
            )

        val dialogEvent =
            Event(dialogData)

        _dialogEvents.postValue(dialogEvent)
    }

    private fun logMessage(message: String?) {

        Logger.debug(
            "-> args: message: ".plus(message)
        )
    }

    /**
     * Throws if the value is null, which the init block rules out once construction has finished.
     */
    private fun requireUiState(): UiState {

        return uiLiveData.value!!
    }
}
