/*
 * Backs a chats list screen: it exposes a paged chat stream, a LiveData UI state seeded as
 * loading, a scroll-to-top event, and one-shot view effects through a conflated channel. Swipe
 * actions go to pin, mute or delete handlers that call the message repository from viewModelScope
 * coroutines. Mute reads the stored option before emitting a mute dialog. Delete stores
 * pendingDeleteId and emits a confirmation dialog, and removal only happens when onDialogResult
 * later reports a confirmed DELETE_CHAT.
 */
package me.lordedex.feature.chats.presentation.conversations

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.cachedIn
import base.XmppStatusProvider
import dagger.hilt.android.lifecycle.HiltViewModel
import dialog.DialogTypes.Type as DialogMode
import dialogs.DialogData
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import logging.Logger
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.models.adapter.SwipeAction
import me.lordedex.core.utils.ui.base.BaseViewModel
import me.lordedex.core.utils.ui.base.DialogResult
import me.lordedex.core.utils.ui.base.ViewState
import me.lordedex.core.utils.ui.dialog.mute.MuteOption
import permissions.ContactPermissionsUseCase
import repository.MessageRepository
import com.zalrebex.lordedex.R
import resources.ResourceManager
import usecase.ChatsUseCase

@HiltViewModel
class TabChatsViewModel @Inject constructor(
    xmppStatusProvider: XmppStatusProvider,
    private val repository: MessageRepository,
    chatsUseCase: ChatsUseCase,
    private val resourceManager: ResourceManager,
    private val contactPermissionsUseCase: ContactPermissionsUseCase
) : BaseViewModel<ViewState.None>() {

    // States
    private val uiData = MutableLiveData<ConversationsState>()
    private val scrollToTopLiveData = MutableLiveData<Event<Boolean>>()
    /**
     * CONFLATED keeps only the newest unread effect, so trySend never suspends, and an effect that
     * has not been collected yet is replaced by the next one. Each element goes to a single
     * collector of actions.
     */
    private val actionsChannel = Channel<ViewEffect>(Channel.Factory.CONFLATED)

    // Private
    private var pendingDeleteId: String? = null

    /**
     * cachedIn ties the paging cache to viewModelScope, so collecting again later reuses the
     * loaded pages instead of restarting the load.
     */
    val pagingData = chatsUseCase
        .getChats()
        .cachedIn(viewModelScope)

    val actions: Flow<ViewEffect>
        get() = actionsChannel.receiveAsFlow()

    val scrollToTopEvent: LiveData<Event<Boolean>>
        get() = scrollToTopLiveData

    val uiState: LiveData<ConversationsState>
        get() = uiData

    ////////////////////////////////////////////////////////////////////////////
    //                               UI Action Entry                          //
    ////////////////////////////////////////////////////////////////////////////

    fun onDialogResult(dialogResult: DialogResult) {
        Logger.dbg("-> args: dialogResult: $dialogResult")

        // Only DELETE_CHAT is acted on. Every other dialog type is logged and ignored.
        when (dialogResult.type) {
            DialogMode.DELETE_CHAT -> {
                Logger.dbg("-> delete confirmed: ${dialogResult.isConfirmed}")
                if (dialogResult.isConfirmed) doDeleteChat()
            }

            else -> Logger.wrn("-> implement here: ${dialogResult.type} - now do nothing")
        }
    }

    fun onError(errorContent: String) {
        Logger.dbg("-> args: errorContent: $errorContent")
        // errorContent is only logged. The state always clears errorMessage, and requireUiData
        // relies on init having set a value.
        uiData.value = requireUiData().copy(errorMessage = null)
    }

    fun onOffsetChanged(offset: Int) {
        // An offset of 0 gives isAtTop true, and 120 gives false. Either way, loading is marked
        // finished.
        uiData.value = requireUiData().copy(isLoading = false, isAtTop = (offset == 0))
    }

    fun onMuteChosen(position: Int, conversationId: String) {
        Logger.dbg("-> args: position: ${MuteOption.fromPosition(position)}")

        viewModelScope.launch {
            try {
                // The raw position is stored first. If this throws, the coroutine returns, so
                // setMuteValue never runs for a failed write.
                repository.setMuteAt(conversationId, position, System.currentTimeMillis())
            } catch (e: Throwable) {
                logMuteFailure()
                return@launch
            }

            setMuteValue(MuteOption.fromPosition(position), conversationId)
        }
    }

    fun onPermissionReadContactsGranted() {
        viewModelScope.launch {
            // Both calls run in order in the same coroutine, so the refresh starts only after
            // loading returns.
            repository.loadContacts()
            repository.refreshContacts()
        }
    }

    fun onPermissionRequested() {
        contactPermissionsUseCase.requestPermission("chats")
    }

    fun emitScrollToTop(offset: Int) {
        if (offset == 0) {
            scrollToTopLiveData.value = Event(true)
        }
    }

    fun cancelScrollToTop(offset: Int) {
        // Any nonzero offset, such as -3 or 40, posts false, while 0 posts nothing. For any
        // offset, exactly one of this and emitScrollToTop posts.
        if (offset > 0 || offset < 0) scrollToTopLiveData.value = Event(false)
    }

    fun onSwipeAction(swipeAction: SwipeAction, conversationId: String) {
        when (swipeAction) {
            SwipeAction.PIN -> onSwipeActionPin(conversationId)
            SwipeAction.MUTE -> onSwipeActionMute(conversationId)
            SwipeAction.DELETE -> showDeleteDialog(conversationId)

            else -> Logger.dbg("-> implement swipe action: $swipeAction here")
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //                                Private                                 //
    ////////////////////////////////////////////////////////////////////////////

    private fun requireUiData(): ConversationsState = uiData.value!!

    private fun logMuteFailure() {
        Logger.dbg("-> ")
    }

    /**
     * Adding Dispatchers.IO to the scope context runs getMute off the main thread. The caller
     * resumes on its own dispatcher with the result.
     */
    private suspend fun getMuteFromDB(conversationId: String): MuteOption =
        withContext(viewModelScope.coroutineContext + Dispatchers.IO) {
            repository.getMute(conversationId)
        }

    private fun onSwipeActionMute(conversationId: String) {
        viewModelScope.launch {
            // The dialog is emitted only after the stored mute option has been read.
            val mute = getMuteFromDB(conversationId)
            actionsChannel.trySend(ViewEffect.MuteDialog(MuteArgs(mute, conversationId)))
        }
    }

    private fun onSwipeActionPin(conversationId: String) {
        viewModelScope.launch {
            repository.pinChat(conversationId)
        }
    }

    private fun showDeleteDialog(conversationId: String) {
        // Only one pending id is kept. A second delete swipe before confirming overwrites it, so
        // confirming deletes the latest conversation.
        pendingDeleteId = conversationId
        actionsChannel.trySend(
            ViewEffect.DeleteDialog(
                dialogData = DialogData(
                    id = DialogMode.DELETE_CHAT,
                    title = resourceManager.getString(R.string.dialog_delete_chat_title),
                    message = null,
                    positiveText = resourceManager.getString(R.string.dialog_delete_chat_positive),
                    negativeText = resourceManager.getString(R.string.dialog_delete_chat_negative)
                )
            )
        )
    }

    private fun setMuteValue(mute: MuteOption, conversationId: String) {
        Logger.dbg("-> args: position: $mute")

        viewModelScope.launch(Dispatchers.IO) {
            repository.setMute(conversationId, mute, System.currentTimeMillis())
        }
    }

    private fun doDeleteChat() {
        // A null id means no delete dialog is pending, so a stray confirmation does nothing.
        val id = pendingDeleteId ?: return

        viewModelScope.launch(Dispatchers.IO) {
            repository.removeChat(id)
            withContext(Dispatchers.Main) {
                // The id is cleared on Main, and only if it is unchanged. A newer swipe made
                // during removal keeps its own pending id.
                if (pendingDeleteId == id) pendingDeleteId = null
            }
        }
    }

    fun onViewSubscribed() {
        // Idle is emitted only when contact permission is already granted. Chats load with an
        // empty string on every subscription.
        if (contactPermissionsUseCase.isPermissionGranted("chats")) {
            actionsChannel.trySend(ViewEffect.Idle)
        }

        viewModelScope.launch {
            repository.loadChats("")
        }
    }

    init {
        // Seeding a state here keeps the non-null assertion in requireUiData from failing before
        // any other update.
        uiData.value = ConversationsState(isLoading = true)
    }

    ////////////////////////////////////////////////////////////////////////////
    //                               Inner Classes                            //
    ////////////////////////////////////////////////////////////////////////////

    sealed class ViewEffect {
        object Idle : ViewEffect()
        data class DeleteDialog(val dialogData: DialogData) : ViewEffect()
        /**
         * Pairs the mute option read from the repository with the target conversation id.
         */
        data class MuteDialog(val mute: MuteArgs) : ViewEffect()
    }

    companion object
}
